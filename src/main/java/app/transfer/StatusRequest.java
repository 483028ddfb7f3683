/*
 * Sends a status request and hands the status and remark of the reply to the caller's listener
 * unchanged. sendRequest stores the listener on the shared instance and queues a
 * TransactionRequest that uses the instance itself for success and error, and parseStatus then
 * reads the reply. No request URL is kept and nothing goes to Crashlytics; failures reach only the
 * listener and the debug log.
 */
package app.transfer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import session.AppSession;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import config.AppConstants;

import org.json.JSONObject;

public class StatusRequest implements Response.Listener<Object>, Response.ErrorListener {

    public static final String LOG_TAG = "a";
    public static StatusRequest instance;
    public Context context;
    public RequestQueue requestQueue;

    public ApiResponseListener callback;


    public static AppSession session;


    public StatusRequest(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static StatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // Assumes the request delivers a String body.
        parseStatus((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult("ERROR", error.toString());
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void parseStatus(String response) {
        try {


            // A null body throws on equals and becomes ERROR through the catch block; "null", ""
            // and "[]" become ELSE with the raw body.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {


                callback.onResult("ELSE", response);


            } else {


                JSONObject mainObject = new JSONObject(response);

                if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                    // The status is passed on exactly as sent, so callers must match the server's
                    // own values; a missing status or remark key throws and becomes ERROR.
                    String status = mainObject.getString("status");
                    String remark = mainObject.getString("remark");
                    callback.onResult(status, remark);
                }


            }


        } catch (Exception ex) {

            // The listener gets the exception text here, not the response body.
            callback.onResult("ERROR", ex.toString());

            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, ex.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String url, Map params) {

        this.callback = callback;

        // The listener is read from the shared field when the reply arrives, so it is the one
        // stored by the most recent sendRequest.
        Request request = new TransactionRequest(url, params, this, this);

        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, url + params.toString());
        }

        // Five-minute (300000 ms) initial timeout, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }
}
