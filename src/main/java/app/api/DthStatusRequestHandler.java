/*
 * Sends requests built by TransactionRequest through the shared Volley queue and reports each
 * outcome to one ApiResponseListener as a tag and a text. getInstance hands out one shared object;
 * sendRequest stores the listener and request text on it, and Volley then calls onResponse or
 * onErrorResponse on that same object. A body with content is passed on unparsed under the tag
 * DTHH, an empty-looking body becomes ELSE, and failures become ERROR and go to Crashlytics as
 * well.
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

public class DthStatusRequestHandler implements Response.Listener, Response.ErrorListener {

    public static final String LOG_TAG = "b";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    /**
     * One shared instance. callback and lastRequestUrl are fields on it, so overlapping requests all
     * report to the listener from the latest sendRequest.
     */
    public static DthStatusRequestHandler instance;
    /**
     * Built alongside the first instance; this class never reads it.
     */
    public static AppSession session;
    /**
     * Latest request text, used as the prefix of crash reports; it stays "blank" before the first
     * sendRequest.
     */
    public String lastRequestUrl = "blank";

    public DthStatusRequestHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy and unsynchronized: the context from the first call is kept, and later context
     * arguments have no effect.
     */
    public static DthStatusRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DthStatusRequestHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Assumes a String body; another type throws ClassCastException before handleResponse's
        // try block is reached.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Sent alone when there is no response; for status codes outside the four handled below,
        // for example 403, it follows "403 - ".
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
            // An exception thrown during the mapping is turned into an ERROR result holding its
            // text.
            callback.onResult("ERROR", ex.toString());
        }
        // Every failure is reported, together with the stored request text and the Volley error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }


    /**
     * Passes the body through untouched under DTHH; only "null", "" and "[]" mean no data. A null
     * body throws at the first equals and ends as ERROR plus a crash report.
     */
    public void handleResponse(final String response) {
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                callback.onResult("DTHH", response);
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
        // One attempt with a 300000 ms (five minute) timeout; with zero retries, the 0.0
        // multiplier never applies.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0F));
        requestQueue.add(request);

    }

}
