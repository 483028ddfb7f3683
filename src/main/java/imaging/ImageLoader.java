package imaging;

import com.squareup.picasso.Picasso;

/**
 * The app's image loader: Picasso.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static Picasso get() {
        return Picasso.get();
    }
}
