/*
 * Loads account history into HistoryBean objects, stores the list in ReportStore.historyList and
 * tells the listener "HISTORY". Empty replies give "ELSE" and every failure gives "ERROR".
 * sendRequest records the listener and the request URL, then queues a TransactionRequest whose
 * reply reaches onResponse and whose failure reaches onErrorResponse. The listener field is
 * overwritten on each send, so a reply is delivered to whichever listener was set last.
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

import com.norbemex.manrecharge.model.HistoryBean;

import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.ReportStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryLoader implements Response.Listener, Response.ErrorListener {


    public static HistoryLoader instance = null;
    public static AppSession session = null;
    public ApiResponseListener callback;
    public Context context;
    public List<HistoryBean> histories;
    public RequestQueue requestQueue;
    public static final String TAG = "x";
    public String lastRequestUrl = "blank";

    public HistoryLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call builds the instance and its AppSession; Context arguments from later
     * calls are ignored.
     */
    public static HistoryLoader getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }

    public void onResponse(Object response) {
        parseHistory((String) response);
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
                        // Any other value is passed on as text, so 429 becomes "429 - " followed
                        // by MSG_GENERIC_ERROR.
                        callback.onResult("ERROR", error.networkResponse.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }
                if (AppConstants.DEBUG)
                Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }
        } catch (Exception exception) {
            Log.e("Exception", " == " + exception);
            callback.onResult("ERROR", exception.toString());

        }
        // Runs after the listener call on every error, joining the stored request URL and the
        // error text with a space.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parseHistory(String response) {
        try {
            // A fresh list is built on each parse, so entries never carry over between replies,
            // and ReportStore only sees it once the loop finishes.
            histories = new ArrayList<>();

            if(response.equals("null")||response.equals("")||response.equals("[]")) {
                callback.onResult("ELSE", "No record found!");
            }
            else {

                JSONArray jsonArray = new JSONArray(response);
                // All sixteen keys are read with getString, which throws on a missing key: a
                // ten-entry reply whose last entry lacks "providertype" leaves
                // ReportStore.historyList unchanged and sends ERROR.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    HistoryBean history = new HistoryBean();
                    history.setSummary(jsonObject.getString("summary"));
                    history.setDeduction(jsonObject.getString("deduction"));
                    history.setAmt(jsonObject.getString("amt"));
                    history.setComm(jsonObject.getString("comm"));
                    history.setBalance(jsonObject.getString("balance"));
                    history.setStatus(jsonObject.getString("status"));
                    history.setTimestamp(jsonObject.getString("timestamp"));
                    history.setIsrefundrequest(jsonObject.getString("isrefundrequest"));
                    history.setIsrefundprocessed(jsonObject.getString("isrefundprocessed"));
                    history.setOpname(jsonObject.getString("opname"));
                    history.setMn(jsonObject.getString("mn"));
                    history.setTranid(jsonObject.getString("tranid"));
                    history.setOptranid(jsonObject.getString("optranid"));
                    history.setEnablecomplaint(jsonObject.getString("enablecomplaint"));
                    history.setServiceproviderid(jsonObject.getString("serviceproviderid"));
                    history.setProvidertype(jsonObject.getString("providertype"));
                    histories.add(history);
                }
                // Assigned before the listener call, so code reacting to "HISTORY" reads the new
                // list.
                ReportStore.historyList = histories;
                callback.onResult("HISTORY", "History Load");
            }
        } catch (Exception e) {
            callback.onResult("ERROR", e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            if (AppConstants.DEBUG)
                Log.e(TAG, e.toString());
        }
        if (AppConstants.DEBUG)
        Log.e(TAG, "Response  :: " +  response);
    }

    public void sendRequest(ApiResponseListener callback, String url, final Map params) {
        this.callback = callback;
        Request request = new TransactionRequest(url, params, this, this);
        if (AppConstants.DEBUG)
        Log.e(TAG, url + params.toString());
        lastRequestUrl = url;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
