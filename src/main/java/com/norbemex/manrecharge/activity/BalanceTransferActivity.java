/*
 * Runs a screen for moving an amount from one of the account's wallets to another user, with a
 * chosen payment mode, a note and an optional PIN. onCreate binds the views and reads flags and
 * balances from AppSession. It asks for the downline user list and, when the static refresh flag
 * is set, for the transfer options. Every reply comes back through onResult, which branches on the
 * result string to fill the recipient suggestions or the payment-mode spinner, redraw the
 * balances, or raise alerts. Listeners store the chosen mode, wallet and payment code in fields.
 * On submit, onClick runs the validators in a fixed order and then calls submitTransfer.
 * submitTransfer posts the fields to one of two paths, picked by transferMode.
 */
package com.norbemex.manrecharge.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.norbemex.manrecharge.model.UserListBean;

import app.recharge.api.BalanceRequester;
import eh.PaymentRequestSender;
import app.recharge.api.TransferOptionsRequester;
import app.recharge.api.DownlineUserHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.LayoutRes;
import app.resources.ResString;

import session.AppSession;

import nh.ReportStore;

import listener.ApiResponseListener;

import config.AppConstants;


import dialog.DialogHelper;
import dialog.DialogType;

import callbacks.DialogCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The activity is its own click listener and the ApiResponseListener passed to every requester, so
 * the replies to all four request kinds arrive in the one onResult method.
 */
public class BalanceTransferActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {

    public AutoCompleteTextView receiver, amountInput;
    public EditText narration, pinInput;
    public TextView receiverError, amountError, narrationError, pinError;
    public TextView dmrLabel, mainLabel, mainBalance, dmrBalance;
    public RadioGroup modeGroup, walletGroup;
    public RadioButton modeOne, walletMain, walletDmr;
    /**
     * The "Vendor" default is replaced in onCreate by an AppConstants value. onClick submits only
     * when this is non-null and not equal to "user".
     */
    public String userType = "Vendor";
    /**
     * submitTransfer and requestTransferOptions each reassign this. onResult dismisses whichever
     * dialog was stored last, and the field is never set back to null.
     */
    public DialogHelper progressDialog;
    public AppSession appSession;
    public ApiResponseListener apiListener;
    public Button submitButton;
    /**
     * This is 0 or 1 and picks the payment path in submitTransfer. It keeps 0 until modeGroup's
     * listener sees radio_mode_one checked.
     */
    public int transferMode = 0;
    public LinearLayout dmrContainer;
    public Context context;
    /**
     * paymentMode holds the spinner's current row text. selectedPaymentCode holds the code looked
     * up for that text. Both stay null until the spinner first reports a selection.
     */
    public String paymentMode = null, selectedPaymentCode = null;
    public String modePlaceholder = "Payment Mode";
    public Spinner paymentModes;
    /**
     * Row 0 is always modePlaceholder, followed by the payment mode names in ReportStore order.
     */
    public ArrayList<String> modeNames;
    public ArrayList<String> userNames;
    public String presetUser;
    /**
     * Holds either "main" or "dmr" and is read by submitTransfer at send time rather than passed
     * in as an argument.
     */
    public String wallet = "main";
    /**
     * These are suggestions for the amount autocomplete only. A typed amount is sent as typed, and
     * validateAmount checks only that it is non-empty.
     */
    public String items[] = {"10", "50", "100", "200", "500", "1000", "1500", "2000", "2500", "3000", "3500", "4000", "4500", "5000", "5500", "10000", "15000", "20000", "25000"};

