/*
 * Submits a request and reports its outcome to an ApiResponseListener, renaming a SUCCESS reply to
 * SEND. sendRequest stores the listener and a URL-plus-parameters key on the shared instance and
 * queues a TransactionRequest. a passes the String reply to handleResponse, which reads statuscode
 * and status from a JSON object, and b turns error values into ERROR messages. Failures pass an
 * Exception built from lastRequestKey to h_2's f.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import config.AppConstants;
import l3.e_2;
import l3.k_2;
import l3.o_2;
import l3.p_2;
import l3.u_2;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.MapFormatter;
import zb.h_2;

public class SendStatusHandler implements p_2.b_2, p_2.a_2 {

    public static final String TAG = "q";
    public static SendStatusHandler instance;
    public Context context;
    public ApiResponseListener callback;
    public o_2 queue;
    public static AppSession helper;
    // URL and parameters of the last request, attached to crash reports
    public String lastRequestKey = "blank";

    public SendStatusHandler(Context context){
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * The first call creates the instance and helper. Later calls ignore their context and return
     * the same object.
     */
    public static SendStatusHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SendStatusHandler(context);
            helper = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void a(Object response) {
        String resObj = (String) response;
        handleResponse(resObj);
    }

    @Override
    public void b(u_2 error) {

        try {
            k_2 response = error.m;
            // Only a non-null error.m with a non-null b field produces an ERROR message. The
            // report after the try runs regardless.
            if (response != null && response.b != null) {
                int statusCode = response.a;

                if (response.a == 404) {
                    callback.onResult("ERROR", AppConstants.MSG_NOT_FOUND);
                } else if (response.a == 503) {
                    callback.onResult("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE);
                } else if (response.a == 500) {
                    callback.onResult("ERROR", AppConstants.MSG_SERVER_ERROR);
                } else if (response.a == 504) {
                    callback.onResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
                } else {
                    // Unlisted values fall through. For example, 401 yields "401 - " followed by
                    // MSG_GENERIC_ERROR.
                    callback.onResult("ERROR", statusCode+" - "+AppConstants.MSG_GENERIC_ERROR);
                }

                if(AppConstants.DEBUG){
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            callback.onResult("ERROR",  e.toString());
        }
        h_2 crashReport = h_2.b();
        Exception ex = new Exception(lastRequestKey+" "+error.toString());
        crashReport.f(ex);
    }

    public void handleResponse(String response) {
        try {
            JSONObject userRespObj = new JSONObject(response);

            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                callback.onResult("ELSE",response);

            } else {

                // Both keys are required. A missing one throws JSONException, and the listener
                // gets ERROR with its text.
                String statusCode = userRespObj.getString("statuscode");
                String status = userRespObj.getString("status");
                if (statusCode.equals("SUCCESS")) {

                    // Success is reported as SEND, not SUCCESS. For example,
                    // {"statuscode":"SUCCESS","status":"done"} gives onResult("SEND", "done").
                    callback.onResult("SEND", status);

                }else if(statusCode.equals("FAILED")){

                    callback.onResult(statusCode, status);

                } else {

                    // Other codes forward the full raw body as the message instead of status.
                    callback.onResult(statusCode, response);

                }
            }
        } catch (Exception e) {
            callback.onResult("ERROR",  e.toString());
            h_2 crashReport = h_2.b();
            Exception ex = new Exception(lastRequestKey+" "+response);
            crashReport.f(ex);
            if(AppConstants.DEBUG) {
                Log.e(TAG, e.toString());
            }
        }
        // Runs after the try/catch, so the raw reply is logged on both paths when debugging.
        if(AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String apiUrl, Map param) {
        // Replaces the listener used by a and b. The key is set just before queueing so failure
        // reports name this request.
        this.callback = callback;
        TransactionRequest request = new TransactionRequest(apiUrl, param, this, this);
        if(AppConstants.DEBUG) {
            Log.e(TAG, apiUrl + MapFormatter.format(param));
        }
        lastRequestKey = apiUrl.toString()+param.toString();
        request.R(new e_2(300000,1,1f));
        queue.a(request);
    }
}
