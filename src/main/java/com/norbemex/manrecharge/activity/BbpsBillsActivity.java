/*
 * Fetches and pays one BBPS bill. fetchBill posts the user id, the biller code from the EXTRA_CODE
 * extra and the consumer number to the view-bill endpoint. The requester calls back onResult,
 * which reads the parsed bills from the shared ReportStore.billList and keeps the payable amount
 * in billAmount. payBill then hands the number, that amount and the tile's extras to
 * TransactionPinActivity.
 */
package com.norbemex.manrecharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norbemex.manrecharge.model.ViewBillBean;
import com.norbemex.manrecharge.secure.TransactionPinActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.recharge.api.ViewBillRequester;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import listener.ApiResponseListener;
import nh.ReportStore;
import session.AppSession;

/**
 * A BBPS bill: the consumer number's bill is fetched (the biller is the tile's code) and its
 * amount shown; paying it goes through TransactionPinActivity.
 */
public class BbpsBillsActivity extends AppCompatActivity implements ApiResponseListener {

    public AppSession session;
    public EditText numberInput;
    public TextView amountText;
    public View payButton;
    public DialogHelper progressDialog;
    /**
     * Empty until a payable bill arrives, and cleared again by any later BILL reply that is not
     * payable.
     */
    public String billAmount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_bbps_bills);
        session = new AppSession(this);
        ((TextView) findViewById(ResourceIds.title)).setText(getIntent().getStringExtra(AppConstants.EXTRA_TITLE));
        numberInput = findViewById(ResourceIds.input_number);
        amountText = findViewById(ResourceIds.tv_amount);
        payButton = findViewById(ResourceIds.btn_pay);
        findViewById(ResourceIds.btn_fetch_bill).setOnClickListener(view -> fetchBill());
        payButton.setOnClickListener(view -> payBill());
    }

    private void fetchBill() {
        String number = numberInput.getText().toString().trim();
        if (number.isEmpty()) {
            numberInput.setError(getString(ResString.MOBILE_REQUIRED));
            return;
        }
        // The dialog is kept in a field so that onResult can dismiss it, which means onResult
        // relies on fetchBill having run first.
        progressDialog = session.createDialog(this, DialogType.PROGRESS, 0, false);
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, session.getUserId());
        // The biller code is the EXTRA_CODE the screen was opened with, sent as the operator.
        params.put(AppConstants.PARAM_OPERATOR, getIntent().getStringExtra(AppConstants.EXTRA_CODE));
        params.put(AppConstants.PARAM_NUMBER, number);
        ViewBillRequester.getInstance(getApplicationContext()).request(this, AppConstants.VIEW_BILL_URL, params);
    }

    /** "BILL" with "true" shows the first bill's amount and allows paying it; else its status. */
    @Override
    public void onResult(String code, String message) {
        progressDialog.dismiss();
        // Any code other than BILL is shown as an alert carrying the message.
        if (!code.equals("BILL")) {
            session.showAlert(this, DialogType.ALERT, getString(ResString.alert_title), message);
            return;
        }
        List bills = ReportStore.billList;
        ViewBillBean bill = bills == null || bills.isEmpty() ? null : (ViewBillBean) bills.get(0);
        // Paying needs both a bill and the message "true". With "false" and a bill, the bill's
        // status message is shown and the button is disabled. With no bill, the amount text is
        // cleared.
        boolean payable = bill != null && message.equals("true");
        billAmount = payable ? bill.getBillAmount() : "";
        amountText.setText(payable ? billAmount : bill == null ? "" : bill.getStatusMessage());
        payButton.setEnabled(payable);
    }

    private void payBill() {
        // The consumer number is read from the field again here, while the amount is the one kept
        // from the last fetch.
        startActivity(new Intent(this, TransactionPinActivity.class)
                .putExtra(AppConstants.EXTRA_TYPE, getIntent().getStringExtra(AppConstants.EXTRA_TYPE))
                .putExtra(AppConstants.PARAM_OPERATOR, getIntent().getStringExtra(AppConstants.EXTRA_CODE))
                .putExtra(AppConstants.PARAM_NUMBER, numberInput.getText().toString().trim())
                .putExtra(AppConstants.KEY_AMOUNT, billAmount)
                .putExtra(AppConstants.EXTRA_ICON, getIntent().getStringExtra(AppConstants.EXTRA_ICON))
                .putExtra(AppConstants.EXTRA_TEXT, getIntent().getStringExtra(AppConstants.EXTRA_NAME)));
    }
}
