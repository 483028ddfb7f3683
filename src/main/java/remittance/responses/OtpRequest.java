/*
 * Requests an OTP over Volley and maps the reply's statuscode and data.otp flag to a result for
 * the listener. getInstance returns the shared instance, sendRequest stores the listener and
 * queues the request, and Volley calls onResponse or onErrorResponse on this object. A sent OTP is
 * reported as SEND with data.otpReference and a refused one as "0" with status. Anything else
 * passes the server's statuscode and status through, while bad replies and HTTP errors become
 * ERROR.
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

public class OtpRequest implements Response.Listener,Response.ErrorListener{
    public static final String TAG = "d";
    public static AppSession session = null;
    public Context context;
    public ApiResponseListener listener;
    public RequestQueue requestQueue;
    public static OtpRequest instance = null;
    public String lastRequestUrl = "blank";

    /**
     * Creates the shared instance and session once; every later call returns that instance,
     * whatever Context it is given.
     */
    public static OtpRequest getInstance(Context context){
        if(instance == null) {
            instance = new OtpRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    public OtpRequest(Context context){
        this.context = context;
        requestQueue= VolleySingleton.getInstance(context).getRequestQueue();
    }


    @Override
    public void onResponse(Object response) {
        // The body must be a String; the cast throws for any other type.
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
                        // Unlisted codes are shown with their number, e.g. "429 - " plus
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

        // Always passes the last request URL and the Volley error to Crashlytics, even when the
        // listener was not called.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));

    }

    public void handleResponse(String response){

        String statusCode,status,otp,otpReference;

        try{
            JSONObject responseJson = new JSONObject(response);

            if(!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                statusCode = responseJson.getString("statuscode");
                status = responseJson.getString("status");

                // data, otp and otpReference are read for every statuscode, so an error reply with
                // no data object holding both keys is reported as ERROR rather than as its own
                // statuscode.
                JSONObject jdata = new JSONObject(responseJson.getString("data"));
                otp =jdata.getString("otp");
                otpReference =jdata.getString("otpReference");


                // OTP or TXN both count as sent when otp is "1", e.g. statuscode "TXN", otp "1",
                // otpReference "abc" gives onResult("SEND", "abc").
                if(statusCode.equals("OTP") && otp.equals("1")){
                    listener.onResult("SEND",otpReference);
                }else if(statusCode.equals("TXN") && otp.equals("1")){
                    listener.onResult("SEND",otpReference);
                }
                else if(statusCode.equals("OTP") && otp.equals("0")){
                    // With otp "0", OTP and TXN both give code "0" and pass on the server's status
                    // text.
                    listener.onResult("0",status);
                }
                else if(statusCode.equals("TXN") && otp.equals("0")){
                    listener.onResult("0",status);
                }
                else {
                    // Any other pairing, such as otp "2" or statuscode "ERR", forwards statuscode
                    // and status unchanged.
                    listener.onResult(statusCode,status);
                }

            }

        }catch (Exception e){
            // A parse failure reaches the listener as ERROR with the exception text, and the raw
            // reply is reported with the request URL.
            listener.onResult("ERROR",e.toString());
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
        // Waits up to 300000 ms and retries once, with the retry allowed 600000 ms because the
        // multiplier is 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
