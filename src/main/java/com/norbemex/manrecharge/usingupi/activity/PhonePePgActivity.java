/*
 * Lets the user top up a chosen wallet through the PhonePe SDK. The amount is checked against the
 * session's limits, then posted with the session id and wallet type to the order endpoint. The
 * order reply arrives in onResult through the ApiResponseListener this activity implements.
 * onResult stores the reply's fields in instance state and turns its body, checksum and endpoint
 * into an SDK intent. When the payment app returns, resultLauncher posts to the stored redirect
 * URL and shows the returned status as a dialog on the main thread. The steps run in a fixed
 * order: onCreate binds views and the session, btn_pay triggers initiatePayment, and only onResult
 * launches the payment screen.
 */
package com.norbemex.manrecharge.usingupi.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.phonepe.intent.sdk.api.B2BPGRequest;
import com.phonepe.intent.sdk.api.B2BPGRequestBuilder;
import com.phonepe.intent.sdk.api.PhonePe;
import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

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
 * Handles its own clicks and its own API replies, so onCreate passes this both as the click
 * listener and as the response listener.
 */
public class PhonePePgActivity extends AppCompatActivity implements OnClickListener, ApiResponseListener {

    public static final String TAG = "PhonePePgActivity";

    /**
     * Created in onCreate from the application context. It supplies the title, wallet names,
     * amount limits, session id, connectivity check and dialogs used throughout the activity.
     */
    public AppSession appSession;
    public EditText amountET;
    /**
     * Set to this activity in onCreate and handed to OrderIdLoader, which is how order replies
     * reach onResult.
     */
    public ApiResponseListener apiResponseListener;
    /**
     * The activity itself, set in onCreate. It is used for dialogs and toasts, including from
     * OkHttp callbacks, where it is only touched inside runOnUiThread lambdas.
     */
    public Context context;
    public TextView errorTV;
    static {
        // Runs once when the class loads, before any instance inflates its layout, so AppCompat
        // can load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Each ORDERID reply in onResult overwrites this and the order fields below, using a fallback
     * value for every missing key.
     */
    public String orderId = "0";
    /**
     * Starts empty, which HttpUrl.parse rejects, so the result launcher sends no status request
     * until an order reply has set it.
     */
    public String redirectUrl = "";
    public String apiendpoint = "";
    public String checksum = "";
    public String base64body = "";
    public String appid = "";
    public String mid = "";
    /**
     * Compared case-insensitively with RELEASE and SANDBOX to choose the environment passed to
     * PhonePe.init.
     */
    public String environment = "";
    public LinearLayout optionsLayout;
    public Button mainTabButton, dmrTabButton;
    /**
     * The wallet type sent with the order, either "main" or "dmr", and switched only by the tab
     * buttons. It starts as main to match the tab that onCreate styles as selected.
     */
    public String mode = "main";

    /**
     * Null until the first online payment attempt. It is replaced on each attempt and dismissed by
     * hideProgress when a reply arrives.
     */
    public DialogHelper progressDialog;

    // After PhonePe returns, ask the redirect URL for the payment status and show it
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            handleResult(activityResult);
        }

        // activityResult is not inspected, so this runs the same way for every result code. The
        // only gate is whether redirectUrl parses as an HTTP URL.
        public void handleResult(ActivityResult activityResult) {

            // Before an order reply there is no redirect URL, so there is no status to ask.
            if (HttpUrl.parse(redirectUrl) == null) {
                return;
            }

            Toast toast = Toast.makeText(PhonePePgActivity.this,
                    AppConstants.PAYMENT_STATUS_MESSAGE,

                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // The thread only builds and enqueues the call. OkHttp performs the request and runs
            // both callbacks on its own dispatcher threads.
            new Thread(new Runnable() {
                public void run() {
                    // Passes an empty string as the body, so the request carries no order id. The
                    // UPI screen, by contrast, posts the order id.
                    Call call = JsonPostCallFactory.getInstance().newJsonPostCall(redirectUrl, "");

                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp calls this on its own worker thread, so the Toast is shown
                            // from the main thread.
                            runOnUiThread(() -> Toast.makeText(PhonePePgActivity.this, "failed" + "......", Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on this worker thread; the dialogs below are shown
                            // from the main thread.
                            String result = response.body().string();

                            if (AppConstants.DEBUG) {

                                Log.e("success" + "........", "success" + result);
                            }

                            // A body of "null", "" or "[]" shows nothing at all. Any other text
                            // must parse as a JSON object; otherwise the JSONException is only
                            // printed.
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
                                    // {"statuscode":"PENDING","status":"Awaiting bank"} gives a
                                    // SUCCESS dialog titled PENDING, while a reply without
                                    // statuscode leaves the title "" and gives an ALERT dialog.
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

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    });


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutRes.activity_phone_pe_pg);

        context = PhonePePgActivity.this;
        apiResponseListener = this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle(appSession.getPhonePeTitle());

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

        // The main wallet tab starts selected, matching the initial value of mode. onClick
        // restyles both tabs whenever mode changes.
        mainTabButton.setTextColor(Color.WHITE);
        mainTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_tab_selected));
        dmrTabButton.setTextColor(Color.BLACK);
        dmrTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.bg_tab_unselected));

