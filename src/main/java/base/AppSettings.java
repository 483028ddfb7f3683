package base;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * App-wide switches the screens set when their class loads.
 */
public final class AppSettings {

    private AppSettings() {
    }

    /** Lets vector drawables be used from resources on older platforms. */
    public static void setVectorsFromResourcesEnabled(boolean enabled) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled);
    }

    /** Set where other screens set the vector switch; the same switch. */
    public static void setDebugMode(boolean enabled) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(enabled);
    }
}
