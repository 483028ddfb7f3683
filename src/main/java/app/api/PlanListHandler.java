/*
 * Requests a plan list, turns its JSON into PlanItem objects published through AppData.planList,
 * and tells one ApiResponseListener the outcome. sendRequest on the shared instance stores the
 * listener and queues the request; Volley then calls onResponse or onErrorResponse on it.
 * handleResponse reads records, builds items from its Plan array and then from its Add-On Pack
 * array, publishes the new list to AppData, and only then reports SUCCESS with the text Load.
 * Error mapping, crash reporting and the no-data check work as in the other request handlers.
 */
package app.api;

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

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConstants;
import data.AppData;
import listener.ApiResponseListener;
import model.PlanItem;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PlanListHandler implements Response.Listener, Response.ErrorListener {

    public static final String LOG_TAG = "d";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    /**
     * Shared instance; a later sendRequest replaces callback, so all pending answers go to the
     * newest listener.
     */
    public static PlanListHandler instance;
    /**
     * Created once with the first instance; not read by this class.
     */
    public static AppSession session;
    /**
     * Latest request text, prefixed to crash reports.
     */
    public String lastRequestUrl = "blank";
    /**
     * Last item built; it is overwritten for every array element and ends pointing at the final
     * one.
     */
    public PlanItem currentPlan;
    /**
     * Replaced by a fresh list at the start of every handleResponse, so items never carry over
     * between responses.
     */
    public List planList;

    public PlanListHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Unsynchronized lazy creation; only the first caller's context is kept.
     */
    public static PlanListHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PlanListHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // A body that is not a String throws here, before handleResponse's try block.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Sent alone when there is no response; for unmapped codes, for example 401, it follows
        // "401 - ".
        String errorMessage = AppConstants.MSG_GENERIC_ERROR;
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                int statusCode = error.networkResponse.statusCode;
                if (statusCode == 404) {
                    errorMessage = AppConstants.MSG_NOT_FOUND;
                    callback.onResult("ERROR", errorMessage);
                } else if (statusCode == 503) {
                    errorMessage = AppConstants.MSG_SERVICE_UNAVAILABLE;
                    callback.onResult("ERROR", errorMessage);
                } else if (statusCode == 500) {
                    errorMessage = AppConstants.MSG_SERVER_ERROR;
                    callback.onResult("ERROR", errorMessage);
                } else if (statusCode == 504) {
                    errorMessage = AppConstants.MSG_GATEWAY_TIMEOUT;
                    callback.onResult("ERROR", errorMessage);
                } else {
                    callback.onResult("ERROR", statusCode + " - " + errorMessage);
                }
                if (AppConstants.DEBUG)
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
            } else {
                callback.onResult("ERROR", errorMessage);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            callback.onResult("ERROR", ex.toString());
        }
        // Every error is reported with the request text and the Volley error.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }


    public void handleResponse(final String response) {
        try {
            planList = new ArrayList();
            // Only the exact bodies "null", "" and "[]" skip parsing. A null body throws here and
            // ends as ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONObject mainObject = new JSONObject(response);

                String records = mainObject.has("records") ? mainObject.getString("records") : "";
                String status = mainObject.has("status") ? mainObject.getString("status") : "";
                // Only the status text "1" builds and publishes items; any other or missing status
                // keeps the previous list and reports FAILED.
                if (status.equals("1")) {
                    // records is read again as text and parsed as an object; if it is absent,
                    // getString throws and the whole response ends as ERROR.
                    JSONObject recordsObject = new JSONObject(mainObject.getString("records"));

                    // Plan entries are added first, in array order, so they come before any Add-On
                    // Pack entries in the list.
                    if (recordsObject.has("Plan")) {

                        // The condition is always true inside this block, so type is always Plan.
                        String type = recordsObject.has("Plan") ? "Plan" : "";
                        JSONArray jsonArray = new JSONArray(recordsObject.getString(type));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject planObject = jsonArray.getJSONObject(i);

                            // Each price stays "0" when rs or that duration key is missing.
                            // Example: rs {"1 MONTHS":"200","1 YEAR":"2000"} gives rate 200,
                            // rate3Months 0, rate6Months 0 and rateYear 2000.
                            String rate = "0", rate3Months = "0", rate6Months = "0", rateYear = "0";
                            if (planObject.has("rs")) {
                                JSONObject prices = new JSONObject(planObject.getString("rs"));
                                rate = prices.has("1 MONTHS") ? prices.getString("1 MONTHS") : "0";
                                rate3Months = prices.has("3 MONTHS") ? prices.getString("3 MONTHS") : "0";
                                rate6Months = prices.has("6 MONTHS") ? prices.getString("6 MONTHS") : "0";
                                rateYear = prices.has("1 YEAR") ? prices.getString("1 YEAR") : "0";

                            }
                            // desc, plan_name and last_update default to empty text when absent.
                            String desc = planObject.has("desc") ? planObject.getString("desc") : "";
                            String planName = planObject.has("plan_name") ? planObject.getString("plan_name") : "";
                            String lastUpdate = planObject.has("last_update") ? planObject.getString("last_update") : "";

                            // The last argument tags the item's section; the loop below passes
                            // Add-On Pack instead.
                            currentPlan = new PlanItem(rate, rate3Months, rate6Months, rateYear, desc, planName, lastUpdate, "Plan");
                            planList.add(currentPlan);

                        }
                    }
                    // Checked independently of Plan, so a response may hold either section, both,
                    // or neither.
                    if (recordsObject.has("Add-On Pack")) {
                        String type = recordsObject.has("Add-On Pack") ? "Add-On Pack" : "";
                        JSONArray jsonArray = new JSONArray(recordsObject.getString(type));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject planObject = jsonArray.getJSONObject(i);

                            // Same defaults as the Plan loop: every missing duration price becomes
                            // "0".
                            String rate = "0", rate3Months = "0", rate6Months = "0", rateYear = "0";
                            if (planObject.has("rs")) {
                                JSONObject prices = new JSONObject(planObject.getString("rs"));
                                rate = prices.has("1 MONTHS") ? prices.getString("1 MONTHS") : "0";
                                rate3Months = prices.has("3 MONTHS") ? prices.getString("3 MONTHS") : "0";
                                rate6Months = prices.has("6 MONTHS") ? prices.getString("6 MONTHS") : "0";
                                rateYear = prices.has("1 YEAR") ? prices.getString("1 YEAR") : "0";

                            }
                            String desc = planObject.has("desc") ? planObject.getString("desc") : "";
                            String planName = planObject.has("plan_name") ? planObject.getString("plan_name") : "";
                            String lastUpdate = planObject.has("last_update") ? planObject.getString("last_update") : "";

                            currentPlan = new PlanItem(rate, rate3Months, rate6Months, rateYear, desc, planName, lastUpdate, "Add-On Pack");
                            planList.add(currentPlan);

                        }
                    }
                    // Published only after both arrays parse completely; if any step throws,
                    // AppData.planList keeps its previous list while the listener gets ERROR.
                    AppData.planList = planList;
                    callback.onResult("SUCCESS", "Load");
                } else {
                    callback.onResult("FAILED", "Data not found!");
                }
            } else {
                callback.onResult("ELSE", "No Record Found!");
            }
        } catch (Exception ex) {
            callback.onResult("ERROR", ex.toString());
            // The crash report carries the raw body, so a parse failure can be matched to its
            // request.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + response));
            if (AppConstants.DEBUG) Log.e(LOG_TAG, ex.toString());
        }
        if (AppConstants.DEBUG) Log.e(LOG_TAG, "Response  :: " + response);
    }


    /**
     * Queues a request for the given URL and parameters; the result goes to the listener.
     */
    public void sendRequest(final ApiResponseListener respListener, String serviceUrl, final Map params) {

        callback = respListener;
        Request request = new TransactionRequest(serviceUrl, params, this, this);
        if (AppConstants.DEBUG) Log.e(LOG_TAG, serviceUrl + params.toString());
        lastRequestUrl = serviceUrl;
        // 300000 ms timeout with one retry, and the retry gets double the timeout because of the
        // 1.0 multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

}