        // When wallet selection is disabled the tabs are hidden, and mode then stays "main" for
        // every payment.
        optionsLayout.setVisibility(appSession.isWalletSelectionEnabled() ? View.VISIBLE : View.GONE);

        findViewById(ResourceIds.btn_main_wallet).setOnClickListener(this);
        findViewById(ResourceIds.btn_dmr_wallet).setOnClickListener(this);

        // for Amount
        findViewById(ResourceIds.amount_500).setOnClickListener(this);
        // Each preset button only fills the amount field. A payment starts only from btn_pay.
        findViewById(ResourceIds.amount_1000).setOnClickListener(this);
        findViewById(ResourceIds.amount_2000).setOnClickListener(this);
        findViewById(ResourceIds.amount_5000).setOnClickListener(this);
        findViewById(ResourceIds.amount_10000).setOnClickListener(this);
        findViewById(ResourceIds.amount_20000).setOnClickListener(this);
        findViewById(ResourceIds.btn_pay).setOnClickListener(this);
    }

    @Override
    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    public void onClick(View view) {
        // Dispatches on the view id. An exception from any branch is caught and recorded to
        // Crashlytics, so it does not close the activity.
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

                try {
                    // The amount is cleared as soon as the request is queued, before any reply
                    // arrives. A rejected amount keeps its text and errorTV shows the reason
                    // instead.
                    if (validateAmount()) {

                        String amountStr = amountET.getText().toString().trim();

                        initiatePayment(mode, amountStr);
                        amountET.setText("");
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }

            } else if (view.getId() == ResourceIds.amount_500) {

                // Moves the cursor to the end of the preset text, so any further typing appends to
                // it.
                amountET.setText("500");
                amountET.setSelection(amountET.length());

            } else if (view.getId() == ResourceIds.amount_1000) {

                amountET.setText("1000");
                amountET.setSelection(amountET.length());

            } else if (view.getId() == ResourceIds.amount_2000) {

                amountET.setText("2000");
                amountET.setSelection(amountET.length());

            } else if (view.getId() == ResourceIds.amount_5000) {

                amountET.setText("5000");
                amountET.setSelection(amountET.length());

            } else if (view.getId() == ResourceIds.amount_10000) {

                amountET.setText("10000");
                amountET.setSelection(amountET.length());

            } else if (view.getId() == ResourceIds.amount_20000) {

                amountET.setText("20000");
                amountET.setSelection(amountET.length());
            }

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only for text that parses as a number within the session's minimum and maximum,
     * both compared as doubles. With min "100" and max "25000": "" or "50" gives false with the
     * default-amount message, "30000" gives false with the max message, and "500" gives true. For
     * "abc", parseDouble throws; the exception is recorded and the method returns false.
     */
    private boolean validateAmount() {

        try {

            if (amountET.getText().toString().trim().isEmpty()) {

                errorTV.setVisibility(View.VISIBLE);
                errorTV.setText("Paying Default Amount ₹ " + appSession.getMinAmount());
                return false;

            } else if (Double.parseDouble(
                    amountET.getText().toString().trim())
                    <
                    Double.parseDouble(appSession.getMinAmount())) {

                errorTV.setVisibility(View.VISIBLE);
                errorTV.setText("Paying Default Amount ₹ " + appSession.getMinAmount());
                return false;
            } else if (Double.parseDouble(
                    amountET.getText().toString().trim())
                    >
                    Double.parseDouble(appSession.getMaxAmount())) {

                errorTV.setVisibility(View.VISIBLE);
                errorTV.setText("Paying Max Amount ₹ " + appSession.getMaxAmount());
                return false;
            }

            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }

        return false;
    }


    /**
     * Offline, only an alert is shown and no request or progress dialog is created. Otherwise the
     * progress dialog opens before the post and is closed in onResult.
     */
    public final void initiatePayment(String mode, String amount) {

        try {

            if (AppSession.connectivity.isConnected(context)) {

                progressDialog = appSession.createDialog(context, DialogType.PROGRESS,
                        0, false);

                // The request carries the session id, the wallet mode, the trimmed amount text
                // exactly as validated, and a fixed client value.
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_SESSION_ID, appSession.getSessionId());
                params.put(AppConstants.KEY_WALLET_TYPE, mode);
                params.put(AppConstants.KEY_AMOUNT, amount);
                params.put(AppConstants.KEY_CLIENT, AppConstants.CLIENT_VALUE);

                // OrderIdLoader reports back through apiResponseListener, which means onResult on
                // this same activity.
                OrderIdLoader.getInstance(context).sendRequest(apiResponseListener, AppConstants.PHONEPE_ORDER_URL, params);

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
     * Handles every reply from OrderIdLoader. ORDERID carries the order JSON, SUCCESS is ignored,
     * and any other message becomes an alert titled with the message and worded with data. The
     * progress dialog closes first and the amount field is cleared last on every branch, unless an
     * exception interrupts; such an exception is recorded to Crashlytics.
     */
    @Override
    public void onResult(String message, String data) {

        try {
            hideProgress();

            if (message.equals("ORDERID")) {

                // The reply is parsed only when data is not "null", empty or "[]". After that,
                // each missing key falls back to a default value instead of throwing.
                if (!data.equals("null")

                        &&

                        !data.isEmpty()

                        &&

                        !data.equals("[]")
                ) {

                    JSONObject jsonObject = new JSONObject(data);

                    if (jsonObject.has("orderid")) {
                        orderId = jsonObject.getString("orderid");
                    } else {
                        orderId = "";
                    }

                    if (jsonObject.has("redirectUrl")) {
                        redirectUrl = jsonObject.getString("redirectUrl");
                    } else {
                        // A reply without redirectUrl stores a fixed fallback address, so the
                        // status request still runs after the payment app returns.
                        redirectUrl = "https://www.phonepe.com/";
                    }

                    if (jsonObject.has("apiendpoint")) {
                        apiendpoint = jsonObject.getString("apiendpoint");
                    } else {
                        apiendpoint = "https://www.phonepe.com/";
                    }

                    if (jsonObject.has("checksum")) {
                        checksum = jsonObject.getString("checksum");
                    } else {
                        checksum = "";
                    }

                    if (jsonObject.has("base64body")) {
                        base64body = jsonObject.getString("base64body");
                    } else {
                        base64body = "";
                    }

                    if (jsonObject.has("appid")) {
                        appid = jsonObject.getString("appid");
                    } else {
                        appid = "";
                    }

                    if (jsonObject.has("mid")) {
                        mid = jsonObject.getString("mid");
                    } else {
                        mid = "";
                    }

                    if (jsonObject.has("environment")) {
                        environment = jsonObject.getString("environment");
                    } else {
                        environment = "";
                    }

                    // Requires a non-empty endpoint, checksum and body. A missing endpoint key
                    // already has a fallback, so this check mainly catches a missing checksum or
                    // body.
                    if (!apiendpoint.isEmpty()
                            &&
                            !checksum.isEmpty()
                            &&
                            !base64body.isEmpty()) {

                        if (environment.equalsIgnoreCase("RELEASE")) {

                            PhonePe.init(PhonePePgActivity.this
                                    , PhonePeEnvironment.RELEASE
                                    , mid
                                    , appid);

                        } else if (environment.equalsIgnoreCase("SANDBOX")) {

                            PhonePe.init(PhonePePgActivity.this
                                    , PhonePeEnvironment.SANDBOX
                                    , mid
                                    , appid);
                        }

                        // The server-supplied body and checksum are passed on unchanged; the app
                        // only wraps them with the endpoint into the SDK request.
                        B2BPGRequest b2BPGRequest = new B2BPGRequestBuilder()
                                .setData(base64body)
                                .setChecksum(checksum)
                                .setUrl(apiendpoint)
                                .build();

                        // Passes an empty string as the SDK's third argument. The launched
                        // screen's result goes to resultLauncher, which then asks redirectUrl for
                        // the payment status.
                        Intent intent = PhonePe.getImplicitIntent(PhonePePgActivity.this,
                                b2BPGRequest, "");
                        resultLauncher.launch(intent);

                    } else {
                        Toast.makeText(context,
                                ResString.something_went_wrong,
                                Toast.LENGTH_LONG).show();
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
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until initiatePayment has created a dialog. The reference is kept after
     * dismissal, so a later reply dismisses the same dialog again.
     */
    private void hideProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
