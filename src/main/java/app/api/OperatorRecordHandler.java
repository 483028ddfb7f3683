/*
 * Requests a record list and turns the reply into ProductItem objects stored in
 * AppData.productList. ProductListHandler fills the same field, so whichever of the two finishes
 * last decides its contents. sendRequest on the shared instance keeps the listener, and Volley
 * then calls onResponse or onErrorResponse on it. Here records is a plain array, and every item is
 * titled with the reply's operator and tel values. A reply whose status is not 1 reports FAILED.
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
import model.ProductItem;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class OperatorRecordHandler implements Response.Listener, Response.ErrorListener {

    public static final String LOG_TAG = "f";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    /**
     * Shared instance; a newer sendRequest redirects pending answers to its listener.
     */
    public static OperatorRecordHandler instance;
    public static AppSession session;
    public String lastRequestUrl = "blank";
    /**
     * Last item built by the loop.
     */
    public ProductItem currentItem;
    /**
     * Recreated empty for each response.
     */
    public List itemList;

    public OperatorRecordHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Unsynchronized; the first context passed is the one kept.
     */
    public static OperatorRecordHandler getInstance(Context context) {
        if (instance == null) {
            instance = new OperatorRecordHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // A body that is not a String throws here, outside handleResponse's try block.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Sent alone when there is no response, and after the code and " - " for unmapped codes.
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
        // Every error is reported with the last request text.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }


    public void handleResponse(final String response) {
        try {
            itemList = new ArrayList();
            // Only "null", "" and "[]" are treated as empty. A null body throws and becomes ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONObject mainObject = new JSONObject(response);

                // tel and operator default to empty text and are used only in each item's title.
                String tel = mainObject.has("tel") ? mainObject.getString("tel") : "";
                String operator = mainObject.has("operator") ? mainObject.getString("operator") : "";
                String records = mainObject.has("records") ? mainObject.getString("records") : "";
                String status = mainObject.has("status") ? mainObject.getString("status") : "";
                // Both conditions must hold to build and publish items; otherwise the previous list
                // stays and FAILED is reported.
                if (status.equals("1") && mainObject.has("records")) {

                    // records must hold a JSON array here, not an object of categories as in
                    // ProductListHandler.
                    JSONArray jsonArray = new JSONArray(mainObject.getString("records"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject itemObject = jsonArray.getJSONObject(i);

                        // rs is required, and an item without it aborts the whole response as
                        // ERROR; desc defaults to empty text.
                        String rate = itemObject.getString("rs");
                        String desc = itemObject.has("desc") ? itemObject.getString("desc") : "";

                        // Example: operator X and tel 123 give the title "X ( 123 ) ", while with
                        // both missing it is " (  ) ". Validity and update time are always empty
                        // for these items.
                        currentItem = new ProductItem(rate, desc, "", "", operator + " ( " + tel + " ) ");
                        itemList.add(currentItem);
                    }
                    // Reached only if the whole loop succeeds; if it throws, the previous list stays
                    // in AppData.
                    AppData.productList = itemList;
                    callback.onResult("SUCCESS", "Load");
                } else {
                    callback.onResult("FAILED", "Data not found!");
                }
            } else {
                callback.onResult("ELSE", "No Record Found!");
            }
        } catch (Exception ex) {
            callback.onResult("ERROR", ex.toString());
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
        // One retry with a 300000 ms first timeout, doubled to 600000 ms for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

}
