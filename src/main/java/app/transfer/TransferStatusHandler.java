/*
 * Sends a transfer status request and passes the status and remark of the JSON reply to the
 * caller's listener. sendRequest stores the listener and URL on the shared instance and queues a
 * TransactionRequest whose lambdas put this request's own listener back into the shared field
 * before delegating to onResponse or onErrorResponse. parseStatus reads the reply; empty bodies,
 * network errors and parse failures are each sent to Crashlytics with the stored URL in front.
 */
package app.transfer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import session.AppSession;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import config.AppConstants;

import org.json.JSONObject;

public class TransferStatusHandler implements Response.Listener<Object>, Response.ErrorListener {

    public static final String LOG_TAG = "c";
    public static TransferStatusHandler instance;
    // Description of the last request, attached to reported exceptions
    public String lastRequestUrl = "blank";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    public static AppSession session;

    public TransferStatusHandler(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static TransferStatusHandler getInstance(Context context) {
        if (instance == null) {
            // Created lazily by getInstance; later calls ignore their Context argument.
            instance = new TransferStatusHandler(context);
            // Static and created only together with the first instance.
            session = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // Assumes the request delivers a String body.
        parseStatus((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The listener is told first; debug logging and the Crashlytics report follow.
        callback.onResult("ERROR", error.toString());
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void parseStatus(String response) {
        try {


            // The bodies "null", "" and "[]" go out as "ELSE" and are recorded in Crashlytics
            // together with the last request.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                // A null body throws on equals before this point and becomes ERROR in the catch
                // block.
                callback.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));

            } else {

                // A body that is not a JSON object, such as "[1]", throws here and ends in ERROR.
                JSONObject mainObject = new JSONObject(response);

                String status = mainObject.getString("status");
                String remark = mainObject.getString("remark");
                // The status is passed on unchanged. Example: {"status":"FAILED","remark":"limit"}
                // gives onResult("FAILED","limit"); a missing key throws instead.
                callback.onResult(status, remark);


            }


        } catch (Exception ex) {

            // Exceptions thrown by the listener inside the try block also land here, so the
            // listener can then get a later ERROR call.
            callback.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));

            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, ex.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String url, Map params) {

        // Stored so onErrorResponse and parseStatus can reach it; the lambdas below store it again
        // when the reply arrives.
        this.callback = callback;

        // Each reply is handed to the listener of its own request, even when a later request
        // was sent before it arrived.
        Request request = new TransactionRequest(url, params,
                response -> { this.callback = callback; onResponse(response); },
                error -> { this.callback = callback; onErrorResponse(error); });

        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, url + params.toString());
        }

        // This is set before the request is queued, so reports for this reply carry its URL.
        this.lastRequestUrl = url;

        // The first attempt may wait 300000 ms (five minutes); retry count and backoff keep
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }
}
