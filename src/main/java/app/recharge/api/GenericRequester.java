/*
 * Sends a request through the shared Volley queue and passes the raw reply body to the listener
 * without parsing it. request stores the listener and queues a TransactionRequest, with this
 * object handling both outcomes. A reply is tagged "ELSE" when it is one of the empty markers and
 * "DIS" otherwise, and any Volley error is passed on as its toString text under "ERROR".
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
import nh.MapFormatter;

public class GenericRequester implements Response.Listener,
        Response.ErrorListener
{

    public static GenericRequester instance;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Each request overwrites this, so a reply always goes to the most recently registered
     * listener.
     */
    public ApiResponseListener callback;
    public static final String LOG_TAG = GenericRequester.class.getSimpleName();
    public static AppSession session;

    public GenericRequester(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static GenericRequester getInstance(Context context) {
        if (instance == null) {
            instance = new GenericRequester(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // There is no status-code mapping or Crashlytics record here; every error reaches the
        // listener, including those that have no response.
        callback.onResult("ERROR", error.toString());
        if(AppConstants.DEBUG)
            Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
    }

    public void parseResponse(String response) {
        try
        {
            // Only a null response can throw here, from equals, which sends it to the catch
            // branch, then to Crashlytics and the listener.
            if (response.equals("null") || response.equals("") || response.equals("[]")){
                callback.onResult("ELSE", response);
            }
            else{
                callback.onResult("DIS", response);
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            callback.onResult("ERROR",e.toString());
            if(AppConstants.DEBUG)
                Log.e(LOG_TAG, e.toString());
        }

        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void request(ApiResponseListener callback, String url, Map<String, String> params) {
        this.callback=callback;
        Request request = new TransactionRequest(url, params, this, this);
        if(AppConstants.DEBUG)
            Log.e(LOG_TAG, url+MapFormatter.format(params));
        // One attempt only: with zero retries the 300000 ms timeout is final and the multiplier
        // has no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0f));
        requestQueue.add(request);
    }

}
