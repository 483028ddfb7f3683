/*
 * Requests an order id and passes the server's verdict to an ApiResponseListener, with the same
 * sendRequest, a and b flow as the other loaders. On SUCCESS the whole raw reply goes on under
 * "ORDERID", so the listener has to read the id out of it.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import prefs.AppSession;
import nh.MapFormatter;

import java.util.Map;

import org.json.JSONObject;

public class OrderIdLoader implements l3.p_2.b_2, l3.p_2.a_2 {


    public static OrderIdLoader INSTANCE = null;
    public static AppSession session = null;
    public ApiResponseListener callback;
    public Context context;
    public l3.o_2 requestQueue;
    public static final String TAG = "x0";
    public String lastRequest = "blank";

    public OrderIdLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static OrderIdLoader getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new OrderIdLoader(context);
            session = new AppSession(context);
        }
        return INSTANCE;
    }

    public void a(Object response) {
        String strResponse = (String) response;
        parseOrderId(strResponse);
    }

    @Override
    public void b(l3.u_2 error) {
        // No branching here: every failure reaches the listener as its full text, so the listener
        // always hears back.
        callback.onResponse("ERROR", error.toString());
        if (AppConstants.DEBUG)
        Log.e(TAG, "onErrorResponse  :: " +  error.toString());
        zb.h_2.b().f(new Exception(lastRequest+" "+error.toString()));
    }

    public void parseOrderId(String response) {
        try {

            // These replies are passed on as ELSE and also reported through zb.h_2.b().f, the only
            // empty-reply path among these loaders that reports.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResponse("ELSE", response);
                zb.h_2.b().f(new Exception(lastRequest+" "+response));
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
                    callback.onResponse("ORDERID", response);
                else
                    callback.onResponse(statuscode, status);
            }
        } catch (Exception e) {
            callback.onResponse("ERROR", e.toString());
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
            zb.h_2.b().f(new Exception(lastRequest+" "+response));
        }
        if (AppConstants.DEBUG)
        Log.e(TAG, "Response  :: " +  response);
    }

    public void sendRequest(ApiResponseListener callback, String url, final Map params) {
        this.callback = callback;
        l3.n_2 request = new TransactionRequest(url, params, this, this);
        if (AppConstants.DEBUG)
        Log.e(TAG, url.toString() + MapFormatter.format(params));
        lastRequest = url.toString()+params.toString();
        request.R(new l3.e_2(300000, 0, 0.0F));
        requestQueue.a(request);
    }
}
