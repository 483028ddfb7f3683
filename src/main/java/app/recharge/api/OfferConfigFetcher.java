/*
 * Fetches offer popup settings and saves the enableoffer, title and content values into
 * AppSession. request queues a TransactionRequest with this object as both listeners, and
 * onResponse parses the JSON object and passes the three strings to session.saveOfferSettings.
 * Empty replies, parse failures and network errors all leave the stored settings unchanged. The
 * two failure paths only record a Crashlytics exception and, in debug builds, write a log line.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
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

public class OfferConfigFetcher implements Response.Listener,
        Response.ErrorListener
{

    public static OfferConfigFetcher instance;
    public Context context;
    public RequestQueue requestQueue;
    public ApiResponseListener callback;
    public static final String LOG_TAG = OfferConfigFetcher.class.getSimpleName();
    /**
     * Static and created by the first getInstance call. parseOfferSettings writes through it, so
     * it needs getInstance to have run at least once.
     */
    public static AppSession session;
    public String lastRequestUrl="blank";

    public OfferConfigFetcher(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static OfferConfigFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new OfferConfigFetcher(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        parseOfferSettings((String) response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try
        {
            // Errors are only recorded; no status-code mapping takes place.
            FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
        }
        catch (Exception eError){
            Log.e("Exception", " == "+eError);
        }
    }

    public void parseOfferSettings(String response) {
        try
        {
            // A null response throws from equals and is recorded through the catch.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                // Nothing to store for an empty response
            }
            else {

                JSONObject jObject = new JSONObject(response);
                // All three keys are read before anything is saved, so a missing one throws and
                // nothing is saved, not part of the set.
                String enablePop = jObject.getString("enableoffer");
                String title = jObject.getString("title");
                String content = jObject.getString("content");
                session.saveOfferSettings(enablePop, title, content);
            }
        }
        catch (Exception e)
        {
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
        // A single attempt with a 300000 ms timeout; with zero retries the multiplier is never
        // applied.
        request.setRetryPolicy(new DefaultRetryPolicy(300000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }
}
