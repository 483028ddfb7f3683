/*
 * Sends the typed OTP to URL_LOGIN through LoginRequest. The request also carries the mobile from
 * AppSession, the password passed in the intent, and the device, app and platform details.
 * onResult marks the session logged in and replaces this screen with MainGateActivity on
 * "SUCCESS". Any other code keeps the screen and shows the server message as a failure alert.
 */
package com.norbemex.manrecharge.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import listener.ApiResponseListener;
import requests.LoginRequest;
import session.AppSession;

/**
 * The second login step: the OTP the server sent completes the login of the mobile and password
 * given on the login screen.
 */
public class OtpPageActivity extends AppCompatActivity implements ApiResponseListener {

    public AppSession session;
    public EditText otpInput;
    public TextView otpError;
    /**
     * Created on each submit and dismissed in onResult; null until the first submit.
     */
    public DialogHelper progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_otp_page);
        session = new AppSession(this);
        otpInput = findViewById(ResourceIds.input_otp);
        otpError = findViewById(ResourceIds.error_otp);
        findViewById(ResourceIds.btn_submit).setOnClickListener(view -> submitOtp());
    }

    private void submitOtp() {
        String otp = otpInput.getText().toString().trim();
        // An OTP that is empty after trimming only shows the inline error; no request is sent.
        if (otp.isEmpty()) {
            otpError.setText(getString(ResString.err_msg_otp));
            otpError.setVisibility(View.VISIBLE);
            return;
        }
        // Clears an error left over from an earlier empty submit.
        otpError.setVisibility(View.GONE);
        progressDialog = session.createDialog(this, DialogType.PROGRESS, 0, false);
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_MOBILE, session.getMobile());
        // The password is not read from the session; it arrives as an intent extra stored under
        // the same key the request uses.
        params.put(AppConstants.KEY_PASSWORD, getIntent().getStringExtra(AppConstants.KEY_PASSWORD));
        params.put(AppConstants.KEY_OTP, otp);
        params.put(AppConstants.KEY_DEVICE_ID, session.getDeviceId());
        params.put(AppConstants.KEY_DEVICE_NAME, session.getDeviceName());
        params.put(AppConstants.KEY_APP_VERSION, session.getAppVersion());
        params.put(AppConstants.KEY_APP_ID, AppConstants.APP_ID);
        // Manufacturer and model joined by one space, as the Build constants report them.
        params.put(AppConstants.KEY_DEVICE_MODEL, Build.MANUFACTURER + " " + Build.MODEL);
        params.put(AppConstants.KEY_PLATFORM, "android");
        params.put(AppConstants.KEY_TYPE, AppConstants.TYPE_APP);
        LoginRequest.getInstance(getApplicationContext()).sendRequest(this, "0", AppConstants.URL_LOGIN, params);
    }

    @Override
    public void onResult(String code, String message) {
        // Dismissed before either outcome, so the progress dialog never stays over the alert or
        // the next screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // finish removes this step, so going back from MainGateActivity does not return to the OTP
        // form.
        if (code.equals("SUCCESS")) {
            session.setLoggedIn(true);
            startActivity(new Intent(this, MainGateActivity.class));
            finish();
        } else {
            session.showAlert(this, DialogType.FAILED, getString(ResString.alertTitle), message);
        }
    }
}
