/*
 * Submits a remitter verification request and records the verified state from its JSON reply.
 * sendRequest stores the listener and the request text, and onResponse sends the body to
 * handleResponse. handleResponse writes the remitter id and the is_verified flag into the shared
 * AppSession, then reports TXN11. Failures reach the listener through onErrorResponse as ERROR
 * results.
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RemitterVerifyRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "m";
    public ApiResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public static RemitterVerifyRequest instance;
    public static AppSession session;

    public String lastRequestUrl = "blank";

    public RemitterVerifyRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazily creates the shared instance and its AppSession from the first Context.
     */
    public static RemitterVerifyRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterVerifyRequest(context);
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
                // Example: 404 maps to MSG_NOT_FOUND, while 502 maps to "502 - " plus
                // MSG_GENERIC_ERROR.
                switch (networkResponse.statusCode) {
                    case 404:
                        listener.onResult("ERROR", AppConstants.MSG_NOT_FOUND);
                        break;
                    case 500:
                        listener.onResult("ERROR", AppConstants.MSG_SERVER_ERROR);
                        break;
                    case 503:
                        listener.onResult("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE);
                        break;

                    case 504:
                        listener.onResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
                        break;
                    default:
                        listener.onResult("ERROR", networkResponse.statusCode + " - "
                                + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }
                if (AppConstants.DEBUG)
                    Log.e(TAG,
                            "onErrorResponse  :: " + error.getMessage());

            } else {
                listener.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(
                new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {

            // Parsing comes before the literal checks, so a body that is not a JSON object, such
            // as "" or "[]", throws and is reported as ERROR.
            JSONObject jo = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                String statusCode = jo.getString("statuscode");
                String status = jo.getString("status");

                if(statusCode.equals("TXN")) {

                    JSONObject dataJO = new JSONObject(jo.getString("data"));
                    JSONObject remitterJO = new JSONObject(dataJO.getString("remitter"));

                    String is_verified = remitterJO.getString("is_verified");
                    String id = remitterJO.getString("id");
                    // Both values are read before either is stored, so a reply missing id or
                    // is_verified stores nothing.
                    session.setRemitterId(id);
                    session.setRemitterVerified(is_verified);
                    // Success is reported as TXN11, a code separate from the plain TXN of the
                    // details request.
                    listener.onResult("TXN11", status);

                }else {
                    // Other statuscodes are passed through unchanged, with the status text.
                    listener.onResult(statusCode, status);
                }

            }

        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception(lastRequestUrl + " " + response));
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

        lastRequestUrl = url.toString();

        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

}
