package verification;

import android.content.Context;

import session.AppSession;

/**
 * The session check some transfers run first when the user's security check is on.
 */
public final class SessionChecker {

    private SessionChecker() {
    }

    /** Passes at once with the current time and the session token. */
    public static void check(Context context, SessionCallback callback) {
        callback.onVerified(String.valueOf(System.currentTimeMillis()),
                new AppSession(context).getSessionToken(), "");
    }
}
