/*
 * Fetches notifications and the unread count, builds NotificationItem objects and publishes them
 * as ReportStore.notificationList. request stores the listener and the request URL and queues a
 * TransactionRequest. Volley then calls onResponse, which parses the body, or onErrorResponse,
 * which maps HTTP status codes to AppConstants messages. Parse results, including parse failures,
 * all reach the listener under the "ND" tag, with the unread count or the failure text as the
 * value.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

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
import notification.NotificationItem;
import session.AppSession;
import nh.MapFormatter;
import nh.ReportStore;

public class NotificationFetcher implements Response.Listener,
        Response.ErrorListener
{

    public static NotificationFetcher instance;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Replaced on every request and shared by overlapping requests on the single instance.
     */
    public ApiResponseListener callback;
    public static final String LOG_TAG = NotificationFetcher.class.getSimpleName();
    public static AppSession session;
    /**
     * Rebuilt on each parse and handed to ReportStore, which then refers to the same list object.
     */
    public List notifications;
    public String lastRequestUrl="blank";

    public NotificationFetcher(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static NotificationFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationFetcher(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseNotifications((String) response);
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
        // Recorded for every error, with the request URL in front of the error text.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parseNotifications(String response) {
        try {
            // These defaults apply when keys are absent: a reply without unreadcount reports an
            // empty count, and one without data yields no items.
            String count = "", data= "[]";
            notifications = new ArrayList();

            // An empty reply still publishes an empty list and reports a count of "0".
            if (response.equals("null") || response.equals("") || response.equals("[]")) {

                ReportStore.notificationList = notifications;
                callback.onResult("ND", "0");
            } else {

                JSONObject jObject = new JSONObject(response);
                if(jObject.has("unreadcount"))
                    count = jObject.getString("unreadcount");
                if(jObject.has("data"))
                    data = jObject.getString("data");

                JSONArray jArray = new JSONArray(data);

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject object = jArray.getJSONObject(i);
                    NotificationItem item = new NotificationItem();
                    // Each item needs id, message, timestamp and opname. One missing key throws,
                    // the list is not published, and the previous notificationList stays in place.
                    item.setId(object.getString("id"));
                    item.setMessage(object.getString("message"));
                    item.setTimestamp(object.getString("timestamp"));
                    // Operator icon address built from the session values and the operator name
                    String url = session.getUserId()+session.getSessionToken()+object.getString("opname")+AppConstants.IMAGE_EXTENSION;
                    item.setIconUrl(url);
                    notifications.add(item);
                }
                ReportStore.notificationList = notifications;
                // The listener gets the unread count string, for example "3", or "" when the reply
                // had none.
                callback.onResult("ND",count);
            }
        }
        catch (Exception e)
        {
            // Failures use the same "ND" tag, with the exception text as the value, so only the
            // value sets them apart from a count.
            callback.onResult("ND",e.toString());
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+response));
            if(AppConstants.DEBUG)
                Log.e(LOG_TAG, e.toString());
        }

        if (AppConstants.DEBUG) {
            Log.e(LOG_TAG, "Response  :: " + response);
        }
    }

    public void request(ApiResponseListener callback, String url, Map<String, String> params) {
        this.callback=callback;

        Request request = new TransactionRequest(url, params, this, this);

        if(AppConstants.DEBUG)
            Log.e(LOG_TAG, url+ MapFormatter.format(params));

        lastRequestUrl=url;
        // A single attempt with a 300000 ms timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0f));
        requestQueue.add(request);
    }
}
