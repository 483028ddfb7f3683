package testsupport;

import com.norbemex.manrecharge.model.RechargeBean;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import listener.ApiResponseListener;
import listener.RechargeListener;

/**
 * The listener a test hands to a request handler: it keeps the last code, message and bean the
 * handler gave, and {@link #of} sends a request through a handler and waits for its answer.
 */
public final class Reply implements ApiResponseListener, RechargeListener {

    public String code;
    public String message;
    public RechargeBean bean;

    @Override
    public void onResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public void onRechargeResult(String code, String message, RechargeBean bean) {
        onResult(code, message);
        this.bean = bean;
    }

    /** Lets send queue a request with a new Reply as its listener, then waits for the answer. */
    public static Reply of(Consumer<Reply> send) {
        Reply reply = new Reply();
        send.accept(reply);
        TestBackend.await(() -> reply.code != null);
        return reply;
    }

    /** The backend address of a path, under the app's base URL. */
    public static String url(String path) {
        return config.AppConstants.BASE_URL + path;
    }

    /** Form parameters from name, value pairs. */
    public static Map<String, String> form(String... pairs) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /** "code: message", the way the tests compare a reply. */
    @Override
    public String toString() {
        return code + ": " + message;
    }
}
