/*
 * Queries a payment's status and maps the JSON status to a result code for an ApiResponseListener.
 * sendRequest stores the listener and submits a TransactionRequest. onResponse forwards the body to
 * handleResponse, while onErrorResponse passes any error text straight to the listener.
 */
package remittance.responses;

import android.content.Context;
import android.util.Log;

import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;

import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PaymentStatusRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "o";
    public ApiResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public static PaymentStatusRequest instance;
    public static AppSession session;

    public PaymentStatusRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static PaymentStatusRequest getInstance(Context context) {
        if (instance == null) {
            instance = new PaymentStatusRequest(context);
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

        // No status mapping and no crash report here: every failure reaches the listener as ERROR
        // with the error's text.
        listener.onResult("ERROR", error.toString());
        if (AppConstants.DEBUG)
            Log.e(TAG,
                    "onErrorResponse  :: " + error.toString());
    }

    public void handleResponse(String response) {
        try {

            // Literal empty bodies return ELSE with the body.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {

                JSONObject jo = new JSONObject(response);

                String txnstatus = jo.getString("status");
                String remark = jo.getString("remark");

                // Example: status SUCCESS becomes SIPAY and PENDING becomes PIPAY. Any other
                // value, such as FAILED, is passed through as the code, always with remark as the
                // message.
                if(txnstatus.equals("SUCCESS")){

                    listener.onResult("SIPAY", remark);

                }else if(txnstatus.equals("PENDING")){

                    listener.onResult("PIPAY", remark);

                }else {
                    listener.onResult(txnstatus, remark);
                }

            }

        } catch (Exception e) {
            // The raw body is logged to Crashlytics before the exception is recorded, and then the
            // listener gets ERROR.
            FirebaseCrashlytics.getInstance().log(response);
            FirebaseCrashlytics.getInstance().recordException(e);
            listener.onResult("ERROR", e.toString());
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
        }

        if (AppConstants.DEBUG)
            Log.e(TAG, "Response  :: " + response);

    }

    public void sendRequest(ApiResponseListener listener,
                            String url, Map<String, String> params) {

        this.listener = listener;

        Request request = new TransactionRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());

        // Unlike the other request classes, this one keeps no request text for reports.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

}
