package network;

import android.content.Context;

import config.AppConstants;
import session.AppSession;

/**
 * Asks the host screen to load its data again after a money movement.
 */
public class LoaderHelper {

    private static LoaderHelper instance;
    private final AppSession session;

    private LoaderHelper(Context context) {
        session = new AppSession(context);
    }

    public static LoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LoaderHelper(context);
        }
        return instance;
    }

    /** Sends "REFRESH" to the host's menu listener, if one is alive. */
    public void refresh() {
        if (AppConstants.menuListener != null) {
            AppConstants.menuListener.onMenuAction(session, null, "REFRESH", "", "");
        }
    }
}
