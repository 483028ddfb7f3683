/*
 * Asks the server to resend an OTP over Volley and reports either the new otpReference or the
 * server's own codes. getInstance returns the shared instance, sendRequest stores the listener and
 * request URL and queues the request, and Volley calls onResponse or onErrorResponse on this
 * object. Every outcome reaches the listener as a (code, message) pair. The code is SEND after a
 * resend, the server's statuscode otherwise, or ERROR for HTTP errors and replies that fail to
 * parse.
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

public class OtpResendRequest implements Response.Listener,Response.ErrorListener{
    public static final String TAG = "f";
    public static AppSession session = null;
    public Context context;
    public ApiResponseListener listener;
    public RequestQueue requestQueue;
    public static OtpResendRequest instance = null;
    public String lastRequestUrl = "blank";

    /**
     * Creates the instance and session once; later Context arguments are ignored.
     */
    public static OtpResendRequest getInstance(Context context){
        if(instance == null) {
            instance = new OtpResendRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }


    public OtpResendRequest(Context context){
        this.context = context;
        requestQueue= VolleySingleton.getInstance(context).getRequestQueue();
    }




    @Override
    public void onResponse(Object response) {
        // The body must arrive as a String, or this cast throws.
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
                        // Unlisted codes are shown with their number, e.g. "408 - " followed by
                        // MSG_GENERIC_ERROR.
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
        // Always runs, giving Crashlytics the last request URL and the Volley error text.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));

    }

    public void handleResponse(String response){

        String statusCode,status,otpReference;

        try{
            JSONObject responseJson = new JSONObject(response);

            if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                statusCode = responseJson.getString("statuscode");
                status = responseJson.getString("status");

                // data must be an object holding both otp and otpReference, whatever the
                // statuscode, or the reply is reported as ERROR.
                JSONObject jdata = new JSONObject(responseJson.getString("data"));
                // Read only to make sure the field is present; its value is not used
                jdata.getString("otp");
                otpReference =jdata.getString("otpReference");

                // Only statuscode OTP counts as resent. A TXN reply takes the pass-through branch,
                // e.g. ("TXN", status), unlike OtpRequest, where TXN with otp "1" also gives SEND.
                if(statusCode.equals("OTP")){
                    listener.onResult("SEND",otpReference);
                }else {
                    // Every other statuscode is forwarded with the server's status text, and
                    // otpReference is dropped.
                    listener.onResult(statusCode,status);
                }
            }

        }catch (Exception e){
            listener.onResult("ERROR",e.toString());
            // Reports the raw reply with the request URL whenever a key is missing or the text is
            // not JSON.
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
        // Gives the first try 300000 ms and the single retry 600000 ms, because the multiplier is
        // 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
