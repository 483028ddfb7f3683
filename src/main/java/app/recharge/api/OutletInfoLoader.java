/*
 * Fetches outlet details for one account and reduces a successful reply to four text fields for
 * the listener. sendRequest stores the listener and the request URL, then queues a
 * TransactionRequest; the reply reaches onResponse, which hands it to parseOutletInfo, and a
 * failure reaches onErrorResponse. parseOutletInfo checks statuscode and, on SUCCESS with a data
 * entry, copies username, firstname, lastname and outletname into a Gson JsonObject whose text
 * goes to the listener with code "200". Each send overwrites callback, so only one request should
 * be in flight at a time.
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
import com.google.gson.JsonObject;

import config.AppConstants;
import listener.ApiResponseListener;
import network.TransactionRequest;
import network.VolleySingleton;
import session.AppSession;
import nh.MapFormatter;

import java.util.Map;

import org.json.JSONObject;

public class OutletInfoLoader implements Response.Listener, Response.ErrorListener{

    public static OutletInfoLoader instance = null;
    public static AppSession session = null;
    public ApiResponseListener callback;
    public Context context;
    public RequestQueue requestQueue;
    public static final String TAG = "w";
    public String lastRequestUrl = "blank";

    public OutletInfoLoader(Context context) {
        this.context = context;
        this.requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static OutletInfoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new OutletInfoLoader(context);
            session = new AppSession(context);
        }
        return instance;
    }

    public void onResponse(Object response) {
        parseOutletInfo((String) response);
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
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));

    }


    public void parseOutletInfo(String response) {
        try {
            if(response.equals("null")||response.equals("")||response.equals("[]")||response.equals("{}")) {
                callback.onResult("ELSE", response);
            }
            else {
                JSONObject jsonObject = new JSONObject(response);

                // Both keys are required; a reply missing either one throws here and the listener
                // gets ERROR with the exception text.
                String statuscode = jsonObject.getString("statuscode");
                String statusmessage = jsonObject.getString("status");

                // Anything but an exact SUCCESS is passed on as the code with the status text, so
                // {"statuscode":"FAILED","status":"Invalid"} gives ("FAILED", "Invalid").
                if(!statuscode.equals("SUCCESS")) {
                    callback.onResult(statuscode, statusmessage);
                }
                else if (jsonObject.has("data")){
                    // data is read as text and parsed again, so its value must be a JSON object or
                    // a string that holds one.
                    JSONObject data = new JSONObject(jsonObject.getString("data"));

                    String username = "";
                    String firstName = "";
                    String lastName = "";
                    String outletName = "";

                    // Each field falls back to an empty string when its key is absent, so a data
                    // object with only username still yields all four keys.
                    if (data.has("username")) {
                        username = data.getString("username");
                    }

                    if (data.has("firstname")) {
                        firstName = data.getString("firstname");
                    }

                    if (data.has("lastname")) {
                        lastName = data.getString("lastname");
                    }

                    if (data.has("outletname")) {
                        outletName = data.getString("outletname");
                    }

                    JsonObject outletInfo = new JsonObject();

                    outletInfo.addProperty("firstname", firstName);
                    outletInfo.addProperty("lastname", lastName);
                    outletInfo.addProperty("username", username);
                    outletInfo.addProperty("outletname", outletName);

                    // "200" is a fixed string chosen here, not the status of the reply itself.
                    callback.onResult("200", outletInfo.toString());
                }
                else {
                    // A SUCCESS reply with no data entry goes on under "201" with the raw body.
                    callback.onResult("201", response);
                }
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
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, 0.0F));
        requestQueue.add(request);
    }

}
