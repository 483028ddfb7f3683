/*
 * Sends an unlock request and turns the server's statuscode into what the listener receives, with
 * the same sendRequest, onResponse and onErrorResponse flow as the other loaders. SUCCESS gives
 * "UNLOCK" with the status text and FAILED gives "FAILED" with the status text. Any other code is
 * passed on with the raw reply so the listener can inspect it. Missing keys, bad JSON or a failed
 * request all end as "ERROR".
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

public class UnlockLoader implements Response.Listener, Response.ErrorListener {


    public static UnlockLoader instance = null;
    public static AppSession session = null;
    public ApiResponseListener callback;
    public Context context;
    public RequestQueue requestQueue;
    public static final String TAG = "y0";
    public String lastRequestUrl = "blank";

    public UnlockLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static UnlockLoader getInstance(Context context) {
        if (instance == null) {
            instance = new UnlockLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }


    /**
     * The cast assumes the reply is a String; anything else throws ClassCastException before
     * parsing begins.
     */
    public void onResponse(Object response) {
        parseUnlock((String) response);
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

    public void parseUnlock(String response) {
        try {
            if(response.equals("null")||response.equals("")||response.equals("[]")) {
                callback.onResult("ELSE", response);
            }
            else {
                JSONObject jsonObject = new JSONObject(response);

                // Both keys must exist; getString throws otherwise, and the listener gets ERROR
                // with the exception text.
                String statuscode = jsonObject.getString("statuscode");
                String statusmessage = jsonObject.getString("status");

                // A code that is neither SUCCESS nor FAILED, such as
                // {"statuscode":"PENDING","status":"Wait"}, gives ("PENDING", the whole reply
                // text).
                if (statuscode.equals("SUCCESS"))
                    callback.onResult("UNLOCK", statusmessage);
                else if(statuscode.equals("FAILED"))
                    callback.onResult(statuscode, statusmessage);
                else
                    callback.onResult(statuscode, response);
            }

        } catch (Exception e) {
            callback.onResult("ERROR", e.toString());
            // The raw reply, not the exception, is joined to the request URL, and this runs only
            // after the listener has been told ERROR.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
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
        Log.e(TAG, url + MapFormatter.format(params));
        lastRequestUrl = url;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
