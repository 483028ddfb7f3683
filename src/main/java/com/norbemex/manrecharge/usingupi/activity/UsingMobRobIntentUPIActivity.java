/*
 * Lets the user top up a chosen wallet by handing a UPI payment link to whichever app they pick
 * from a system chooser. A non-empty amount and the wallet type are posted to the UPI order
 * endpoint. The reply arrives in onResult, which stores the order id and callback URL and opens
 * the chooser with the bhim_link found inside the reply's nested upi_intent JSON. When the chosen
 * app returns, onActivityResult posts the stored order id to the callback URL and shows the
 * returned status as a dialog on the main thread. The fields that onResult fills are the state
 * onActivityResult reads later, so no status is asked until a reply has stored a parseable
 * callback URL.
 */
package com.norbemex.manrecharge.usingupi.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import listener.ApiResponseListener;
import nh.JsonPostCallFactory;
import app.recharge.api.OrderIdLoader;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import session.AppSession;

/**
 * Acts both as the click listener and as the API response listener; onCreate passes this for both
 * roles.
 */
public class UsingMobRobIntentUPIActivity extends AppCompatActivity implements OnClickListener, ApiResponseListener {

    public static final String TAG = "UsingMobRobIntentUPIActivity";

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Context context;
    public EditText amountET;
    public ApiResponseListener apiResponseListener;
    /**
     * Null until the first online payment attempt. It is replaced on each attempt and dismissed at
     * the start of onResult.
     */
    public DialogHelper progressDialog;
    public AppSession appSession;
    public TextView errorTV;
    public LinearLayout optionsLayout;
    public Button mainTabButton, dmrTabButton;
    /**
     * The wallet type sent with the order, either "main" or "dmr", and set only by the tab
     * buttons. It starts as main to match the tab styled as selected in onCreate.
     */
    public String mode = "main";
    /**
     * Starts as "0". Each ORDERID reply overwrites it, with "" when the key is missing, and
     * onActivityResult later posts it to the callback URL.
     */
    public String orderId = "0";
    public String deeplink = "0";
    /**
     * Assigned only inside the upi_intent branch of onResult, so a reply without upi_intent leaves
     * the previous value in place.
     */
    public String bhimLink = "0";
    public String callbackUrl = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opens with the keyboard hidden. requestFocus switches this to always visible when the
        // amount is missing.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_using_mob_rob_intent_upi);

        context = UsingMobRobIntentUPIActivity.this;
        apiResponseListener = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle(appSession.getUpiIntentTitle());

        toolbar.setNavigationIcon(DrawableRes.ic_back);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        amountET = findViewById(ResourceIds.input_amount);
        errorTV = findViewById(ResourceIds.error_amount);
        optionsLayout = findViewById(ResourceIds.wallet_layout);
        mainTabButton = findViewById(ResourceIds.btn_main_wallet);
        dmrTabButton = findViewById(ResourceIds.btn_dmr_wallet);
        mainTabButton.setText(appSession.getMainWalletName());
        dmrTabButton.setText(appSession.getDmrWalletName());

