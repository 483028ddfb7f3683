/*
 * Sends a bill-fetch request through the shared Volley queue and turns the JSON reply into
 * ViewBillBean, AddInfo and AmtInfo lists, which it publishes on ReportStore. A caller gets the
 * single instance from getInstance and then calls request. request stores the listener, clears
 * ReportStore.billList and queues a TransactionRequest with this object as both the success and
 * the error listener. Volley then calls onResponse, which passes the body to parseBills, or
 * onErrorResponse, which maps HTTP status codes to AppConstants messages. Results reach the
 * listener through onResult under "BILL" or "ERROR", and failures are also recorded in Crashlytics
 * with the request URL.
 */
package app.recharge.api;

import android.content.Context;
import android.util.Log;

import com.norbemex.manrecharge.model.AddInfo;
import com.norbemex.manrecharge.model.AmtInfo;
import com.norbemex.manrecharge.model.ViewBillBean;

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

public class ViewBillRequester implements Response.Listener,
        Response.ErrorListener
{

    /**
     * getInstance creates this lazily and never replaces it, so the Context and AppSession it
     * holds come from the first caller.
     */
    public static ViewBillRequester instance;
    public Context context;
    public RequestQueue requestQueue;
    /**
     * Each call to request sets this, and every in-flight request shares it; if a second request
     * is made before the first answers, both results go to the newer listener.
     */
    public ApiResponseListener callback;
    public static final String LOG_TAG = ViewBillRequester.class.getSimpleName();
    /**
     * These raw lists are rebuilt on each parse. addInfos and amtInfos each gather the entries of
     * every bill in the reply into one list, and nothing links an entry back to its bill.
     */
    public List bills, addInfos, amtInfos;
    public static AppSession session;
    /**
     * Holds the URL of the latest request and is put in front of Crashlytics
     * reports; it stays "blank" until request runs.
     */
    public String lastRequestUrl="blank";

    public ViewBillRequester(Context context) {
        this.context = context;
        requestQueue = VolleySingleton.getInstance(context).getRequestQueue();
    }

    public static ViewBillRequester getInstance(Context context) {
        if (instance == null) {
            instance = new ViewBillRequester(context);
            session = new AppSession(context);
        }
        return instance;
    }

    @Override
    public void onResponse(Object response) {
        // The cast holds only if the request delivers a String; any other type throws
        // ClassCastException here, outside the catch in parseBills.
        parseBills((String) response);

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
                        // For example, a 401 reply yields "401 - " followed by MSG_GENERIC_ERROR.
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
        // This runs for every error, mapped or not, so each failure is reported once together with
        // the request that caused it.
        FirebaseCrashlytics.getInstance().recordException(new Exception(lastRequestUrl+" "+error.toString()));
    }

    public void parseBills(String response) {
        try {
            // The lists are fresh on every call, so beans from an earlier reply never mix with
            // this one's.
            bills = new ArrayList();
            addInfos = new ArrayList();
            amtInfos = new ArrayList();
            JSONArray jArray;

            // These three markers count as an empty reply. The raw text goes out under "BILL" and
            // ReportStore is not touched, so billList stays null after request cleared it. A null
            // response throws here and ends in the catch.
            if (response.equals("null") || response.equals("") || response.equals("[]")) {
                callback.onResult("BILL", response);
            } else {

                JSONObject jObject = new JSONObject(response);

                // getString throws when success is absent, which lands in the catch. Any value
                // other than "true" or "false" parses nothing but still publishes empty lists
                // below.
                String success = jObject.getString("success");

                if (success.equals("true")) {

                    jArray = jObject.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject object = jArray.getJSONObject(i);
                        ViewBillBean bill = new ViewBillBean();
                        // Every field is read with getString, so one missing key in any bill
                        // aborts the whole parse and nothing is published.
                        bill.setDueDate(object.getString("dueDate"));
                        bill.setBillAmount(object.getString("billAmount"));
                        bill.setStatusMessage(object.getString("statusMessage"));
                        bill.setAcceptPayment(object.getString("acceptPayment"));
                        bill.setAcceptPartPay(object.getString("acceptPartPay"));
                        bill.setMaxBillAmount(object.getString("maxBillAmount"));
                        bill.setCustomername(object.getString("customername"));
                        bill.setBillnumber(object.getString("billnumber"));
                        bill.setBilldate(object.getString("billdate"));
                        bill.setBillperiod(object.getString("billperiod"));

                        // On a success reply, every bill must carry AddInfo and AmtInfo arrays,
                        // even if they are empty, or the parse fails.
                        JSONArray addinfo = object.getJSONArray("AddInfo");
                        if(addinfo.length()>0){

                            for (int j = 0; j < addinfo.length(); j++) {
                                JSONObject obj = addinfo.getJSONObject(j);
                                AddInfo info = new AddInfo();
                                info.setName(obj.getString("name"));
                                info.setValue(obj.getString("value"));
                                addInfos.add(info);
                            }
                        }

                        JSONArray amtinfo = object.getJSONArray("AmtInfo");
                        if(amtinfo.length()>0){

                            for(int j = 0; j < amtinfo.length(); j++){

                                JSONObject obj = amtinfo.getJSONObject(j);
                                AmtInfo info = new AmtInfo();
                                info.setName(obj.getString("name"));
                                info.setValue(obj.getString("value"));
                                amtInfos.add(info);
                            }
                        }
                        bills.add(bill);
                    }
                } else if (success.equals("false")) {

                    // Failure replies still carry bill entries, built the same way but without
                    // AddInfo or AmtInfo, so both of those lists stay empty.
                    jArray = jObject.getJSONArray("data");
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject object = jArray.getJSONObject(i);
                        ViewBillBean bill = new ViewBillBean();
                        bill.setDueDate(object.getString("dueDate"));
                        bill.setBillAmount(object.getString("billAmount"));
                        bill.setStatusMessage(object.getString("statusMessage"));
                        bill.setAcceptPayment(object.getString("acceptPayment"));
                        bill.setAcceptPartPay(object.getString("acceptPartPay"));
                        bill.setMaxBillAmount(object.getString("maxBillAmount"));
                        bill.setCustomername(object.getString("customername"));
                        bill.setBillnumber(object.getString("billnumber"));
                        bill.setBilldate(object.getString("billdate"));
                        bill.setBillperiod(object.getString("billperiod"));
                        bills.add(bill);
                    }
                }


                // These are published only after the whole array has parsed. The "BILL" callback
                // that follows carries the success string, such as "true", and readers take the
                // data from ReportStore.
                ReportStore.billList = bills;
                ReportStore.addInfoList = addInfos;
                ReportStore.amtInfoList = amtInfos;
                callback.onResult("BILL",success);
            }
        }
        catch (Exception e)
        {
            // On any parse failure billList stays null, as request left it, and the listener gets
            // the exception text under "ERROR".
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

        // Clearing first means a reader sees null rather than the previous bills until this
        // request parses successfully.
        ReportStore.billList=null;
        this.callback=callback;

        Request request = new TransactionRequest(url, params, this, this);

        if(AppConstants.DEBUG)
            Log.e(LOG_TAG, url+ MapFormatter.format(params));

        // This is recorded before queueing so the error paths can report it. The retry policy
        // below sets a 300000 ms first timeout and one retry; with a multiplier of 1.0 Volley
        // doubles the timeout, so the retry can wait up to 600000 ms.
        lastRequestUrl=url;

        // Set retry policy
        request.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add to request queue
        requestQueue.add(request);
    }
}
