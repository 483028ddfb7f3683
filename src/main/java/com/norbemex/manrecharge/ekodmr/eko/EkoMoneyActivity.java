/*
 * Adds BeneficiaryFragment to main_container on first creation. On every creation it queues a
 * TransactionRequest for EKO_BANK_LIST_URL on the shared Volley queue. The reply is parsed into
 * BankItem objects and stored in the static ReportStore.ekoBankList. Network and parse errors are
 * only recorded with Crashlytics, with nothing shown to the user.
 */
package com.norbemex.manrecharge.ekodmr.eko;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.transfer2.BeneficiaryFragment;
import banks.BankItem;
import config.AppConstants;
import network.TransactionRequest;
import network.VolleySingleton;
import nh.ReportStore;
import session.AppSession;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The Eko money transfer screen: hosts the add-beneficiary form and loads the Eko bank list that
 * its bank picker reads from ReportStore.ekoBankList.
 */
public class EkoMoneyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityEkoMoney);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceIds.main_container, new BeneficiaryFragment()).commit();
        }
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, new AppSession(this).getUserId());
        // This request is not guarded by savedInstanceState, so the bank list is fetched again on
        // every recreation.
        VolleySingleton.getInstance(this).getRequestQueue().add(new TransactionRequest(
                AppConstants.EKO_BANK_LIST_URL, params, response -> storeBanks((String) response),
                error -> FirebaseCrashlytics.getInstance().recordException(error)));
    }

    /** Keeps the banks of the reply ([{name, code, ifsc}]) for the picker. */
    private static void storeBanks(String response) {
        try {
            JSONArray array = new JSONArray(response);
            List banks = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject bank = array.getJSONObject(i);
                banks.add(new BankItem(bank.getString("name"), bank.getString("code"), bank.getString("ifsc")));
            }
            // The store is replaced only after every entry has parsed; a failure on any entry
            // keeps the previous list.
            ReportStore.ekoBankList = banks;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
