/*
 * Sends a balance request and turns the single JSON object it returns into a RechargeBean for a
 * RechargeListener. sendRequest stores the listener and the request text and submits a
 * TransactionRequest. onResponse passes the body to handleResponse, which fills the bean, reports
 * RVB0 and then notifies AppConstants.BALANCE_LISTENER if one is set. Failures arrive through
 * onErrorResponse and are reported as ERROR with a null bean.
 */
package remittance.responses;

import android.content.Context;
import android.util.Log;

import com.norbemex.manrecharge.model.RechargeBean;

import config.AppConstants;
import listener.RechargeListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RechargeBalanceRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "n";
    public RechargeListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public static RechargeBalanceRequest instance;
    public static AppSession session;
    /**
     * Rebuilt on each non-empty reply and also handed to the listener, so the listener and this
     * field share one object.
     */
    public RechargeBean rechargeBean;

    public String lastRequestUrl = "blank";

    public RechargeBalanceRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static RechargeBalanceRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RechargeBalanceRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // Example: 503 maps to MSG_SERVICE_UNAVAILABLE, while any unlisted value sends
                // MSG_GENERIC_ERROR alone, without the value.
                switch (networkResponse.statusCode) {
                    case 404:
                        listener.onRechargeResult("ERROR", AppConstants.MSG_NOT_FOUND,null);
                        break;
                    case 500:
                        listener.onRechargeResult("ERROR", AppConstants.MSG_SERVER_ERROR,null);
                        break;
                    case 503:
                        listener.onRechargeResult("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE,null);
                        break;

                    case 504:
                        listener.onRechargeResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT,null);
                        break;
                    default:
                        listener.onRechargeResult("ERROR", AppConstants.MSG_GENERIC_ERROR,null);
                        break;
                }
                if (AppConstants.DEBUG)
                    Log.e(TAG,
                            "onErrorResponse  :: " + error.getMessage());

            } else {
                listener.onRechargeResult("ERROR", AppConstants.MSG_GENERIC_ERROR,null);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            // The exception text is not passed on; here the listener always gets the default
            // message.
            listener.onRechargeResult("ERROR", AppConstants.MSG_GENERIC_ERROR,null);
        }

        FirebaseCrashlytics.getInstance().recordException(
                new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // Literal empty bodies go to the listener as ELSE, with a null bean.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onRechargeResult("ELSE", response,null);

            } else {

                // The response is a single object; wrap it so it can be read as an array
                JSONArray replies = new JSONArray("[" + response + "]");

                rechargeBean = new RechargeBean();

                // For an object body the array holds one element, so the loop runs once. Every key
                // is read with getString, so a missing one such as ec throws, and the listener
                // gets ERROR instead of RVB0.
                for (int i = 0; i < replies.length(); i++) {
                    JSONObject jo = replies.getJSONObject(i);

                    rechargeBean.setReqid(jo.getString("reqid"));
                    rechargeBean.setStatus(jo.getString("status"));
                    rechargeBean.setRemark(jo.getString("remark"));
                    rechargeBean.setBalance(jo.getString("balance"));
                    rechargeBean.setMn(jo.getString("mn"));
                    rechargeBean.setField1(jo.getString("field1"));
                    rechargeBean.setEc(jo.getString("ec"));
                }
                // The bean's status is reported under the fixed code RVB0.
                listener.onRechargeResult("RVB0", rechargeBean.getStatus(),rechargeBean);

                // Runs only after the listener returns normally; if onRechargeResult throws, the
                // catch reports ERROR and this step is skipped. session and the BAL strings
                // are passed, not the parsed balance.
                if(AppConstants.BALANCE_LISTENER != null){
                    AppConstants.BALANCE_LISTENER.onMenuAction(session,null,"BAL","BAL","BAL");
                }

            }

        } catch (Exception e) {
            // The listener is called with ERROR even when it was the listener that threw.
            listener.onRechargeResult("ERROR", e.toString(),null);
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception(lastRequestUrl + " " + response));
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
        }

        if (AppConstants.DEBUG)
            Log.e(TAG, "Response  :: " + response);

    }

    public void sendRequest(RechargeListener listener,
                            String url, Map<String, String> params) {

        this.listener = listener;

        Request request = new TransactionRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());

        // Replaced on every send and used in both error reports.
        lastRequestUrl = url.toString();

        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

}
