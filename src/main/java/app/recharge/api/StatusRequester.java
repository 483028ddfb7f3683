/*
 * Queries a status endpoint and reports the statuscode and status fields of the reply to the
 * listener. request stores the listener and the request URL and then queues a TransactionRequest.
 * The reply goes through parseStatus. Errors are mapped by HTTP status to AppConstants messages
 * under "ERROR" and recorded in Crashlytics. The singleton has one listener slot shared across
 * calls, so overlapping requests all answer to the listener registered last.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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

public class StatusRequester implements Response.Listener,
        Response.ErrorListener
{

    public static StatusRequester instance;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Overwritten by each request; the reply goes to whichever listener was set most recently.
     */
    public ApiResponseListener callback;
    public static final String LOG_TAG = StatusRequester.class.getSimpleName();
    public static AppSession session;
    public String lastRequestUrl="blank";

    public StatusRequester(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static StatusRequester getInstance(Context context) {
        if (instance == null) {
            instance = new StatusRequester(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseStatus((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try
        {
            NetworkResponse response = error.networkResponse;

            if (response != null && response.data != null)
            {
                switch (response.statusCode)
                {
                    case 404:
                        callback.onResult("ERROR", AppConstants.MSG_NOT_FOUND);
                        break;
                    case 500:
                        callback.onResult("ERROR", AppConstants.MSG_SERVER_ERROR);
                        break;
                    case 503:
                        callback.onResult("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE);
                        break;
                    case 504:
                        callback.onResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
                        break;
                    default:
                        // Other codes keep the number visible; for example, 502 gives "502 - "
                        // plus MSG_GENERIC_ERROR.
                        callback.onResult("ERROR", response.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }

                if (AppConstants.DEBUG) {
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                }
            }
            else
            {
                callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }
        }
        catch (Exception eError){
            Log.e("Exception", " == "+eError);
            callback.onResult("ERROR", eError.toString());
        }

        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parseStatus(String response) {
        try
        {
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                // The empty markers are passed through raw under "ELSE".
                callback.onResult("ELSE", response);
            }
            else {

                JSONObject jObject = new JSONObject(response);
                // The server's statuscode becomes the result tag and status becomes its value. For
                // example, {"statuscode":"TXN","status":"Success"} calls onResult("TXN",
                // "Success"). Both keys are required, or the catch reports "ERROR".
                String statusCode = jObject.getString("statuscode");
                String status = jObject.getString("status");
                callback.onResult(statusCode, status);
            }
        }
        catch (Exception e)
        {
            callback.onResult("ERROR",e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            if(AppConstants.DEBUG)
                Log.e(LOG_TAG, e.toString());
        }

        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void request(ApiResponseListener callback, String url, Map<String, String> params) {

        this.callback=callback;

        Request request = new TransactionRequest(url, params, this, this);

        if(AppConstants.DEBUG)
            Log.e(LOG_TAG, url+ MapFormatter.format(params));

        lastRequestUrl=url;
        // A 300000 ms timeout with one retry; Volley adds the timeout times 1 on the retry, so the
        // second attempt allows 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
