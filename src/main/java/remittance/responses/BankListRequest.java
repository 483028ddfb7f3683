/*
 * Fetches a bank list over Volley and turns the JSON reply into Bank objects, which it publishes
 * through ListHolder.bankList. A caller gets the shared instance from getInstance and calls
 * sendRequest with a listener, a URL and parameters. Volley then calls onResponse or
 * onErrorResponse on this same object, and both report back through listener.onResult as a (code,
 * message) pair. The code is LOAD or LOAD2 on success and ERROR otherwise. listener and
 * lastRequestUrl sit on the one shared instance and every sendRequest overwrites them, so a reply
 * goes to whichever listener was set last.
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
import model.Bank;
import network.ParamsRequest;
import network.VolleySingleton;
import session.AppSession;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BankListRequest implements Response.Listener, Response.ErrorListener {
    public static final String TAG = "a";
    /**
     * Static and set only inside getInstance when the first instance is built; calling the public
     * constructor directly leaves it null.
     */
    public static AppSession session = null;
    public Context context;
    public ApiResponseListener listener;
    public RequestQueue requestQueue;
    public static BankListRequest instance = null;
    public String lastRequestUrl = "blank";

    /**
     * Builds one instance on the first call and keeps the Context passed then; later calls ignore
     * their argument and return that same object.
     */
    public static BankListRequest getInstance(Context context) {
        if (instance == null) {
            instance = new BankListRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    /**
     * Replaced with a new list on every handleResponse, so it holds only the latest reply's banks;
     * that same list object is handed to ListHolder.
     */
    public List banks;


    public BankListRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    @Override
    public void onResponse(Object response) {
        // handleResponse takes a String, so this cast throws if Volley delivers any other type,
        // before any parsing happens.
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
                        // Other statuses show their number, e.g. a 401 becomes "401 - " followed
                        // by MSG_GENERIC_ERROR.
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

        // Runs for every error, whether or not the listener was called, and passes the last
        // request URL with Volley's error text to Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));

    }

    public void handleResponse(String response) {
        Bank bank = null;
        String statusCode, status, type;

        try {
            banks = new ArrayList();
            JSONObject responseJson = new JSONObject(response);

            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                // getString throws on an absent key, so a reply missing statuscode, status or type
                // goes to the catch and is reported as ERROR.
                statusCode = responseJson.getString("statuscode");
                status = responseJson.getString("status");
                type = responseJson.getString("type");

                if (statusCode.equals("TXN")) {

                    // data is read as a string and parsed again, which accepts either a nested
                    // JSON array or a string holding one.
                    JSONArray bankArray = new JSONArray(responseJson.getString("data"));

                    for (int i = 0; i < bankArray.length(); i++) {
                        JSONObject json = bankArray.getJSONObject(i);
                        bank = new Bank();
                        // Every key below is required, and one missing field in any entry aborts
                        // the loop, so none of the banks already parsed are published.
                        bank.setId(json.getString("id"));
                        bank.setBankName(json.getString("bank_name"));
                        bank.setImpsEnabled(json.getString("imps_enabled"));
                        bank.setAepsEnabled(json.getString("aeps_enabled"));
                        bank.setNeftEnabled(json.getString("neft_enabled"));
                        bank.setBankSortName(json.getString("bank_sort_name"));
                        bank.setBranchIfsc(json.getString("branch_ifsc"));
                        bank.setIfscAlias(json.getString("ifsc_alias"));
                        bank.setBankIin(json.getString("bank_iin"));
                        bank.setIsDown(json.getString("is_down"));
                        bank.setIfscRequired(json.getString("ifscrequired"));
                        bank.setIsVerificationAvailable(json.getString("isverificationavailable"));
                        banks.add(bank);
                    }
                }
                // Runs for every parsed reply, so a statuscode other than TXN replaces
                // ListHolder.bankList with an empty list.
                ListHolder.bankList = banks;

                // type chooses the code, e.g. type "2" gives onResult("LOAD2", status) and "1"
                // gives onResult("LOAD", status), even when statuscode was not TXN.
                if (type.equals("2"))
                    listener.onResult("LOAD2", status);
                else
                    listener.onResult("LOAD", status);

            } else {
                listener.onResult("ERROR", response);
            }
        } catch (Exception e) {
            listener.onResult("ERROR", e.toString());
            // Reports the raw reply together with the request URL, so the payload that failed is
            // kept with the error.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
            if (AppConstants.DEBUG) Log.e(TAG, e.toString());
        }
        if (AppConstants.DEBUG) Log.e(TAG, "Response  :: " + response);


    }

    public void sendRequest(ApiResponseListener listener, String url, Map params) {
        this.listener = listener;
        Request request = new ParamsRequest(url, params, this, this);
        if (AppConstants.DEBUG) Log.e(TAG, url.toString() + params.toString());
        // Kept so that later error reports name the request they belong to.
        lastRequestUrl = url.toString();
        // Sets a 300000 ms timeout with one retry and a multiplier of 1.0. Volley adds the timeout
        // times the multiplier to itself, so the retry waits up to 600000 ms, which is 900000 ms
        // over both tries.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
