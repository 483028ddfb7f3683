/*
 * Collects a transaction PIN on an on-screen keypad and sends it with the recharge details passed
 * in the intent extras. Each digit key appends to the PinPFCodeView. Once the code holds four
 * characters, submitTransaction chooses the parameters for the transaction type, and sendRecharge
 * posts them with the entered PIN. The reply arrives in onRechargeResult, which shows a result
 * dialog, clears the PIN boxes and usually closes the activity, either from a dialog callback or,
 * for success and pending, on a ten-second timer. The recharge values live in static fields, so
 * they are shared by every instance and outlive the activity.
 */
package com.norbemex.manrecharge.secure;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norbemex.manrecharge.model.RechargeBean;

import requests.RechargeRequest;

import java.util.HashMap;
import java.util.Map;

import com.squareup.picasso.Picasso;

import dialog.DialogHelper;
import dialog.DialogType;

import callbacks.DialogCallback;

import app.resources.ResourceIds;
import app.resources.LayoutRes;
import app.resources.ResString;

import listeners.BalanceUpdater;

import session.AppSession;

import listener.RechargeListener;

import config.AppConstants;

public class TransactionPinActivity extends AppCompatActivity implements View.OnClickListener, RechargeListener {

    public static final String TAG = "TransactionPinActivity";
    /**
     * These static fields start as short key-like strings. onCreate overwrites them from the
     * extras, and the result handlers blank number, amount and operator. When an intent carries no
     * extras, they keep whatever value they last held.
     */
    public static String transactionType = "type";
    public static String mobileNumber = "mn";
    public static String operatorCode = "op";
    public static String amount = "amt";
    public static String customerMobile = "custmn";
    public static String extraField1 = "field1";
    public static String extraField2 = "field2";
    public static String extraField3 = "field3";
    public static String extraField4 = "field4";
    public static String extraField5 = "field5";
    public static String extraField6 = "field6";
    public static String extraField7 = "field7";
    public static String extraField8 = "field8";
    public static String extraField9 = "field9";
    public static String extraField10 = "field10";
    public static String extraText = "text";
    public String imageUrl = "";
    public Context context;
    public RechargeListener responseListener;
    public AppSession session;
    /**
     * Holds the dialog created in sendRecharge, later replaced by the success dialog. Both
     * onRechargeResult and the auto-finish timer call dismiss() on whatever it holds at that moment.
     */
    public DialogHelper progressDialog;
    public PinPFCodeView pinCodeView;
    public ImageView logoImage;
    public TextView titleText, messageText;

    public View backspace;

    /**
     * Static accessors through which the listener fields below reach this instance's pin view,
     * private methods and dialog.
     */
    public static PinPFCodeView pinViewOf(TransactionPinActivity activity) {
        return activity.pinCodeView;
    }

    public static void updatePinLength(TransactionPinActivity activity, int length) {
        activity.updateBackspaceState(length);
    }

    public static void submitWhenFull(TransactionPinActivity activity) {
        activity.submitTransaction();
    }

    public static DialogHelper dialogOf(TransactionPinActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Shows the backspace key only while at least one digit is entered. The second check also
     * enables it in that case.
     */
    private void updateBackspaceState(int length) {
        try {
            if (length > 0)
                backspace.setVisibility(View.VISIBLE);
            else
                backspace.setVisibility(View.GONE);
            if (length > 0) {
                backspace.setVisibility(View.VISIBLE);
                backspace.setEnabled(true);

            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    public final View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only TextView keys carry a digit, read from their label. Other views skip the append
            // but still reach the length check below.
            if (v instanceof TextView) {
                String text = ((TextView) v).getText().toString();

                // Labels longer or shorter than one character are ignored, and this return also
                // skips the submit check.
                if (text.length() != 1)
                    return;

                int length = pinViewOf(TransactionPinActivity.this).appendDigit(text);
                updatePinLength(TransactionPinActivity.this, length);
            }

            // Submit as soon as four digits have been entered
            if (pinViewOf(TransactionPinActivity.this).getCode().length() > 3) {
                // Fires on every digit press once the code holds four or more characters.
                // appendDigit never grows the code past the view's codeLength, which defaults to
                // 4.
                submitWhenFull(TransactionPinActivity.this);
            }
        }
    };


    public final View.OnClickListener backspaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // deleteLast returns the new length, which decides whether backspace stays visible.
            int length = pinViewOf(TransactionPinActivity.this).deleteLast();
            updatePinLength(TransactionPinActivity.this, length);
        }
    };


