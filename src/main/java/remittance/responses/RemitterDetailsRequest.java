/*
 * Sends a remitter lookup with caller-supplied url and params and turns the JSON reply into a
 * saved remitter profile plus beneficiary, limit and registration-field lists. sendRequest stores
 * the listener and builds a TransactionRequest that calls back into onResponse on success and
 * onErrorResponse on failure. onResponse hands the body to handleResponse, which writes the
 * remitter to the shared AppSession, publishes the lists to ListHolder and RemittanceCache and
 * reports a result code to the listener. One instance is shared through getInstance, so listener
 * and lastRequestUrl always belong to the most recent sendRequest.
 */
package remittance.responses;

import android.content.Context;
import android.util.Log;

import beans.BeneficiaryBean;
import beans.RegistrationFieldBean;
import beans.RemitterLimitBean;
import cache.RemittanceCache;
import holder.ListHolder;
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

public class RemitterDetailsRequest implements Response.Listener, Response.ErrorListener {

    public static final String TAG = "k";
    /**
     * Overwritten by every sendRequest, and onResponse and onErrorResponse report to whatever
     * listener was set last, so two overlapping requests both answer the second caller.
     */
    public ApiResponseListener listener;
    public Context context;
    public RequestQueue requestQueue;
    public static RemitterDetailsRequest instance;
    /**
     * Static and created only in getInstance together with instance. handleResponse writes through
     * it, so the object must be obtained through getInstance before any reply is parsed.
     */
    public static AppSession session;
    /**
     * Replaced with new empty lists at the start of each handleResponse and then handed by
     * reference to RemittanceCache. A reply that fails midway leaves these partly filled but not
     * published.
     */
    public List<BeneficiaryBean> beneficiaries;
    public List<RemitterLimitBean> remitterLimits ;
    public List<RegistrationFieldBean> registrationFields;

    /**
     * Holds the url of the last sendRequest. It is added to the reports sent from onErrorResponse
     * and handleResponse so a failure can be matched to its request, and stays "blank" until the
     * first send.
     */
    public String lastRequestUrl = "blank";

