/*
 * Sends a transaction-list request, turns the reply into TransactionBean objects stored in
 * ReportStore, and reports every outcome to one ApiResponseListener. sendRequest stores the
 * listener and the request URL, then queues a TransactionRequest with this loader passed for both
 * listener arguments. The reply text arrives in onResponse, which hands it to parseTransactions,
 * and failures arrive in onErrorResponse. callback and lastRequestUrl are single fields on a
 * shared instance, so a second sendRequest before the first reply sends the earlier reply to the
 * newer listener.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.norbemex.manrecharge.model.TransactionBean;

import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.MapFormatter;
import nh.ReportStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionListLoader implements Response.Listener, Response.ErrorListener {


    public static TransactionListLoader instance = null;
    public static AppSession session = null;
    public ApiResponseListener callback;
    public Context context;
    public List<TransactionBean> transactions;
    public RequestQueue requestQueue;
    public static final String TAG = "w0";
    /**
     * Holds the URL of the latest sendRequest so error reports can name it; it
     * reads "blank" until the first send.
     */
    public String lastRequestUrl = "blank";

    public TransactionListLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and its AppSession, so the first Context is kept and
     * later Context arguments are ignored.
     */
    public static TransactionListLoader getInstance(Context context) {
        if (instance == null) {
            instance = new TransactionListLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }


    public void onResponse(Object response) {
        parseTransactions((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                switch (error.networkResponse.statusCode) {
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
                        // Values other than the four listed are passed on as text, so 401 becomes
                        // "401 - " followed by MSG_GENERIC_ERROR.
                        callback.onResult("ERROR", error.networkResponse.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }

                if(AppConstants.DEBUG)
                Log.e(TAG, "onErrorResponse  :: " + error.getMessage());

            } else {
                callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            callback.onResult("ERROR", exception.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));

    }

    public void parseTransactions(String response) {
        try {
            // The list is replaced before any check, so after an empty reply this field holds an
            // empty list while ReportStore keeps its previous list.
            transactions = new ArrayList<>();
            // Only these three exact strings count as no data; a "{}" body goes on to the array
            // parse, throws there and is reported as ERROR.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("ELSE", "No Record Found!");
            } else {
                JSONArray jsonArray = new JSONArray(response);
                // Every key is read with getString, which throws on a missing key, so one
                // incomplete entry aborts the whole parse: for a three-entry reply whose second
                // entry lacks "reqid", nothing is stored and the listener gets ERROR.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    TransactionBean transaction = new TransactionBean();
                    transaction.setProvidername(jsonObject.getString("providername"));
                    transaction.setMn(jsonObject.getString("mn"));
                    transaction.setAmt(jsonObject.getString("amt"));
                    transaction.setOptranid(jsonObject.getString("optranid"));
                    transaction.setStatus(jsonObject.getString("status"));
                    transaction.setTimestamp(jsonObject.getString("timestamp"));
                    transaction.setIsrefundrequest(jsonObject.getString("isrefundrequest"));
                    transaction.setIsrefundprocessed(jsonObject.getString("isrefundprocessed"));
                    transaction.setReqid(jsonObject.getString("reqid"));
                    transaction.setTranid(jsonObject.getString("tranid"));
                    transactions.add(transaction);
                }
                // Stored only after every entry parsed and before the listener is told "LAST", so
                // the listener can read the new list straight away.
                ReportStore.lastTenList = transactions;
                callback.onResult("LAST", "Transaction Load");
            }
        } catch (Exception e) {
            callback.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.DEBUG)
            Log.e(TAG, "Response  :: " + response);
    }

    public void sendRequest(ApiResponseListener callback, String url, final Map params) {
        this.callback = callback;
        Request request = new TransactionRequest(url, params, this, this);
        if (AppConstants.DEBUG)
            Log.e(TAG, url + MapFormatter.format(params));
        lastRequestUrl = url;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


}
