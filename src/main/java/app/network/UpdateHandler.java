/*
 * Sends a parameter map to a URL through a Volley queue and passes any reply body to the stored
 * ApiResponseListener tagged UPDATE. Failures are tagged ERROR. sendRequest stores the listener
 * and URL on the one shared instance before queuing a TransactionRequest whose success and error
 * callbacks are this object. Every network error is also recorded to Crashlytics with the stored
 * URL.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import listener.ApiResponseListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import session.AppSession;
import network.TransactionRequest;
import network.VolleySingleton;
import config.AppConstants;

public class UpdateHandler implements Response.Listener<Object>, Response.ErrorListener {
    public static final String LOG_TAG = "a";
    public static UpdateHandler instance;
    public static AppSession session;
    /**
     * Overwritten by each sendRequest; replies to requests still in flight reach whichever
     * listener was stored last, so it must be set before any reply.
     */
    public ApiResponseListener callback;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Prefixed to Crashlytics messages; "blank" stays until the first request.
     */
    public String lastRequestUrl = "blank";

    public UpdateHandler(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }


    /**
     * Only the first call's context is kept; later arguments are ignored, and session is built once
     * alongside instance.
     */
    public static UpdateHandler getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Any non-String delivery throws ClassCastException here, outside any catch.
        handleUpdate((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // No response or an absent body, which Volley gives for failures without an HTTP
            // reply, skips the status switch and sends the generic message.
            if (networkResponse != null && networkResponse.data != null) {
                switch (networkResponse.statusCode) {
                    case 404:
                        callback.onResult("ERROR", AppConstants.MSG_NOT_FOUND);
                        break;
                    case 500:
                        callback.onResult("ERROR", AppConstants.MSG_SERVER_ERROR);
                        break;
                    case 503:
                        callback.onResult("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE);
                        break;
                    case 504:
                        callback.onResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
                        break;
                    default:
                        // Example: status 401 yields "401 - " followed by MSG_GENERIC_ERROR.
                        callback.onResult("ERROR", networkResponse.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }
            if (AppConstants.DEBUG)
                Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
        } else {
            callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
        }
        } catch (Exception e) {
            // Also catches exceptions thrown by the listener, which then receives a second ERROR
            // call.
            Log.e("Exception", " == " + e);
            callback.onResult("ERROR", e.toString());
        }
        // Recorded once per error, after whichever path ran.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void handleUpdate(String response) {
        try {
            // Every body, including an empty or "null" one, is reported as UPDATE with no check of
            // its content.
            callback.onResult("UPDATE", response);
        } catch (Exception e) {
            // Runs only when onResult throws, so the listener is called a second time with the
            // exception text.
            callback.onResult("ERROR", e.toString());
            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
        }
        if (AppConstants.DEBUG)
            Log.e(LOG_TAG, "Response  :: " + response);
    }
    public void sendRequest(ApiResponseListener callback, String url, Map params) {
        this.callback = callback;
        Request request = new TransactionRequest(url, params, this, this);
        if (AppConstants.DEBUG)
            Log.e(LOG_TAG, url + params.toString());
        // Set before queuing so errors for this request carry its URL.
        lastRequestUrl = url;
        // 300 second timeout, one retry
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(300),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The retry policy is applied before queuing. With Volley's default backoff multiplier of
        // 1, the second attempt's timeout doubles to 600 s.
        requestQueue.add(request);
    }
}