    static {
        // Runs once when the class loads, before any instance exists, so AppCompat can inflate
        // vector drawable resources on every screen of this class.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard starts hidden. focusView switches this mode to always-visible once a
        // validator moves focus to a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_balance_transfer);

        // Both fields point at this activity. The requesters receive apiListener, and the adapters
        // and alerts receive context.
        context = this;
        apiListener = this;

        appSession = new AppSession(getApplicationContext());

        // Maps the session's type string to an AppConstants value. For example, "SDealer" gives
        // TYPE_SDEALER, and any string other than the four listed gives TYPE_DEFAULT. getUserType
        // is called again for each comparison.
        userType = appSession.getUserType().equals("Vendor") ? AppConstants.TYPE_VENDOR :
                appSession.getUserType().equals("Dealer") ? AppConstants.TYPE_DEALER :
                        appSession.getUserType().equals("MDealer") ? AppConstants.TYPE_MDEALER :
                                appSession.getUserType().equals("SDealer") ? AppConstants.TYPE_SDEALER : AppConstants.TYPE_DEFAULT;

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle(getResources().getString(ResString.title_transfer));
        toolbar.setNavigationIcon(DrawableRes.ic_back);
        // The toolbar back arrow closes the screen immediately, even if a request is still in
        // flight.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        receiver = findViewById(ResourceIds.input_user);
        receiverError = findViewById(ResourceIds.error_user);

        // receiver is bound above so that populateUserNames, which onResult reaches on "DOWNUSER",
        // finds it set.
        requestUserList();

        amountInput = findViewById(ResourceIds.input_amount);

        // A raw ArrayAdapter over items, so the amount field suggests the preset values that match
        // what has been typed.
        ArrayAdapter amountAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, items);
        amountInput.setAdapter(amountAdapter);

        amountError = findViewById(ResourceIds.error_amount);

        narration = findViewById(ResourceIds.input_narration);
        narrationError = findViewById(ResourceIds.error_narration);

