/*
 * Submits a request and reports its outcome to an ApiResponseListener, renaming a SUCCESS reply to
 * SEND. sendRequest stores the listener and the request URL on the shared instance and queues a
 * TransactionRequest. onResponse passes the String reply to handleResponse, which reads statuscode
 * and status from a JSON object, and onErrorResponse turns error values into ERROR messages.
 * Failures record an Exception built from lastRequestUrl in Crashlytics.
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

public class SendStatusHandler implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "q";
    public static SendStatusHandler instance;
    public Context context;
    public ApiResponseListener callback;
    public RequestQueue queue;
    public static AppSession session;
    // URL of the last request, attached to crash reports
    public String lastRequestUrl = "blank";

    public SendStatusHandler(Context context){
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * The first call creates the instance and session. Later calls ignore their context and return
     * the same object.
     */
    public static SendStatusHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SendStatusHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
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
                    // Unlisted values fall through. For example, 401 yields "401 - " followed by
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

                // Both keys are required. A missing one throws JSONException, and the listener
                // gets ERROR with its text.
                String statusCode = jsonObject.getString("statuscode");
                String status = jsonObject.getString("status");
                if (statusCode.equals("SUCCESS")) {

                    // Success is reported as SEND, not SUCCESS. For example,
                    // {"statuscode":"SUCCESS","status":"done"} gives onResult("SEND", "done").
                    callback.onResult("SEND", status);

                }else if(statusCode.equals("FAILED")){

                    callback.onResult(statusCode, status);

                } else {

                    // Other codes forward the full raw body as the message instead of status.
                    callback.onResult(statusCode, response);

                }
            }
        } catch (Exception e) {
            callback.onResult("ERROR",  e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            if(AppConstants.DEBUG) {
                Log.e(TAG, e.toString());
            }
        }
        // Runs after the try/catch, so the raw reply is logged on both paths when debugging.
        if(AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String apiUrl, Map param) {
        // Replaces the listener used by onResponse and onErrorResponse. The URL is set just before
        // queueing so failure reports name this request.
        this.callback = callback;
        TransactionRequest request = new TransactionRequest(apiUrl, param, this, this);
        if(AppConstants.DEBUG) {
            Log.e(TAG, apiUrl + MapFormatter.format(param));
        }
        lastRequestUrl = apiUrl;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
