/*
 * Stand-in for the banner slider library's view (the library is not served by Maven Central): a
 * horizontally scrolling row of the banners, each of which reports its position when tapped.
 */
package bannerslider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import bannerevents.BannerClickListener;
import banners.BannerItem;

public class BannerSlider extends HorizontalScrollView {

    private final LinearLayout row;
    private BannerClickListener listener;

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setBanners(List<BannerItem> banners) {
        row.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView image = new ImageView(getContext());
            image.setAdjustViewBounds(true);
            banners.get(i).show(image);
            int position = i;
            image.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onClick(position);
                }
            });
            row.addView(image, new LinearLayout.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }


    public void setOnBannerClickListener(BannerClickListener listener) {
        this.listener = listener;
    }
}
