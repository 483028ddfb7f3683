package app.recharge.api;

import android.content.Context;

import java.util.Map;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Submits a payment request; the reply's statuscode and status go to the listener.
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
        passStatus(response);
    }
}
