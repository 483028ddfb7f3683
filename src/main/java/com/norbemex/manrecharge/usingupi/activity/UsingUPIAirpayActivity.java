/*
 * Takes an amount and a wallet choice from the user and starts a UPI payment through the airpay
 * order URL. onClick tracks the wallet in mode and, after validateInput, startPayment sends
 * session id, wallet, amount and channel through OrderIdLoader. The reply reaches
 * onResult, which saves orderId, deeplink and callbackUrl and launches a chooser for the
 * deeplink. When the chosen app returns, onActivityResult sends orderId to callbackUrl from a new
 * thread and shows the returned status in a dialog. That post reads the fields written by the
 * order reply, so without one it sends the initial "0" values.
 */
package com.norbemex.manrecharge.usingupi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norbemex.manrecharge.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import nh.JsonPostCallFactory;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import listener.ApiResponseListener;
import app.recharge.api.OrderIdLoader;
import session.AppSession;

/**
 * Listens both for its button clicks and for the OrderIdLoader reply, so every step of the
 * payment flow returns to this one instance.
 */
public class UsingUPIAirpayActivity extends AppCompatActivity implements View.OnClickListener,
        ApiResponseListener {

    /**
     * Used as a Crashlytics breadcrumb ahead of each recorded exception.
     */
    public static final String TAG = UsingUPIAirpayActivity.class.getSimpleName();
    public EditText inputField;
    public Context context;
    /**
     * Created from the application context; provides the toolbar title, wallet labels, session id
     * and all dialogs.
     */
    public AppSession appSession;
    /**
     * Set only on the path that sends a request, and dismissed in onResult when non-null.
     */
    public DialogHelper progressDialog;
    /**
     * Points at this activity and is passed to OrderIdLoader as the reply target.
     */
    public ApiResponseListener responseListener;

    /**
     * mode holds "main" or "dmr" and becomes the wallet type parameter; orderId, deeplink and
     * callbackUrl stay "0" until an ORDERID reply replaces them.
     */
    public String mode = "main", orderId = "0", deeplink = "0", callbackUrl = "0";
    public TextView errorText;
    public LinearLayout buttonLayout;

    public Button mainButton, dmrButton;

    static {
        // Runs once at class load, before any inflation, so that AppCompat can resolve vector
        // resources like the back icon.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard is hidden at first and shown only when focusInput runs after a blank
        // amount.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_using_upi_airpay);
        context = UsingUPIAirpayActivity.this;
        responseListener = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar title comes from the session, as do the two wallet button labels below.
        toolbar.setTitle(appSession.getAirpayUpiTitle());
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        inputField = findViewById(R.id.input_amount);
        errorText = findViewById(R.id.error_amount);
        buttonLayout = findViewById(R.id.wallet_layout);
        mainButton = findViewById(R.id.btn_main);
        dmrButton = findViewById(R.id.btn_dmr);
        mainButton.setText(appSession.getMainWalletName());
        dmrButton.setText(appSession.getDmrWalletName());

        // This starting highlight matches the default mode "main"; the two must be changed
        // together.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_selected));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_unselected));
        // The wallet row is gone unless the DMR wallet is enabled, and then mode can only be
        // "main".
        buttonLayout.setVisibility(appSession.isDmrWalletEnabled() ? View.VISIBLE : View.GONE);

        // One listener serves all three buttons, and onClick separates them by view id.
        findViewById(R.id.btn_main).setOnClickListener(UsingUPIAirpayActivity.this);
        findViewById(R.id.btn_dmr).setOnClickListener(UsingUPIAirpayActivity.this);
        findViewById(R.id.btn_pay).setOnClickListener(UsingUPIAirpayActivity.this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_main) {
                try {
                    // Only mode affects the payment; the style swap just marks the selected
                    // wallet.
                    mode = "main";
                    mainButton.setTextColor(Color.WHITE);
                    findViewById(R.id.btn_main).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_selected));
                    dmrButton.setTextColor(Color.BLACK);
                    findViewById(R.id.btn_dmr).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_unselected));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == R.id.btn_dmr) {
                try {
                    mode = "dmr";
                    mainButton.setTextColor(Color.BLACK);
                    findViewById(R.id.btn_main).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_unselected));
                    dmrButton.setTextColor(Color.WHITE);
                    findViewById(R.id.btn_dmr).setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_selected));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == R.id.btn_pay) {
                // Blank input stops here; otherwise the trimmed text is sent, so "  75" is sent as
                // "75".
                if (validateInput()) {
                    startPayment(mode, inputField.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void startPayment(String mode, String amount) {
        try {
            // Without a connection only an alert appears, and neither a dialog nor a request is
            // created.
            if (AppSession.connectivity.isConnected(context)) {
                // Created before sending so that the reply handler can dismiss it.
                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);

                // The form holds session id, wallet type from mode, amount and the fixed channel
                // constant.
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_SESSION_ID, appSession.getSessionId());
                params.put(AppConstants.KEY_WALLET_TYPE, mode);
                params.put(AppConstants.KEY_AMOUNT, amount);
                params.put(AppConstants.KEY_CHANNEL, AppConstants.CHANNEL_VALUE);

                // Returns before the server answers; the reply comes back through responseListener
                // to onResult.
                OrderIdLoader.getInstance(context).sendRequest(responseListener, AppConstants.AIRPAY_UPI_ORDER_URL, params);
            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(R.string.network_error_title), getString(R.string.network_error_message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void focusInput(View v) {
        // The keyboard is forced visible only if the field actually gained focus.
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateInput() {
        try {
            // Input of only spaces trims to "" and fails like empty input.
            if (inputField.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(R.string.err_msg_amount));
                errorText.setVisibility(View.VISIBLE);

                focusInput(inputField);
                return false;
            }

            // Clears an error shown by an earlier blank attempt.
            errorText.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    @Override
    public void onResult(String status, String response) {
        try {
            // Dismissed before the status is checked, so the dialog closes on every outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Order JSON is expected only with status "ORDERID".
            if (status.equals("ORDERID")) {
                // A response of "null", "" or "[]" means no order and shows the error toast.
                if (!response.equals("null")
                        && !response.equals("")
                        && !response.equals("[]")) {
                    JSONObject jsonObject = new JSONObject(response);
                    orderId = jsonObject.has("orderid") ? jsonObject.getString("orderid") : "";
                    deeplink = jsonObject.has("deeplink") ? jsonObject.getString("deeplink") : "upi://pay";
                    callbackUrl = jsonObject.has("callback") ? jsonObject.getString("callback") : "";

                    if (!deeplink.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(deeplink));
                        // The chooser offers every app that can view this URI; its result comes
                        // back to onActivityResult with request code 4400.
                        startActivityForResult(Intent.createChooser(intent, "Pay with..."), 4400, null);
                    } else {
                        Toast.makeText(context, R.string.payment_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.payment_error, Toast.LENGTH_LONG).show();
                }
            }
            else if(!status.equals("SUCCESS")) {
                appSession.showAlert(context, DialogType.ALERT, status, response);
            }
            // The amount field is emptied after any reply that doesn't throw.
            inputField.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (AppConstants.DEBUG)
                Log.e("Payment", requestCode + " resultCode = " + resultCode);

            // Before an order reply there is no callback URL ("0"), nor when the reply gave none
            // (""): there is then no status to ask.
            if (HttpUrl.parse(callbackUrl) == null) {
                return;
            }

            // Runs for any returned result, whatever the request code or result code, and keeps
            // the post off the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject objectRequest = new JSONObject();
                    try {
                        // Sends {"orderId": value}, where value is the orderId saved from the last
                        // ORDERID reply, or "0" if none came.
                        objectRequest.put("orderId", orderId);
                    } catch (JSONException e) {
                        Log.e("Exception", " == " + e);
                    }

                    if (AppConstants.DEBUG)
                        Log.e("map : ", objectRequest.toString());

                    // enqueue returns at once, and OkHttp later calls this callback on one of its
                    // worker threads.
                    JsonPostCallFactory.getInstance().newJsonPostCall(callbackUrl,
                            objectRequest.toString())
                            .enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, final IOException e) {
                                    // OkHttp calls this on its worker thread, so the Toast is
                                    // shown from the main thread.
                                    runOnUiThread(() -> Toast.makeText(context, getString(R.string.payment_error),
                                            Toast.LENGTH_SHORT).show());
                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {

                                    // Read once into result, because the body stream can't be read
                                    // a second time.
                                    String result = response.body().string();

                                    if (AppConstants.DEBUG)
                                        Log.e("success........", "success" + result);

                                    // Empty markers like "null", "" and "[]" skip the dialog
                                    // entirely.
                                    if (!result.equals("null") && !result.equals("")
                                            && !result.equals("[]")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            String statuscode = jsonObject.has("statuscode") ? jsonObject.getString("statuscode") : "";
                                            String status = jsonObject.has("status") ? jsonObject.getString("status") : "";

                                            // SUCCESS and PENDING map to a success dialog; any
                                            // other code, or "" when statuscode is absent, maps to
                                            // an alert, with status as the message.
                                            if(statuscode.equals("SUCCESS") ||
                                                    statuscode.equals("PENDING")) {
                                                runOnUiThread(() -> appSession.showAlert(context, DialogType.SUCCESS, statuscode, status));
                                            }
                                            else {
                                                runOnUiThread(() -> appSession.showAlert(context, DialogType.ALERT, statuscode, status));
                                            }

                                        } catch (JSONException e) {
                                            Log.e("Exception", " == " + e);
                                        }
                                    }
                                }
                            });
                }
            });
            // The thread only builds the body and enqueues the call, so it finishes right after
            // start.
            thread.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
