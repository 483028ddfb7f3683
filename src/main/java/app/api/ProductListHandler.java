/*
 * Requests a product catalogue, turns its JSON into ProductItem objects stored in
 * AppData.productList, and reports the outcome to one ApiResponseListener. sendRequest on the
 * shared instance records the listener and queues the request; Volley then calls onResponse or
 * onErrorResponse on it. Unlike the plan parser, every key inside records is taken as a category,
 * and each item in that key's array gets the key as its title. A status other than 1 publishes an
 * empty list and reports FAILED rather than SUCCESS.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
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

public class ProductListHandler implements Response.Listener, Response.ErrorListener {

    public static final String LOG_TAG = "e";
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    /**
     * Shared instance; callback is overwritten by each sendRequest, so pending answers reach the
     * newest listener.
     */
    public static ProductListHandler instance;
    public static AppSession session;
    public String lastRequestUrl = "blank";
    /**
     * Holds the last item built in the loop.
     */
    public ProductItem currentItem;
    /**
     * Rebuilt empty on every response before parsing starts.
     */
    public List itemList;

    public ProductListHandler(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Lazy and unsynchronized; later context arguments are ignored.
     */
    public static ProductListHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ProductListHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // Non-String bodies throw here, outside handleResponse's try block.
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Sent alone when there is no response, and for codes other than 404, 503, 500 and 504
        // prefixed by the numeric code.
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
        // Every error is reported together with the stored request text.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl + " " + error.toString()));
    }


    public void handleResponse(final String response) {
        try {
            itemList = new ArrayList();
            // The exact bodies "null", "" and "[]" mean no data. A null body throws and ends as
            // ERROR.
            if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {

                JSONObject mainObject = new JSONObject(response);

                String records = mainObject.has("records") ? mainObject.getString("records") : "";
                String status = mainObject.has("status") ? mainObject.getString("status") : "";
                if (status.equals("1")) {

                    // records must be present and hold an object; otherwise getString or the parse
                    // throws and the listener gets ERROR.
                    JSONObject recordsObject = new JSONObject(mainObject.getString("records"));

                    // Every key of the records object is a category holding an array of items
                    Iterator iter = recordsObject.keys();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        // Example: records {"Topup":[{"rs":"10"}]} gives one item with rate 10,
                        // empty desc, validity and update time, and the title Topup.

                        // Each category value must be an array; any other value throws and
                        // abandons the whole response.
                        JSONArray jsonArray = new JSONArray(recordsObject.getString(key));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.getJSONObject(i);

                            // rs is required: an item without it throws and drops the whole
                            // response as ERROR, while the other fields default to empty text.
                            String rate = itemObject.getString("rs");
                            String desc = itemObject.has("desc") ? itemObject.getString("desc") : "";
                            String validity = itemObject.has("validity") ? itemObject.getString("validity") : "";
                            String lastUpdate = itemObject.has("last_update") ? itemObject.getString("last_update") : "";

                            currentItem = new ProductItem(rate, desc, validity, lastUpdate, key);
                            itemList.add(currentItem);

                        }
                    }
                    // Set only after every category parses, so a failure part way leaves the
                    // previous AppData.productList in place.
                    AppData.productList = itemList;
                    callback.onResult("SUCCESS", "Load");
                } else {
                    // An empty list is still published, which clears any items from an earlier
                    // response.
                    AppData.productList = itemList;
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
        // 300000 ms timeout and one retry; the 1.0 multiplier doubles the retry's timeout to
        // 600000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

}