    public RemitterDetailsRequest(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy singleton: the first caller's Context is kept for the queue and the AppSession, and
     * later Context arguments are ignored.
     */
    public static RemitterDetailsRequest getInstance(Context context) {
        if (instance == null) {
            instance = new RemitterDetailsRequest(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast happens outside handleResponse's try block, so a body that is not a String
        // throws here rather than reaching the listener as ERROR.
        handleResponse((String) response);

    }

    /**
     * Turns a failed request into an ERROR result for the listener, then always reports it to
     * Crashlytics.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null) {
                // Example: a value of 503 sends MSG_SERVICE_UNAVAILABLE, while an unlisted
                // value such as 401 falls to default and sends "401 - " followed by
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
            // Any exception thrown while reading the error, or inside the listener, is logged and
            // passed to the listener as ERROR with its text.
            Log.e("Exception", " == " + e);
            listener.onResult("ERROR", e.toString());
        }
        // Runs for every error, mapped or not, passing lastRequestUrl joined with the error text
        // to Crashlytics.
        FirebaseCrashlytics.getInstance().recordException(
                new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void handleResponse(String response) {
        try {
            // Fresh lists for every reply, so lists from an earlier reply that RemittanceCache
            // still holds are never appended to.
            beneficiaries = new ArrayList<BeneficiaryBean>();
            remitterLimits = new ArrayList<RemitterLimitBean>();
            registrationFields = new ArrayList<RegistrationFieldBean>();

            // These three literal bodies skip JSON parsing and reach the listener as ELSE, with
            // the raw body as the message.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                listener.onResult("ELSE", response);
            } else {

                JSONObject jo = new JSONObject(response);

                // getString throws when a key is absent, so statuscode, status and actcode are all
                // required even for RNF and other codes. A reply without actcode ends as ERROR.
                String statusCode = jo.getString("statuscode");
                String status = jo.getString("status");
                String actcode = jo.getString("actcode");

                if(statusCode.equals("TXN")) {

                    // getString returns a nested object as its JSON text, so re-parsing it accepts
                    // data either as an object or as a string that holds JSON.
                    JSONObject dataJO = new JSONObject(jo.getString("data"));
                    JSONObject remitterJO = new JSONObject(dataJO.getString("remitter"));

                    String is_verified = remitterJO.getString("is_verified");
                    String id = remitterJO.getString("id");
                    // Only the exact string "0" counts as unverified. Any other value, such as
                    // "1", takes the full parse below.
                    if(is_verified.equals("0")) {
                        // Unverified remitter: only the id is known, the rest gets default values
                        session.saveRemitterDetails(id, "", "", "", "", "", "", "0", "REQUIRED", "0", "0", is_verified, "", "", "");
                    }else {
                        // Every field below is read with getString, so one missing key aborts the
                        // whole parse and nothing is saved or published.
                        String name = remitterJO.getString("name");
                        String mobile = remitterJO.getString("mobile");
                        String address = remitterJO.getString("address");
                        String pincode = remitterJO.getString("pincode");
                        String city = remitterJO.getString("city");
                        String state = remitterJO.getString("state");
                        String kycstatus = remitterJO.getString("kycstatus");
                        String kycdocs = remitterJO.getString("kycdocs");
                        String consumedlimit = remitterJO.getString("consumedlimit");
                        String remaininglimit = remitterJO.getString("remaininglimit");
                        String perm_txn_limit = remitterJO.getString("perm_txn_limit");
                        String firstname = remitterJO.getString("firstname");
                        String lastname = remitterJO.getString("lastname");

                        // beneficiary and remitter_limit come from data, while registrationfields
                        // further down is read from the top-level object.
                        JSONArray beneficiaryJsonArray = new JSONArray(dataJO.getString("beneficiary"));

                        for (int i = 0; i < beneficiaryJsonArray.length(); i++) {
                            JSONObject beneficiaryJO = beneficiaryJsonArray.getJSONObject(i);

                            BeneficiaryBean beneficiary = new BeneficiaryBean();
                            beneficiary.setId(beneficiaryJO.getString("id"));
                            beneficiary.setName(beneficiaryJO.getString("name"));
                            beneficiary.setMobile(beneficiaryJO.getString("mobile"));
                            beneficiary.setAccount(beneficiaryJO.getString("account"));
                            beneficiary.setBank(beneficiaryJO.getString("bank"));
                            beneficiary.setIfsc(beneficiaryJO.getString("ifsc"));
                            beneficiary.setStatus(beneficiaryJO.getString("status"));
                            beneficiary.setImps(beneficiaryJO.getString("imps"));
                            beneficiary.setLastSuccessDate(beneficiaryJO.getString("last_success_date"));
                            beneficiary.setLastSuccessName(beneficiaryJO.getString("last_success_name"));
                            beneficiary.setLastSuccessImps(beneficiaryJO.getString("last_success_imps"));
                            // Keeps the raw beneficiary JSON next to the parsed fields.
                            beneficiary.setJson(beneficiaryJO.toString());
                            if (AppConstants.DEBUG)
                                Log.e("HELLOLLOLOLOLOLO", beneficiaryJO.toString());


                            beneficiaries.add(beneficiary);
                        }

                        JSONArray remitterLimitJsonArray = new JSONArray(dataJO.getString("remitter_limit"));

                        for (int i = 0; i < remitterLimitJsonArray.length(); i++) {
                            JSONObject remitterLimitJO = remitterLimitJsonArray.getJSONObject(i);

                            RemitterLimitBean limit = new RemitterLimitBean();
                            limit.setCode(remitterLimitJO.getString("code"));
                            limit.setStatus(remitterLimitJO.getString("status"));

                            // mode and limit are nested objects re-parsed the same way as data.
                            // All their values are kept as strings, with no numeric checks.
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

                            remitterLimits.add(limit);
                        }

                        // getBoolean and getInt coerce matching strings, so "true" or "10" pass. A
                        // missing or non-numeric minlength throws, and the reply becomes ERROR.
                        JSONArray registrationFieldsJsonArray = new JSONArray(jo.getString("registrationfields"));

                        for (int i = 0; i < registrationFieldsJsonArray.length(); i++) {
                            JSONObject registrationFieldsJO = registrationFieldsJsonArray.getJSONObject(i);

                            RegistrationFieldBean field = new RegistrationFieldBean();
                            field.setName(registrationFieldsJO.getString("name"));
                            field.setTitle(registrationFieldsJO.getString("title"));
                            field.setType(registrationFieldsJO.getString("type"));
                            field.setMandatory(registrationFieldsJO.getBoolean("ismandatory"));
                            field.setMinLength(registrationFieldsJO.getInt("minlength"));
                            field.setMaxLength(registrationFieldsJO.getInt("maxlength"));
                            field.setValueFormat(registrationFieldsJO.getString("valueformat"));
                            field.setDefaultValue(registrationFieldsJO.getString("defaultvalue"));
                            field.setEnabled(registrationFieldsJO.getBoolean("enabled"));
                            field.setParameterName(registrationFieldsJO.getString("parametername"));
                            field.setValidationRegex(registrationFieldsJO.getString("validationregex"));

                            registrationFields.add(field);
                        }

                        // Saved only after all three arrays parse, so a failure in any of them
                        // leaves the previously stored remitter untouched.
                        session.saveRemitterDetails(id,name,mobile,address,pincode,city,state,kycstatus,kycdocs,consumedlimit,remaininglimit,is_verified,perm_txn_limit,firstname,lastname);
                    }

                    // Reached for verified and unverified remitters alike. For an unverified one
                    // the three lists are still empty, so the cache is emptied. These assignments
                    // share the list objects rather than copying them.
                    ListHolder.beneficiaryList = beneficiaries;
                    RemittanceCache.remitterLimits = remitterLimits;
                    RemittanceCache.registrationFields = registrationFields;

                    // Example: statuscode TXN with actcode IRN reports IRN, and any other actcode
                    // reports TXN, both with the status text.
                    if (actcode.equals("IRN"))
                        listener.onResult("IRN",status);
                    else
                        listener.onResult("TXN",status);

                }else if(statusCode.equals("RNF")){

                    // RNF fills only the registration fields, so RemittanceCache keeps its
                    // previous beneficiaries and limits.
                    JSONArray registrationFieldsJsonArray = new JSONArray(jo.getString("registrationfields"));

                    for (int i = 0; i < registrationFieldsJsonArray.length(); i++) {
                        JSONObject registrationFieldsJO = registrationFieldsJsonArray.getJSONObject(i);

                        RegistrationFieldBean field = new RegistrationFieldBean();
                        field.setName(registrationFieldsJO.getString("name"));
                        field.setTitle(registrationFieldsJO.getString("title"));
                        field.setType(registrationFieldsJO.getString("type"));
                        field.setMandatory(registrationFieldsJO.getBoolean("ismandatory"));
                        field.setMinLength(registrationFieldsJO.getInt("minlength"));
                        field.setMaxLength(registrationFieldsJO.getInt("maxlength"));
                        field.setValueFormat(registrationFieldsJO.getString("valueformat"));
                        field.setDefaultValue(registrationFieldsJO.getString("defaultvalue"));
                        field.setEnabled(registrationFieldsJO.getBoolean("enabled"));
                        field.setParameterName(registrationFieldsJO.getString("parametername"));
                        field.setValidationRegex(registrationFieldsJO.getString("validationregex"));

                        registrationFields.add(field);
                    }

                    RemittanceCache.registrationFields = registrationFields;

                    listener.onResult("RNF",status);

                }else {
                    // Any other statuscode reaches the listener as ELSE with the status text.
                    listener.onResult("ELSE", status);
                }

            }

        } catch (Exception e) {
            // Covers malformed JSON, missing keys and exceptions thrown by the listener itself. In
            // the last case the listener is called a second time, with ERROR.
            listener.onResult("ERROR", e.toString());
            // The report carries the raw body rather than the exception.
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception(lastRequestUrl + " " + response));
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
        }

        // Runs after both success and failure.
        if (AppConstants.DEBUG)
            Log.e(TAG, "Response  :: " + response);

    }

    /**
     * Order matters: the listener is stored before the request is queued so that either callback
     * finds it.
     */
    public void sendRequest(ApiResponseListener listener,
                            String url, Map<String, String> params) {

        this.listener = listener;

        // this is passed for both callback arguments, so the outcome arrives in onResponse or
        // onErrorResponse above.
        Request request = new TransactionRequest(url, params, this, this);

        if (AppConstants.DEBUG)
            Log.e(TAG, url.toString() + params.toString());

        // Overwrites the value from any earlier request, even one that has not answered yet.
        lastRequestUrl = url.toString();

        // These values go unchanged into DefaultRetryPolicy, which is attached with setRetryPolicy.
        // Every request class here uses the same three values.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Handing the request to requestQueue.add is the last step, and nothing here waits for the
        // reply.
        requestQueue.add(request);

    }

}
