/*
 * Singleton requester that loads payment modes. A reply array becomes a list of PaymentMode
 * objects, each holding the element's id and paymentmode. The list replaces
 * ReportStore.paymentModeList, and then the listener hears "MODE" and "Load". A reply object
 * instead goes to passStatus with its own code.
 */
package app.recharge.api;

import android.content.Context;

import com.norbemex.manrecharge.model.PaymentMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import listener.ApiResponseListener;
import network.BaseRequester;
import nh.ReportStore;

/**
 * Loads the payment modes into ReportStore.paymentModeList and answers "MODE"; a reply object
 * (a failure) passes its statuscode and status on.
 */
public class TransferOptionsRequester extends BaseRequester {

    private static TransferOptionsRequester instance;

    private TransferOptionsRequester(Context context) {
        super(context);
    }

    /**
     * Only the first caller's Context is kept; every later getInstance returns that same object.
     */
    public static TransferOptionsRequester getInstance(Context context) {
        if (instance == null) {
            instance = new TransferOptionsRequester(context);
        }
        return instance;
    }

    public void request(ApiResponseListener callback, String url, Map params) {
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        // A leading '{' yields a JSONObject and a leading '[' a JSONArray; any other reply fails
        // the cast with ClassCastException.
        Object reply = new JSONTokener(response).nextValue();
        if (reply instanceof JSONObject) {
            passStatus(response);
            return;
        }
        JSONArray array = (JSONArray) reply;
        List<PaymentMode> modes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            PaymentMode mode = new PaymentMode();
            // A missing id or paymentmode key throws JSONException and aborts the whole load, so
            // the stored list stays unchanged.
            mode.setId(item.getString("id"));
            mode.setPaymentmode(item.getString("paymentmode"));
            modes.add(mode);
        }
        // The list is replaced before reply, so code reacting to "MODE" sees the fresh list; an
        // empty array stores an empty list.
        ReportStore.paymentModeList = modes;
        reply("MODE", "Load");
    }
}
