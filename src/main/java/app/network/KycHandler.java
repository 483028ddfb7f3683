/*
 * Sends a parameter map to a URL through a Volley queue and turns each reply into one
 * ApiResponseListener.onResult call tagged KYC_VALID, ELSE or ERROR. sendRequest stores the
 * listener and URL on the one shared instance. It then queues a TransactionRequest that names this
 * object as both success and error listener, so Volley calls back into onResponse or
 * onErrorResponse. Network errors always go to Crashlytics with the stored URL. A body-handling
 * exception goes there only when it is caught.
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

public class KycHandler implements Response.Listener<Object>, Response.ErrorListener {
    public static final String LOG_TAG = "b";
    public static KycHandler instance;
    public static AppSession session;
    /**
     * Replaced by each sendRequest, so a reply to an earlier request still in flight goes to
     * whichever listener was stored last. It must be set before any reply arrives.
     */
    public ApiResponseListener callback;
    public RequestQueue requestQueue;
    public Context context;
    /**
     * Prefixed to Crashlytics reports; keeps "blank" until the first sendRequest.
     */
    public String lastRequestUrl = "blank";

    public KycHandler(Context context) {
        this.context = context;
        // The queue comes from VolleySingleton rather than being built here.
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }


    /**
     * The context passed on the first call is the only one kept; session is created once, with
     * instance.
     */
    public static KycHandler getInstance(Context context) {
        if (instance == null) {
            instance = new KycHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast throws ClassCastException if Volley delivers anything but a String, and nothing
        // here catches it.
        handleKycResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse networkResponse = error.networkResponse;
            // When Volley supplies no response or no body, the else branch sends the generic
            // message instead of a status-specific one.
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
                        // Example: status 403 yields "403 - " followed by MSG_GENERIC_ERROR.
                        callback.onResult("ERROR", networkResponse.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }
            if (AppConstants.DEBUG)
                Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
        } else {
            callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
        }
        } catch (Exception e) {
            // Also reached when the listener itself throws, which gives it a second ERROR call
            // carrying the exception text.
            Log.e("Exception", " == " + e);
            callback.onResult("ERROR", e.toString());
        }
        // Runs after the try for every error, whichever branch was taken.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void handleKycResponse(String response) {
        try {
            // An empty body is reported as ELSE, anything else as KYC_VALID
            if (response.equals("null") || response.equals("") || response.equals("[]"))
                callback.onResult("ELSE", response);
            else
                callback.onResult("KYC_VALID", response);
        } catch (Exception e) {
            // A null response makes equals throw and lands here. An exception from the listener
            // lands here too and leads to a second call.
            callback.onResult("ERROR", e.toString());
            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
        }
        // Logged whether or not the try succeeded.
        if (AppConstants.DEBUG)
            Log.e(LOG_TAG, "Response  :: " + response);
    }
    public void sendRequest(ApiResponseListener callback, String url, Map params) {
        this.callback = callback;
        Request request = new TransactionRequest(url, params, this, this);
        // params.toString() throws on null params, but only when DEBUG is set.
        if (AppConstants.DEBUG)
            Log.e(LOG_TAG, url + params.toString());
        // Stored before the request is queued, so any error for this request is reported with its
        // URL.
        lastRequestUrl = url;
        // 300 second timeout, one retry
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(300),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The retry policy is set before add so the queue uses it. DefaultRetryPolicy grows the
        // timeout by the backoff multiplier, so with Volley's default multiplier of 1 the retry
        // waits 600 s.
        requestQueue.add(request);
    }
}
