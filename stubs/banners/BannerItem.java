/*
 * Stand-in for the banner slider library's banner (the library is not served by Maven Central):
 * something that puts itself into an ImageView.
 */
package banners;

import android.widget.ImageView;

public abstract class BannerItem {

    public abstract void show(ImageView view);
}
