/*
 * Fetches the main balance report, parses it into a ReportMainBean, and exposes it through
 * reportBean and ReportStore.mainReport. sendRequest saves the listener and the request URL on the
 * shared instance and queues a TransactionRequest. onResponse passes the String reply to
 * handleResponse, which reads twelve named fields from a JSON object and signals RPM with an empty
 * message. onErrorResponse converts error values into ERROR messages. Any failure records an
 * Exception built from lastRequestUrl in Crashlytics.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import com.norbemex.manrecharge.model.ReportMainBean;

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

public class MainReportHandler implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "r0";
    public static MainReportHandler instance;
    public Context context;
    public ApiResponseListener callback;
    public RequestQueue queue;
    public static AppSession session;
    // URL of the last request, attached to crash reports
    public String lastRequestUrl = "blank";
    public ReportMainBean reportBean;

    public MainReportHandler(Context context){
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Builds the instance once, on the first call. Any later context argument is ignored, and
     * session is set only at that moment.
     */
    public static MainReportHandler getInstance(Context context) {
        if (instance == null) {
            instance = new MainReportHandler(context);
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

                // Four values get dedicated messages: 404, 503, 500 and 504. For example, 500
                // yields MSG_SERVER_ERROR, and other values get the number followed by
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
        // Outside the try, so the URL and error text are recorded for every error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void handleResponse(String response) {
        try {

            // Cleared on every call, so a failed parse leaves reportBean as an empty bean, not the
            // previous report.
            reportBean = new ReportMainBean();
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                callback.onResult("ELSE", response);

            } else {
                // The body must parse as a JSON object. Arrays or plain text throw and end in the
                // catch with ERROR.
                JSONObject jsonObject = new JSONObject(response);

                ReportMainBean bean = new ReportMainBean();

                // Each of the twelve keys must be present with exactly this case, such as Rolename
                // with a capital R. Any missing key throws before anything is published.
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

                reportBean = bean;

                // Published only after every field has been read. On failure,
                // ReportStore.mainReport keeps whatever it held before.
                ReportStore.mainReport = bean;

                // The RPM code with an empty message is the only success signal. The data is
                // reached through ReportStore.mainReport or reportBean.
                callback.onResult("RPM", "");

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
        // Overwrites the shared listener and URL, so any reply handled after this call is reported
        // to this callback.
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
