package eh;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Sends a balance transfer to a downline user: "SUCCESS" is answered "CRDR", any other
 * statuscode passes on with its status.
 */
public class PaymentRequestSender extends BaseRequester {

    private static PaymentRequestSender instance;

    private PaymentRequestSender(Context context) {
        super(context);
    }

    public static PaymentRequestSender getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentRequestSender(context);
        }
        return instance;
    }

    public void send(ApiResponseListener callback, String url, Map params) {
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        String code = reply.getString("statuscode");
        reply(code.equals("SUCCESS") ? "CRDR" : code, reply.getString("status"));
    }
}
