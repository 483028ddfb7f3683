/*
 * Queues requests built by TransactionRequest on the shared Volley queue and relays each outcome
 * to one ApiResponseListener as a tag plus a text. The single instance from getInstance keeps the
 * listener and request text that sendRequest sets; Volley then calls back onResponse or
 * onErrorResponse on it. A body with content goes out raw under DTH_MOB, an empty-looking body
 * becomes ELSE, and failures become ERROR and are also reported to Crashlytics.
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

public class DthMobRequestHandler implements Response.Listener, Response.ErrorListener {

    public static final String LOG_TAG = "c";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    /**
     * The shared instance. Since callback and lastRequestUrl are stored on it, a newer sendRequest
     * takes over the answers to any request still pending.
     */
    public static DthMobRequestHandler instance;
    /**
     * Set up once with the first instance; this class does not use it.
     */
    public static AppSession session;
    /**
     * Most recent request text, included in crash reports; it is "blank" until the first
     * sendRequest.
     */
    public String lastRequestUrl = "blank";

    public DthMobRequestHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * No locking: whichever context the first call passes is kept, and later ones are ignored.
     */
    public static DthMobRequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DthMobRequestHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Expects a String body; any other type fails here, outside the try in handleResponse.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Sent alone when there is no response; for codes other than 404, 503, 500 and 504, for
        // example 502, it follows "502 - ".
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
            // An exception during the mapping becomes an ERROR result with the exception's text.
            callback.onResult("ERROR", ex.toString());
        }
        // Reported for every error, with the last request text and the Volley error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }


    /**
     * The raw body is forwarded under DTH_MOB unless it is exactly "null", "" or "[]". A null body
     * throws and is reported as ERROR and to Crashlytics.
     */
    public void handleResponse(final String response) {
        try {
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                callback.onResult("DTH_MOB", response);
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
        // A single attempt with a 300000 ms timeout and no retry.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0F));
        requestQueue.add(request);

    }

}