        mainTabButton.setTextColor(Color.WHITE);
        mainTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_tab_selected));
        dmrTabButton.setTextColor(Color.BLACK);
        dmrTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_tab_unselected));

        // When wallet selection is disabled the tabs are hidden, and mode then stays "main" for
        // every payment.
        optionsLayout.setVisibility(appSession.isWalletSelectionEnabled() ? View.VISIBLE : View.GONE);

        findViewById(ResourceIds.btn_main_wallet).setOnClickListener(this);
        findViewById(ResourceIds.btn_dmr_wallet).setOnClickListener(this);

        // Unlike the PhonePe screen there are no preset amount buttons; only the two tabs and
        // btn_pay get listeners.
        findViewById(ResourceIds.btn_pay).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id. An exception from any branch is recorded and logged, so it
        // does not close the activity.
        try {

            if (view.getId() == ResourceIds.btn_main_wallet) {
                try {
                    mode = "main";
                    mainTabButton.setTextColor(Color.WHITE);
                    findViewById(ResourceIds.btn_main_wallet).setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_tab_selected));
                    dmrTabButton.setTextColor(Color.BLACK);
                    findViewById(ResourceIds.btn_dmr_wallet).setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_tab_unselected));
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            } else if (view.getId() == ResourceIds.btn_dmr_wallet) {

                try {
                    mode = "dmr";
                    mainTabButton.setTextColor(Color.BLACK);
                    findViewById(ResourceIds.btn_main_wallet).setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_tab_unselected));
                    dmrTabButton.setTextColor(Color.WHITE);
                    findViewById(ResourceIds.btn_dmr_wallet).setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_tab_selected));
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            } else if (view.getId() == ResourceIds.btn_pay) {

                if (validateInput()) {
                    // The amount is sent trimmed. The field is cleared later in onResult, not
                    // here.
                    initiatePayment(mode, amountET.getText().toString().trim());
                }
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }


    /**
     * Sends the same parameters as the PhonePe screen, but to the UPI intent order URL. The reply
     * reaches onResult through apiResponseListener.
     */
    private void initiatePayment(String mode, String amount) {

        try {

            // Offline, only an alert appears and no request is sent. The progress dialog opened
            // here is dismissed in onResult.
            if (AppSession.connectivity.isConnected(context)) {

                progressDialog = appSession.createDialog(context, DialogType.PROGRESS,
                        0, false);

                // The request carries the session id, the wallet mode, the trimmed amount exactly
                // as typed, and a fixed client value.
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_SESSION_ID, appSession.getSessionId());
                params.put(AppConstants.KEY_WALLET_TYPE, mode);
                params.put(AppConstants.KEY_AMOUNT, amount);
                params.put(AppConstants.KEY_CLIENT, AppConstants.CLIENT_VALUE);

                OrderIdLoader.getInstance(context).sendRequest(apiResponseListener, AppConstants.UPI_INTENT_ORDER_URL, params);

            } else
                appSession.showAlert(context, DialogType.ALERT,
                        getString(ResString.no_internet_title), getString(ResString.no_internet_message));

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }

    /**
     * Closes the progress dialog first, then branches on message. ORDERID carries the order JSON,
     * SUCCESS is ignored, and any other message is shown as an alert with data as its text. The
     * amount field is cleared at the end of every branch unless an exception is thrown first.
     */
    @Override
    public void onResult(String message, String data) {

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (message.equals("ORDERID")) {

                // The reply is parsed only when data is not "null", empty or "[]". Otherwise a
                // generic error toast is shown.
                if (!data.equals("null")

                        &&

                        !data.equals("")

                        &&

                        !data.equals("[]")
                ) {

                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.has("orderid")) {
                        orderId = jsonObject.getString("orderid");
                    } else {
                        orderId = "";
                    }

                    if (jsonObject.has("deeplink")) {
                        deeplink = jsonObject.getString("deeplink");
                    } else {
                        deeplink = "upi://pay";
                    }

                    if (jsonObject.has("callback")) {
                        callbackUrl = jsonObject.getString("callback");
                    } else {
                        callbackUrl = "";
                    }

                    // upi_intent is read as a string that holds another JSON object, which is
                    // parsed a second time below to find bhim_link.
                    String upiIntent = jsonObject.has("upi_intent")
                            ?
                            jsonObject.getString("upi_intent")
                            :
                            "";

                    // When upi_intent is missing or empty, no chooser opens and no message
                    // appears. orderId and callbackUrl have already been updated by then.
                    if (jsonObject.has("upi_intent") && !upiIntent.isEmpty()) {

                        jsonObject = new JSONObject(upiIntent);

                        if (jsonObject.has("bhim_link")) {
                            bhimLink = jsonObject.getString("bhim_link");
                        } else {
                            bhimLink = "";
                        }

                        if (!bhimLink.isEmpty()) {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(bhimLink));

                            // The chooser lists every app that can view the link. Whatever request
                            // and result codes come back, onActivityResult handles them the same
                            // way.
                            startActivityForResult(Intent.createChooser(intent, "Pay with..."),
                                    4400
                                    , null);
                        } else {
                            Toast.makeText(context,
                                    ResString.something_went_wrong,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                } else {
                    Toast.makeText(context,
                            ResString.something_went_wrong,
                            Toast.LENGTH_LONG).show();
                }

            } else if (message.equals("SUCCESS")) {
                // nothing to do

            } else {
                appSession.showAlert(context, DialogType.ALERT,
                        message, data);
            }

            amountET.setText("");

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }


    /**
     * Checks only that the trimmed amount is non-empty, with no numeric or range check. On success
     * any earlier error message is hidden.
     */
    private boolean validateInput() {

        try {
            if (amountET.getText().toString().trim().isEmpty()) {
                errorTV.setText(getString(ResString.err_msg_amount));
                errorTV.setVisibility(View.VISIBLE);
                // Returns focus to the amount field. Through requestFocus this also lets the
                // keyboard open so the user can enter an amount.
                requestFocus(amountET);
                return false;
            } else {
                errorTV.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        return true;
    }


    /**
     * If the view takes focus, the window's soft input mode changes from the always-hidden mode
     * set in onCreate to always visible. It stays in that mode for the rest of the activity.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    // After the UPI app returns, post the order id to the callback URL and show the payment status
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            // Runs the superclass handling first, then asks for the payment status.
            super.onActivityResult(requestCode, resultCode, data);

            if (AppConstants.DEBUG) {

                Log.e("Payment", requestCode + " resultCode = " + resultCode);
            }

            // Before an order reply there is no callback URL ("0"), nor when the reply gave none
            // (""): there is then no status to ask.
            if (HttpUrl.parse(callbackUrl) == null) {
                return;
            }

            // The thread only builds and enqueues the call. OkHttp performs the request and runs
            // both callbacks on its own dispatcher threads.
            new Thread(new Runnable() {
                public void run() {

                    // The body is {"orderId": ...} with the id stored by the last ORDERID reply.
                    // If that reply had no orderid, the value sent is "".
                    JSONObject jsonObject = new JSONObject();

                    try {
                        jsonObject.put("orderId", orderId);
                    } catch (JSONException ex) {
                        Log.e("Exception", " == " + ex);
                    }

                    if (AppConstants.DEBUG) {
                        Log.e("map : ", jsonObject.toString());
                    }

                    Call call = JsonPostCallFactory.getInstance().
                            newJsonPostCall(callbackUrl,
                                    jsonObject.toString());

                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp calls this on its own worker thread, so the Toast is shown
                            // from the main thread.
                            runOnUiThread(() -> Toast.makeText(
                                    context,
                                    getString(ResString.something_went_wrong),
                                    Toast.LENGTH_SHORT)
                                    .show());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on this worker thread; the dialogs below are shown
                            // from the main thread.
                            String result = response.body().string();

                            if (AppConstants.DEBUG) {
                                Log.e("success" + "........", "success" + result);
                            }

                            // A body of "null", "" or "[]" shows nothing. Any other text must
                            // parse as a JSON object, or the JSONException is only logged.
                            if (!result.equals("null")

                                    &&

                                    !result.equals("")

                                    &&

                                    !result.equals("[]")
                            ) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);

                                    String statuscode = "";

                                    if (jsonObject.has("statuscode")) {
                                        statuscode = jsonObject.getString("statuscode");
                                    }

                                    String status = "";

                                    if (jsonObject.has("status")) {
                                        status = jsonObject.getString("status");
                                    }

                                    // These are copied into effectively final locals so the
                                    // lambdas can capture them. For example,
                                    // {"statuscode":"SUCCESS","status":"Paid"} gives a SUCCESS
                                    // dialog titled SUCCESS, while a reply without statuscode
                                    // gives an ALERT dialog with an empty title.
                                    String title = statuscode, message = status;
                                    if (statuscode.equals("SUCCESS")

                                            ||

                                            statuscode.equals("PENDING")
                                    ) {
                                        runOnUiThread(() -> appSession.showAlert(context, DialogType.SUCCESS,
                                                title, message));
                                    } else {
                                        runOnUiThread(() -> appSession.showAlert(context, DialogType.ALERT,
                                                title, message));
                                    }

                                } catch (JSONException ex) {
                                    Log.e("Exception", " == " + ex);
                                }
                            }
                        }
                    });
                }
            }).start();

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }
}
