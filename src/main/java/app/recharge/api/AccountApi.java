package app.recharge.api;

import android.content.Context;

import java.util.Map;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Fetches the account state before the top-up chooser opens; the caller may give no listener.
 */
public class AccountApi extends BaseRequester {

    private static AccountApi instance;

    private AccountApi(Context context) {
        super(context);
    }

    public static AccountApi getInstance(Context context) {
        if (instance == null) {
            instance = new AccountApi(context);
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
