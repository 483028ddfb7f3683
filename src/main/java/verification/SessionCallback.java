package verification;

/**
 * Told when the session check has passed, with the values the request then sends.
 */
public abstract class SessionCallback {

    public void onVerified(String timeStamp, String token, String amount) {
    }
}
