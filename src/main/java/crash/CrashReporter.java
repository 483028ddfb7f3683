package crash;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Hands logs and caught exceptions to Crashlytics.
 */
public class CrashReporter {

    private static CrashReporter instance;

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public void recordException(Throwable throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    public void report(Throwable throwable) {
        recordException(throwable);
    }
}
