/*
 * Lets the user pick a tab and an amount, then pays that amount through the Cashfree SDK. A
 * proceed click checks the amount against the session's default and maximum, then posts it with
 * the chosen mode to the token endpoint. The reply in onResult supplies the order id,
 * token and environment that start either the drop checkout or the UPI intent checkout, picked by
 * the type in the launching intent. Both SDK outcomes, verify and failure, lead to verifyOrder,
 * which asks the server for the order's status, shows it, then requests the default payment. The
 * fields mode, environment, orderId and orderToken carry state between these steps.
 */
package com.norbemex.manrecharge.usingupi.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cashfree.pg.api.CFPaymentGatewayService;
import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.CFTheme;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;
import com.cashfree.pg.ui.api.upi.intent.CFIntentTheme;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckout;
import com.cashfree.pg.ui.api.upi.intent.CFUPIIntentCheckoutPayment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.recharge.api.BalanceRequester;
import app.recharge.api.CashfreeRequester;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.ResString;

import callbacks.DialogCallback;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import listener.ApiResponseListener;
import nh.JsonPostCallFactory;
import session.AppSession;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CashFreePgActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener, CFCheckoutResponseCallback {
    /**
     * Set to this activity in onCreate and handed to every requester, so server replies come back
     * through this class's own listener methods.
     */
    public ApiResponseListener paymentListener;
    public static final String TAG = CashFreePgActivity.class.getSimpleName();
    public Context context;
    /**
     * Source of the token, app name, tab texts, default and maximum amounts, and the dialog
     * helpers used throughout.
     */
    public AppSession appSession;
    /**
     * Replaced each time a request starts, so dismissProgress only ever closes the most recent
     * progress dialog.
     */
    public DialogHelper progressDialog;
    public EditText amountInput;
    public TextView messageText;
    public Button mainTabButton;
    public Button dmrTabButton;
    public LinearLayout buttonLayout;
    /**
     * Either "main" or "dmr", switched by the two tab buttons and sent as the type field of the
     * token request.
     */
    public String mode = "main";
    /**
     * Stays "0" until a successful token reply overwrites it with the server's order id.
     */
    public String orderId = "0" ;
    /**
     * Only the exact string "sandbox" keeps the SANDBOX environment; any other value from the
     * server selects PRODUCTION.
     */
    public String environmentName = "sandbox";
    public String cfOrderId = "";
    public String orderToken = "";
    /**
     * "pg" opens the full drop checkout and "intent" opens the UPI app chooser; it is replaced by
     * the launching intent's EXTRA_MODE extra when extras are present.
     */
    public String paymentType = "pg";
    /**
     * Read by both checkout builders, so it must be updated from the token reply before either
     * checkout starts.
     */
    public CFSession.Environment environment = CFSession.Environment.SANDBOX;

    @Override
    @SuppressLint("SetTextI18n")
    public void onClick(View v) {

        try {
            // The two tab branches mirror each other: the chosen tab gets white text and the
            // selected background, the other black text and the unselected one, and only mode
            // changes for the next request.
            if (v.getId() == ResourceIds.main_tab_button) {
                try {
                    mode = "main";
                    mainTabButton.setTextColor(Color.WHITE);
                    findViewById(ResourceIds.main_tab_button).setBackground(ContextCompat.getDrawable(context, DrawableRes.selected_tab_background));

                    dmrTabButton.setTextColor(Color.BLACK);
                    findViewById(ResourceIds.dmr_tab_button).setBackground(ContextCompat.getDrawable(context, DrawableRes.unselected_tab_background));

                } catch (Exception e) {
                    Log.e("Exception"," == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }


            } else if (v.getId() == ResourceIds.dmr_tab_button) {
                try {
                    mode = "dmr";
                    mainTabButton.setTextColor(Color.BLACK);
                    findViewById(ResourceIds.main_tab_button).setBackground(ContextCompat.getDrawable(context, DrawableRes.unselected_tab_background));

                    dmrTabButton.setTextColor(Color.WHITE);
                    findViewById(ResourceIds.dmr_tab_button).setBackground(ContextCompat.getDrawable(context, DrawableRes.selected_tab_background));

                } catch (Exception e) {
                    Log.e("Exception"," == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }


            } else if (v.getId() == ResourceIds.proceed_button) {

                // Only a valid amount is sent; validateAmount has already shown the reason on
                // messageText when it returns false, so nothing more is done here.
                try {
                    if (validateAmount()) {
                        requestPaymentToken(amountInput.getText().toString().trim());
                    }
                } catch (Exception e) {
                    Log.e("Exception"," == " + e);

                }

            } else if (v.getId() == ResourceIds.amount_500_button) {
                // Setting the text fires AmountTextWatcher, so each quick-amount button is checked
                // immediately, and the cursor is moved to the end of the new text.
                amountInput.setText("500");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ResourceIds.amount_1000_button) {
                amountInput.setText("1000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ResourceIds.amount_2000_button) {
                amountInput.setText("2000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ResourceIds.amount_5000_button) {
                amountInput.setText("5000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ResourceIds.amount_10000_button) {
                amountInput.setText("10000");
                amountInput.setSelection(amountInput.length());
            } else if (v.getId() == ResourceIds.amount_20000_button) {
                amountInput.setText("20000");
                amountInput.setSelection(amountInput.length());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry so the quick-amount buttons and tabs are visible
        // first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_cash_free_pg);
        paymentListener = this;
        context = this;
        appSession = new AppSession(getApplicationContext());

        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // An intent without extras leaves paymentType at its "pg" default, so the drop
                // checkout is used.
                paymentType = (String) bundle.get(AppConstants.EXTRA_MODE);
            }

            // Registers this activity as the CFCheckoutResponseCallback, whose onPaymentVerify and
            // onPaymentFailure overrides below both lead to verifyOrder.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        final Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle(appSession.getAppName());
        toolbar.setNavigationIcon(DrawableRes.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        amountInput = findViewById(ResourceIds.amount_input);
        messageText = findViewById(ResourceIds.message_text);
        // The watcher re-validates on every edit, so the message under the field always matches
        // the current text.
        amountInput.addTextChangedListener(new AmountTextWatcher(amountInput));

        buttonLayout = findViewById(ResourceIds.button_layout);
        mainTabButton= findViewById(ResourceIds.main_tab_button);
        dmrTabButton = findViewById(ResourceIds.dmr_tab_button);
        mainTabButton.setText(appSession.getMainWalletName());
        dmrTabButton.setText(appSession.getDmrWalletName());

        // Matches the initial state of mode, which starts as "main", so the highlighted tab and
        // the value sent agree before any click.
        mainTabButton.setTextColor(Color.WHITE);
        mainTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.selected_tab_background));
        dmrTabButton.setTextColor(Color.BLACK);
        dmrTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.unselected_tab_background));
        // The quick-amount row is shown or hidden once here, from the session setting; later
        // clicks never change it.
        if (appSession.shouldShowButtonLayout()) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        findViewById(ResourceIds.main_tab_button).setOnClickListener(this);
        findViewById(ResourceIds.dmr_tab_button).setOnClickListener(this);
        findViewById(ResourceIds.amount_500_button).setOnClickListener(this);
        findViewById(ResourceIds.amount_1000_button).setOnClickListener(this);
        findViewById(ResourceIds.amount_2000_button).setOnClickListener(this);
        findViewById(ResourceIds.amount_5000_button).setOnClickListener(this);
        findViewById(ResourceIds.amount_10000_button).setOnClickListener(this);
        findViewById(ResourceIds.amount_20000_button).setOnClickListener(this);
        findViewById(ResourceIds.proceed_button).setOnClickListener(this);
    }

    /**
     * Run after each verifyOrder reply; it posts only the session token and platform to the
     * default-payment endpoint, with no amount, and the reply comes back through paymentListener.
     */
    private void startDefaultPayment(){
        try {

            boolean isInternetPresent = AppSession.connectivity.isConnected(context);
            if (isInternetPresent) {

                // The progress dialog is created before the request so dismissProgress in the
                // reply handlers has something to close.
                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> map = new HashMap<>();
                map.put(AppConstants.KEY_TOKEN, appSession.getToken());
                map.put(AppConstants.KEY_PLATFORM, AppConstants.PLATFORM_ANDROID);
                BalanceRequester.getInstance(context).request(paymentListener, AppConstants.ENDPOINT_DEFAULT_PAYMENT, map);

            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.no_internet_title), getString(ResString.no_internet_message));
            }

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == " + e);
        }
    }

    /**
     * The null check covers replies that arrive when no request in this activity has created a
     * dialog yet.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true only for a number between the default and the maximum, inclusive. For example,
     * with a default of 100 and a maximum of 50000, "50" fails with the default-amount message,
     * "60000" fails with the max-amount message, and "500" passes and hides the message.
     */
    private boolean validateAmount() {
        boolean valid = true;

        try {
            // An empty field is rejected before any parsing, since Double.parseDouble would throw
            // on it.
            if (amountInput.getText().toString().trim().isEmpty()) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("Paying Default Amount " + "\u20B9 " + appSession.getDefaultAmount());
                valid = false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) < Double.parseDouble(appSession.getDefaultAmount())) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("Paying Default Amount " + "\u20B9 " + appSession.getDefaultAmount());
                valid = false;
            } else if (Double.parseDouble(amountInput.getText().toString().trim()) > Double.parseDouble(appSession.getMaxAmount())) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("Paying Max Amount "  + "\u20B9 " + appSession.getMaxAmount());
                valid = false;
            } else {
                messageText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Text such as "." or "1.2.3" makes parseDouble throw and lands here, rejecting the
            // amount without changing the visible message.
            valid = false;
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == " + e);
        }

        return valid;
    }

    // main method for UPI_Intent

    public void startUpiIntentCheckout(String orderId, String token) {

        try {
            // The session ties the server's order id and payment session token to the environment
            // chosen from the token reply; both checkout methods build it the same way.
            CFSession session = new CFSession.CFSessionBuilder()
                    .setEnvironment(environment)
                    .setPaymentSessionID(token)
                    .setOrderId(orderId)
                    .build();

            CFIntentTheme cfIntentTheme = new CFIntentTheme.CFIntentThemeBuilder()
                    .setBackgroundColor("#1f3990")
                    .setPrimaryTextColor("#000000")
                    .build();


            // The list gives the order in which the UPI apps are offered in the chooser.
            CFUPIIntentCheckout cfUpiIntentCheckout = new CFUPIIntentCheckout
                    .CFUPIIntentBuilder()
                    .setOrder(Arrays.asList(
                                    CFUPIIntentCheckout.CFUPIApps.BHIM,
                                    CFUPIIntentCheckout.CFUPIApps.PHONEPE,
                                    CFUPIIntentCheckout.CFUPIApps.YES_BANK,
                                    CFUPIIntentCheckout.CFUPIApps.IDFC_BANK,
                                    CFUPIIntentCheckout.CFUPIApps.AMAZON_PAY,
                                    CFUPIIntentCheckout.CFUPIApps.GOOGLE_PAY,
                                    CFUPIIntentCheckout.CFUPIApps.ICICI_IMOBILE,
                                    CFUPIIntentCheckout.CFUPIApps.AXIS_PAY,
                                    CFUPIIntentCheckout.CFUPIApps.CRED

                            )
                    )
                    .build();

            CFUPIIntentCheckoutPayment cfUpiIntentCheckoutPayment = new CFUPIIntentCheckoutPayment
                    .CFUPIIntentPaymentBuilder()
                    .setSession(session)
                    .setCfUPIIntentCheckout(cfUpiIntentCheckout)
                    .setCfIntentTheme(cfIntentTheme)
                    .build();

            // The assembled payment and this activity are passed to doPayment; any exception while
            // building or launching is shown to the user as a toast with its message.
            CFPaymentGatewayService.getInstance().doPayment(this, cfUpiIntentCheckoutPayment);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
        }
    }

    // main method for all payment modes (drop checkout)

    public void startDropCheckout(String orderId, String token) {

        try {
            // Same session as the UPI intent path; only the theme and payment type differ, since
            // the drop checkout offers every payment mode.
            CFSession session = new CFSession.CFSessionBuilder()
                    .setEnvironment(environment)
                    .setPaymentSessionID(token)
                    .setOrderId(orderId)
                    .build();

            CFTheme cfTheme = new CFTheme.CFThemeBuilder()
                    .setNavigationBarBackgroundColor("#147aa2")
                    .setNavigationBarTextColor("#000000")
                    .setButtonBackgroundColor("#147aa2")
                    .setButtonTextColor("#000000")
                    .setPrimaryTextColor("#000000")
                    .setSecondaryTextColor("#000000")
                    .build();

            // No intent app list is set here; the drop checkout payment carries only the session
            // and the UI theme.
            CFDropCheckoutPayment cfDropCheckoutPayment = new CFDropCheckoutPayment
                    .CFDropCheckoutPaymentBuilder()
                    .setSession(session)
                    .setCFNativeCheckoutUITheme(cfTheme)
                    .build();

            CFPaymentGatewayService.getInstance().doPayment(this, cfDropCheckoutPayment);

        } catch (Exception e) {

            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Called with the trimmed text only after validateAmount passed; the reply arrives later
     * through paymentListener rather than as a return value.
     */
    public final void requestPaymentToken(String amount){
        try {

            boolean isInternetPresent = AppSession.connectivity.isConnected(context);
            if (isInternetPresent) {

                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> map = new HashMap<>();
                map.put(AppConstants.KEY_TOKEN, appSession.getToken());
                map.put(AppConstants.KEY_AMOUNT, amount);
                // The current tab's mode travels with the amount, so switching tabs after this
                // call has no effect on this order.
                map.put(AppConstants.KEY_TYPE, mode);
                map.put(AppConstants.KEY_PLATFORM, AppConstants.PLATFORM_ANDROID);
                CashfreeRequester.getInstance(getApplicationContext()).request(paymentListener, AppConstants.ENDPOINT_REQUEST_TOKEN, map);

            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.no_internet_title), getString(ResString.no_internet_message));
            }

        }catch (Exception e){
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResult(String status, String message) {
        try {
            // Any reply closes the progress dialog first, whichever branch follows.
            dismissProgress();

            // The token reply is recognised by the status "CASHFREE"; its message holds the JSON
            // body.
            if (status.equals("CASHFREE")) {
                // Clearing the field fires the watcher, which then shows the default-amount
                // message for the empty input.
                amountInput.setText("");
                // Bodies that are empty, "null" or "[]" are shown as a toast instead of being
                // parsed.
                if (!message.equals("null") && !message.equals("") && !message.equals("[]")) {

                    JSONObject jsonObject = new JSONObject(message);
                    // getString throws when a key is missing, so a reply without statuscode or
                    // status ends in the outer catch with no dialog shown.
                    final String statuscode = jsonObject.getString("statuscode");
                    final String statusMessage = jsonObject.getString("status");

                    // Only a SUCCESS statuscode stores the order details; any other statuscode is
                    // shown as an alert with the status text as its message.
                    if (statuscode.equals("SUCCESS")) {
                        cfOrderId = jsonObject.getString("cf_order_id");
                        environmentName = jsonObject.getString("environment");
                        // The environment is set before either checkout is started, since both
                        // builders read the field.
                        environment = environmentName.equals("sandbox") ? CFSession.Environment.SANDBOX : CFSession.Environment.PRODUCTION;
                        orderId = jsonObject.getString("orderid");
                        orderToken = jsonObject.getString("order_token");
                        // An empty order id or token skips the checkout entirely, and a
                        // paymentType other than "pg" or "intent" also starts nothing.
                        if (!orderId.equals("") && !orderToken.equals("")) {
                           if(paymentType.equals("pg")) {
                                startDropCheckout(orderId, orderToken);
                            }
                            else if(paymentType.equals("intent")) {
                                startUpiIntentCheckout(orderId, orderToken);
                            }
                        }
                    } else {
                        appSession.showAlert(context, DialogType.ALERT, statuscode, statusMessage);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            }
            else if(!status.equals("SUCCESS")) {
                // For any status other than "CASHFREE" and "SUCCESS", an alert is built whose
                // dismissal closes this activity; a plain "SUCCESS" status does nothing here.
                DialogHelper.with(context)
                        .setType(DialogType.ALERT)
                        .setTitle(status)
                        .setMessage(message)
                        .setCancelable(false)
                        .show(new DialogCallback() {
                            @Override
                            public void onDismiss(Dialog dialog) {
                                super.onDismiss(dialog);
                                finish();
                            }
                        });

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // asks the server for the status of the given order after a payment callback
    public void verifyOrder(String orderId){
        try {
            // The reachability check runs before the worker thread is made, so offline users get
            // the no-internet alert on the calling thread.
            boolean isInternetPresent = AppSession.connectivity.isConnected(context);
            if (isInternetPresent) {

                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);

                // The request is built and enqueued on a new thread, and its results arrive on
                // OkHttp callback threads, not the main thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // The body is a single JSON object whose "orderId" holds the id given by
                        // the SDK callback.
                        JSONObject requestJson = new JSONObject();
                        try {
                            requestJson.put("orderId", orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(AppConstants.DEBUG)
                         Log.e("map : ", requestJson.toString());

                        // The reply is handled asynchronously; verifyOrder itself returns as soon
                        // as the thread is started.
                        JsonPostCallFactory.getInstance().newJsonPostCall(AppConstants.ENDPOINT_VERIFY_ORDER, requestJson.toString()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, final IOException e) {
                                // OkHttp calls this on its own worker thread, so the Toast is shown
                                // from the main thread.
                                dismissProgress();
                                if(AppConstants.DEBUG)
                                 Log.e("IOException : ",e.toString());
                                runOnUiThread(() -> Toast.makeText(CashFreePgActivity.this, e.toString(), Toast.LENGTH_SHORT).show());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // As in onFailure, the dialogs below are shown from the main thread.
                                dismissProgress();
                                // The body is read once into result; empty, "null" and "[]" bodies
                                // show nothing at all.
                                String result = response.body().string();
                                if(AppConstants.DEBUG)
                                Log.e("success........", "success" + result);
                                if (!result.equals("null") && !result.equals("") && !result.equals("[]")) {
                                    String statuscode = "";
                                    String status = "";

                                    try {
                                        JSONObject jsonObject = new JSONObject(result);

                                        // Missing keys leave statuscode or status as "", which
                                        // falls to the ALERT branch with an empty title or
                                        // message.
                                        if (jsonObject.has("statuscode")) {
                                            statuscode = jsonObject.getString("statuscode");
                                        }

                                        if (jsonObject.has("status")) {
                                            status = jsonObject.getString("status");
                                        }

                                        // PENDING is shown with the success dialog type, the same
                                        // as SUCCESS; every other statuscode is shown as an alert.
                                        String title = statuscode, message = status;
                                        if (statuscode.equals("SUCCESS") || statuscode.equals("PENDING")) {
                                            runOnUiThread(() -> appSession.showAlert(context, DialogType.SUCCESS, title, message));
                                        }
                                        else {
                                            runOnUiThread(() -> appSession.showAlert(context, DialogType.ALERT, title, message));
                                        }
                                        // The default-payment request is made after every parsed
                                        // verify reply, whatever its statuscode.
                                        runOnUiThread(() -> startDefaultPayment());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }


                            }
                        });
                    }
                };
                thread.start();
            }else{
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.no_internet_title), getString(ResString.no_internet_message));
            }

        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    @Override
    public void onPaymentVerify(String orderId) {
        if(AppConstants.DEBUG)
        Log.e("onPaymentVerify", "verifyPayment triggered");
        // The order id from the SDK is checked with the server instead of being treated as paid
        // here.
        verifyOrder(orderId);

    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderId) {
        if(AppConstants.DEBUG)
        Log.e("onPaymentFailure " + orderId, cfErrorResponse.getMessage());
        // A failure is also checked with the server, since the SDK error alone decides nothing
        // here; the error message is only logged in debug builds.
        verifyOrder(orderId);
    }

    /**
     * Inner class so it can read amountInput and call validateAmount directly; only onTextChanged
     * does any work.
     */
    public class AmountTextWatcher implements TextWatcher {
        public View view;

        public AmountTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Guards against the watcher being attached to some other view, in which case edits
            // are ignored.
            if (view.getId() == ResourceIds.amount_input) {
                try {
                    // A lone "0" is cleared; the setText re-enters this method with empty text,
                    // which then shows the default-amount message.
                    if (amountInput.getText().toString().trim().equals("0")) {
                          amountInput.setText("");
                    } else {
                        // The return value is ignored here, since the call is made only so the
                        // message under the field updates.
                        validateAmount();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().log(TAG);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