    /**
     * A long press wipes the whole code and hides backspace. Returning true consumes the event, so
     * a normal click does not follow.
     */
    public final View.OnLongClickListener clearListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            pinViewOf(TransactionPinActivity.this).clear();
            updatePinLength(TransactionPinActivity.this, 0);
            return true;
        }
    };



    /**
     * All ten digit keys share keypadListener, which takes the digit from the key's label rather
     * than its id.
     */
    private void bindKeypad() {
        findViewById(ResourceIds.button_0).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_1).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_2).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_3).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_4).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_5).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_6).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_7).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_8).setOnClickListener(keypadListener);
        findViewById(ResourceIds.button_9).setOnClickListener(keypadListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_transaction_pin);
        context = TransactionPinActivity.this;
        responseListener = TransactionPinActivity.this;
        session = new AppSession(getApplicationContext());

        logoImage = findViewById(ResourceIds.logo);
        messageText = findViewById(ResourceIds.message);
        // The pin view must be found here because every keypad listener reads pinCodeView.
        pinCodeView = findViewById(ResourceIds.pin_code_view);
        bindKeypad();

        titleText = findViewById(ResourceIds.title);
        titleText.setText(getString(ResString.enter_pin));

        // One key serves both a single delete on click and a full clear on long press.
        backspace = findViewById(ResourceIds.button_delete);
        backspace.setOnClickListener(backspaceListener);
        backspace.setOnLongClickListener(clearListener);

        try {
            // Each extra is cast to String. A value of another type throws, the exception is
            // caught below, and every field after it keeps its earlier static value.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {

                transactionType = (String) extras.get(AppConstants.EXTRA_TYPE);
                mobileNumber = (String) extras.get(AppConstants.PARAM_NUMBER);
                operatorCode = (String) extras.get(AppConstants.PARAM_OPERATOR);
                amount = (String) extras.get(AppConstants.KEY_AMOUNT);
                customerMobile = (String) extras.get(AppConstants.PARAM_CUSTOMER_NUMBER);
                extraField1 = (String) extras.get(AppConstants.PARAM_FIELD1);
                extraField2 = (String) extras.get(AppConstants.PARAM_FIELD2);
                extraField3 = (String) extras.get(AppConstants.PARAM_FIELD3);
                extraField4 = (String) extras.get(AppConstants.PARAM_FIELD4);
                extraField5 = (String) extras.get(AppConstants.PARAM_FIELD5);
                extraField6 = (String) extras.get(AppConstants.PARAM_FIELD6);
                extraField7 = (String) extras.get(AppConstants.PARAM_FIELD7);
                extraField8 = (String) extras.get(AppConstants.PARAM_FIELD8);
                extraField9 = (String) extras.get(AppConstants.PARAM_FIELD9);
                extraField10 = (String) extras.get(AppConstants.PARAM_FIELD10);
                imageUrl = (String) extras.get(AppConstants.EXTRA_ICON);
                extraText = (String) extras.get(AppConstants.EXTRA_TEXT);

                // The logo is loaded only when an icon URL was passed. The message text is set
                // even when it is null.
                if (imageUrl != null)
                    Picasso.get().load(imageUrl).into(logoImage);
                messageText.setText(extraText);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * For prepaid, DTH and data card, only number, amount, operator and the first two extra fields
     * are sent, with the customer number and fields 3 to 10 as empty strings. Any other type
     * forwards every extra as received. A null transactionType throws at the first equals and is
     * caught below, so nothing is sent.
     */
    private void submitTransaction() {
        try {
            if (transactionType.equals(AppConstants.TYPE_PREPAID)) {
                String fields3to10 = "";

                sendRecharge(mobileNumber, amount, operatorCode, "", extraField1, extraField2, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10);

            } else if (transactionType.equals(AppConstants.TYPE_DTH)) {
                String fields3to10 = "";

                sendRecharge(mobileNumber, amount, operatorCode, "", extraField1, extraField2, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10);

            } else if (transactionType.equals(AppConstants.TYPE_DATACARD)) {
                String fields3to10 = "";

                sendRecharge(mobileNumber, amount, operatorCode, "", extraField1, extraField2, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10, fields3to10);

            } else {
                sendRecharge(mobileNumber, amount, operatorCode, customerMobile, extraField1, extraField2, extraField3, extraField4, extraField5, extraField6, extraField7, extraField8, extraField9, extraField10);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Calls onMenuAction on the shared BALANCE_LISTENER when one is set. It then starts a
     * ten-second timer ticking once a second; when the timer ends, dismiss() is called on the current
     * dialog and the activity closes.
     */
    public final void scheduleAutoFinish() {
        try {
            BalanceUpdater balanceListener = AppConstants.BALANCE_LISTENER;
            if (balanceListener != null)
                balanceListener.onMenuAction(session, null, "", "", "");

            new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (dialogOf(TransactionPinActivity.this) != null) {
                        dialogOf(TransactionPinActivity.this).dismiss();
                    }

                    finish();
                }
            }.start();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

    }

    @Override
    public void onRechargeResult(String responseFor, String response, RechargeBean rechargeBean) {
        try {
            // Calls dismiss() on the dialog kept from sendRecharge before any result dialog is built.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Status handling runs only for a "RECHARGE" reply that carries a bean. Anything else
            // shows the raw response in an alert and closes on callback onConfirm.
            if (responseFor.equals("RECHARGE") && rechargeBean != null) {
                // SUCCESS and PENDING are treated the same way. The details are blanked, and the
                // success dialog is stored in progressDialog so the timer can reach it. The
                // activity then closes on callback onConfirm or after ten seconds, whichever comes first.
                if (rechargeBean.getStatus().equals("SUCCESS") || rechargeBean.getStatus().equals("PENDING")) {
                    mobileNumber = "";
                    amount = "";
                    operatorCode = "";

                    progressDialog = DialogHelper.with(context);
                    progressDialog.setType(DialogType.SUCCESS)
                            .setTitle(rechargeBean.getStatus())
                            .setMessage(rechargeBean.getRemark())
                            .setCancelable(false)
                            .show(new DialogCallback() {
                                @Override
                                public void onConfirm(Dialog alertDialog) {
                                    super.onConfirm(alertDialog);
                                    finish();
                                }
                            });


                    scheduleAutoFinish();
                } else if (rechargeBean.getStatus().equals("FAILED")) {
                    // A remark of "Invalid Pin!", in any letter case, keeps the activity open with
                    // the details intact so the user can type the PIN again. Other failures blank
                    // the details and close on callback onConfirm.
                    if (rechargeBean.getRemark().equalsIgnoreCase("Invalid Pin!")) {
                        DialogHelper.with(this).setType(DialogType.FAILED)
                                .setTitle(rechargeBean.getStatus())
                                .setMessage(rechargeBean.getRemark())
                                .setCancelable(false)
                                .show(new DialogCallback() {
                                    @Override
                                    public void onConfirm(Dialog alertDialog) {
                                        super.onConfirm(alertDialog);
                                    }
                                });
                    } else {
                        mobileNumber = "";
                        amount = "";
                        operatorCode = "";

                        DialogHelper.with(this).setType(DialogType.FAILED)
                                .setTitle(rechargeBean.getStatus())
                                .setMessage(rechargeBean.getRemark())
                                .setCancelable(false)
                                .show(new DialogCallback() {
                                    @Override
                                    public void onConfirm(Dialog alertDialog) {
                                        super.onConfirm(alertDialog);
                                        finish();
                                    }
                                });
                    }
                } else {
                    // Any status other than SUCCESS, PENDING or FAILED blanks the details, shows
                    // an alert and closes on callback onConfirm.
                    mobileNumber = "";
                    amount = "";
                    operatorCode = "";

                    DialogHelper.with(this).setType(DialogType.ALERT)
                            .setTitle(rechargeBean.getStatus())
                            .setMessage(rechargeBean.getRemark())
                            .setCancelable(false)
                            .show(new DialogCallback() {
                                @Override
                                public void onConfirm(Dialog alertDialog) {
                                    super.onConfirm(alertDialog);
                                    finish();
                                }
                            });
                }
            } else {
                mobileNumber = "";
                amount = "";
                operatorCode = "";

                DialogHelper.with(this).setType(DialogType.ALERT)
                        .setTitle(getString(ResString.alert_title))
                        .setMessage(response)
                        .setCancelable(false)
                        .show(new DialogCallback() {
                            @Override
                            public void onConfirm(Dialog alertDialog) {
                                super.onConfirm(alertDialog);
                                finish();
                            }
                        });
            }

            // Runs after every outcome, so after an invalid PIN the boxes start empty for the next
            // attempt.
            pinCodeView.clear();

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  oR");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The parameters shadow the static fields of the same names. After the connectivity check,
     * every field is sent along with the PIN currently in the view and a request id built from the
     * user id, an underscore and the current time in milliseconds. For example, user 42 at time
     * 123456 gives "42_123456", so repeated attempts get different ids. The reply goes to
     * onRechargeResult.
     */
    public final void sendRecharge(String mobileNumber, String amount, String operatorCode, String
            customerMobile, String extraField1, String extraField2, String extraField3, String
                                      extraField4, String extraField5, String extraField6, String extraField7, String extraField8, String extraField9, String extraField10) {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                // The returned dialog is kept in progressDialog so onRechargeResult and the
                // timer can reach it.
                progressDialog = session.createDialog(context, DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<String, String>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.PARAM_NUMBER, mobileNumber);
                params.put(AppConstants.PARAM_OPERATOR, operatorCode);
                params.put(AppConstants.KEY_AMOUNT, amount);
                params.put(AppConstants.PARAM_CUSTOMER_NUMBER, customerMobile);
                params.put(AppConstants.PARAM_FIELD1, extraField1);
                params.put(AppConstants.PARAM_FIELD2, extraField2);
                params.put(AppConstants.PARAM_FIELD3, extraField3);
                params.put(AppConstants.PARAM_FIELD4, extraField4);
                params.put(AppConstants.PARAM_FIELD5, extraField5);
                params.put(AppConstants.PARAM_FIELD6, extraField6);
                params.put(AppConstants.PARAM_FIELD7, extraField7);
                params.put(AppConstants.PARAM_FIELD8, extraField8);
                params.put(AppConstants.PARAM_FIELD9, extraField9);
                params.put(AppConstants.PARAM_FIELD10, extraField10);
                params.put(AppConstants.KEY_REQUEST_ID, session.getUserId() + "_" + System.currentTimeMillis());
                params.put(AppConstants.KEY_PIN, pinCodeView.getCode());
                params.put(AppConstants.KEY_CLIENT, AppConstants.CLIENT_VALUE);
                RechargeRequest.getInstance(context).serverRequest(responseListener, AppConstants.RECHARGE_URL, params);
            } else {
                // Without a connection, no request is sent and the entered PIN stays in the view.
                session.showAlert(context, DialogType.ALERT, getString(ResString.alert_title), getString(ResString.network_error));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG + "  oRC");
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
