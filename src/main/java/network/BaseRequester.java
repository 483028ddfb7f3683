package network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Map;

import org.json.JSONObject;

import config.AppConstants;
import listener.ApiResponseListener;
import nh.MapFormatter;
import session.AppSession;

/**
 * What the requesters share: one form POST at a time through Volley, the reply handed to
 * handleResponse, and HTTP errors turned into ("ERROR", message) like the other handlers do.
 */
public abstract class BaseRequester implements Response.Listener, Response.ErrorListener {

    protected final String tag = getClass().getSimpleName();
    protected final AppSession session;
    protected final RequestQueue queue;
    protected ApiResponseListener callback;
    // URL of the last request, attached to crash reports
    protected String lastRequestUrl = "blank";

    protected BaseRequester(Context context) {
        session = new AppSession(context);
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /** Queues the request; the listener (which may be null) hears the outcome. */
    protected void post(ApiResponseListener callback, String url, Map params) {
        this.callback = callback;
        if (AppConstants.DEBUG) {
            Log.e(tag, url + MapFormatter.format(params));
        }
        lastRequestUrl = url;
        Request request = new TransactionRequest(url, params, this, this);
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /** Reads the reply and calls reply with its outcome. */
    protected abstract void handleResponse(String response) throws Exception;

    /** Hands a code and message on to the listener, if there is one. */
    protected void reply(String code, String message) {
        if (callback != null) {
            callback.onResult(code, message);
        }
    }

    /** The reply's statuscode and status passed on unchanged; returns the parsed reply. */
    protected JSONObject passStatus(String response) throws Exception {
        JSONObject reply = new JSONObject(response);
        reply(reply.getString("statuscode"), reply.getString("status"));
        return reply;
    }

    @Override
    public void onResponse(Object response) {
        if (AppConstants.DEBUG) {
            Log.e(tag, "Response  :: " + response);
        }
        try {
            handleResponse((String) response);
        } catch (Exception e) {
            reply("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response == null) {
            reply("ERROR", AppConstants.MSG_GENERIC_ERROR);
        } else if (response.statusCode == 404) {
            reply("ERROR", AppConstants.MSG_NOT_FOUND);
        } else if (response.statusCode == 503) {
            reply("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE);
        } else if (response.statusCode == 500) {
            reply("ERROR", AppConstants.MSG_SERVER_ERROR);
        } else if (response.statusCode == 504) {
            reply("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
        } else {
            reply("ERROR", response.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error));
    }
}
