package services;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Sends the OTP that confirms turning the transaction PIN on or off: "SUCCESS" is answered
 * "PINV", any other statuscode passes on with its status.
 */
public class PinVerifyRequest extends BaseRequester {

    private static PinVerifyRequest instance;

    private PinVerifyRequest(Context context) {
        super(context);
    }

    public static PinVerifyRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PinVerifyRequest(context);
        }
        return instance;
    }

    public void serverRequest(ApiResponseListener callback, String url, Map params) {
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        String code = reply.getString("statuscode");
        reply(code.equals("SUCCESS") ? "PINV" : code, reply.getString("status"));
    }
}
