/*
 * Runs a screen that sends a bank transfer of a typed amount to a payee whose details arrive in
 * the launching intent, with the user's coordinates attached to the request. On create it fills
 * the payee labels, binds LocationUpdatesService and starts the location permission and location
 * settings prompts. The answers to those prompts come back through onRequestPermissionsResult with
 * code 34 and onActivityResult with code 100. Each edit of the amount re-runs validateAmount
 * against the limits held by AppSession. The deposit button asks for confirmation before transfer
 * posts the request, and onResult handles every server reply through the shared progressDialog
 * and the alert helpers.
 */
package com.norbemex.manrecharge.ekodmr.eko;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.recharge.api.BalanceRequester;
import app.recharge.api.StatusRequester;

import callbacks.DialogCallback;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.norbemex.manrecharge.R;
import com.norbemex.manrecharge.service.LocationUpdatesService;

import config.AppConstants;

import dialog.DialogHelper;
import dialog.DialogType;

import listener.ApiResponseListener;

import network.LoaderHelper;

import session.AppSession;

import verification.SessionCallback;
import verification.SessionChecker;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener for the deposit button and the ApiResponseListener handed
 * to both request senders, so transfer replies and balance replies alike arrive in onResult.
 */
public class TransferActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {
    public static final String TAG = "TransferActivity";
    public TextView payeeView, bankNameView,accountNameView,accountNumberView,ifscView,errorView;
    public EditText amountInput;
    public Context context;
    public ApiResponseListener responseListener;
    public String payeeId, bankName,accountHolderName,accountNumber,ifscCode,transactionRef;
    /**
     * The mode code becomes the first part of the partner request id. It starts at "2" to match
     * the IMPS radio button, and the listener set in onCreate switches it to "1" for NEFT.
     */
    public String transferMode = "2";
    public RadioGroup modeGroup;
    public AppSession session;
    /**
     * coordinates holds the location read from AppSession as "latitude,longitude" (empty while
     * it holds none) when the deposit button is pressed, and gets a trailing comma at confirmation.
     */
    public String addressKey = "address", addressLine = "", city = "", state = "", pinCode = "", coordinates = "";

