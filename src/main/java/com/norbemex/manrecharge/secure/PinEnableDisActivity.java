/*
 * Lets the user turn the transaction PIN setting on or off and confirm the change with a code.
 * Tapping the switch or the request-code button calls sendPinToggleRequest, which picks the enable
 * or disable endpoint from the session's saved PIN flag; turning the PIN off first asks for
 * confirmation in a dialog. Server replies come back through onResult, keyed by a type string:
 * "PIN" reveals the code entry area, "PINV" reports success and asks for the status again through
 * sendPinCheck, and "SET" redraws the switch from the session. submitOtp sends the typed code to
 * the matching verify endpoint. An SMS receiver registered in onCreate and unregistered in
 * onDestroy can fill the code field automatically.
 */
package com.norbemex.manrecharge.secure;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.norbemex.manrecharge.receiver.MySMSBroadcastReceiver;

import requests.PinSettingsRequest;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.tasks.Task;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dialog.DialogHelper;
import dialog.DialogType;

import callbacks.DialogCallback;

import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.LayoutRes;
import app.resources.ResString;

import services.PinToggleRequest;
import services.PinVerifyRequest;

import session.AppSession;

import listener.ApiResponseListener;

import config.AppConstants;

public class PinEnableDisActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {

    public static final String TAG = "PinEnableDisActivity";

