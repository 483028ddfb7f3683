/*
 * Sends a payment status request and turns the JSON reply into a status code and remark for the
 * caller. sendRequest stores the listener and URL on the shared instance and queues a
 * TransactionRequest that uses the instance itself for success and error. Replies reach
 * parseStatus through onResponse, or onErrorResponse. Because the listener is read from the shared
 * field when a reply arrives, it is the one stored by the latest sendRequest call.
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

public class PaymentStatusHandler implements Response.Listener<Object>, Response.ErrorListener {

    public static final String LOG_TAG = "e";
    public static PaymentStatusHandler instance;
    // Description of the last request, attached to reported exceptions
    public String lastRequestUrl = "blank";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    public static AppSession session;

    public PaymentStatusHandler(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static PaymentStatusHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentStatusHandler(context);
            // Made only once, using the Context of the first getInstance call.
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
        callback.onResult("ERROR", error.toString());
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void parseStatus(String response) {
        try {


            // The bodies "null", "" and "[]" go to the listener as ELSE with the raw body and,
            // unlike parse failures, are not sent to Crashlytics. A null body throws here and
            // becomes ERROR.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                callback.onResult("ELSE", response);

            } else {

                JSONObject mainObject = new JSONObject(response);


                // Both keys are required; a body such as {"status":"FAILED"} throws here and ends
                // in ERROR.
                String status = mainObject.getString("status");
                String remark = mainObject.getString("remark");
                // A successful payment is reported with the code "00"
                if (status.equals("SUCCESS")) {
                    callback.onResult("00", remark);
                } else {
                    // Any other status passes through unchanged and the match is case-sensitive.
                    // Example: {"status":"PENDING","remark":"queued"} gives
                    // onResult("PENDING","queued"), and "success" in lower case is not turned into
                    // "00".
                    callback.onResult(status, remark);
                }


            }


        } catch (Exception ex) {

            callback.onResult("ERROR", ex.toString());
            // The raw response is recorded, prefixed with the last request, so the failing body can
            // be seen.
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

        this.callback = callback;

        // The instance itself is the listener, so no callback is tied to this particular request.
        Request request = new TransactionRequest(url, params, this, this);

        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, url + params.toString());
        }

        // This is set before the request is queued, so reports for this reply carry its URL.
        this.lastRequestUrl = url;

        // Allows 300000 ms (five minutes) before the first attempt times out; retry count and
        // backoff multiplier keep Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }
}
