/*
 * Stand-in for the banner slider library's web-image banner (the library is not served by Maven
 * Central); it loads the image with Picasso.
 */
package banners;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class UrlBannerItem extends BannerItem {

    private final String url;

    public UrlBannerItem(String url) {
        this.url = url;
    }

    @Override
    public void show(ImageView view) {
        Picasso.get().load(url).into(view);
    }
}
