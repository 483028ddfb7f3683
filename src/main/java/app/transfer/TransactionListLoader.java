/*
 * Fetches a transfer report and turns the JSON array reply into Transaction objects. getInstance
 * hands out one shared instance; sendRequest stores the listener and URL on it and queues a
 * TransactionRequest that uses the instance itself for success and error. Replies reach
 * parseTransactions through onResponse, or onErrorResponse, and a parsed or empty list is placed
 * in the static ReportStore.transferReportList before LIST is signalled.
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
import model.Transaction;
import config.AppConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that loads the transaction list, stores it in ReportStore.transferReportList and
 * signals the listener with "LIST", "ELSE" or "ERROR".
 */
public class TransactionListLoader implements Response.Listener<Object>, Response.ErrorListener {

    public static final String LOG_TAG = "d";
    /**
     * Created lazily by getInstance; later calls ignore their Context argument.
     */
    public static TransactionListLoader instance;
    /**
     * Replaced with a new list on every parse; after a failed parse it can hold a partial list
     * that is never placed in ReportStore.
     */
    public List transactions;
    // Description of the last request, attached to reported exceptions
    public String lastRequestUrl = "blank";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    public static AppSession session;

    public TransactionListLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static TransactionListLoader getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionListLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }


    @Override
    public void onResponse(Object response) {
        // Assumes the request delivers a String body; any other type fails this cast.
        parseTransactions((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onResult("ERROR", error.toString());
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "onErrorResponse  :: " + error.toString());
        }
        // The failure is sent to Crashlytics with the last stored URL in front.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }

    public void parseTransactions(String response) {
        try {

            transactions = new ArrayList();
            String type;


            // A null body throws here and becomes ERROR. Example: "null" or "" gives ELSE with the
            // raw body and a Crashlytics report, while "[]" stores an empty list and gives LIST
            // with "Data Not Found!".
            if (response.equals("null") || response.isEmpty() || response.equals("[]")) {
                type = "ELSE";
                if (!response.equals("[]")) {
                    callback.onResult(type, response);
                    FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
                } else {

                    // Replaces any earlier report, so readers see an empty list instead of stale
                    // rows.
                    ReportStore.transferReportList = transactions;
                    callback.onResult("LIST", "Data Not Found!");

                }



            } else {

                type = "LIST";
                // A body that is not a JSON array throws here and ends in ERROR.
                JSONArray objects = new JSONArray(response);

                for (int i = 0; i < objects.length(); i++) {

                    JSONObject itemObject = objects.getJSONObject(i);
                    Transaction transaction = new Transaction();

                    // Each item must carry all eight keys; one missing key aborts the whole parse
                    // and leaves ReportStore on its previous list.
                    transaction.setAcName(itemObject.getString("acname"));
                    transaction.setAcNo(itemObject.getString("acno"));
                    transaction.setIfsc(itemObject.getString("ifsc"));
                    transaction.setAmount(itemObject.getString("amt"));
                    transaction.setYourCost(itemObject.getString("yourcost"));
                    transaction.setStatus(itemObject.getString("status"));
                    transaction.setRrn(itemObject.getString("rrn"));
                    transaction.setTimestamp(itemObject.getString("timestamp"));

                    this.transactions.add(transaction);
                }

                // Stored only after every row has parsed. Example: a three-item array stores three
                // Transaction objects and sends LIST with "Load".
                ReportStore.transferReportList = transactions;
                callback.onResult(type, "Load");

            }


        } catch (Exception ex) {

            // Exceptions thrown by the listener inside the try block are caught here as well, so
            // the listener can then get a later ERROR call. Crashlytics receives the raw body, not
            // the exception.
            callback.onResult("ERROR", ex.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));

            if (AppConstants.DEBUG) {
                Log.e(LOG_TAG, ex.toString());
            }
        }
        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String url, Map params) {

        this.callback = callback;

        // The instance itself is the listener, so a reply goes to whichever callback the latest
        // sendRequest stored.
        Request request = new TransactionRequest(url, params, this, this);

        if (AppConstants.DEBUG) {
            // params must be non-null while DEBUG is on, since its toString is called.
            Log.e(LOG_TAG, url + params.toString());
        }

        // This is set before the request is queued, so reports for this reply carry its URL.
        this.lastRequestUrl = url;

        // The first attempt may wait 300000 ms (five minutes); retry count and backoff keep
        // Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);

    }
}
