package listener;

/**
 * Receives a requester's outcome: a result code and its message.
 */
public interface ApiResponseListener {

    void onResult(String code, String message);
}
