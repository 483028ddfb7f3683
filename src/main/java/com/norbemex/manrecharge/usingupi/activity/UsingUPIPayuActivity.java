/*
 * Takes a top-up amount and a wallet choice, asks the server for an order, opens the returned UPI
 * deep link in whichever app the user picks, and afterwards asks the server for the payment
 * status. Submit runs validateInput and then startPayment, which posts through OrderIdLoader with
 * this activity as the listener. onResult parses the reply into the orderId, deeplink and
 * callbackUrl fields and starts the chooser. onActivityResult later reads those same fields to
 * post the order id to callbackUrl. The mode field, set by the two tab buttons, is sent with the
 * order request, and progressDialog links the request to its reply.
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

import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import base.BaseActivity;
import app.recharge.api.OrderIdLoader;
import session.AppSession;
import nh.JsonPostCallFactory;
import listener.ApiResponseListener;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatDelegate;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Handles clicks for both tabs and the submit button, and receives the order reply as the
 * ApiResponseListener.
 */
public class UsingUPIPayuActivity extends BaseActivity implements View.OnClickListener, ApiResponseListener {

    /**
     * Logged to Crashlytics just before each recorded exception, so the report shows which screen
     * failed.
     */
    public static final String TAG = UsingUPIPayuActivity.class.getSimpleName();
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Context context;
    /**
     * Holds this activity and is handed to OrderIdLoader, so the order reply comes back through
     * onResult.
     */
    public ApiResponseListener responseListener;
    public AppSession appSession;
    /**
     * Set only when startPayment sends a request; it stays null when offline, which is why
     * onResult null-checks it.
     */
    public DialogHelper progressDialog;

    public TextView errorText;
    public EditText amountInput;
    public LinearLayout container;
    public Button mainTabButton, dmrTabButton;

