/*
 * Sends a request built from a URL and a parameter map through the queue taken from
 * VolleySingleton, then reports the outcome to an ApiResponseListener. sendRequest stores the
 * listener and the request URL on the single shared instance, then queues a TransactionRequest.
 * onResponse passes the String reply to handleResponse, which reads statuscode and status from a
 * JSON object. onErrorResponse maps error values to ERROR messages. Both failure paths record an
 * Exception built from lastRequestUrl in Crashlytics.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import config.AppConstants;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.MapFormatter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class StatusResponseHandler implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "p0";
    public static StatusResponseHandler instance;
    public Context context;
    public ApiResponseListener callback;
    public RequestQueue queue;
    public static AppSession session;
    // URL of the last request, attached to crash reports
    public String lastRequestUrl = "blank";

    public StatusResponseHandler(Context context){
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Creates the instance lazily on the first call. Contexts passed on later calls are ignored,
     * and session is assigned only with that first construction.
     */
    public static StatusResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new StatusResponseHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the reply object is a String. Any other type throws ClassCastException
        // before handleResponse runs.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {

                if (response.statusCode == 404) {
                    callback.onResult("ERROR", AppConstants.MSG_NOT_FOUND);
                } else if (response.statusCode == 503) {
                    callback.onResult("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE);
                } else if (response.statusCode == 500) {
                    callback.onResult("ERROR", AppConstants.MSG_SERVER_ERROR);
                } else if (response.statusCode == 504) {
                    callback.onResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
                } else {
                    // Any other value lands here. For example, 502 gives "502 - " followed by
                    // MSG_GENERIC_ERROR.
                    callback.onResult("ERROR", response.statusCode+" - "+AppConstants.MSG_GENERIC_ERROR);
                }

                if(AppConstants.DEBUG){
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            callback.onResult("ERROR",  e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));

    }

    public void handleResponse(String response) {
        try {
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                callback.onResult("ELSE",response);

            } else {
                JSONObject jsonObject = new JSONObject(response);

                // getString throws JSONException when either key is missing, which sends control
                // to the catch with an ERROR result.
                String statusCode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");
                if (statusCode.equals("SUCCESS")) {

                    callback.onResult(statusCode, status);

                } else if(statusCode.equals("FAILED")){

                    callback.onResult(statusCode, status);

                } else {

                    // Unrecognised codes forward the whole raw body. For example,
                    // {"statuscode":"PENDING","status":"x"} gives onResult("PENDING", that full
                    // JSON text).
                    callback.onResult(statusCode, response);

                }
            }
        } catch (Exception e) {
            // A parse failure or a missing key reports ERROR with the exception text, then records
            // the request URL together with the raw body.
            callback.onResult("ERROR",  e.toString());
            if(AppConstants.DEBUG) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
        }
        // Placed after the try/catch, so the reply is logged on both paths when debugging.
        if(AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String apiUrl, Map param) {
        // Replaces the listener on the shared instance. Every reply handled by onResponse or
        // onErrorResponse from now on goes to this callback.
        this.callback = callback;
        TransactionRequest request = new TransactionRequest(apiUrl, param, this, this);
        if(AppConstants.DEBUG) {
            Log.e(TAG, apiUrl + MapFormatter.format(param));
        }
        // Stored before queueing, so failure reports carry this request's URL.
        lastRequestUrl = apiUrl;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

}
