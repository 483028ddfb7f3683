package remittance.responses;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Looks up a DMR bank by its id: a "TXN" reply gives ("IFSCCODE", the bank's IFSC); other replies
 * pass their statuscode and status on.
 */
public class BankIfscRequest extends BaseRequester {

    private static BankIfscRequest instance;

    private BankIfscRequest(Context context) {
        super(context);
    }

    public static BankIfscRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BankIfscRequest(context);
        }
        return instance;
    }

    @Override
    public void post(ApiResponseListener callback, String url, Map params) {
        super.post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        if (reply.getString("statuscode").equals("TXN")) {
            reply("IFSCCODE", reply.getJSONObject("data").getString("ifsc"));
        } else {
            reply(reply.getString("statuscode"), reply.getString("status"));
        }
    }
}
