package app.refresh;

/**
 * Told when a screen's data must be loaded again.
 */
public interface ReloadListener {

    void onReload(String code, String message, String extra);
}