    public Context context;
    /**
     * Points at this activity and is passed to every request, so all server replies arrive in
     * onResult below.
     */
    public ApiResponseListener responseListener;
    public AppSession session;
    /**
     * One wait dialog is shared by every request. It is made non-cancellable in onCreate, and
     * showProgress and hideProgress only act when its shown state differs, so repeated calls are
     * harmless.
     */
    public ProgressDialog dialog;
    public Button submitButton;
    public EditText otpInput;
    public TextView otpError;
    public LabeledSwitch labeledSwitch;
    public MySMSBroadcastReceiver smsBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens. focusView switches this to always
        // visible once the code field has to be filled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_pin_enable_dis);
        context = this;
        responseListener = PinEnableDisActivity.this;
        session = new AppSession(getApplicationContext());
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle(getString(ResString.transaction_pin));
        toolbar.setNavigationIcon(DrawableRes.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        labeledSwitch = findViewById(ResourceIds.pin_switch);

        // The starting switch position copies the saved PIN flag, and each branch sets only the
        // label for that position.
        if (session.isPinEnabled()) {
            labeledSwitch.setLabelOn("ON");
            labeledSwitch.setOn(true);
        } else {
            labeledSwitch.setLabelOff("OFF");
            labeledSwitch.setOn(false);
        }

        // Toggle the button (check or uncheck)
        labeledSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the saved session flag, not the switch's drawn state, so the
                // result of a tap depends on the session. When the PIN is enabled, the user must
                // confirm before it is disabled. When it is disabled, the enable request goes out
                // at once.
                if (session.isPinEnabled()) {
                    // The switch is drawn off before the user answers. Callback onCancel below
                    // redraws it from the saved flag if the request is not sent.
                    labeledSwitch.setLabelOff("OFF");
                    labeledSwitch.setOn(false);

                    DialogHelper.with(context).setType(DialogType.STANDARD).setTitle(getString(ResString.pin_disable_title))
                            .setMessage(getString(ResString.pin_disable_message))
                            .setIcon(DrawableRes.ic_pin_dialog).setCancelable(false).show(new DialogCallback() {
                                        @Override
                                        public void onCancel(Dialog alertDialog) {
                                            super.onCancel(alertDialog);
                                            // Callback onCancel sends nothing and only puts the switch
                                            // back to match the session flag, undoing the OFF
                                            // drawn above.
                                            if (session.isPinEnabled()) {
                                                labeledSwitch.setLabelOn("ON");
                                                labeledSwitch.setOn(true);
                                            } else {
                                                labeledSwitch.setLabelOff("OFF");
                                                labeledSwitch.setOn(false);
                                            }
                                        }

                                        @Override
                                        public void onConfirm(Dialog alertDialog) {
                                            super.onConfirm(alertDialog);
                                            // Callback onConfirm goes on with the request. Because the
                                            // flag is still set at this point,
                                            // sendPinToggleRequest picks PIN_DISABLE_URL.
                                            sendPinToggleRequest();
                                        }
                                    });


                } else {
                    // Enabling needs no confirmation. The request goes out immediately and, with
                    // the flag unset, targets PIN_ENABLE_URL.
                    labeledSwitch.setLabelOn("ON");
                    labeledSwitch.setOn(true);
                    sendPinToggleRequest();
                }

            }
        });
        submitButton = findViewById(ResourceIds.btn_submit);
        // The submit button's label is chosen once here from the saved flag. No reply handled in
        // this class changes it later.
        if (session.isPinEnabled()) {
            submitButton.setText(getString(ResString.disable_pin));
        } else {
            submitButton.setText(getString(ResString.enable_pin));
        }
        otpInput = findViewById(ResourceIds.input_otp);
        otpError = findViewById(ResourceIds.error_otp);
        // Both buttons share the onClick below, which tells them apart by view id.
        findViewById(ResourceIds.btn_request_otp).setOnClickListener(this);
        findViewById(ResourceIds.btn_submit).setOnClickListener(this);

        // Runs the task from startSmsRetriever. Its success and failure handlers are empty, so
        // nothing on screen depends on its outcome.
        startSmsRetriever();

        smsBroadcastReceiver = new MySMSBroadcastReceiver();

        // Listens for the Play services SMS Retriever broadcast. The listener set below copies any
        // code the receiver passes on into the PIN field.
        IntentFilter intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
        // Registered as exported. The matching unregister happens in onDestroy, so the receiver
        // lives exactly as long as this activity.
        registerReceiver(smsBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);

        smsBroadcastReceiver.setOTPListener(new MySMSBroadcastReceiver.OTPReceiveListener() {
            @Override
            public void onOTPTimeOut() {

            }

            @Override
            public void onOTPReceived(String otp) {
                // Only fills the field. The user still presses submit, which validates the text
                // and sends it.
                otpInput.setText(otp);
            }
        });
    }

    /**
     * Attaches success and failure handlers that do nothing, so this call has no visible effect on
     * this screen.
     */
    private void startSmsRetriever() {
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
        task.addOnSuccessListener(aVoid -> {

        });
        task.addOnFailureListener(e -> {

        });
    }

    /**
     * Asks PIN_STATUS_URL for the current status, sending only the client parameter. Unlike the
     * other requests, it sends no user id and opens no wait dialog. The reply arrives in
     * onResult. Without a connection, it shows the network alert instead.
     */
    private void sendPinCheck() {
        try {
            if (AppSession.connectivity.isConnected(context)) {

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_CLIENT, AppConstants.CLIENT_VALUE);
                PinSettingsRequest.getInstance(context).serverRequest(responseListener, AppConstants.PIN_STATUS_URL, params);
            } else {
                session.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Accepts any non-blank text. After trimming, one character is enough, so "1" passes, while "
     * " fails, shows the error text and moves focus to the field. Any exception counts as a failed
     * check.
     */
    private boolean validateOtpInput() {
        try {
            if (otpInput.getText().toString().trim().length() < 1) {
                otpError.setText(getString(ResString.err_msg_otp));
                otpError.setVisibility(View.VISIBLE);
                focusView(otpInput);
                return false;
            } else {
                otpError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    private void focusView(View view) {
        // Raises the keyboard only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the trimmed code under the "otp" key along with the user id and client. The verify
     * endpoint follows the saved flag: an enabled PIN goes to PIN_DISABLE_VERIFY_URL and a
     * disabled one to PIN_ENABLE_VERIFY_URL. The wait dialog stays up until onResult hides it.
     */
    private void submitOtp(String otp) {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                dialog.setMessage(AppConstants.PLEASE_WAIT);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put("otp", otp);
                params.put(AppConstants.KEY_CLIENT, AppConstants.CLIENT_VALUE);

                if (session.isPinEnabled()) {
                    PinVerifyRequest.getInstance(context).serverRequest(responseListener, AppConstants.PIN_DISABLE_VERIFY_URL, params);
                } else {
                    PinVerifyRequest.getInstance(context).serverRequest(responseListener, AppConstants.PIN_ENABLE_VERIFY_URL, params);
                }

            } else {
                session.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onResult(String type, String response) {
        try {
            // Hides the wait dialog first for every reply type, so whichever branch runs ends the
            // waiting state.
            hideProgress();
            // "PIN" means the toggle request was answered. The code entry area becomes visible and
            // the server text is shown as a long toast.
            if (type.equals("PIN")) {
                findViewById(ResourceIds.otp_layout).setVisibility(View.VISIBLE);
                Toast.makeText(context, "" + response, Toast.LENGTH_LONG).show();
            } else if (type.equals("PINV")) {
                session.showAlert(context, DialogType.SUCCESS, context.getString(ResString.success), response);
                findViewById(ResourceIds.otp_layout).setVisibility(View.GONE);
                otpInput.setText("");
                // After a verified code, the entry field is emptied and the status is requested
                // again. That reply also comes back through this method.
                sendPinCheck();
            } else if (type.equals("SET")) {
                findViewById(ResourceIds.otp_layout).setVisibility(View.GONE);
                // "SET" redraws the switch from the session flag. The otp layout is hidden both
                // before and after the redraw.
                if (session.isPinEnabled()) {
                    labeledSwitch.setLabelOn("ON");
                    labeledSwitch.setOn(true);
                } else {
                    labeledSwitch.setLabelOff("OFF");
                    labeledSwitch.setOn(false);
                }
                findViewById(ResourceIds.otp_layout).setVisibility(View.GONE);
            } else {
                // Any other type is treated as an error. The server text is shown in an alert, the
                // typed code is cleared so the user enters it again, and the switch is drawn from
                // the session flag again.
                session.showAlert(context, DialogType.ALERT, context.getString(ResString.alert_title), response);
                otpInput.setText("");
                labeledSwitch.setOn(session.isPinEnabled());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Chooses PIN_DISABLE_URL when the saved flag is set and PIN_ENABLE_URL otherwise, sending the
     * user id and client. It is reached from the switch and from the request-code button, and its
     * reply is expected in onResult.
     */
    public final void sendPinToggleRequest() {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                dialog.setMessage(AppConstants.PLEASE_WAIT);
                showProgress();
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.KEY_CLIENT, AppConstants.CLIENT_VALUE);
                if (session.isPinEnabled()) {
                    PinToggleRequest.getInstance(context).serverRequest(responseListener, AppConstants.PIN_DISABLE_URL, params);
                } else {
                    PinToggleRequest.getInstance(context).serverRequest(responseListener, AppConstants.PIN_ENABLE_URL, params);
                }

            } else {
                session.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));
                // Nothing was sent, so the switch is drawn from the session flag again.
                labeledSwitch.setOn(session.isPinEnabled());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void showProgress() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void hideProgress() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the request-code and submit buttons are handled. The submit path sends nothing
            // unless validateOtpInput passes.
            if (v.getId() == ResourceIds.btn_request_otp) {
                sendPinToggleRequest();
            } else if (v.getId() == ResourceIds.btn_submit) {
                if (validateOtpInput()) {
                    submitOtp(otpInput.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it stops delivering codes to this
        // activity.
        if (smsBroadcastReceiver != null) {
            context.unregisterReceiver(smsBroadcastReceiver);
        }
    }
}