        // The PIN row is visible only when hasDmr and requiresPin are both true. validatePin
        // checks the same two conditions, so a hidden PIN field is never required.
        if (appSession.hasDmr() && appSession.requiresPin()) {
            findViewById(ResourceIds.pin_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(ResourceIds.pin_layout).setVisibility(View.GONE);
        }

        pinInput = findViewById(ResourceIds.input_pin);
        pinError = findViewById(ResourceIds.error_pin);

        submitButton = findViewById(ResourceIds.btn_submit);

        mainLabel = findViewById(ResourceIds.main_label);
        mainLabel.setText(appSession.getMainLabel());
        mainBalance = findViewById(ResourceIds.main_balance);
        // Both balances come from values cached in the session. onResult redraws them on
        // "SUCCESS".
        mainBalance.setText(AppConstants.CURRENCY_PREFIX + appSession.getMainBalance());
        dmrLabel = findViewById(ResourceIds.dmr_label);
        dmrLabel.setText(appSession.getDmrLabel());

        modeOne = findViewById(ResourceIds.radio_mode_one);
        // Hiding the mode-one radio leaves transferMode at its default of 0, unless radio_mode_one
        // ends up checked anyway. The title switches to the mode-zero wording.
        if (!appSession.isModeOneAllowed()) {
            modeOne.setVisibility(View.GONE);
            toolbar.setTitle(getResources().getString(ResString.title_transfer_mode_zero));
        }

        modeGroup = findViewById(ResourceIds.radio_group_mode);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case ResourceIds.radio_mode_zero:
                        transferMode = 0;
                        // The submit button's label follows the chosen mode. Ids other than the
                        // two cases leave both transferMode and the label unchanged.
                        submitButton.setText(getResources().getString(ResString.button_mode_zero));
                        break;
                    case ResourceIds.radio_mode_one:
                        transferMode = 1;
                        submitButton.setText(getResources().getString(ResString.button_mode_one));
                        break;
                }
            }
        });

        dmrContainer = findViewById(ResourceIds.dmr_container);
        dmrBalance = findViewById(ResourceIds.dmr_balance);

        walletMain = findViewById(ResourceIds.radio_wallet_main);
        walletMain.setText(appSession.getMainLabel());
        walletDmr = findViewById(ResourceIds.radio_wallet_dmr);
        walletDmr.setText(appSession.getDmrLabel());

        walletGroup = findViewById(ResourceIds.radio_group_wallet);

        // When switching is not allowed, wallet keeps its default of "main", and that value is
        // still sent as KEY_WALLET with every payment.
        if (appSession.isDmrWalletEnabled()) {
            dmrContainer.setVisibility(View.VISIBLE);

            findViewById(ResourceIds.wallet_select_view).setVisibility(View.VISIBLE);
            findViewById(ResourceIds.dmr_balance_view).setVisibility(View.VISIBLE);
            dmrBalance.setVisibility(View.VISIBLE);
            // The dmr balance uses the same currency prefix as the main balance.
            dmrBalance.setText(AppConstants.CURRENCY_PREFIX + appSession.getDmrBalance());

            // The wallet listener is registered only in this branch. Ids other than the two radios
            // leave wallet unchanged.
            walletGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case ResourceIds.radio_wallet_main:
                            wallet = "main";
                            break;
                        case ResourceIds.radio_wallet_dmr:
                            wallet = "dmr";
                            break;
                    }
                }
            });
        } else {
            dmrContainer.setVisibility(View.GONE);
            // With a single wallet, the main label shows a fixed resource string instead of the
            // session's label.
            mainLabel.setText(getResources().getString(ResString.main_balance_label));

            findViewById(ResourceIds.wallet_select_view).setVisibility(View.GONE);
            findViewById(ResourceIds.dmr_balance_view).setVisibility(View.GONE);
            dmrBalance.setVisibility(View.GONE);
        }

        paymentModes = findViewById(ResourceIds.spinner_payment_mode);
        // refreshPaymentModes is static. onResult clears it on "MODE", so later openings of this
        // screen reuse the cached ReportStore.paymentModeList without another request.
        if (AppConstants.refreshPaymentModes) {
            // This request shows a progress dialog, and its reply is expected as "MODE", which
            // fills the spinner.
            requestTransferOptions();
        } else {
            // Builds the spinner from the list already held in ReportStore, with no network call.
            populatePaymentModes();
        }

        paymentModes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Fires for each selection the spinner reports, and records the row text whether it is
            // the placeholder or a real mode.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    paymentMode = paymentModes.getSelectedItem().toString();
                    // modeNames is set only after populatePaymentModes has found a non-empty mode
                    // list. Until then selectedPaymentCode stays null, and validateSelectedCode
                    // blocks submission.
                    if (modeNames != null) {
                        // The lookup maps a mode name to its code. When the placeholder row is
                        // selected, validatePaymentMode stops submission before this code is
                        // checked.
                        selectedPaymentCode = AppSession.getPaymentModeId(context, paymentMode);
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A caller can prefill the recipient through EXTRA_USER. A non-String extra would
                // make the cast throw, and the catch below would log it.
                presetUser = (String) extras.get(AppConstants.EXTRA_USER);
                if (presetUser != null) {
                    receiver.setText(presetUser);
                    // Moves the cursor to the end of the prefilled name.
                    receiver.setSelection(receiver.getText().length());
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        findViewById(ResourceIds.btn_submit).setOnClickListener(this);

        // The watchers are attached after any prefill, so the preset recipient is not validated
        // until the user edits it.
        receiver.addTextChangedListener(new BoundTextWatcher(receiver));
        amountInput.addTextChangedListener(new BoundTextWatcher(amountInput));
        narration.addTextChangedListener(new BoundTextWatcher(narration));
    }

    /**
     * Sends one payment request with the validated values. modeValue 0 posts to PATH_PAYMENT_MAIN,
     * and 1 posts to PATH_PAYMENT_DMR. Any other value dismisses the dialog and shows an
     * invalid-mode alert. When offline, only the network alert is shown and no dialog is created.
     * The reply arrives in onResult.
     */
    public final void submitTransfer(int modeValue, String receiverValue, String amountValue, String narrationValue, String codeValue, String pinValue) {
        // showing progress dialog before making http call
        try {
            if (AppSession.connectivity.isConnected(context)) {
                // The dialog is created before the mode is checked, which is why the invalid-mode
                // branch has to dismiss it itself.
                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                params.put(AppConstants.KEY_RECIPIENT, receiverValue);
                params.put(AppConstants.KEY_AMOUNT, amountValue);
                params.put(AppConstants.KEY_CODE, codeValue);
                params.put(AppConstants.KEY_NOTE, narrationValue);
                params.put(AppConstants.KEY_WALLET_TYPE, wallet);
                // Whatever pinInput holds is sent, even when the PIN row is hidden.
                params.put(AppConstants.KEY_PIN, pinValue);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                if (modeValue == 0) {
                    PaymentRequestSender.getInstance(context).send(apiListener, AppConstants.PATH_PAYMENT_MAIN, params);
                } else if (modeValue == 1) {
                    PaymentRequestSender.getInstance(context).send(apiListener, AppConstants.PATH_PAYMENT_DMR, params);
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    appSession.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.invalid_mode));
                }
            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Asks for fresh balances without a progress dialog. onResult's "SUCCESS" branch then redraws
     * both balance views from the session.
     */
    public final void refreshBalance() {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                // The requester is obtained with the application context, while the reply still
                // goes to this activity through apiListener.
                BalanceRequester.getInstance(getApplicationContext()).request(apiListener, AppConstants.PATH_BALANCE, params);
            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches the payment modes behind a progress dialog. onResult clears the static refresh flag
     * on "MODE" and rebuilds the spinner from ReportStore.
     */
    public void requestTransferOptions() {
        // showing progress dialog before making http call
        try {
            if (AppSession.connectivity.isConnected(context)) {
                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                TransferOptionsRequester.getInstance(getApplicationContext()).request(apiListener, AppConstants.PATH_TRANSFER_OPTIONS, params);
            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * No progress dialog is shown here. The response arrives as "DOWNUSER" or "ELSE".
     */
    public void requestUserList() {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_APP);

                // A "DOWNUSER" reply makes onResult call populateUserNames, which reads
                // ReportStore.userList into the recipient autocomplete.
                DownlineUserHandler.getInstance(getApplicationContext()).sendRequest(apiListener, AppConstants.PATH_USER_LIST, params);
            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResult(String result, String message) {

        // hiding the progress dialog
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result.equals("SUCCESS")) {
                // Redraws both balances from whatever the session holds when the reply is handled.
                mainBalance.setText(AppConstants.CURRENCY_PREFIX + appSession.getMainBalance());
                dmrBalance.setText(AppConstants.CURRENCY_PREFIX + appSession.getDmrBalance());
                // BALANCE_LISTENER is a static hook that may be unset, so it is called only when
                // present.
                if (AppConstants.BALANCE_LISTENER != null) {
                    // The three "BAL" arguments are passed unchanged to the listener's
                    // onMenuAction.
                    AppConstants.BALANCE_LISTENER.onMenuAction(appSession, null, "BAL", "BAL", "BAL");
                }
            } else if (result.equals("CRDR")) {
                // On "CRDR", a balance refresh is requested first. Then the server message is
                // shown in a success dialog that cannot be cancelled, and whose dismiss callback
                // only defers to the parent class.
                refreshBalance();
                DialogHelper.with(this).setType(DialogType.SUCCESS).setTitle(getString(ResString.success_title)).setMessage(message).setCancelable(false)
                        .show(new DialogCallback() {
                            @Override
                            public void onDismiss(Dialog dialog) {
                                super.onDismiss(dialog);
                            }
                        });
            } else if (result.equals("MODE")) {
                // The flag is cleared before the spinner is rebuilt, so the cached list is used on
                // the next opening even if populating throws.
                AppConstants.refreshPaymentModes = false;
                populatePaymentModes();
            } else if (result.equals("DOWNUSER")) {
                populateUserNames();
            } else if (result.equals("ELSE")) {
                // nothing to show when the user list is empty
            } else if (result.equals("FAILED")) {
                // "FAILED" and "ERROR" are handled the same way: a failure alert with the standard
                // title and the server message.
                appSession.showAlert(this.context, DialogType.FAILED, getString(ResString.alert_title), message);
            } else if (result.equals("ERROR")) {
                appSession.showAlert(this.context, DialogType.FAILED, getString(ResString.alert_title), message);
            } else {
                appSession.showAlert(context, DialogType.FAILED, result, message);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the spinner rows from ReportStore.paymentModeList. For example, a list of two entries
     * gives modeNames ["Payment Mode", first mode, second mode]. onCreate calls this, onResult
     * calls it on "MODE", and onClick calls it after each submit.
     */
    public final void populatePaymentModes() {
        try {
            if (ReportStore.paymentModeList != null && ReportStore.paymentModeList.size() > 0) {

                modeNames = new ArrayList<String>();
                modeNames.add(0, modePlaceholder);

                // k indexes the source list, and l = k + 1 is the slot after the placeholder, so
                // each add lands at the end of modeNames.
                for (int k = 0, l = 1; k < ReportStore.paymentModeList.size(); k++, l++) {
                    modeNames.add(l, ReportStore.paymentModeList.get(k).getPaymentmode());
                }

                ArrayAdapter<String> modeValues = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, modeNames);
                modeValues.setDropDownViewResource(android.R.layout.simple_list_item_1);
                // Installing a fresh adapter puts the placeholder back as the first row after each
                // submit.
                paymentModes.setAdapter(modeValues);
            } else {
                // With no cached modes, the spinner offers only the placeholder. modeNames is not
                // rebuilt in this case, and the item listener skips the code lookup while it is
                // null.
                String[] placeholder = {"Payment Mode"};
                ArrayAdapter<String> modeValues = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, placeholder);
                modeValues.setDropDownViewResource(android.R.layout.simple_list_item_1);
                paymentModes.setAdapter(modeValues);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The keyboard mode becomes always-visible only if the view accepts focus. It stays that way
     * for the rest of the screen's life.
     */
    public final void focusView(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Adds one name per entry of ReportStore.userList, in list order, to the recipient
     * autocomplete. The cast expects every entry to be a UserListBean. If one is not, the catch
     * logs the error and the previous adapter stays. An empty or null list installs a single
     * empty-string suggestion.
     */
    public final void populateUserNames() {
        try {
            if (ReportStore.userList != null && ReportStore.userList.size() > 0) {
                userNames = new ArrayList<String>();
                for (int k = 0; k < ReportStore.userList.size(); k++) {
                    userNames.add(((UserListBean) ReportStore.userList.get(k)).getUsername());
                }
                ArrayAdapter<String> userValues = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, userNames);
                receiver.setAdapter(userValues);
            } else {
                String[] placeholder = {""};
                ArrayAdapter<String> userValues = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, placeholder);
                receiver.setAdapter(userValues);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks the trimmed recipient. A length of 0 gives the empty error, 1 to 9 gives the length
     * error, and 10 or more passes. For example, "98765" (5 characters) fails on length, and
     * "9876543210" (10 characters) passes. Because the watcher calls this on every edit, the
     * length error shows while typing until the tenth character.
     */
    public final boolean validateRecipient() {
        try {
            if (receiver.getText().toString().trim().length() < 1) {
                receiverError.setText(getString(ResString.error_user_empty));
                receiverError.setVisibility(View.VISIBLE);
                focusView(receiver);
                return false;
            } else if (receiver.getText().toString().trim().length() <= 9) {
                receiverError.setText(getString(ResString.error_user_length));
                receiverError.setVisibility(View.VISIBLE);
                focusView(receiver);
                return false;
            } else {
                receiverError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Passes any non-empty trimmed amount. There is no numeric or range check, and if the check
     * itself throws, the method returns true.
     */
    public final boolean validateAmount() {
        try {

            if (amountInput.getText().toString().trim().length() < 1) {
                amountError.setText(getString(ResString.error_amount_empty));
                amountError.setVisibility(View.VISIBLE);
                focusView(amountInput);
                return false;
            } else {
                amountError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Passes any non-empty trimmed note. As with the amount, an exception inside the check returns
     * true.
     */
    public final boolean validateNarration() {
        try {
            if (narration.getText().toString().trim().length() < 1) {
                narrationError.setText(getString(ResString.error_narration_empty));
                narrationError.setVisibility(View.VISIBLE);
                focusView(narration);
                return false;
            } else {
                narrationError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * A passing result here only rules out the placeholder text. validateSelectedCode then checks
     * that a code was found for the chosen mode.
     */
    public final boolean validatePaymentMode() {
        try {
            // This must match modePlaceholder and the fallback entry in populatePaymentModes. If
            // nothing has been selected yet, paymentMode is null, the call throws, and the catch
            // returns false.
            if (paymentMode.equals("Payment Mode")) {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.error_payment_mode));
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Fails whenever no code has been recorded yet, including when the spinner still has the
     * placeholder-only adapter and modeNames is null.
     */
    public final boolean validateSelectedCode() {
        try {
            if (selectedPaymentCode == null) {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.error_payment_code));
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Requires PIN text only when hasDmr and requiresPin are both true, which matches the
     * visibility rule in onCreate. In every other case it returns true, and so does a thrown
     * exception.
     */
    public final boolean validatePin() {
        try {
            if (appSession.hasDmr()) {
                if (appSession.requiresPin()) {
                    if (pinInput.getText().toString().trim().length() < 1) {
                        pinError.setText(getString(ResString.error_pin_empty));
                        pinError.setVisibility(View.VISIBLE);
                        focusView(pinInput);
                        return false;
                    } else {
                        pinError.setVisibility(View.GONE);
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * For the submit button, the checks run in this order: recipient, payment mode, payment code,
     * amount, note, PIN. The first failure returns at once, so one click shows at most one new
     * error. If userType is null or equals "user", the click does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == ResourceIds.btn_submit) {

                try {
                    if (userType != null && !userType.equals("user")) {

                        if (!validateRecipient()) {
                            return;
                        }
                        if (!validatePaymentMode()) {
                            return;
                        }
                        if (!validateSelectedCode()) {
                            return;
                        }
                        if (!validateAmount()) {
                            return;
                        }
                        if (!validateNarration()) {
                            return;
                        }
                        if (!validatePin()) {
                            return;
                        }

                        submitTransfer(transferMode, receiver.getText().toString().trim(),
                                amountInput.getText().toString().trim(), narration.getText().toString().trim(),
                                selectedPaymentCode, pinInput.getText().toString().trim());
                        // The fields are cleared as soon as the request is sent, without waiting
                        // for the response. Clearing fires the watchers with empty text, and they
                        // hide the errors instead of flagging them. pinInput has no watcher.
                        receiver.setText("");
                        amountInput.setText("");
                        narration.setText("");
                        pinInput.setText("");
                        // Gives the spinner a fresh adapter so the placeholder row is back at the
                        // top for the next transfer.
                        populatePaymentModes();
                    }
                } catch (Exception e) {
                    // This inner catch only logs. Failures inside it never reach the outer catch
                    // that records to Crashlytics.
                    Log.e("Exception", " == " + e);
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * One instance is attached to each of the three text fields. The stored view only identifies
     * which field changed, and afterTextChanged reads the activity's own field rather than the
     * Editable it is given.
     */
    public class BoundTextWatcher implements TextWatcher {
        public View view;

        public BoundTextWatcher(View v) {
            view = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            try {
                // Non-empty text is validated again on every edit. Empty text just hides that
                // field's error. The validators call focusView, so an invalid entry can force the
                // keyboard into always-visible mode while typing. Views with any other id are
                // ignored.
                switch (view.getId()) {
                    case ResourceIds.input_user:
                        if (!receiver.getText().toString().trim().isEmpty()) {
                            validateRecipient();
                        } else {
                            receiverError.setVisibility(View.GONE);
                        }
                        break;
                    case ResourceIds.input_amount:
                        if (!amountInput.getText().toString().trim().isEmpty()) {
                            validateAmount();
                        } else {
                            amountError.setVisibility(View.GONE);
                        }
                        break;
                    case ResourceIds.input_narration:
                        if (!narration.getText().toString().trim().isEmpty()) {
                            validateNarration();
                        } else {
                            narrationError.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
