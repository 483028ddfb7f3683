/*
 * Submits a new beneficiary over Volley and reads back the remitter and beneficiary the server
 * returns. On a TXN reply it saves the remitter id in the shared AppSession. It then reports an
 * ADD result whose message depends on the beneficiary's status. For status "1" it first builds a
 * Beneficiary, appends it to ListHolder.beneficiaryList and sends "1"; for any other status it
 * sends the beneficiary id. Callers use getInstance, which also creates session, then
 * sendRequest, and Volley calls back onResponse or onErrorResponse on the same object.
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

import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AddBeneficiaryRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "c";
    /**
     * handleResponse writes the remitter id here, so getInstance must have run before a TXN reply
     * arrives.
     */
    public static AppSession session = null;
    public Context context;
    public ApiResponseListener listener;
    public RequestQueue requestQueue;
    public static AddBeneficiaryRequest instance = null;
    public String lastRequestUrl = "blank";

    public static AddBeneficiaryRequest getInstance(Context context) {
        if (instance == null) {
            instance = new AddBeneficiaryRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    /**
     * Holds at most one Beneficiary per reply: it is recreated in handleResponse, and only the
     * status "1" branch adds to it.
     */
    public List beneficiaries;


    public AddBeneficiaryRequest(Context context) {
        this.context = context;
        requestQueue= VolleySingleton.getInstance(context).getRequestQueue();
    }

    @Override
    public void onResponse(Object response) {
        // Requires a String body; any other delivered type throws ClassCastException before
        // handleResponse.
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
                        // Other status codes keep their number in the message, e.g. "400 - "
                        // followed by MSG_GENERIC_ERROR.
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

        // Always reached, pairing the last request URL with the Volley error for Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));

    }

    public void handleResponse(String response) {
        String statusCode, status, id;
        Beneficiary beneficiary = null;

        try {
            // Reset first, so a reply that fails part-way cannot leave an earlier beneficiary in
            // the field.
            beneficiaries = new ArrayList();
            JSONObject responseJson = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                statusCode = responseJson.getString("statuscode");
                status = responseJson.getString("status");

                if (statusCode.equals("TXN")) {

                    // data, remitter and beneficiary are each parsed again from their string form,
                    // so all three must be present and must be JSON objects.
                    JSONObject data = new JSONObject(responseJson.getString("data"));

                    JSONObject remitter = new JSONObject(data.getString("remitter"));
                    JSONObject beneficiaryJson = new JSONObject(data.getString("beneficiary"));

                    String remitterId = remitter.getString("id");
                    // Saved before the status is checked, so the remitter id is stored for every
                    // status, and even if a later read throws.
                    session.setRemitterId(remitterId);
                    String benStatus = beneficiaryJson.getString("status");
                    String benId = beneficiaryJson.getString("id");

                    // For example, status "0" with id "57" gives onResult("ADD", "57").
                    if (benStatus.equals("0")) {
                        listener.onResult("ADD", benId);
                    } else if (benStatus.equals("1")) {

                        // Only status "1" builds a Beneficiary; every key read below must exist,
                        // or the reply is reported as ERROR and nothing is appended.
                        beneficiary = new Beneficiary();
                        beneficiary.setId(beneficiaryJson.getString("id"));
                        beneficiary.setName(beneficiaryJson.getString("name"));
                        beneficiary.setMobile(beneficiaryJson.getString("mobile"));
                        beneficiary.setAccount(beneficiaryJson.getString("account"));
                        beneficiary.setBank(beneficiaryJson.getString("bank"));
                        beneficiary.setIfsc(beneficiaryJson.getString("ifsc"));
                        beneficiary.setStatus(beneficiaryJson.getString("status"));
                        beneficiary.setImps(beneficiaryJson.getString("imps"));
                        beneficiary.setLastSuccessDate(beneficiaryJson.getString("last_success_date"));
                        beneficiary.setLastSuccessName(beneficiaryJson.getString("last_success_name"));
                        beneficiary.setLastSuccessImps(beneficiaryJson.getString("last_success_imps"));
                        beneficiary.setRawJson(beneficiaryJson.toString());

                        this.beneficiaries.add(beneficiary);

                        // Appends to the shared list, which must already exist; a repeated reply
                        // adds the same beneficiary again.
                        ListHolder.beneficiaryList.addAll(this.beneficiaries);
                        // The message here is benStatus, so it is always "1" rather than the id
                        // sent by the other branches.
                        listener.onResult("ADD", benStatus);

                    } else {
                        // Any status other than "0" or "1" is reported with the id, like status
                        // "0".
                        listener.onResult("ADD", benId);
                    }

                } else {
                    // A statuscode other than TXN leaves the session untouched and forwards
                    // statuscode and status as they are.
                    listener.onResult(statusCode, status);
                }
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // Keeps the raw reply with the request URL whenever parsing or a session write throws.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
            if (AppConstants.DEBUG) Log.e(TAG, e.toString());
        }
        if (AppConstants.DEBUG) Log.e(TAG, "Response  :: " + response);


    }

    public void sendRequest(ApiResponseListener listener, String url, Map params) {
        this.listener = listener;
        Request request = new ParamsRequest(url, params, this, this);
        if (AppConstants.DEBUG) Log.e(TAG, url.toString() + params.toString());
        lastRequestUrl = url.toString();
        // Timeout of 300000 ms with one retry; the multiplier of 1.0 doubles it to 600000 ms for
        // the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
