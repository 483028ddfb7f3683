/*
 * Requests a single balance report and keeps the parsed result both on the shared instance and in
 * ReportStore.dmrReport. sendRequest records the listener and the request URL, then queues a
 * TransactionRequest. onResponse forwards the String reply to handleResponse, which copies twelve
 * named fields from a JSON object into a ReportDmrBean and signals RPD with an empty message.
 * onErrorResponse turns error values into ERROR messages, and every failure records an Exception
 * built from lastRequestUrl in Crashlytics.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import com.norbemex.manrecharge.model.ReportDmrBean;

import java.util.Map;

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
import nh.ReportStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DmrReportHandler implements Response.Listener, Response.ErrorListener{

    public static final String TAG = "q0";
    public static DmrReportHandler instance;
    public Context context;
    public ApiResponseListener callback;
    public RequestQueue queue;
    public static AppSession session;
    // URL of the last request, attached to crash reports
    public String lastRequestUrl = "blank";
    public ReportDmrBean reportBean;

    public DmrReportHandler(Context context){
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily builds the one shared instance. The context argument matters only on that first call,
     * which is also the only place session is set.
     */
    public static DmrReportHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DmrReportHandler(context);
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
                // Four values get fixed messages: 404, 503, 500 and 504. For example, 503 yields
                // MSG_SERVICE_UNAVAILABLE, and anything else gets the value followed by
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
        // Runs after the try, so every error is reported with the request URL and the error text.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {

            // Reset at the start of each call, so after any failure reportBean holds an empty bean
            // rather than the last successful report.
            reportBean = new ReportDmrBean();
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                callback.onResult("ELSE", response);
            } else {
                // The reply must be a JSON object. An array or plain text throws here and is
                // reported through the catch.
                JSONObject jsonObject = new JSONObject(response);
                ReportDmrBean bean = new ReportDmrBean();

                // All twelve keys are required and matched by exact case, including the
                // capitalised Rolename. A single missing key throws and nothing is published.
                bean.setUser(jsonObject.getString("user"));
                bean.setRolename(jsonObject.getString("Rolename"));
                bean.setOpeningbal(jsonObject.getString("openingbal"));
                bean.setAddbalance(jsonObject.getString("addbalance"));
                bean.setBaltransfer(jsonObject.getString("baltransfer"));
                bean.setAddoldrefund(jsonObject.getString("addoldrefund"));
                bean.setCommission(jsonObject.getString("commission"));
                bean.setSurcharge(jsonObject.getString("surcharge"));
                bean.setTotalrecharge(jsonObject.getString("totalrecharge"));
                bean.setClosingbalance(jsonObject.getString("closingbalance"));
                bean.setExpectedclosing(jsonObject.getString("expectedclosing"));
                bean.setDiff(jsonObject.getString("diff"));

                // The filled bean is assigned only after all reads succeed. On a failure,
                // ReportStore.dmrReport keeps its previous report.
                reportBean = bean;

                ReportStore.dmrReport = bean;

                // RPD with an empty message marks success. The report itself is reachable through
                // ReportStore.dmrReport or reportBean, not through the callback.
                callback.onResult("RPD", "");
            }
        } catch (Exception e) {
            callback.onResult("ERROR",  e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            if(AppConstants.DEBUG) {
                Log.e(TAG, e.toString());
            }
        }
        if(AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String apiUrl, Map param) {
        // Each call replaces the callback and URL that onResponse and onErrorResponse use for any
        // later reply, including replies to earlier requests.
        this.callback = callback;
        TransactionRequest request = new TransactionRequest(apiUrl, param, this, this);
        if(AppConstants.DEBUG) {
            Log.e(TAG, apiUrl + param.toString());
        }
        lastRequestUrl = apiUrl;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
