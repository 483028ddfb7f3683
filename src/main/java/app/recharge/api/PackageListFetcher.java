/*
 * Fetches a package list sent as a top-level JSON array, turns each entry into a PackageBean and
 * publishes the list as ReportStore.packageList. request stores the listener and the request URL
 * and queues a TransactionRequest with this object as both listeners. Success, including an empty
 * reply, reports "PK" with "Load", so the listener reads the packages from ReportStore and not
 * from the callback value. HTTP errors are mapped to AppConstants messages under "ERROR" and
 * recorded in Crashlytics.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import com.norbemex.manrecharge.model.PackageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.MapFormatter;
import nh.ReportStore;

public class PackageListFetcher implements Response.Listener,
        Response.ErrorListener
{

    public static PackageListFetcher instance;
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    public static final String LOG_TAG = PackageListFetcher.class.getSimpleName();
    public static AppSession session;
    /**
     * Replaced on each parse; after a successful parse ReportStore.packageList refers to the same
     * list.
     */
    public List packages;
    public String lastRequestUrl="blank";

    public PackageListFetcher(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static PackageListFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new PackageListFetcher(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parsePackages((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try
        {
            NetworkResponse response = error.networkResponse;

            if (response != null && response.data != null)
            {
                switch (response.statusCode)
                {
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
                        callback.onResult("ERROR", response.statusCode + " - " + AppConstants.MSG_GENERIC_ERROR);
                        break;
                }

                if (AppConstants.DEBUG) {
                    Log.e(LOG_TAG, "onErrorResponse  :: " + error.getMessage());
                }
            }
            else
            {
                callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }
        }
        catch (Exception eError){
            Log.e("Exception", " == "+eError);
            callback.onResult("ERROR", eError.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parsePackages(String response) {
        try {

            // Created before the empty check, so an empty reply still publishes an empty list and
            // does not leave an older one in place.
            packages = new ArrayList();

            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                ReportStore.packageList = packages;
                callback.onResult("PK", "Load");
            } else {

                // The reply must be an array; an object reply throws and goes to the catch.
                JSONArray jArray = new JSONArray(response);

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject object = jArray.getJSONObject(i);
                    PackageBean packageBean = new PackageBean();
                    // Each entry needs id and name; a missing key aborts the whole list.
                    packageBean.setId(object.getString("id"));
                    packageBean.setName(object.getString("name"));
                    packages.add(packageBean);
                }
                ReportStore.packageList = packages;
                callback.onResult("PK","Load");
            }
        }
        catch (Exception e)
        {
            // packageList is not replaced on failure, so it keeps whatever the last successful
            // parse stored.
            callback.onResult("ERROR",e.toString());
            if(AppConstants.DEBUG)
                Log.e(LOG_TAG, e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
        }

        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void request(ApiResponseListener callback, String url, Map<String, String> params) {

        this.callback=callback;

        Request request = new TransactionRequest(url, params, this, this);

        if(AppConstants.DEBUG)
            Log.e(LOG_TAG, url+MapFormatter.format(params));

        lastRequestUrl=url;
        // One retry after the 300000 ms timeout; the multiplier of 1.0 doubles it to 600000 ms for
        // the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
