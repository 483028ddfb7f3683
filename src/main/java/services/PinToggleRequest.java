package services;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Asks for the OTP that turns the transaction PIN on or off: "SUCCESS" (OTP sent) is answered
 * "PIN", any other statuscode passes on with its status.
 */
public class PinToggleRequest extends BaseRequester {

    private static PinToggleRequest instance;

    private PinToggleRequest(Context context) {
        super(context);
    }

    public static PinToggleRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PinToggleRequest(context);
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
        reply(code.equals("SUCCESS") ? "PIN" : code, reply.getString("status"));
    }
}
