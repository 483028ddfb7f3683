package services;

import android.content.Context;

import java.util.Map;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Asks for the AEPS wallet to be activated; the reply's statuscode (an OTP prompt, the KYC code,
 * SUCCESS) and status go to the listener.
 */
public class WalletApi extends BaseRequester {

    private static WalletApi instance;

    private WalletApi(Context context) {
        super(context);
    }

    public static WalletApi getInstance(Context context) {
        if (instance == null) {
            instance = new WalletApi(context);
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
