/*
 * Stand-in for the banner slider library's bundled-image banner (the library is not served by
 * Maven Central).
 */
package banners;

import android.widget.ImageView;

public class ResourceBannerItem extends BannerItem {

    private final int drawable;

    public ResourceBannerItem(int drawable) {
        this.drawable = drawable;
    }

    @Override
    public void show(ImageView view) {
        view.setImageResource(drawable);
    }
}