    /**
     * Either "main" or "dmr"; it starts as "main" to match the main tab, which onCreate draws as
     * selected.
     */
    public String mode = "main";
    /**
     * The "0" placeholders stand until the first order reply, when onResult overwrites all three.
     */
    public String orderId = "0", deeplink = "0", callbackUrl = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens; focusAndShowKeyboard switches it to
        // visible on a validation error.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_using_upi_payu);
        context = UsingUPIPayuActivity.this;
        responseListener = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle(appSession.getAppTitle());
        toolbar.setNavigationIcon(DrawableRes.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        amountInput = findViewById(ResourceIds.amount_input);
        errorText = findViewById(ResourceIds.error_text);
        container = findViewById(ResourceIds.tab_container);
        mainTabButton = findViewById(ResourceIds.main_tab_button);
        dmrTabButton = findViewById(ResourceIds.dmr_tab_button);
        mainTabButton.setText(appSession.getMainWalletName());
        dmrTabButton.setText(appSession.getDmrWalletName());

        // This initial styling must match the default mode "main", or the highlighted tab would
        // not be the wallet actually sent.
        mainTabButton.setTextColor(Color.WHITE);
        mainTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.tab_selected_background));
        dmrTabButton.setTextColor(Color.BLACK);
        dmrTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.tab_unselected_background));

        // With the DMR wallet disabled the tab row is hidden, so no tab can be clicked and mode
        // stays "main".
        container.setVisibility(appSession.isDmrWalletEnabled() ? View.VISIBLE : View.GONE);

        findViewById(ResourceIds.main_tab_button).setOnClickListener(this);
        findViewById(ResourceIds.dmr_tab_button).setOnClickListener(this);
        findViewById(ResourceIds.submit_button).setOnClickListener(this);
    }

    /**
     * Payment start with mode and amountInput.
     */
    private void startPayment(String mode, String amount) {
        try {
            // When offline, an alert is shown instead, and neither a dialog nor a request is
            // created.
            if (AppSession.connectivity.isConnected(context)) {
                // Kept in the field so onResult, which runs later, can dismiss it.
                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> map = new HashMap<>();
                map.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                // The selected wallet ("main" or "dmr") travels under the EXTRA_DATA key.
                map.put(AppConstants.EXTRA_DATA, mode);
                map.put(AppConstants.KEY_AMOUNT, amount);
                map.put(AppConstants.KEY_TYPE, AppConstants.VALUE_UPI_PAYMENT);
                // Returns at once; the server's answer arrives later in onResult through
                // responseListener.
                OrderIdLoader.getInstance(context).sendRequest(responseListener, AppConstants.URL_CREATE_ORDER, map);
            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.no_connection_title), getString(ResString.no_connection_message));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Request focus and show the soft input keyboard.
     */
    private void focusAndShowKeyboard(View view) {
        // The soft input mode changes only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validate Input data.
     */
    private boolean validateInput() {
        try {
            // Only blankness is checked after trimming: "  " fails, while any non-blank text is
            // sent on unchanged.
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(ResString.amount_required));
                errorText.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(amountInput);
                return false;
            } else {
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Server response for the order request.
     */
    @Override
    public void onResult(String status, String body) {
        try {
            // The spinner is dismissed before any status is examined, so an error reply does not
            // leave it on screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Only "ORDERID" carries order data. "SUCCESS" is ignored, and any other status
            // becomes an alert title with the body as its message.
            if (status.equals("ORDERID")) {
                // These bodies mean the server created no order.
                if (body.equals("null") || body.equals("") || body.equals("[]")) {
                    Toast.makeText(context, ResString.request_failed, Toast.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObject = new JSONObject(body);
                    orderId = jsonObject.has("orderid") ? jsonObject.getString("orderid") : "";
                    deeplink = jsonObject.has("deeplink") ? jsonObject.getString("deeplink") : "upi://pay";
                    // A missing key gives "", which onActivityResult treats as having no status
                    // URL.
                    callbackUrl = jsonObject.has("callback") ? jsonObject.getString("callback") : "";
                    if (!deeplink.isEmpty()) {
                        Intent upiPayIntent = new Intent();
                        upiPayIntent.setAction(Intent.ACTION_VIEW);
                        upiPayIntent.setData(Uri.parse(deeplink));
                        // The chooser lets the user pick a UPI app; whatever it returns comes back
                        // to onActivityResult.
                        startActivityForResult(Intent.createChooser(upiPayIntent, "Pay with..."), 4400, null);
                    } else {
                        Toast.makeText(context, ResString.request_failed, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (!status.equals("SUCCESS")) {
                appSession.showAlert(context, DialogType.ALERT, status, body);
            }
            // Cleared after every reply that is handled without an exception; a JSON parse failure
            // skips this and leaves the amount in place.
            amountInput.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Called when the UPI app returns; posts the order id to the callback URL and shows the status.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Runs for every returned result whatever the requestCode or resultCode; only
            // callbackUrl decides whether the status is requested.
            super.onActivityResult(requestCode, resultCode, data);
            if (AppConstants.DEBUG) {
                Log.e("Payment", requestCode + " resultCode = " + resultCode);
            }
            // Before an order reply there is no callback URL ("0"), nor when the reply gave none
            // (""): there is then no status to ask.
            if (HttpUrl.parse(callbackUrl) == null) {
                return;
            }
            // The status request is built on a new thread; enqueue then delivers its callbacks on
            // an OkHttp worker thread, not the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final JSONObject requestJson = new JSONObject();
                    try {
                        // The request body is {"orderId": <id from the order reply>}.
                        requestJson.put("orderId", orderId);
                    } catch (JSONException e) {
                        Log.e("Exception", " == " + e);
                    }
                    if (AppConstants.DEBUG) {
                        Log.e("map : ", requestJson.toString());
                    }
                    JsonPostCallFactory.getInstance().newJsonPostCall(callbackUrl, requestJson.toString()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Callbacks run off the main thread, so the toast has to go through
                            // runOnUiThread.
                            runOnUiThread(() -> Toast.makeText(UsingUPIPayuActivity.this, getString(ResString.request_failed), Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = response.body().string();
                            if (AppConstants.DEBUG) {
                                Log.e("success........", "success" + result);
                            }

                            try {
                                // A body of "null", "" or "[]" ends the flow with no message to
                                // the user.
                                if (!result.equals("null") && !result.equals("") && !result.equals("[]")) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // "statuscode" becomes the dialog title and "status" its
                                    // message; a missing key gives "".
                                    String status = jsonObject.has("statuscode") ? jsonObject.getString("statuscode") : "";
                                    String message = jsonObject.has("status") ? jsonObject.getString("status") : "";
                                    // PENDING gets the same success-style dialog as SUCCESS; every
                                    // other code, including "", gets an alert.
                                    if (status.equals("SUCCESS") || status.equals("PENDING")) {
                                        runOnUiThread(() -> appSession.showAlert(context, DialogType.SUCCESS, status, message));
                                    } else {
                                        runOnUiThread(() -> appSession.showAlert(context, DialogType.ALERT, status, message));
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("Exception", " == " + e);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Each tab branch sets mode and swaps the white/selected and black/unselected styling
            // between the two buttons.
            if (v.getId() == ResourceIds.main_tab_button) {
                try {
                    mode = "main";
                    mainTabButton.setTextColor(Color.WHITE);
                    findViewById(ResourceIds.main_tab_button).setBackground(ContextCompat.getDrawable(context, DrawableRes.tab_selected_background));
                    dmrTabButton.setTextColor(Color.BLACK);
                    findViewById(ResourceIds.dmr_tab_button).setBackground(ContextCompat.getDrawable(context, DrawableRes.tab_unselected_background));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == ResourceIds.dmr_tab_button) {
                try {
                    mode = "dmr";
                    mainTabButton.setTextColor(Color.BLACK);
                    findViewById(ResourceIds.main_tab_button).setBackground(ContextCompat.getDrawable(context, DrawableRes.tab_unselected_background));
                    dmrTabButton.setTextColor(Color.WHITE);
                    findViewById(ResourceIds.dmr_tab_button).setBackground(ContextCompat.getDrawable(context, DrawableRes.tab_selected_background));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (v.getId() == ResourceIds.submit_button) {
                // A payment starts only after validation passes, using whichever mode the tabs
                // last set.
                if (validateInput()) {
                    startPayment(mode, amountInput.getText().toString().trim());
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }
}