    /**
     * Holds the bound service between onServiceConnected and onServiceDisconnected; it is null
     * before the first call and after the second.
     */
    public LocationUpdatesService locationService = null;
    /**
     * Set by transfer when a request goes out and dismissed by onResult. The null check there
     * covers replies, such as a balance refresh, that come back when no transfer dialog was ever
     * created.
     */
    public DialogHelper progressDialog;
    /**
     * Tracks the live binding so that onStop unbinds only when a connection was made, and only
     * once.
     */
    public boolean isBound = false;
    public SettingsClient mSettingsClient;
    public LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Passed to bindService in onCreate. The cast to LocalBinder means it works only with the
     * in-process binder that LocationUpdatesService returns.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            locationService = binder.getService();
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            isBound = false;
        }
    };
    /**
     * Returns true only when checkSelfPermission gives PERMISSION_GRANTED for fine location;
     * coarse location alone does not pass.
     */
    private boolean validateLocationPermissions() {
        int fineLocationPermissionState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return fineLocationPermissionState == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Asks for fine location either at once or after an explanatory dialog, depending on the
     * boolean from shouldShowRequestPermissionRationale. Both paths use request code 34, which
     * onRequestPermissionsResult matches to carry the flow on.
     */
    private void requestLocationPermissions() {
       boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (shouldProvideRationale) {
            DialogHelper.with(TransferActivity.this).setType(DialogType.IOS).setTitle(getResources().getString(R.string.location_permission))
                    .setMessage(getResources().getString(R.string.location_message))
                    .setPositiveText(getResources().getString(R.string.set_permission)).setNegativeText(getResources().getString(R.string.cancel)).setCancelable(false).show(new DialogCallback() {
                @Override
                public void onCancel(@NonNull Dialog dialog) {
                    super.onCancel(dialog);
                }

                @Override
                public void onConfirm(@NonNull Dialog dialog) {
                    super.onConfirm(dialog);
                    // Same request as the else branch below, issued only after the user accepts
                    // the explanation.
                    ActivityCompat.requestPermissions(TransferActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            34);
                }
            });

        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(TransferActivity.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    /**
     * Builds a PRIORITY_HIGH_ACCURACY location request, given interval 10000L and fastest interval
     * 5000L, wraps it in a settings request and submits it through the settings client. The
     * success listener does nothing, so only the failure path acts.
     */
    private void checkLocationSettings() {
        mSettingsClient = LocationServices.getSettingsClient(context);

        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);

        locationRequest.setFastestInterval(5000L);

        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);
        mLocationSettingsRequest = builder.build();
        try {

            mSettingsClient.checkLocationSettings(mLocationSettingsRequest).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                }
            }).addOnFailureListener(TransferActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The failure is read as ApiException for its status code. Only
                    // RESOLUTION_REQUIRED is acted on, and every other code ends the listener with
                    // no message to the user.
                    int statusCode = ((ApiException) e).getStatusCode();
                    switch (statusCode) {
                        // Settings can be fixed by the user; the answer arrives in onActivityResult().
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            ResolvableApiException rae = (ResolvableApiException) e;
                            try {
                                // Request code 100 is the one onActivityResult checks. A
                                // SendIntentException is caught and dropped, which leaves location
                                // as it was without telling the user.
                                rae.startResolutionForResult(TransferActivity.this, 100);
                            } catch (IntentSender.SendIntentException sie) {

                            }
                            break;
                    }

                }
            });

        } catch (Exception excep){
            // Exceptions thrown while the check is being set up are logged, then passed to Crashlytics
            // together with the activity tag.
            Log.e("Exception"," == "+excep);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(excep);
        }
    }

    /**
     * Returns early with an alert when offline. Otherwise it posts an empty data map to BALANCE_URL
     * through BalanceRequester, and the reply comes back through responseListener to onResult,
     * just like a transfer reply.
     */
    private void refreshBalance() {
        try {
            if (!AppSession.connectivity.isConnected(getApplicationContext())) {
                session.showAlert(context, DialogType.ALERT, getString(R.string.oops), getString(R.string.no_internet));
                return;
            }
            Map<String, String> dataSet = new HashMap<>();
            BalanceRequester.getInstance(getApplicationContext()).request(responseListener, AppConstants.BALANCE_URL, dataSet);

        } catch (Exception ex) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            Log.e("Exception", " == " + ex);
        }
    }
    /**
     * Checks the amount in a fixed order: empty, below the minimum, above the maximum, above the
     * available monthly limit. The first failure writes its message into errorView, focuses the
     * field and returns false. With min 100, max 5000 and a monthly limit of 3000, typing 4000
     * passes the first two checks and fails the third, which shows "Available Monthly Limit ₹
     * 3000". Text that is not a number, or a limit that does not parse, lands in the catch and
     * returns false without touching errorView.
     */
    private boolean validateAmount() {
        boolean isValidAmount=true;
        try {
            if (amountInput.getText().toString().trim().isEmpty()) {
                errorView.setText(getString(R.string.error_amount));
                errorView.setVisibility(View.VISIBLE);
                focusAmountWithKeyboard(amountInput);
                return false;
            }else  if(Double.parseDouble(amountInput.getText().toString().trim())<Double.parseDouble(session.getTransferLimits().getMinamt())){
                isValidAmount=false;
                errorView.setText(session.getTransferLimits().getDisplaymessage());
                errorView.setVisibility(View.VISIBLE);
                focusAmountWithKeyboard(amountInput);
                return isValidAmount;
            }
            else  if(Double.parseDouble(amountInput.getText().toString().trim())>Double.parseDouble(session.getTransferLimits().getMaxamt())){
                isValidAmount=false;
                errorView.setText(session.getTransferLimits().getValidationmessage());
                errorView.setVisibility(View.VISIBLE);
                focusAmountWithKeyboard(amountInput);
                return isValidAmount;
            }else  if(Double.parseDouble(amountInput.getText().toString().trim())>Double.parseDouble(session.getAvailableMonthlyLimit())){
                isValidAmount=false;
                errorView.setText("Available Monthly Limit ₹ "+session.getAvailableMonthlyLimit());
                errorView.setVisibility(View.VISIBLE);
                focusAmountWithKeyboard(amountInput);
                return isValidAmount;
            }
            else {
                // The error is hidden only when every check passes, so a message stays on screen
                // until the amount becomes valid.
                errorView.setVisibility(View.GONE);
            }
            return isValidAmount;
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * Picks a branch from the service code string. "SUCCESS" only records a tracker event and
     * shows no alert. The next two codes both show a success alert, clear the amount and refresh
     * the balance and LoaderHelper. "FAILED" and any other code show the response text as a failed
     * or plain alert.
     */
    @Override
    public void onResult(String serviceCode, String response) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (serviceCode.equals("SUCCESS")) {
                if (AppConstants.EVENT_TRACKER != null) {
                    AppConstants.EVENT_TRACKER.track("0", "0", "0");
                }
            } else if (serviceCode.equals("EKO")) {
                session.showAlert(context, DialogType.SUCCESS, "SUCCESS", response);
                amountInput.setText("");
                // The balance request uses the same listener, so its reply re-enters this method
                // and is handled by these same branches.
                refreshBalance();
                LoaderHelper.getInstance(context).refresh();
            } else if (serviceCode.equals("PENDING")) {
                session.showAlert(context, DialogType.SUCCESS, "SUCCESS", response);
                amountInput.setText("");
                refreshBalance();
                LoaderHelper.getInstance(context).refresh();
            } else if (serviceCode.equals("FAILED")) {
                session.showAlert(context, DialogType.FAILED, serviceCode, response);
            } else {
                session.showAlert(context, DialogType.ALERT, serviceCode, response);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
    /**
     * Posts the transfer to EKO_TRANSFER_URL with service id "89". Inside this method coordinates
     * means the parameter, not the field. The partner request id joins mode, the
     * transactionRef field and that parameter with underscores: an IMPS transfer with ref R and
     * coordinates 12.97,77.59 gives "2_R_12.97,77.59,". The partner API request id is the user id
     * plus the current time in milliseconds, so calls made even a moment apart get different ids.
     */
    public final void transfer(final String amount, final String payeeCode, final String mode, final String extraInfo, final String extraNote, final String extraTag, final String coordinates) {
        try {
            if (!AppSession.connectivity.isConnected(context)) {
                session.showAlert(context, DialogType.ALERT, getString(R.string.oops), getString(R.string.no_internet));
                return;
            }else if(session.isSecurityCheckEnabled()&&AppSession.getSetting(AppConstants.KEY_SESSION_CHECK).equals("true")){
                SessionChecker.check(context, new SessionCallback() {
                    @Override
                    public void onVerified(String batchId, String token, String callbackAmount) {
                        // Stored in the field so that onResult can dismiss it when the reply
                        // arrives.
                        progressDialog = session.createDialog(context, DialogType.PROGRESS, 0, false);
                        String partnerReqId = mode + "_" + transactionRef + "_" + coordinates;
                        Map<String, String> dataSet = new HashMap<>();
                        dataSet.put(AppConstants.KEY_USER_ID, session.getUserId());
                        dataSet.put(AppConstants.KEY_SESSION_TOKEN, session.getSessionToken());
                        dataSet.put(AppConstants.KEY_SERVICE_ID, "89");
                        dataSet.put(AppConstants.KEY_AMOUNT,amount);
                        dataSet.put(AppConstants.KEY_RECIPIENT_ID,payeeCode);
                        dataSet.put(AppConstants.KEY_PARTNER_REQ_ID,partnerReqId);
                        dataSet.put(AppConstants.KEY_PARTNER_API_REQ_ID,session.getUserId()+"_"+ System.currentTimeMillis());
                        dataSet.put(AppConstants.KEY_BATCH_ID,batchId);
                        dataSet.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);
                        StatusRequester.getInstance(context).request(responseListener, AppConstants.EKO_TRANSFER_URL, dataSet);
                    }
                });

            }else {
                progressDialog = session.createDialog(context, DialogType.PROGRESS, 0, false);
                String partnerReqId = mode + "_" + transactionRef + "_" + coordinates;
                Map<String, String> dataSet = new HashMap<>();
                dataSet.put(AppConstants.KEY_USER_ID, session.getUserId());
                dataSet.put(AppConstants.KEY_SESSION_TOKEN, session.getSessionToken());
                dataSet.put(AppConstants.KEY_SERVICE_ID, "89");
                dataSet.put(AppConstants.KEY_AMOUNT,amount);
                dataSet.put(AppConstants.KEY_RECIPIENT_ID,payeeCode);
                dataSet.put(AppConstants.KEY_PARTNER_REQ_ID,partnerReqId);
                dataSet.put(AppConstants.KEY_PARTNER_API_REQ_ID,session.getUserId()+"_"+ System.currentTimeMillis());
                dataSet.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);
                StatusRequester.getInstance(context).request(responseListener, AppConstants.EKO_TRANSFER_URL, dataSet);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Re-validates the amount on every change, so errors show while the user types and not only
     * when the deposit button is pressed.
     */
    public class AmountWatcher implements TextWatcher {
        public View view;

        public AmountWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The id check means the watcher validates only when it is attached to the amount
            // field.
            if (view.getId() == R.id.amount_input) {
                try {
                    // A lone "0" is cleared. Clearing fires onTextChanged again with empty text,
                    // and that second pass runs validateAmount, which shows the empty-amount
                    // error.
                    if (amountInput.getText().toString().trim().equals("0")) {
                        amountInput.setText("");
                    } else {

                        validateAmount();
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG + " ON_TEXTCH");
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        }

        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Requests focus and, only if focus was taken, sets the window to keep the soft keyboard
     * visible.
     */
    private void focusAmountWithKeyboard(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Acts only on request code 100, the settings resolution started from checkLocationSettings. If
     * the user accepts, location updates start on the bound service; a cancel is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code passed when resolving the location settings.
            case 100:
                try {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            Log.e(TAG, "User agreed to make required location settings changes.");
                            // Needs the service to be bound already; if locationService is still
                            // null, the exception is caught and reported below.
                            locationService.requestLocationUpdates();
                            break;
                        case Activity.RESULT_CANCELED:
                            Log.e(TAG, "User chose not to make required location settings changes.");
                            break;
                    }
                } catch (Exception exp) {
                    Log.e("Exception", " == " + exp);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exp);
                }
                break;
        }
    }

    /**
     * Records the same tracker event as the toolbar back arrow before leaving.
     */
    @Override
    public void onBackPressed() {
        if (AppConstants.EVENT_TRACKER != null) {
            AppConstants.EVENT_TRACKER.track("0", "0", "0");
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Acts only for the deposit button. It starts location updates, builds coordinates from the
     * coordinates AppSession holds, and returns without a message when there is no payee id, the
     * amount fails validation, or coordinates is empty. If all three pass, it shows a confirmation
     * dialog with the holder name, the account number and the amount.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.deposit_button) {
                try {
                    locationService.requestLocationUpdates();
                    coordinates=session.getLocation();
                    if (payeeId == null) {
                        return;
                    } else if (!validateAmount()) {
                        return;
                    } else if(coordinates==null ||coordinates.isEmpty()){
                        return;
                    }

                    DialogHelper.with(TransferActivity .this).setType(DialogType.STANDARD).setTitle(accountHolderName+"\n"+accountNumber+"\n"+AppConstants.AMOUNT_LABEL+amountInput.getText().toString().trim()).setMessage(getResources().getString(R.string.confirm_transaction)).setIcon(R.drawable.fill_send).setPositiveText(getResources().getString(R.string.set_permission)).setNegativeText(getResources().getString(R.string.cancel)).setCancelable(false).show(new DialogCallback() {
                        @Override
                        public void onCancel(@NonNull Dialog dialog) {
                            super.onCancel(dialog);
                            // Cancelling clears the amount, so a new value must be typed before
                            // the next attempt.
                            amountInput.setText("");
                        }

                        @Override
                        public void onConfirm(@NonNull Dialog dialog) {
                            super.onConfirm(dialog);
                            // Rebuilt with a trailing comma, so the value sent looks like
                            // "12.97,77.59," while the value checked above has no trailing comma.
                            coordinates=session.getLatitude()+","+session.getLongitude()+",";
                            // The amount is read from the field again at the moment of
                            // confirmation and passed along with the current transferMode.
                            transfer(amountInput.getText().toString().trim(),payeeId,transferMode,"","","",coordinates);

                        }
                    });

                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);

                }

            }
        } catch (Exception exp) {
            Log.e("Exception", " == " + exp);
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG + "ONCK");
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exp);
        }
    }

    /**
     * Keeps the keyboard visible and wires the toolbar. Then it reads the payee details from the
     * intent extras and shows them, binds the location service and starts the permission or
     * settings flow. Last, it sets up the mode radio group, the deposit button and the amount
     * watcher.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.activity_dmr_transfer);
        // Both fields point at this activity; transfer and refreshBalance pass responseListener so
        // that replies reach onResult.
        context = this;
        responseListener = this;
        session = new AppSession(getApplicationContext());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConstants.EVENT_TRACKER != null) {
                    AppConstants.EVENT_TRACKER.track("0", "0", "0");
                }
                finish();
            }
        });

        errorView = findViewById(R.id.error_view);
        amountInput = findViewById(R.id.amount_input);
        payeeView = findViewById(R.id.payee_name);
        bankNameView=findViewById(R.id.bank_name);
        accountNameView=findViewById(R.id.text_account_name);
        accountNumberView=findViewById(R.id.text_account_number);
        ifscView=findViewById(R.id.ifsc_code);

        try {
            Bundle extras = getIntent().getExtras();
            // Without extras payeeId stays null, and the deposit button then returns before any
            // dialog.
            if (extras != null) {
                payeeId = (String) extras.get(AppConstants.EXTRA_PAYEE_ID);
                bankName = (String) extras.get(AppConstants.EXTRA_BANK_NAME);
                accountHolderName = (String) extras.get(AppConstants.EXTRA_ACCOUNT_NAME);
                accountNumber = (String) extras.get(AppConstants.EXTRA_ACCOUNT_NUMBER);
                ifscCode = (String) extras.get(AppConstants.EXTRA_IFSC_CODE);
                // transactionRef becomes the middle part of the partner request id built in
                // transfer.
                transactionRef = (String) extras.get(AppConstants.EXTRA_TRANSACTION_REF);
                payeeView.setText("Paying to "+"\n"+accountHolderName);
                bankNameView.setText("Bank : "+bankName);
                accountNameView.setText("A/C Name : "+accountHolderName);
                accountNumberView.setText("A/C Number : "+accountNumber);
                ifscView.setText("IFSC Code : "+ifscCode);
            }
            // BIND_AUTO_CREATE creates the service if it is not running. Binding is asynchronous,
            // so locationService is filled in later by mServiceConnection, not by the time this
            // call returns.
            bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection,
                    Context.BIND_AUTO_CREATE);
            boolean isGranted = validateLocationPermissions();
            if (!isGranted) {
                // When permission is missing, a dialog asks first. Its positive button checks the
                // permission again, then either requests it or, if it is already granted but
                // location is off, runs the settings check.
                DialogHelper.with(TransferActivity.this).setType(DialogType.STANDARD).setTitle(getString(R.string.permission_title)).setMessage(getString(R.string.permission_subtitle)).setIcon(R.drawable.ic_gps_not_fixed).setPositiveText(getResources().getString(R.string.set_permission)).setNegativeText(getResources().getString(R.string.cancel)).setCancelable(false).show(new DialogCallback() {
                    @Override
                    public void onCancel(@NonNull Dialog dialog) {
                        super.onCancel(dialog);


                    }

                    @Override
                    public void onConfirm(@NonNull Dialog dialog) {
                        super.onConfirm(dialog);
                        if (!validateLocationPermissions()) {

                            requestLocationPermissions();
                        } else if (!AppSession.isLocationEnabled(context)) {
                            checkLocationSettings();
                        }
                    }
                });

            } else if (!AppSession.isLocationEnabled(context)) {

                // Permission is already held but location is off, so the flow goes straight to the
                // settings check.
                checkLocationSettings();
            }
        } catch (Exception ex) {
            // Failures here are only logged, so the radio group, the button and the watcher below
            // are still set up.
            Log.e("Exception", " == " + ex);

        }
        modeGroup = findViewById(R.id.select_mode);
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // IMPS maps to "2" and NEFT to "1"; any other checked id leaves the previous mode
                // in place.
                if (checkedId == R.id.imps_mode) {
                    transferMode = "2";
                   } else if (checkedId == R.id.neft_mode) {
                    transferMode = "1";
                  }
            }
        });

        findViewById(R.id.deposit_button).setOnClickListener(this);
        amountInput.addTextChangedListener(new AmountWatcher(amountInput));
    }

    /**
     * Continues the flow started with request code 34. An empty result array is treated as a
     * cancelled interaction, a grant runs the settings check when location is off, and a denial
     * offers to open this app's details page in system settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (AppConstants.DEBUG) {
            Log.e(TAG, "onRequestPermissionResult");
        }

        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.

                if (AppConstants.DEBUG) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted.
                if (!AppSession.isLocationEnabled(context)) {
                    checkLocationSettings();
                }
            } else {

                DialogHelper.with(TransferActivity.this).setType(DialogType.IOS).setTitle(getResources().getString(R.string.location_permission))
                        .setMessage(getResources().getString(R.string.setting_change_msg))
                        .setPositiveText(getResources().getString(R.string.settings)).setNegativeText(getResources().getString(R.string.cancel)).setCancelable(false).show(new DialogCallback() {
                    @Override
                    public void onCancel(@NonNull Dialog dialog) {
                        super.onCancel(dialog);
                    }

                    @Override
                    public void onConfirm(@NonNull Dialog dialog) {
                        super.onConfirm(dialog);
                        //Permission denied.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

            }
        }
    }
    /**
     * Unbinds when the activity stops and clears isBound, so a second onStop does not call
     * unbindService again.
     */
    @Override
    public void onStop() {
        if (isBound) {
            unbindService(mServiceConnection);
            isBound = false;
        }
        super.onStop();
    }

}
