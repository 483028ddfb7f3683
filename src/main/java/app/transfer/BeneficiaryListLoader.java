/*
 * Fetches a beneficiary list and turns the JSON reply into Beneficiary objects. Callers get the
 * shared instance from getInstance and call sendRequest, which stores the listener and URL and
 * queues a TransactionRequest. The reply comes back through onResponse into parseBeneficiaries, or
 * through onErrorResponse, and each path reports to the listener through onResult. A parsed or
 * empty list is placed in the static ReportStore.ekoBeneficiaryList before BENE is signalled.
 */
package app.transfer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import session.AppSession;
import nh.ReportStore;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import model.Beneficiary;
import config.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that loads the beneficiary list, stores it in ReportStore.ekoBeneficiaryList and
 * signals the listener with "BENE", "ELSE" or "ERROR".
 */
public class BeneficiaryListLoader implements Response.Listener<Object>, Response.ErrorListener {

    public static final String LOG_TAG = "b";
    /**
     * Created lazily by getInstance; later calls return this same object and ignore their Context
     * argument.
     */
    public static BeneficiaryListLoader instance;
    /**
     * Replaced with a new list on every parse; after a failed parse it can hold a partial list
     * that is never placed in ReportStore.
     */
    public List beneficiaries;
    // Description of the last request, attached to reported exceptions
    public String lastRequestUrl = "blank";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    /**
     * Static and created only together with the first instance, so every later getInstance call
     * shares it.
     */
    public static AppSession session;

    public BeneficiaryListLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static BeneficiaryListLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BeneficiaryListLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // Assumes the request delivers the body as a String; any other type fails this cast before
        // parsing begins.
        parseBeneficiaries((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult("ERROR", error.toString());
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
        }
        // Network failures are also recorded in Crashlytics, prefixed with the URL of the last
        // request.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parseBeneficiaries(String response) {
        try {

            beneficiaries = new ArrayList();
            String type;

            // A null body throws on equals and ends in the catch block as ERROR. Example: "" or
            // "null" gives ELSE with the raw body and a Crashlytics report, while "[]" stores an
            // empty list and gives BENE.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                type = "ELSE";
                if(!response.equals("[]")){
                    callback.onResult(type, response);
                    FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
                }else{

                    // The empty list replaces any earlier list, so ReportStore shows zero
                    // beneficiaries rather than the previous ones.
                    ReportStore.ekoBeneficiaryList = beneficiaries;
                    callback.onResult("BENE","Not load!");

                }
            } else {

                type = "BENE";
                // A body that is not a JSON array, such as an object, throws here and ends in
                // ERROR.
                JSONArray objects = new JSONArray(response);

                for (int i = 0; i < objects.length(); i++) {

                    JSONObject itemObject = objects.getJSONObject(i);
                    Beneficiary beneficiary = new Beneficiary();

                    // Every item needs all eight keys; one missing key aborts the whole parse, and
                    // ReportStore keeps its previous list.
                    beneficiary.setId(itemObject.getString("id"));
                    beneficiary.setAcName(itemObject.getString("acname"));
                    beneficiary.setAcNo(itemObject.getString("acno"));
                    beneficiary.setIfsc(itemObject.getString("ifsc"));
                    beneficiary.setMobile(itemObject.getString("mobile"));
                    beneficiary.setBankName(itemObject.getString("bankname"));
                    beneficiary.setIsActive(itemObject.getString("isactive"));
                    beneficiary.setUpiHandle(itemObject.getString("upihandle"));

                    this.beneficiaries.add(beneficiary);
                }

                // Stored only after every item has parsed. Example: a two-item array stores two
                // Beneficiary objects, then sends BENE with "Load".
                ReportStore.ekoBeneficiaryList = beneficiaries;
                callback.onResult(type,"Load");

            }


        } catch (Exception ex) {

            // Exceptions thrown by the listener inside the try block land here too, so the
            // listener can then receive a later ERROR call. The raw body, not the exception, goes
            // to Crashlytics.
            callback.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));

            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, ex.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    /**
     * The listener is also kept in the shared field, where onErrorResponse and parseBeneficiaries
     * read it.
     */
    public void sendRequest(ApiResponseListener callback, String url, Map params) {

        this.callback = callback;

        // Each reply is handed to the listener of its own request, even when a later request
        // was sent before it arrived.
        Request request = new TransactionRequest(url, params,
                response -> { this.callback = callback; onResponse(response); },
                error -> { this.callback = callback; onErrorResponse(error); });

        if (AppConstants.DEBUG) {
            // params must not be null while DEBUG is on, because its toString is called here.
            Log.e(LOG_TAG, url + params.toString());
        }
        // This is set before the request is queued, so error reports for this reply carry its URL.
        this.lastRequestUrl = url;

        // The first attempt may wait 300000 ms (five minutes) before timing out; retry count and
        // backoff keep Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }
}
