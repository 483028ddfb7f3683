package util;

import android.net.Uri;
import android.widget.ImageView;

/**
 * Image helpers of the screens.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Shows the image at uri in the view; with crop set it fills the view, else it fits inside.
     */
    public static void loadImage(ImageView view, Uri uri, boolean crop) {
        view.setScaleType(crop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        view.setImageURI(uri);
    }
}
