/*
 * Sends an accept request and, when the reply is a JSON object holding both statuscode and status,
 * passes the status text on under "ACCEPT". The value of statuscode doesn't change the outcome, so
 * a reply marked FAILED still goes on as ACCEPT with its status text. sendRequest stores the
 * listener and the request URL and queues a TransactionRequest; onResponse hands the reply to
 * parseAccept, and onErrorResponse maps a failed request to "ERROR". Each send overwrites callback,
 * so overlapping sends deliver every reply to the last listener.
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

import java.util.Map;

import org.json.JSONObject;

public class AcceptLoader implements Response.Listener, Response.ErrorListener {


    public static AcceptLoader instance = null;
    public static AppSession session = null;
    public ApiResponseListener callback;
    public Context context;
    public RequestQueue requestQueue;
    public static final String TAG = "z0";
    public String lastRequestUrl = "blank";

    public AcceptLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static AcceptLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AcceptLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }

    /**
     * A reply that is not a String throws ClassCastException before parseAccept runs.
     */
    public void onResponse(Object response) {
        parseAccept((String) response);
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

    public void parseAccept(String response) {
        try {
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", response);
            } else {
                JSONObject jsonObject = new JSONObject(response);
                // throws when "statuscode" is missing; its value is not used
                jsonObject.getString("statuscode");
                // A missing status key throws here, so the listener gets ERROR instead of ACCEPT.
                String statusmessage = jsonObject.getString("status");

                callback.onResult("ACCEPT", statusmessage);
            }
        } catch (Exception e) {
            // Here the report comes before the listener call, the reverse of the order in the
            // other parse methods.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            callback.onResult("ERROR", e.toString());
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.DEBUG)
            Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ApiResponseListener callback, String url, final Map params) {
        this.callback = callback;
        Request request = new TransactionRequest(url, params, this, this);
        if (AppConstants.DEBUG)
            Log.e(TAG, url + params.toString());
        lastRequestUrl = url;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
