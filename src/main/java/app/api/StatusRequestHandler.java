/*
 * Sends requests built by TransactionRequest through the shared Volley queue and reports each
 * outcome to one ApiResponseListener as a tag and a text. A caller takes the single instance from
 * getInstance and calls sendRequest, which stores the listener and the request text before
 * queueing. Volley later calls onResponse or onErrorResponse on this same object. A body with
 * content is passed on unparsed under SUCCESS, an empty-looking body becomes ELSE, and failures
 * become ERROR and are also sent to Crashlytics.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class StatusRequestHandler implements Response.Listener, Response.ErrorListener {

    public static final String LOG_TAG = "a";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    /**
     * Single shared instance. Because callback and lastRequestUrl live on it, a second sendRequest
     * before the first is answered sends both answers to the newer listener.
     */
    public static StatusRequestHandler instance;
    /**
     * Created once, together with the first instance; nothing in this class reads it.
     */
    public static AppSession session;
    /**
     * Text of the latest request, prefixed to crash reports; it reads "blank" until sendRequest
     * runs.
     */
    public String lastRequestUrl = "blank";

    public StatusRequestHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy and unsynchronized: only the first call's context is kept, and later context arguments
     * are ignored.
     */
    public static StatusRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequestHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes a String body; any other type throws here, outside handleResponse's try
        // block.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Sent alone when there is no response; for codes other than the four mapped below, for
        // example 401, it follows "401 - ".
        String errorMessage = AppConstants.MSG_GENERIC_ERROR;
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
                if (statusCode == 404) {
                    errorMessage = AppConstants.MSG_NOT_FOUND;
                    callback.onResult("ERROR", errorMessage);
                } else if (statusCode == 503) {
                    errorMessage = AppConstants.MSG_SERVICE_UNAVAILABLE;
                    callback.onResult("ERROR", errorMessage);
                } else if (statusCode == 500) {
                    errorMessage = AppConstants.MSG_SERVER_ERROR;
                    callback.onResult("ERROR", errorMessage);
                } else if (statusCode == 504) {
                    errorMessage = AppConstants.MSG_GATEWAY_TIMEOUT;
                    callback.onResult("ERROR", errorMessage);
                } else {
                    callback.onResult("ERROR", statusCode + " - " + errorMessage);
                }
                if (AppConstants.DEBUG)
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onResult("ERROR", errorMessage);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            // Any exception raised while mapping becomes one more ERROR result carrying the
            // exception's text.
            callback.onResult("ERROR", ex.toString());
        }
        // Runs for every error, whether or not the listener was told, pairing the request text
        // with the Volley error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }


    /**
     * Only the literal bodies "null", "" and "[]" count as no data. A null body throws inside the
     * check and ends as an ERROR result plus a crash report.
     */
    public void handleResponse(final String response) {
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                callback.onResult("SUCCESS", response);
            } else {
                callback.onResult("ELSE", "No Record Found!");
            }
        } catch (Exception ex) {
            callback.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
            if (AppConstants.DEBUG) Log.e(LOG_TAG, ex.toString());
        }
        if (AppConstants.DEBUG) Log.e(LOG_TAG, "Response  :: " + response);
    }


    /**
     * Queues a request for the given URL and parameters; the result goes to the listener.
     */
    public void sendRequest(final ApiResponseListener respListener, String serviceUrl, final Map params) {

        callback = respListener;
        Request request = new TransactionRequest(serviceUrl, params, this, this);
        if (AppConstants.DEBUG) Log.e(LOG_TAG, serviceUrl + params.toString());
        lastRequestUrl = serviceUrl;
        // 300000 ms timeout with one retry; the multiplier 1.0 doubles the timeout for the retry,
        // so one call can take up to 300 s plus 600 s.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

}
