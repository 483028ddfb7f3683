/*
 * Submits a transaction over Volley and passes the reply's statuscode and status to the listener
 * unchanged. Callers take the shared instance from getInstance and call sendRequest, which stores
 * the listener and request URL and queues the request. Volley then calls onResponse or
 * onErrorResponse on this object. Only replies that fail to parse and HTTP errors are turned into
 * ERROR results. Every sendRequest overwrites listener and lastRequestUrl on the shared instance.
 */
package remittance.responses;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import config.AppConstants;
import listener.ApiResponseListener;
import network.ParamsRequest;
import network.VolleySingleton;
import session.AppSession;

import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class TransactionRequest implements Response.Listener,Response.ErrorListener{

    public static final String TAG = "e";
    public static AppSession session = null;
    public Context context;
    public ApiResponseListener listener;
    public RequestQueue requestQueue;
    public static TransactionRequest instance = null;
    public String lastRequestUrl = "blank";
    public String pendingAction = "";
    /**
     * Builds the instance and session on first use only; the Context of later calls is
     * ignored.
     */
    public static TransactionRequest getInstance(Context context){
       if(instance == null) {
            instance = new TransactionRequest(context);
           session = new AppSession(context);
       }
        return instance;
    }

    public TransactionRequest(Context context){
        this.context = context;
        requestQueue= VolleySingleton.getInstance(context).getRequestQueue();
    }



    @Override
    public void onResponse(Object response) {
        // The cast requires a String body and throws for any other type before handleResponse
        // runs.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse errResponse = error.networkResponse;
            if (errResponse != null && errResponse.data != null) {
                switch (errResponse.statusCode) {

                    case 404:
                        listener.onResult("ERROR",AppConstants.MSG_NOT_FOUND);
                        break;
                    case 500:
                        listener.onResult("ERROR",AppConstants.MSG_SERVER_ERROR);
                        break;

                    case 503:
                        listener.onResult("ERROR",AppConstants.MSG_SERVICE_UNAVAILABLE);
                        break;
                    case 504:
                        listener.onResult("ERROR",AppConstants.MSG_GATEWAY_TIMEOUT);
                        break;
                    default:
                        // Other codes keep their number, e.g. "502 - " plus MSG_GENERIC_ERROR.
                        listener.onResult("ERROR",errResponse.statusCode+" - "+AppConstants.MSG_GENERIC_ERROR);
                        break;
                }

                if (AppConstants.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }
        }catch (Exception e){
            Log.e("Exception"," == "+e);
            listener.onResult("ERROR",e.toString());
        }

        // Runs for every error and passes the request URL with the error text to Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));


    }

    public void handleResponse(String response){

        String statusCode,status;

        try{
            JSONObject responseJson = new JSONObject(response);

            if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // Both keys are required; a missing one throws and is reported as ERROR.
                statusCode = responseJson.getString("statuscode");
                status = responseJson.getString("status");

                // Both branches make the same call, so TXN and any other statuscode reach the
                // listener the same way, e.g. ("TXN", status).
                if(statusCode.equals("TXN")){
                    listener.onResult(statusCode,status);
                }else {
                    listener.onResult(statusCode,status);
                }
            }

        }catch (Exception e){
            listener.onResult("ERROR",e.toString());
            // Reports the unparsed reply with the URL key of the last request.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            if (AppConstants.DEBUG) Log.e(TAG, e.toString());
        }
        if (AppConstants.DEBUG) Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ApiResponseListener listener, String url, Map params){
        this.listener = listener;
        Request request = new ParamsRequest(url,params,this,this);
        if (AppConstants.DEBUG){Log.e(TAG, url.toString()+params.toString());}
        lastRequestUrl = url.toString();
        // Allows 300000 ms, then one retry with 600000 ms, since the multiplier adds the current
        // timeout once.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }




}
