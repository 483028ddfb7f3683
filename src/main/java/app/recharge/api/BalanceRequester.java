package app.recharge.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Fetches the wallet balances: a "SUCCESS" reply's balance, mainbalance and dmrbalance are kept
 * in the session before the listener hears ("SUCCESS", status); other replies pass on.
 */
public class BalanceRequester extends BaseRequester {

    private static BalanceRequester instance;

    private BalanceRequester(Context context) {
        super(context);
    }

    public static BalanceRequester getInstance(Context context) {
        if (instance == null) {
            instance = new BalanceRequester(context);
        }
        return instance;
    }

    public void request(ApiResponseListener callback, String url, Map params) {
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        if (reply.getString("statuscode").equals("SUCCESS")) {
            JSONObject balances = new JSONObject();
            for (String key : new String[] {"balance", "mainbalance", "dmrbalance"}) {
                balances.put(key, reply.getString(key));
            }
            session.saveAll(balances);
        }
        reply(reply.getString("statuscode"), reply.getString("status"));
    }
}
