/*
 * Takes the beneficiary id and OTP reference from the intent, shows the intent's message, and then
 * either verifies the typed OTP or asks for a new one. Both requests go to a primary or a
 * secondary URL, chosen by the session's provider. Both replies come back through onResult: "TXN"
 * opens IPayTabsActivity and closes this screen, and "SEND" stores the message as the OTP
 * reference for the next verify. Any other code shows an alert.
 */
package com.norbemex.manrecharge.ipaydmr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import base.BaseActivity;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import listener.ApiResponseListener;
import remittance.responses.BeneficiaryListRequest;
import remittance.responses.OtpResendRequest;
import session.AppSession;

/**
 * Confirms a beneficiary just added to the remitter with the OTP the server sent, or has the OTP
 * sent again. Once confirmed, the beneficiary joins the list and the iPay tabs open again.
 */
public class IPayOTPActivity extends BaseActivity implements ApiResponseListener {

    public AppSession session;
    public EditText otpInput;
    public TextView otpError;
    public DialogHelper progressDialog;
    public String beneficiaryId;
    /**
     * Replaced by each "SEND" reply to a resend; a verify always sends the current value.
     */
    public String otpReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_ipay_otp);
        session = new AppSession(this);
        beneficiaryId = getIntent().getStringExtra("beneficiary_id");
        otpReference = getIntent().getStringExtra("otpReference");
        ((TextView) findViewById(ResourceIds.message)).setText(getIntent().getStringExtra(AppConstants.EXTRA_MESSAGE));
        otpInput = findViewById(ResourceIds.input_otp);
        otpError = findViewById(ResourceIds.error_otp);
        findViewById(ResourceIds.btn_submit).setOnClickListener(view -> verifyOtp());
        findViewById(ResourceIds.btn_resend).setOnClickListener(view -> resendOtp());
    }

    /**
     * True only when the provider equals PROVIDER_SECONDARY; every other provider value uses the
     * primary URLs.
     */
    private boolean secondary() {
        return session.getProvider().equals(AppConstants.PROVIDER_SECONDARY);
    }

    private void verifyOtp() {
        String otp = otpInput.getText().toString().trim();
        // An OTP that is empty after trimming only shows the inline error; no request is sent.
        if (otp.isEmpty()) {
            otpError.setText(getString(ResString.err_msg_otp));
            otpError.setVisibility(View.VISIBLE);
            return;
        }
        otpError.setVisibility(View.GONE);
        progressDialog = session.createDialog(this, DialogType.PROGRESS, 0, false);
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, session.getUserId());
        params.put("beneficiary_id", beneficiaryId);
        params.put(AppConstants.KEY_OTP, otp);
        params.put("otpReference", otpReference);
        // The last argument is the intent extra stored under the key "false", which is null when
        // the launcher set none.
        BeneficiaryListRequest.getInstance(getApplicationContext()).sendRequest(this, secondary()
                        ? AppConstants.URL_BENEFICIARY_VERIFY_SECONDARY : AppConstants.URL_BENEFICIARY_VERIFY_PRIMARY,
                params, getIntent().getStringExtra("false"));
    }

    private void resendOtp() {
        // A resend carries only the user and beneficiary ids, without the OTP or the reference.
        progressDialog = session.createDialog(this, DialogType.PROGRESS, 0, false);
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, session.getUserId());
        params.put("beneficiary_id", beneficiaryId);
        OtpResendRequest.getInstance(getApplicationContext()).sendRequest(this, secondary()
                ? AppConstants.URL_OTP_RESEND_SECONDARY : AppConstants.URL_OTP_RESEND_PRIMARY, params);
    }

    /**
     * The same dialog field serves both verify and resend, so either reply dismisses it.
     */
    @Override
    public void onResult(String code, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (code.equals("TXN")) {
            startActivity(new Intent(this, IPayTabsActivity.class));
            finish();
        } else if (code.equals("SEND")) {
            // The user sees no message here; only the reference changes, and the typed OTP is left
            // in place.
            otpReference = message;
        } else {
            session.showAlert(this, DialogType.ALERT, getString(ResString.alertTitle), message);
        }
    }
}
