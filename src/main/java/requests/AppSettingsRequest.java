/*
 * Posts a settings request through BaseRequester and reads the reply in handleResponse. On SUCCESS
 * every field of data is written into the session before the listener gets "SET"; any other
 * statuscode goes on with its status unchanged.
 */
package requests;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

import listener.ApiResponseListener;
import network.BaseRequester;

/**
 * Fetches the app settings and keeps them in the session; a stored reply is answered "SET".
 */
public class AppSettingsRequest extends BaseRequester {

    private static AppSettingsRequest instance;

    private AppSettingsRequest(Context context) {
        super(context);
    }

    /**
     * The context of the first caller creates the one instance; contexts passed on later calls are
     * ignored.
     */
    public static AppSettingsRequest getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettingsRequest(context);
        }
        return instance;
    }

    public void sendRequest(ApiResponseListener callback, String url, Map params) {
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        if (reply.getString("statuscode").equals("SUCCESS")) {
            session.saveAll(reply.getJSONObject("data"));
            // The save happens before the reply, so a listener reading the session on "SET"
            // already sees the new settings.
            reply("SET", reply.getString("status"));
        } else {
            reply(reply.getString("statuscode"), reply.getString("status"));
        }
    }
}
