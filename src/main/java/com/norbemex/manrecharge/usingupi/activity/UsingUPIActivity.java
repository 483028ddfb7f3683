/*
 * Lets the user enter an amount, pick one of two wallets and pay for it through a UPI app. Tapping
 * pay validates the amount, then posts it with the session id and chosen wallet to the UPI order
 * URL through OrderIdLoader. The reply comes back to onResult, which stores orderId,
 * deeplink and callbackUrl in fields and opens a chooser for the deeplink. When the chosen app
 * returns, onActivityResult posts orderId to callbackUrl on a background thread and shows the
 * resulting status in a dialog. The fields must be filled by an ORDERID reply before that post, or
 * their initial "0" values are sent.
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
 * The same instance handles clicks on all three buttons and receives the order reply from
 * OrderIdLoader, so every step of the payment flow returns here.
 */
public class UsingUPIActivity extends AppCompatActivity implements View.OnClickListener,
        ApiResponseListener {

    /**
     * Logged to Crashlytics as a breadcrumb before each recorded exception.
     */
    public static final String TAG = UsingUPIActivity.class.getSimpleName();
    public EditText inputField;
    public Context context;
    /**
     * Built from the application context in onCreate; supplies the toolbar title, wallet labels,
     * the session id and every dialog.
     */
    public AppSession appSession;
    /**
     * Assigned only when a request is actually sent; onResult dismisses it if it is
     * non-null.
     */
    public DialogHelper progressDialog;
    /**
     * Set to this in onCreate and handed to OrderIdLoader so that the reply reaches
     * onResult.
     */
    public ApiResponseListener responseListener;

    /**
     * mode is always "main" or "dmr" and is sent as the wallet type; orderId, deeplink and
     * callbackUrl keep "0" until an ORDERID reply overwrites them.
     */
    public String mode = "main", orderId = "0", deeplink = "0", callbackUrl = "0";
    public TextView errorText;
    public LinearLayout buttonLayout;

    public Button mainButton, dmrButton;

    static {
        // Runs once when the class loads, before any layout is inflated, so AppCompat can load
        // vector resources such as the back icon.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden; focusInput changes this to always visible only after a blank
        // amount is rejected.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_using_upi);
        context = UsingUPIActivity.this;
        responseListener = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Both the title and the two button labels come from the session rather than from fixed
        // strings.
        toolbar.setTitle(appSession.getUpiTitle());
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

        // This initial highlight matches the default mode "main"; if that default changes, these
        // styles must change with it.
        mainButton.setTextColor(Color.WHITE);
        mainButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_selected));
        dmrButton.setTextColor(Color.BLACK);
        dmrButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_unselected));
        // When the DMR wallet is disabled the selector is hidden, so the dmr button can't be
        // tapped and mode stays "main".
        buttonLayout.setVisibility(appSession.isDmrWalletEnabled() ? View.VISIBLE : View.GONE);

        // All three buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.btn_main).setOnClickListener(UsingUPIActivity.this);
        findViewById(R.id.btn_dmr).setOnClickListener(UsingUPIActivity.this);
        findViewById(R.id.btn_pay).setOnClickListener(UsingUPIActivity.this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_main) {
                try {
                    // Only mode is read when paying; the colour and background swaps just show
                    // which wallet is selected.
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
                // The amount is sent as trimmed text, so " 150 " becomes "150"; blank input stops
                // here and sends nothing.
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
            // Offline, only an alert is shown: no progress dialog is created and no request is
            // sent.
            if (AppSession.connectivity.isConnected(context)) {
                // Created before the request is sent so that onResult can dismiss it
                // whatever the reply.
                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);

                // The form has four fields: session id, wallet type taken from mode, amount, and
                // the fixed channel constant.
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_SESSION_ID, appSession.getSessionId());
                params.put(AppConstants.KEY_WALLET_TYPE, mode);
                params.put(AppConstants.KEY_AMOUNT, amount);
                params.put(AppConstants.KEY_CHANNEL, AppConstants.CHANNEL_VALUE);

                // The call returns at once; the outcome arrives later through responseListener in
                // onResult.
                OrderIdLoader.getInstance(context).sendRequest(responseListener, AppConstants.UPI_ORDER_URL, params);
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
        // requestFocus returns true only if the field took focus, and only then is the keyboard
        // forced visible.
        if (v.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private boolean validateInput() {
        try {
            // Whitespace-only input such as "   " trims to "" and is treated as empty.
            if (inputField.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(R.string.err_msg_amount));
                errorText.setVisibility(View.VISIBLE);

                focusInput(inputField);
                return false;
            }

            // Hides any error left over from an earlier blank attempt.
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
            // The dialog is closed first so that it goes away on every status.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only the "ORDERID" status carries order JSON in response.
            if (status.equals("ORDERID")) {
                // The literal texts "null" and "[]" and the empty string all count as "no order"
                // and lead to the error toast.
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
                        // The chooser lets the user pick any app that can view the URI; when it
                        // finishes, control returns to onActivityResult with request code 4400.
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
            // The amount is cleared on every path that doesn't throw, including errors.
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

            // Every result is handled the same way, whatever its request code or result code, and
            // the post runs off the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject objectRequest = new JSONObject();
                    try {
                        // The body is {"orderId": value}, where value comes from the last ORDERID
                        // reply, or "0" if none has arrived.
                        objectRequest.put("orderId", orderId);
                    } catch (JSONException e) {
                        Log.e("Exception", " == " + e);
                    }

                    if (AppConstants.DEBUG)
                        Log.e("map : ", objectRequest.toString());

                    // enqueue returns at once; OkHttp calls the callback below on its own worker
                    // thread, not on the main thread.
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

                                    // The body can be read only once, so it is kept in result for
                                    // both logging and parsing.
                                    String result = response.body().string();

                                    if (AppConstants.DEBUG)
                                        Log.e("success........", "success" + result);

                                    // The same three empty markers as in the order reply skip the
                                    // dialog.
                                    if (!result.equals("null") && !result.equals("")
                                            && !result.equals("[]")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            String statuscode = jsonObject.has("statuscode") ? jsonObject.getString("statuscode") : "";
                                            String status = jsonObject.has("status") ? jsonObject.getString("status") : "";

                                            // "SUCCESS" and "PENDING" both show a success dialog;
                                            // any other code, including "" when the key is
                                            // missing, shows an alert. Either way statuscode is
                                            // the title and status the message.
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
            // The thread's only work is to build the body and enqueue the call, so it ends soon
            // after start.
            thread.start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
