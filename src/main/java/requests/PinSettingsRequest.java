package requests;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import config.AppConstants;
import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Reads the transaction PIN status: a "SUCCESS" reply's pinenabled is kept in the session and
 * answered "SET"; other replies pass on. The caller sends no identity, so the session's user id
 * is added.
 */
public class PinSettingsRequest extends BaseRequester {

    private static PinSettingsRequest instance;

    private PinSettingsRequest(Context context) {
        super(context);
    }

    public static PinSettingsRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PinSettingsRequest(context);
        }
        return instance;
    }

    public void serverRequest(ApiResponseListener callback, String url, Map params) {
        params.put(AppConstants.KEY_USER_ID, session.getUserId());
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        if (reply.getString("statuscode").equals("SUCCESS")) {
            session.saveAll(new JSONObject().put("pinenabled", reply.getString("pinenabled")));
            reply("SET", reply.getString("status"));
        } else {
            reply(reply.getString("statuscode"), reply.getString("status"));
        }
    }
}
