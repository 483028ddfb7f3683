/*
 * Sends an update request and turns the reply's statuscode into a listener call: "UPDATE" with the
 * status text on SUCCESS, "FAILED" with the status text on FAILED, and the code with the raw reply
 * otherwise. sendRequest stores the listener and the request URL and queues a TransactionRequest;
 * onResponse passes the reply text to parseUpdate, and onErrorResponse turns a failed request into
 * "ERROR". Because callback is one field on a shared instance, overlapping sends deliver every
 * reply to the last listener.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.MapFormatter;

import java.util.Map;

import org.json.JSONObject;

public class UpdateLoader implements Response.Listener, Response.ErrorListener {


    public static UpdateLoader instance = null;
    public static AppSession session = null;
    public ApiResponseListener callback;
    public Context context;
    public RequestQueue requestQueue;
    public static final String TAG = "y";
    public String lastRequestUrl = "blank";

    public UpdateLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static UpdateLoader getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }

    /**
     * A reply that is not a String throws ClassCastException here, before parseUpdate runs.
     */
    public void onResponse(Object response) {
        parseUpdate((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                switch (error.networkResponse.statusCode) {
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
                        callback.onResult("ERROR", error.networkResponse.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }
                if (AppConstants.DEBUG)
                Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            callback.onResult("ERROR", exception.toString());

        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parseUpdate(String response) {
        try {
            if(response.equals("null")||response.equals("")||response.equals("[]")) {
                callback.onResult("ELSE", response);
            }
            else {
                JSONObject jsonObject = new JSONObject(response);

                // Both keys are required; a missing one throws and the listener receives ERROR
                // with the exception text.
                String statuscode = jsonObject.getString("statuscode");
                String statusmessage = jsonObject.getString("status");

                // For {"statuscode":"SUCCESS","status":"Updated"} the listener gets ("UPDATE",
                // "Updated"); codes other than SUCCESS and FAILED carry the raw reply instead of
                // the status text.
                if (statuscode.equals("SUCCESS"))
                    callback.onResult("UPDATE", statusmessage);
                else if(statuscode.equals("FAILED"))
                    callback.onResult(statuscode, statusmessage);
                else
                    callback.onResult(statuscode, response);
            }

        } catch (Exception e) {
            callback.onResult("ERROR", e.toString());

            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
            // Runs after the debug log, by which time the listener has already been told ERROR.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
        }
        // Runs on every path, whether the parse succeeded, failed or threw.
        if (AppConstants.DEBUG)
        Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ApiResponseListener callback, String url, final Map params) {
        this.callback = callback;
        Request request = new TransactionRequest(url, params, this, this);
        if (AppConstants.DEBUG)
        Log.e(TAG, url + MapFormatter.format(params));
        lastRequestUrl = url;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
