package listener;

/**
 * Receives a requester's outcome: a result code and its message.
 */
public interface ApiResponseListener {

    void onResponse(String code, String message);

    /** The name most requesters call; the same as onResponse. */
    default void onResult(String code, String message) {
        onResponse(code, message);
    }
}
