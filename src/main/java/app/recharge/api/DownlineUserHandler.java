/*
 * Fetches a list of downline users and publishes it for other code to read. sendRequest stores the
 * listener and the request URL on the shared instance and queues a TransactionRequest. onResponse
 * passes the String reply to handleResponse, which turns a JSON array of objects into
 * DownLineUserBean entries, stores the list in ReportStore.userList and signals DOWNUSER.
 * onErrorResponse maps error values to ERROR messages. Both failure paths record an Exception built
 * from lastRequestUrl in Crashlytics.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import com.norbemex.manrecharge.model.DownLineUserBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import config.AppConstants;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.ReportStore;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DownlineUserHandler implements Response.Listener, Response.ErrorListener{

    public static final String TAG = "p";
    public static DownlineUserHandler instance;
    public Context context;
    public ApiResponseListener callback;
    public RequestQueue queue;
    public static AppSession session;
    // URL of the last request, attached to crash reports
    public String lastRequestUrl = "blank";
    public List downlineUsers;

    public DownlineUserHandler(Context context){
        this.context = context;
        queue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    /**
     * Only the first call constructs the instance and session. Later calls return it unchanged,
     * whatever context they pass.
     */
    public static DownlineUserHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DownlineUserHandler(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        try {
            NetworkResponse response = error.networkResponse;
            if (response != null && response.data != null) {
                if (response.statusCode == 404) {
                    callback.onResult("ERROR", AppConstants.MSG_NOT_FOUND);
                } else if (response.statusCode == 503) {
                    callback.onResult("ERROR", AppConstants.MSG_SERVICE_UNAVAILABLE);
                } else if (response.statusCode == 500) {
                    callback.onResult("ERROR", AppConstants.MSG_SERVER_ERROR);
                } else if (response.statusCode == 504) {
                    callback.onResult("ERROR", AppConstants.MSG_GATEWAY_TIMEOUT);
                } else {
                    // Any other value lands here. For example, 429 gives "429 - " followed by
                    // MSG_GENERIC_ERROR.
                    callback.onResult("ERROR", response.statusCode+" - "+AppConstants.MSG_GENERIC_ERROR);
                }

                if(AppConstants.DEBUG){
                    Log.e(TAG, "onErrorResponse  :: " + error.getMessage());
                }

            } else {
                callback.onResult("ERROR", AppConstants.MSG_GENERIC_ERROR);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            callback.onResult("ERROR",  e.toString());
        }
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void handleResponse(final String response) {


        try {

            // Replaced with a new empty list on every call, before the empty check. After an empty
            // reply or a parse failure, downlineUsers therefore holds nothing or only the elements
            // read so far, never the previous result.
            downlineUsers = new ArrayList();

            // These three bodies count as no data and get ELSE without parsing, and
            // ReportStore.userList keeps what it held. A null response throws at equals and
            // goes to the catch.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                callback.onResult("ELSE", "No Record Found User!");

            } else {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    DownLineUserBean user = new DownLineUserBean();

                    // Each element needs both username and name. A missing key throws and the
                    // catch reports ERROR; for example, [{"username":"u1"}] ends with ERROR and
                    // ReportStore is not updated.
                    user.setUsername(jsonObject.getString("username"));
                    user.setName(jsonObject.getString("name"));
                    downlineUsers.add(user);
                }

                // Set only after every element has parsed. Each call starts a new ArrayList, so
                // later calls do not change the list stored here.
                ReportStore.userList = downlineUsers;

                // The users are not passed in the callback. The DOWNUSER code signals that
                // ReportStore.userList now holds them.
                callback.onResult("DOWNUSER", "Load");
            }
        } catch (Exception e) {
            callback.onResult("ERROR",  e.toString());
            if(AppConstants.DEBUG) {
                Log.e(TAG, e.toString());
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
        }
        if(AppConstants.DEBUG) {
            Log.e(TAG, "Response  :: " + response);
        }
    }

    public void sendRequest(ApiResponseListener callback, String apiUrl, Map param) {
        this.callback = callback;
        TransactionRequest request = new TransactionRequest(apiUrl, param, this, this);
        if(AppConstants.DEBUG) {
            Log.e(TAG, apiUrl + param.toString());
        }
        lastRequestUrl = apiUrl;
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}
