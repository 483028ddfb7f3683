/*
 * Requests the user's beneficiaries from EKO_BENEFICIARY_LIST_URL through BeneficiaryListLoader.
 * On a "BENE" result it shows the static ReportStore.ekoBeneficiaryList as text rows. The list
 * view and the tap handler both index that same static list, so the row at position p pays the
 * beneficiary at index p. A tap sends the beneficiary's id, bank, account name, account number and
 * IFSC to TransferActivity.
 */
package com.norbemex.manrecharge.ekodmr.eko;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import app.transfer.BeneficiaryListLoader;
import config.AppConstants;
import dialog.DialogType;
import listener.ApiResponseListener;
import model.Beneficiary;
import nh.ReportStore;
import session.AppSession;

/**
 * The Eko beneficiaries of the user, loaded through BeneficiaryListLoader ("BENE"); tapping one
 * opens TransferActivity to pay it.
 */
public class AddBeneMain extends AppCompatActivity implements ApiResponseListener {

    public ListView beneficiaryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityAddBeneMain);
        beneficiaryList = findViewById(ResourceIds.beneficiary_list);
        // The tap reads the shared list at tap time, not the rows already built, so positions
        // match only while the store is unchanged since the adapter was set.
        beneficiaryList.setOnItemClickListener((parent, view, position, id) ->
                pay((Beneficiary) ReportStore.ekoBeneficiaryList.get(position)));
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, new AppSession(this).getUserId());
        BeneficiaryListLoader.getInstance(this).sendRequest(this, AppConstants.EKO_BENEFICIARY_LIST_URL, params);
    }

    /** "BENE" lists the loaded beneficiaries; any other reply shows its message. */
    @Override
    public void onResult(String code, String message) {
        if (code.equals("BENE")) {
            List<String> rows = new ArrayList<>();
            for (Object item : ReportStore.ekoBeneficiaryList) {
                Beneficiary b = (Beneficiary) item;
                // Each row is the account name, a line break, then the bank name, " - " and the
                // account number.
                rows.add(b.getAcName() + "\n" + b.getBankName() + " - " + b.getAcNo());
            }
            beneficiaryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        } else {
            // Every non-"BENE" code, success or not, ends up in this error alert.
            new AppSession(this).showAlert(this, DialogType.ALERT, getString(ResString.ERROR_TITLE), message);
        }
    }

    private void pay(Beneficiary beneficiary) {
        Intent intent = new Intent(this, TransferActivity.class);
        intent.putExtra(AppConstants.EXTRA_PAYEE_ID, beneficiary.getId());
        intent.putExtra(AppConstants.EXTRA_BANK_NAME, beneficiary.getBankName());
        intent.putExtra(AppConstants.EXTRA_ACCOUNT_NAME, beneficiary.getAcName());
        intent.putExtra(AppConstants.EXTRA_ACCOUNT_NUMBER, beneficiary.getAcNo());
        intent.putExtra(AppConstants.EXTRA_IFSC_CODE, beneficiary.getIfsc());
        // The transfer starts with an empty transaction reference.
        intent.putExtra(AppConstants.EXTRA_TRANSACTION_REF, "");
        startActivity(intent);
    }
}
