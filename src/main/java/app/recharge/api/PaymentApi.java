package app.recharge.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Sends a request the server answers with a status: "SUCCESS" is answered "PAY", any other
 * statuscode passes on with its status.
 */
public class PaymentApi extends BaseRequester {

    private static PaymentApi instance;

    private PaymentApi(Context context) {
        super(context);
    }

    public static PaymentApi getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentApi(context);
        }
        return instance;
    }

    public void request(ApiResponseListener callback, String url, Map params) {
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        String code = reply.getString("statuscode");
        reply(code.equals("SUCCESS") ? "PAY" : code, reply.getString("status"));
    }
}
