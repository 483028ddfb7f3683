/*
 * Sends a beneficiary request over Volley. For add-beneficiary calls it parses the returned
 * beneficiaries into Beneficiary objects and appends them to ListHolder.beneficiaryList. Callers
 * use getInstance, then call sendRequest with a listener, URL, parameters and an action string.
 * The action is stored on the shared instance and read back when the reply arrives. Volley calls
 * onResponse or onErrorResponse on this object, and both report through listener.onResult, mostly
 * passing on the server's statuscode and status unchanged. Each reply is read with the listener
 * and action of its own request.
 */
package remittance.responses;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import config.AppConstants;
import holder.ListHolder;
import listener.ApiResponseListener;
import model.Beneficiary;
import network.ParamsRequest;
import network.VolleySingleton;
import session.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BeneficiaryListRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "b";

    public static AppSession session = null;
    public Context context;
    public ApiResponseListener listener;
    public RequestQueue requestQueue;
    public static BeneficiaryListRequest instance = null;
    public String lastRequestUrl = "blank";
    /**
     * Holds the addBen argument of the request whose reply is being read; it is set again from
     * that request when its reply arrives.
     */
    public String action = "";

    /**
     * Creates the single instance and the static AppSession on first use; later calls return it
     * and ignore the Context passed.
     */
    public static BeneficiaryListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryListRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    /**
     * Recreated at the start of every handleResponse, so it holds only the beneficiaries of the
     * latest reply.
     */
    public List beneficiaries;


    public BeneficiaryListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    @Override
    public void onResponse(Object response) {
        // The cast requires Volley to deliver the body as a String; any other type throws before
        // parsing starts.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            NetworkResponse errResponse = error.networkResponse;
            if (errResponse != null && errResponse.data != null) {
                switch (errResponse.statusCode) {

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
                        // Unlisted statuses are shown with their number, e.g. 403 gives "403 - "
                        // plus MSG_GENERIC_ERROR.
                        listener.onResult("ERROR", errResponse.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }

                if (AppConstants.DEBUG) Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                listener.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }

        // Runs after every error, passing the key of the last request and Volley's message to
        // Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));

    }

    public void handleResponse(String response) {
        String statusCode, status;
        Beneficiary beneficiary = null;

        try {
            beneficiaries = new ArrayList();
            JSONObject responseJson = new JSONObject(response);

            // statuscode and status are both required; if either is missing, getString throws and
            // the listener receives ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                statusCode = responseJson.getString("statuscode");
                status = responseJson.getString("status");

                if (statusCode.equals("TXN")) {

                    // The beneficiary list is only parsed for the add-beneficiary flow
                    if (action.equals("ADD_BEN")) {

                        // data must hold an object whose beneficiary value is an array; each level
                        // is parsed again from its string form.
                        JSONObject data = new JSONObject(responseJson.getString("data"));

                        JSONArray beneficiaryArray = new JSONArray(data.getString("beneficiary"));

                        for (int i = 0; i < beneficiaryArray.length(); i++) {
                            JSONObject json = beneficiaryArray.getJSONObject(i);
                            beneficiary = new Beneficiary();
                            // Each key read below must exist in every entry; if one is missing,
                            // the whole reply is reported as ERROR and nothing is appended.
                            beneficiary.setId(json.getString("id"));
                            beneficiary.setName(json.getString("name"));
                            beneficiary.setMobile(json.getString("mobile"));
                            beneficiary.setAccount(json.getString("account"));
                            beneficiary.setBank(json.getString("bank"));
                            beneficiary.setIfsc(json.getString("ifsc"));
                            beneficiary.setStatus(json.getString("status"));
                            beneficiary.setImps(json.getString("imps"));
                            beneficiary.setLastSuccessDate(json.getString("last_success_date"));
                            beneficiary.setLastSuccessName(json.getString("last_success_name"));
                            beneficiary.setLastSuccessImps(json.getString("last_success_imps"));
                            // Keeps the entry's full JSON as text, so fields not copied above can
                            // still be reached from the Beneficiary.
                            beneficiary.setRawJson(json.toString());

                            beneficiaries.add(beneficiary);
                        }
                        // Appends rather than replaces, so receiving the same two beneficiaries
                        // twice leaves four entries; ListHolder.beneficiaryList must already
                        // exist.
                        ListHolder.beneficiaryList.addAll(beneficiaries);
                        // The listener is told only after the shared list is updated, so it can
                        // read the new entries straight away.
                        listener.onResult(statusCode, status);

                    } else {
                        listener.onResult(statusCode, status);
                    }
                } else {
                    // A statuscode other than TXN is forwarded as is, e.g. ("ERR", status), and
                    // nothing is parsed.
                    listener.onResult(statusCode, status);
                }
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
            if (AppConstants.DEBUG) Log.e(TAG, e.toString());
        }
        if (AppConstants.DEBUG) Log.e(TAG, "Response  :: " + response);


    }

    /**
     * addBen must not be null, because handleResponse calls action.equals on it; a null would
     * throw there and be reported as ERROR.
     */
    public void sendRequest(ApiResponseListener listener, String url, Map params, String addBen) {
        this.listener = listener;
        this.action = addBen;
        // Each reply is handed to the listener of its own request, even when a later request
        // was sent before it arrived.
        Request request = new ParamsRequest(url, params,
                response -> { this.listener = listener; this.action = addBen; onResponse(response); },
                error -> { this.listener = listener; this.action = addBen; onErrorResponse(error); });
        if (AppConstants.DEBUG) Log.e(TAG, url.toString() + params.toString());
        lastRequestUrl = url.toString();
        // Up to 300000 ms for the first try and, with one retry and multiplier 1.0, up to 600000
        // ms for the second.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
