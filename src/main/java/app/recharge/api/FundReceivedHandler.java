/*
 * Loads a list of fund transfer entries and publishes it through ReportStore.fundReceivedList.
 * sendRequest records the listener and the request URL on the shared instance and queues a
 * TransactionRequest. onResponse passes the String reply to handleResponse, which maps each object
 * in a JSON array to a FundReceivedBean and signals FUND with "Load". onErrorResponse turns error
 * values into ERROR messages, and every failure records an Exception built from lastRequestUrl in
 * Crashlytics.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import com.norbemex.manrecharge.model.FundReceivedBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConstants;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.MapFormatter;
import nh.ReportStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FundReceivedHandler implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "r";
    public static FundReceivedHandler instance;
    public Context context;
    public ApiResponseListener callback;
    public RequestQueue queue;
    public static AppSession session;
    // URL of the last request, attached to crash reports
    public String lastRequestUrl = "blank";
    public List fundList;

    public FundReceivedHandler(Context context){
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call constructs the instance and sets session. Later calls return that object,
     * whatever context they pass.
     */
    public static FundReceivedHandler getInstance(Context context) {
        if (instance == null) {
            instance = new FundReceivedHandler(context);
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
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {

                // 404, 503, 500 and 504 get fixed messages. For example, 504 yields
                // MSG_GATEWAY_TIMEOUT, and any other value gets the number followed by
                // MSG_GENERIC_ERROR.
                if (response.statusCode == 404) {
                    callback.onResult("ERROR", AppConstants.MSG_NOT_FOUND);
                } else if (response.statusCode == 503) {
                    callback.onResult("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE);
                } else if (response.statusCode == 500) {
                    callback.onResult("ERROR", AppConstants.MSG_SERVER_ERROR);
                } else if (response.statusCode == 504) {
                    callback.onResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
                } else {
                    callback.onResult("ERROR", response.statusCode+" - "+AppConstants.MSG_GENERIC_ERROR);
                }

                if(AppConstants.DEBUG){
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            callback.onResult("ERROR",  e.toString());
        }
        // Always reached after the try, so the request URL and error text are recorded on every
        // error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {

            // Each call starts from a new empty list, which both the empty branch and the success
            // branch publish.
            fundList = new ArrayList();

            // For these three bodies, ReportStore.fundReceivedList is set to the empty list before
            // ELSE is sent, so entries from an earlier load do not remain. A null body throws at
            // equals and goes to the catch instead.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                ReportStore.fundReceivedList = fundList;

                callback.onResult("ELSE", "No Record Found User!");
            } else {
                JSONArray jsonArray = new JSONArray(response);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FundReceivedBean bean = new FundReceivedBean();

                    // All nine keys are required and matched by exact case: CREDIT, DEBIT, UserId,
                    // Balance and the rest. One missing key in any element aborts the whole load
                    // with ERROR.
                    bean.setCREDIT(jsonObject.getString("CREDIT"));
                    bean.setDEBIT(jsonObject.getString("DEBIT"));
                    bean.setUserId(jsonObject.getString("UserId"));
                    bean.setBalance(jsonObject.getString("Balance"));
                    bean.setPaymentinfo(jsonObject.getString("paymentinfo"));
                    bean.setTranid(jsonObject.getString("tranid"));
                    bean.setTimestamp(jsonObject.getString("timestamp"));
                    bean.setPaymentMode(jsonObject.getString("PaymentMode"));
                    bean.setPaymentby(jsonObject.getString("paymentby"));

                    fundList.add(bean);
                }

                // Published only after the loop. On a parse failure, ReportStore keeps its
                // previous list while fundList may hold the elements read so far.
                ReportStore.fundReceivedList = fundList;

                // For example, a two-element array stores two beans in array order and then calls
                // onResult("FUND", "Load").
                callback.onResult("FUND", "Load");

            }
        } catch (Exception e) {
            callback.onResult("ERROR",  e.toString());
            if(AppConstants.DEBUG) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
        }
        if(AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String apiUrl, Map param) {
        // Replaces the listener used by onResponse and onErrorResponse for any later reply. The URL
        // is saved before queueing so failure reports name this request.
        this.callback = callback;
        TransactionRequest request = new TransactionRequest(apiUrl, param, this, this);
        if(AppConstants.DEBUG) {
            Log.e(TAG, apiUrl + MapFormatter.format(param));
        }
        lastRequestUrl = apiUrl;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
