package services;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Sends the AEPS activation input (the OTP); the reply's aepsactivated flag is kept in the
 * session, and its statuscode (SUCCESS, an OTP prompt, the KYC code) and status go to the listener.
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
        if (reply.has("aepsactivated")) {
            session.saveAll(new JSONObject().put("aepsactivated", reply.getString("aepsactivated")));
        }
        passStatus(response);
    }
}
