/*
 * Sends a UPI request and passes the raw reply body to the caller's listener without parsing it.
 * sendRequest stores the listener on the shared instance and queues a TransactionRequest whose
 * lambdas put this request's own listener back into the shared field before delegating. parseUpi
 * only sorts the body into an empty case or a UPI case, so checking the content is left to the
 * listener.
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

import session.AppSession;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import config.AppConstants;

public class UpiResponseHandler implements Response.Listener<Object>, Response.ErrorListener {

    public static final String LOG_TAG = "f";
    /**
     * Created lazily by getInstance; later calls ignore their Context argument.
     */
    public static UpiResponseHandler instance;
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    public static AppSession session;

    public UpiResponseHandler(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static UpiResponseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new UpiResponseHandler(context);
            // Made only once, using the first Context.
            session = new AppSession(context);

        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // Assumes the request delivers a String body; any other type fails this cast.
        parseUpi((String) response);
    }

    /**
     * Failures here are only logged in debug builds; no Crashlytics report and no last request are
     * kept.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult("ERROR", error.toString());
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
        }
    }

    public void parseUpi(String response) {
        try {
            String type;

            // A null body throws on equals and becomes ERROR. Example: "[]" gives ELSE with "[]",
            // while any other text, even non-JSON text, gives UPI with the body unchanged.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                type = "ELSE";
            } else {
                type = "UPI";
            }

            callback.onResult(type, response);


        } catch (Exception ex) {

            // No parsing happens above, so this catches only a null body or an exception thrown by
            // the listener itself.
            callback.onResult("ERROR", ex.toString());

            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, ex.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String url, Map params) {

        // Kept in the shared field for onErrorResponse and parseUpi; the lambdas below restore it
        // for this request when its reply arrives.
        this.callback = callback;

        // Each reply is handed to the listener of its own request, even when a later request
        // was sent before it arrived.
        Request request = new TransactionRequest(url, params,
                response -> { this.callback = callback; onResponse(response); },
                error -> { this.callback = callback; onErrorResponse(error); });

        if (AppConstants.DEBUG) {
            // params must be non-null while DEBUG is on, because its toString is called.
            Log.e(LOG_TAG, url + params.toString());
        }

        // The first attempt may wait 300000 ms (five minutes); retry count and backoff keep
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }
}
