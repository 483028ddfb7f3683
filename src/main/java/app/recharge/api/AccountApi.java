/*
 * Singleton requester for account calls: request posts through BaseRequester, and handleResponse
 * reads the reply. A JSON object reply goes to passStatus unchanged. A JSON array is read as
 * banks, each element's five string fields are copied into a FundBank, the list is stored in
 * ReportStore.bankList, and the listener is then answered "BANK" and "Load".
 */
package app.recharge.api;

import android.content.Context;

import com.norbemex.manrecharge.model.FundBank;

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
 * Account requests: a bank list reply fills ReportStore.bankList and is answered "BANK"; a reply
 * object passes its statuscode and status on. The listener may be null (the home screen's
 * account ping sends none).
 */
public class AccountApi extends BaseRequester {

    private static AccountApi instance;

    private AccountApi(Context context) {
        super(context);
    }

    public static AccountApi getInstance(Context context) {
        // The first Context passed is kept for the singleton's whole lifetime; later calls with
        // another Context get the same instance.
        if (instance == null) {
            instance = new AccountApi(context);
        }
        return instance;
    }

    public void request(ApiResponseListener callback, String url, Map params) {
        post(callback, url, params);
    }

    @Override
    protected void handleResponse(String response) throws Exception {
        // nextValue picks the branch from the first token: '{' gives a JSONObject and '[' a
        // JSONArray. Any other value, such as a bare string, makes the cast below throw
        // ClassCastException.
        Object reply = new JSONTokener(response).nextValue();
        if (reply instanceof JSONObject) {
            passStatus(response);
            return;
        }
        JSONArray array = (JSONArray) reply;
        List<FundBank> banks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            FundBank bank = new FundBank();
            // getString throws JSONException when a key is missing, so one incomplete entry aborts
            // the whole list and ReportStore.bankList keeps its earlier value.
            bank.setId(item.getString("id"));
            bank.setBankname(item.getString("bankname"));
            bank.setAllowpaymentrequest(item.getString("allowpaymentrequest"));
            bank.setIsmain(item.getString("ismain"));
            bank.setIsdmr(item.getString("isdmr"));
            banks.add(bank);
        }
        // The list is stored before reply, so the listener can read the new banks as soon as it
        // hears "BANK".
        ReportStore.bankList = banks;
        reply("BANK", "Load");
    }
}
