/*
 * Fetches a remitter's transfer limits and turns the JSON reply into RemitterLimitBean objects.
 * sendRequest records the listener and the request text and submits a TransactionRequest.
 * onResponse forwards the body to handleResponse, and onErrorResponse maps failures to ERROR
 * results. The shared instance from getInstance holds the AppSession that each limit is written
 * to. The parsed list replaces RemittanceCache.remitterLimits only when the whole reply parses.
 */
package remittance.responses;

import android.content.Context;
import android.util.Log;

import beans.BeneficiaryBean;
import beans.RegistrationFieldBean;
import beans.RemitterLimitBean;
import cache.RemittanceCache;
import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class RemitterLimitRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "l";
    public ApiResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public static RemitterLimitRequest instance;
    public static AppSession session;
    public List<BeneficiaryBean> beneficiaries;
    public List<RemitterLimitBean> remitterLimits ;
    public List<RegistrationFieldBean> registrationFields;

    public String lastRequestUrl = "blank";

    public RemitterLimitRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * The first Context given creates both instance and session, and later calls return the
     * same object.
     */
    public static RemitterLimitRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterLimitRequest(context);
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
                // Example: 500 yields MSG_SERVER_ERROR, while 418 yields "418 - " plus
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
        // Reported for every error, together with lastRequestUrl.
        FirebaseCrashlytics.getInstance().recordException(
                new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            beneficiaries = new ArrayList<BeneficiaryBean>();
            remitterLimits = new ArrayList<RemitterLimitBean>();
            registrationFields = new ArrayList<RegistrationFieldBean>();

            // Literal empty bodies are answered with ELSE and the body itself.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {

                JSONObject jo = new JSONObject(response);

                // No actcode is needed here, unlike the details request.
                String statusCode = jo.getString("statuscode");
                String status = jo.getString("status");

                // Only TXN is parsed. Any other statuscode goes to the listener as ELSE with the
                // status text.
                if(statusCode.equals("TXN")) {

                    JSONObject dataJO = new JSONObject(jo.getString("data"));

                    JSONArray remitterLimitJsonArray = new JSONArray(dataJO.getString("remitter_limit"));

                    for (int i = 0; i < remitterLimitJsonArray.length(); i++) {
                        JSONObject remitterLimitJO = remitterLimitJsonArray.getJSONObject(i);

                        RemitterLimitBean limit = new RemitterLimitBean();
                        limit.setCode(remitterLimitJO.getString("code"));
                        limit.setStatus(remitterLimitJO.getString("status"));

                        JSONObject modeJO = new JSONObject(remitterLimitJO.getString("mode"));
                        RemitterLimitBean.ModeBean mode = new RemitterLimitBean.ModeBean();
                        mode.setImps(modeJO.getString("imps"));
                        mode.setNeft(modeJO.getString("neft"));
                        limit.setMode(mode);

                        JSONObject limitJO = new JSONObject(remitterLimitJO.getString("limit"));
                        RemitterLimitBean.LimitBean limitType = new RemitterLimitBean.LimitBean();
                        limitType.setTotal(limitJO.getString("total"));
                        limitType.setConsumed(limitJO.getString("consumed"));
                        limitType.setRemaining(limitJO.getString("remaining"));
                        limit.setLimit(limitType);

                        // Written once per entry, so with several entries the store ends with the
                        // consumed and remaining of the last one. Entries with remaining 5000 and
                        // then 2000 leave 2000. Earlier entries stay saved even if a later entry
                        // fails to parse.
                        session.saveRemitterLimit(limitJO.getString("consumed"), limitJO.getString("remaining"));

                        remitterLimits.add(limit);
                    }

                    // Beneficiaries and registration fields in RemittanceCache are left as they
                    // were.
                    RemittanceCache.remitterLimits = remitterLimits;

                   // statuscode is always TXN in this branch, so the listener receives TXN.
                   listener.onResult(statusCode,status);

                }else {
                    listener.onResult("ELSE", status);
                }

            }

        } catch (Exception e) {
            // Malformed JSON or a missing key ends here, and the report carries the raw body.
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

        // Kept for the reports in onErrorResponse and handleResponse, and replaced by each new send.
        lastRequestUrl = url.toString();

        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

}
