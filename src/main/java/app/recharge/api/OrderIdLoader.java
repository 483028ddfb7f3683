/*
 * Requests an order id and passes the server's verdict to an ApiResponseListener, with the same
 * sendRequest, onResponse and onErrorResponse flow as the other loaders. On SUCCESS the whole raw
 * reply goes on under "ORDERID", so the listener has to read the id out of it.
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

public class OrderIdLoader implements Response.Listener, Response.ErrorListener {


    public static OrderIdLoader instance = null;
    public static AppSession session = null;
    public ApiResponseListener callback;
    public Context context;
    public RequestQueue requestQueue;
    public static final String TAG = "x0";
    public String lastRequestUrl = "blank";

    public OrderIdLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static OrderIdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new OrderIdLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }

    public void onResponse(Object response) {
        parseOrderId((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // No branching here: every failure reaches the listener as its full text, so the listener
        // always hears back.
        callback.onResult("ERROR", error.toString());
        if (AppConstants.DEBUG)
        Log.e(TAG, "onErrorResponse  :: " +  error.toString());
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parseOrderId(String response) {
        try {

            // These replies are passed on as ELSE and also reported to Crashlytics, the only
            // empty-reply path among these loaders that reports.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", response);
                FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            }
            else {
                String status = "";
                String statuscode ="";
                JSONObject jsonObject = new JSONObject(response);
                // Missing keys default to empty strings instead of throwing, so a reply holding
                // neither key gives the listener ("", "").
                if (jsonObject.has("statuscode"))
                    statuscode = jsonObject.getString("statuscode");
                if (jsonObject.has("status"))
                    status = jsonObject.getString("status");

                // The match is exact and case sensitive, so "success" takes the else branch.
                if (statuscode.equals("SUCCESS"))
                    callback.onResult("ORDERID", response);
                else
                    callback.onResult(statuscode, status);
            }
        } catch (Exception e) {
            callback.onResult("ERROR", e.toString());
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
        }
        if (AppConstants.DEBUG)
        Log.e(TAG, "Response  :: " +  response);
    }

    public void sendRequest(ApiResponseListener callback, String url, final Map params) {
        this.callback = callback;
        Request request = new TransactionRequest(url, params, this, this);
        if (AppConstants.DEBUG)
        Log.e(TAG, url + MapFormatter.format(params));
        lastRequestUrl = url;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0F));
        requestQueue.add(request);
    }
}
