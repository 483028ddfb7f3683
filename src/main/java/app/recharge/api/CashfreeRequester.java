/*
 * Sends a request through the shared Volley queue and passes the raw reply text to the listener
 * under "CASHFREE", or under "ELSE" for an empty reply; nothing is parsed here. request stores the
 * listener and the request URL before queueing a TransactionRequest with this object as both
 * listeners. Errors reach the listener as the Volley error text under "ERROR" and are recorded in
 * Crashlytics together with the URL of the latest request.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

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

public class CashfreeRequester implements Response.Listener,
        Response.ErrorListener
{

    public static CashfreeRequester instance;
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    public static final String LOG_TAG = CashfreeRequester.class.getSimpleName();
    public static AppSession session;
    /**
     * Set in request and used only to label Crashlytics reports.
     */
    public String lastRequestUrl="blank";

    public CashfreeRequester(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static CashfreeRequester getInstance(Context context) {
        if (instance == null) {
            instance = new CashfreeRequester(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseCashfreeResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            // Every error reaches the listener, including those that have no HTTP response.
            callback.onResult("ERROR", error.toString());
            if (AppConstants.DEBUG)
                Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
        }
        catch (Exception e){
            // If the listener itself threw, it is called a second time with the generic message; a
            // throw from that second call leaves the method before the Crashlytics record.
            e.printStackTrace();
            callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parseCashfreeResponse(String response) {
        try
        {
            // A null response throws from equals and is reported through the catch under "ERROR".
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", response);
             }
            else {
                callback.onResult("CASHFREE", response);
            }
        }
        catch (Exception e)
        {
            callback.onResult("ERROR",e.toString());
            if(AppConstants.DEBUG)
                Log.e(LOG_TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
        }

        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void request(ApiResponseListener callback, String url, Map<String, String> params) {

        this.callback=callback;

        Request request = new TransactionRequest(url, params, this, this);

        if(AppConstants.DEBUG)
            Log.e(LOG_TAG, url+params.toString());

        lastRequestUrl=url;
        // A 300000 ms first timeout with one retry; the multiplier of 1.0 makes Volley double the
        // timeout, so the retry may wait 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
