/*
 * Runs the login screen: the user enters a mobile number and password and ticks the terms box,
 * then the activity sends either a mobile check or a login request, and every reply comes back
 * through onResult, which closes the progress dialog and opens the next screen or an alert. On
 * creation it also loads app settings, stores the messaging token in the session, binds the
 * location updates service and takes the user through location permission and the device location
 * settings. Permission answers return to onRequestPermissionsResult under request code 34, the
 * location settings dialog returns to onActivityResult under code 100, and onStop releases the
 * bound service.
 */
package com.norbemex.manrecharge.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norbemex.manrecharge.service.LocationUpdatesService;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;

import requests.AppSettingsRequest;
import app.recharge.api.SendStatusHandler;
import requests.LoginRequest;

import session.AppSession;

import listener.ApiResponseListener;

import config.AppConstants;

import dialog.DialogHelper;
import dialog.DialogType;

import callbacks.DialogCallback;

import java.util.HashMap;
import java.util.Map;

public class LoginPageActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener {

    public static final String TAG = "LoginPageActivity";
    /**
     * Set to this activity in onCreate before any request is sent; dialogs, intents and the
     * request helpers all use it as their context.
     */
    public Context context;
    /**
     * This activity as an ApiResponseListener, passed to each request helper so that its reply
     * arrives in onResult.
     */
    public ApiResponseListener callback;
    /**
     * Holds the progress dialog of the latest mobile check or login request so onResult can close
     * it; fetchAppSettings opens no dialog and so does not touch it.
     */
    public DialogHelper progressDialog;

    public TextView versionText, passwordToggle, mobileError, passwordError;
    public EditText mobileInput, passwordInput;
    /**
     * Tracks the show/hide password toggle: true means the field is masked, and each tap on the
     * show button flips it.
     */
    public boolean passwordHidden = true;

    /**
     * Mirrors the terms checkbox and gates the login request together with both field checks;
     * onCreate resets it to false.
     */
    public boolean termsAccepted = false;
    public AppSession session;

    /* =========================
       LOCATION
       ========================= */

    public SettingsClient locationClient;
    /**
     * Rebuilt on each call to startLocationUpdates from a fresh location request, then passed to
     * the settings client.
     */
    public LocationSettingsRequest settingsRequest;

    /**
     * Stays null until the binding made in onCreate connects, and becomes null again on
     * disconnect, so callers must check it before use.
     */
    public LocationUpdatesService locationService = null;
    /**
     * Set only once the service has actually connected, so onStop calls unbindService only while a
     * live connection exists.
     */
    public boolean serviceBound = false;


    /**
     * Receives the binder from the bindService call in onCreate and unwraps it through LocalBinder
     * to reach the running service instance.
     */
    public final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            locationService = ((LocationUpdatesService.LocalBinder) binder).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
            serviceBound = false;
        }
    };

    /* =========================
       INPUT VALIDATION
       ========================= */

    public class InputWatcher implements TextWatcher {
        /**
         * The input field this watcher was attached to; afterTextChanged compares its id to decide
         * whether the mobile or the password check runs.
         */
        public View view;

        public InputWatcher(View view) {
            this.view = view;
        }

        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        /**
         * Runs after every edit. A non-empty mobile number is validated at once and focus moves to
         * the password field when the trimmed text is exactly 10 characters; for example, typing
         * the tenth digit jumps to the password field, while an eleventh keeps focus on the mobile
         * field. Clearing a field just hides its error instead of showing one.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            try {
                if (view.getId() == ResourceIds.mobileInput) {
                    if (!mobileInput.getText().toString().trim().isEmpty()) {
                        validateMobile();
                        if (mobileInput.getText().toString().trim().length() == 10) {
                            focusField(passwordInput);
                        } else {
                            focusField(mobileInput);
                        }
                    } else {
                        mobileError.setVisibility(View.GONE);
                    }
                }

                if (view.getId() == ResourceIds.passwordInput) {
                    if (!passwordInput.getText().toString().trim().isEmpty()) {
                        validatePassword();
                    } else {
                        passwordError.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /* =========================
       UI HELPERS
       ========================= */

    private void focusField(final View view) {
        // The keyboard is forced visible only when the view actually took focus, so a refused
        // focus request leaves the keyboard state unchanged.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /* =========================
       API CALLS
       ========================= */

    public final void checkMobileNumber() {
        // Nothing is sent while offline; the user gets a no-internet alert instead and no progress
        // dialog is created.
        try {
            if (AppSession.connectivity.isConnected(context)) {
                // progressDialog holds only the latest dialog. A second call replaces the
                // reference, and onResult dismisses whichever is held.
                progressDialog = session.createDialog(context, DialogType.PROGRESS, 0, false);

                // The request carries only the trimmed mobile number and the app type; the reply
                // is delivered to onResult through callback.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_MOBILE, mobileInput.getText().toString().trim());
                params.put(AppConstants.KEY_TYPE, AppConstants.TYPE_APP);

                SendStatusHandler.getInstance(context).sendRequest(callback,
                        AppConstants.URL_CHECK_MOBILE, params);

            } else {
                session.showAlert(context, DialogType.ALERT,
                        getString(ResString.alertTitle), getString(ResString.noInternetMessage));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Called from onCreate before any view is looked up, so it must not touch the input fields. It
     * shows no progress dialog, and its reply also arrives in onResult.
     */
    private void fetchAppSettings() {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_TYPE, AppConstants.TYPE_APP);

                AppSettingsRequest.getInstance(context).sendRequest(callback,
                        AppConstants.URL_APP_SETTINGS, params);

            } else {
                session.showAlert(context, DialogType.ALERT,
                        getString(ResString.alertTitle), getString(ResString.noInternetMessage));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void submitLogin() {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                // Created before the request is sent so that onResult, which dismisses it, always
                // finds it in place, even when the reply comes back quickly.
                progressDialog = session.createDialog(context, DialogType.PROGRESS, 0, false);

                // Both the mobile number and the password are trimmed, matching the checks in
                // validateMobile and validatePassword, so the server gets exactly the text that
                // passed validation.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_MOBILE, mobileInput.getText().toString().trim());
                params.put(AppConstants.KEY_PASSWORD, passwordInput.getText().toString().trim());
                params.put(AppConstants.KEY_DEVICE_ID, session.getDeviceId());
                params.put(AppConstants.KEY_DEVICE_NAME, session.getDeviceName());
                params.put(AppConstants.KEY_APP_VERSION, session.getAppVersion());
                params.put(AppConstants.KEY_APP_ID, AppConstants.APP_ID);
                // The device model is the manufacturer and model joined by a single space.
                params.put(AppConstants.KEY_DEVICE_MODEL, Build.MANUFACTURER + " " + Build.MODEL);
                params.put(AppConstants.KEY_PLATFORM, "android");
                params.put(AppConstants.KEY_TYPE, AppConstants.TYPE_APP);

                // Unlike the other two requests this one is built with the application context;
                // its reply still reaches this activity through callback.
                LoginRequest.getInstance(getApplicationContext()).sendRequest(callback,
                        "0", AppConstants.URL_LOGIN, params);

            } else {
                session.showAlert(context, DialogType.ALERT,
                        getString(ResString.alertTitle), getString(ResString.noInternetMessage));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /* =========================
       VALIDATION
       ========================= */

    private boolean validateMobile() {
        // A blank or all-space entry always fails, shows the error, and moves focus back to the
        // mobile field.
        try {
            if (mobileInput.getText().toString().trim().isEmpty()) {
                mobileError.setText(getString(ResString.invalidMobileMessage));
                mobileError.setVisibility(View.VISIBLE);
                focusField(mobileInput);
                return false;

            } else if (session.isMobileMandatory()) {

                // When the session marks the mobile as mandatory, the trimmed number needs at
                // least 10 characters: "98765" (5) fails and shows the error, while "9876543210"
                // (10) passes and hides it.
                if (mobileInput.getText().toString().trim().length() > 9) {
                    mobileError.setVisibility(View.GONE);
                    return true;
                } else {
                    mobileError.setText(getString(ResString.invalidMobileMessage));
                    mobileError.setVisibility(View.VISIBLE);
                    focusField(mobileInput);
                    return false;
                }

            } else if (!session.isMobileMandatory()) {
                // When not mandatory, any non-empty trimmed entry passes; a single character is
                // enough.
                if (!mobileInput.getText().toString().trim().isEmpty()) {
                    mobileError.setVisibility(View.GONE);
                    return true;
                } else {
                    mobileError.setText(getString(ResString.invalidMobileMessage));
                    mobileError.setVisibility(View.VISIBLE);
                    focusField(mobileInput);
                    return false;
                }
            } else {
                mobileError.setVisibility(View.GONE);
                return true;
            }

        } catch (Exception e) {
            // Any exception counts as a failed check, so the login and mobile check requests are
            // not sent.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Only checks that the trimmed password is not empty; it never hides passwordError itself, and
     * the watcher hides it once the field is cleared.
     */
    public final boolean validatePassword() {
        try {
            if (passwordInput.getText().toString().trim().isEmpty()) {
                passwordError.setText(getString(ResString.emptyPasswordMessage));
                passwordError.setVisibility(View.VISIBLE);
                focusField(passwordInput);
                return false;

            } else {
                return true;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
            return false;
        }
    }

    /* =========================
       API CALLBACK
       ========================= */

    @Override
    public void onResult(String result, String message) {
        try {
            // Runs for every reply, including "SET", so any progress dialog shown for a request is
            // always closed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A "SET" result stops here after the dialog is closed, with no navigation and no
            // alert.
            if (!result.equals("SET")) {

                if (result.equals("SUCCESS")) {
                    // The logged-in flag is set before the main screen starts, and this screen is
                    // finished so back does not return to login.
                    session.setLoggedIn(true);
                    startActivity(new Intent(context, MainGateActivity.class));
                    ((Activity) context).finish();

                } else if (result.equals("LOGINOTP")) {
                    // The trimmed password is forwarded to the OTP screen under the password key,
                    // and the login screen is finished.
                    Intent intent = new Intent(context, OtpPageActivity.class);
                    intent.putExtra(AppConstants.KEY_PASSWORD, passwordInput.getText().toString().trim());
                    context.startActivity(intent);
                    ((Activity) context).finish();

                } else if (result.equals("FAILED")) {
                    // For "FAILED" the result string itself becomes the alert title, whereas the
                    // fallback branch below uses the generic alert title.
                    session.showAlert(context, DialogType.FAILED, result, message);

                } else {
                    // "SEND" gets a success dialog carrying the server message; any other unknown
                    // result is shown as a failure with that message.
                    if (result.equals("SEND")) {
                        session.showAlert(context, DialogType.SUCCESS,
                                context.getString(ResString.successTitle), message);
                    } else {
                        session.showAlert(context, DialogType.FAILED, getString(ResString.alertTitle), message);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /* =========================
       PERMISSIONS
       ========================= */

    public final boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * shouldShowRequestPermissionRationale is true when the user has already denied the permission
     * once, and in that case an explanation dialog comes first. The system request goes out only
     * if the user confirms, and cancelling asks nothing. Either way the answer arrives in
     * onRequestPermissionsResult under code 34.
     */
    public final void requestLocationPermission() {
        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (showRationale) {
            DialogHelper.with(LoginPageActivity.this)
                    .setType(DialogType.IOS)
                    .setTitle(getResources().getString(ResString.permissionTitle))
                    .setMessage(getResources().getString(ResString.locationRationaleMessage))
                    .setPositiveText(getResources().getString(ResString.positiveLabel))
                    .setNegativeText(getResources().getString(ResString.negativeLabel))
                    .setCancelable(false)
                    .show(new DialogCallback() {
                        @Override
                        public void onConfirm(Dialog dialog) {
                            super.onConfirm(dialog);
                            ActivityCompat.requestPermissions(LoginPageActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    34);
                        }

                        @Override
                        public void onCancel(Dialog dialog) {
                            super.onCancel(dialog);
                        }
                    });

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    34);
        }
    }

    /* =========================
       LOCATION UPDATES
       ========================= */

    public final void startLocationUpdates() {
        // A new settings client and request are built on every call; the request asks for high
        // accuracy fixes every 10000 ms, accepting them as often as every 5000 ms.
        locationClient = LocationServices.getSettingsClient(context);

        LocationRequest request = new LocationRequest();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(request);
        settingsRequest = builder.build();

        try {
            // A successful check needs no action here, because only the failure path has to ask
            // the user to change settings.
            locationClient.checkLocationSettings(settingsRequest)
                    .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse response) {
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            int statusCode = ((ApiException) exception).getStatusCode();
                            // Ask the user to turn on location settings; the answer arrives in onActivityResult
                            if (statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                                try {
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                    // Code 100 is the value onActivityResult tests, so the user's
                                    // answer to this dialog is handled there.
                                    resolvable.startResolutionForResult(LoginPageActivity.this, 100);
                                } catch (IntentSender.SendIntentException ignored) {
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /* =========================
       ACTIVITY RESULT
       ========================= */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 100 matches the location settings dialog started in startLocationUpdates; any other
        // request code is ignored here.
        if (requestCode == 100) {
            try {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.e(TAG, "User agreed to make required location settings changes.");
                        // Once the user has turned location on, the bound service is asked to
                        // start delivering updates.
                        locationService.requestLocationUpdates();
                        break;

                    case Activity.RESULT_CANCELED:
                        Log.e(TAG, "User chose not to make required location settings changes.");
                        break;
                }
            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /* =========================
       LIFECYCLE
       ========================= */

    @Override
    public void onBackPressed() {
        // Only defers to the default back handling, which finishes this screen.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == ResourceIds.showPasswordButton) {

                // The input type is switched between a visible text variation and a masked
                // password type; bold is reapplied each time so both states share one typeface,
                // and the cursor is moved back to the end of the text.
                if (passwordHidden) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordInput.setTypeface(null, Typeface.BOLD);
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordHidden = false;
                    passwordToggle.setTextColor(Color.BLACK);

                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    passwordInput.setTypeface(null, Typeface.BOLD);
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordHidden = true;
                    // The hidden state uses a dimmer translucent black on the toggle, against
                    // solid black while the password is visible.
                    passwordToggle.setTextColor(Color.parseColor("#40000000"));
                }

            } else if (view.getId() == ResourceIds.loginButton) {

                // The checks short-circuit: if the mobile number fails, the password is not
                // checked and only the mobile error shows. The number is saved to the session only
                // when all three conditions pass, right before the request is sent.
                if (validateMobile() && validatePassword() && termsAccepted) {
                    session.saveMobile(mobileInput.getText().toString().trim());
                    submitLogin();
                }

                // The keyboard is hidden after every tap, whether or not validation passed.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            } else if (view.getId() == ResourceIds.mobileCheckButton) {

                // Only the mobile number is validated here; the password and the terms box play no
                // part in the mobile check.
                if (validateMobile()) {
                    checkMobileNumber();
                }

                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            } else if (view.getId() == ResourceIds.registerButton) {
                Intent intent = new Intent(context, RegisterPageActivity.class);
                context.startActivity(intent);

            } else if (view.getId() == ResourceIds.termsLink) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(AppConstants.KEY_TITLE, context.getResources().getString(ResString.termsTitle));
                // The policy screen receives its title and the page address under KEY_PLATFORM,
                // built by appending a path to the base URL; the website link below passes the
                // base URL alone.
                intent.putExtra(AppConstants.KEY_PLATFORM, AppConstants.BASE_URL + "/terms-conditions");
                context.startActivity(intent);

            } else if (view.getId() == ResourceIds.privacyLink) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(AppConstants.KEY_TITLE, context.getResources().getString(ResString.privacyTitle));
                intent.putExtra(AppConstants.KEY_PLATFORM, AppConstants.BASE_URL + "/privacy-policy");
                context.startActivity(intent);

            } else if (view.getId() == ResourceIds.contactLink) {
                Intent intent = new Intent(context, ContactDetailsActivity.class);
                context.startActivity(intent);

            } else if (view.getId() == ResourceIds.websiteLink) {
                Intent intent = new Intent(context, AppPolicyActivity.class);
                intent.putExtra(AppConstants.KEY_TITLE, context.getResources().getString(ResString.websiteTitle));
                intent.putExtra(AppConstants.KEY_PLATFORM, AppConstants.BASE_URL);
                context.startActivity(intent);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard starts hidden; focusField later switches it to always visible when a field
        // takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activityLogin);

        // context and callback must be set before fetchAppSettings runs, since it passes both to
        // the request helper.
        context = this;
        callback = this;

        session = new AppSession(context);
        session.initialize("");
        // Opening the login screen always clears the logged-in flag, so only a SUCCESS reply in
        // onResult sets it again.
        session.setLoggedIn(false);
        try {
            // Everything from here on sits in one try block, so an exception at any step leaves
            // the later views, listeners and permission prompts unset.
            fetchAppSettings();

            mobileInput = findViewById(ResourceIds.mobileInput);
            mobileError = findViewById(ResourceIds.mobileError);
            passwordInput = findViewById(ResourceIds.passwordInput);
            passwordError = findViewById(ResourceIds.passwordError);
            passwordToggle = findViewById(ResourceIds.passwordToggle);

            findViewById(ResourceIds.showPasswordButton).setOnClickListener(this);
            findViewById(ResourceIds.loginButton).setOnClickListener(this);
            findViewById(ResourceIds.mobileCheckButton).setOnClickListener(this);
            findViewById(ResourceIds.registerButton).setOnClickListener(this);
            findViewById(ResourceIds.termsLink).setOnClickListener(this);
            findViewById(ResourceIds.privacyLink).setOnClickListener(this);
            findViewById(ResourceIds.contactLink).setOnClickListener(this);
            findViewById(ResourceIds.websiteLink).setOnClickListener(this);

            mobileInput.addTextChangedListener(new InputWatcher(mobileInput));
            passwordInput.addTextChangedListener(new InputWatcher(passwordInput));

            versionText = findViewById(ResourceIds.versionText);
            try {
                // A failure to read the package version is caught on its own, so the rest of the
                // setup still runs.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionText.setText("App Version: " + pInfo.versionName);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log(TAG);
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("Exception", " == " + e);
            }
            // The login button starts grey and unclickable until the terms box is ticked;
            // unticking disables it again.
            termsAccepted = false;
            findViewById(ResourceIds.loginButton).setBackground(ContextCompat.getDrawable(context, DrawableRes.buttonDisabled));
            findViewById(ResourceIds.loginButton).setClickable(false);

            CheckBox terms = findViewById(ResourceIds.termsCheckbox);
            terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        termsAccepted = true;
                        findViewById(ResourceIds.loginButton).setBackground(ContextCompat.getDrawable(context, DrawableRes.buttonEnabled));
                        findViewById(ResourceIds.loginButton).setClickable(true);
                    } else {
                        termsAccepted = false;
                        findViewById(ResourceIds.loginButton).setBackground(ContextCompat.getDrawable(context, DrawableRes.buttonDisabled));
                        findViewById(ResourceIds.loginButton).setClickable(false);
                    }
                }
            });

            // The messaging token is fetched asynchronously and stored in the session only on
            // success; a failure is logged in debug builds and otherwise ignored.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        if (AppConstants.DEBUG) {
                            Log.w("TOKEN Failed", task.getException());
                        }
                        return;
                    }
                    String token = task.getResult();
                    session.setFcmToken(token);
                    if (AppConstants.DEBUG) {
                        Log.e("TOKEN", token);
                    }
                }
            });

            // BIND_AUTO_CREATE starts the service if it is not running; locationService stays null
            // until onServiceConnected fires.
            bindService(new Intent(this, LocationUpdatesService.class),
                    locationConnection, Context.BIND_AUTO_CREATE);

            // Without the permission, an explanatory dialog comes first and the system request
            // goes out only on confirm. If the permission was granted in the meantime, confirming
            // goes straight to the location settings check when device location is off.
            if (!hasLocationPermission()) {
                DialogHelper.with(LoginPageActivity.this)
                        .setType(DialogType.STANDARD)
                        .setTitle(getString(ResString.locationDialogTitle))
                        .setMessage(getString(ResString.locationDialogMessage))
                        .setIcon(DrawableRes.locationIcon)
                        .setPositiveText(getResources().getString(ResString.positiveLabel))
                        .setNegativeText(getResources().getString(ResString.negativeLabel))
                        .setCancelable(false)
                        .show(new DialogCallback() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                super.onConfirm(dialog);
                                if (!hasLocationPermission()) {
                                    requestLocationPermission();
                                } else if (!AppSession.isLocationEnabled(context)) {
                                    startLocationUpdates();
                                }
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                super.onCancel(dialog);
                            }
                        });
            } else {
                if (!AppSession.isLocationEnabled(context)) {
                    startLocationUpdates();
                } else {
                    requestLocationPermission();
                }
            }

            // Notification permission exists only from API 33 (TIRAMISU) on, so older devices skip
            // the request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            100);
                }
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (AppConstants.DEBUG) {
            Log.e(TAG, "onRequestPermissionResult");
        }
        // 34 is the fine location permission request
        if (requestCode == 34) {
            // An empty result array means the request was interrupted before the user answered, so
            // nothing else happens.
            if (grantResults.length <= 0) {
                if (AppConstants.DEBUG) {
                    Log.e(TAG, "User interaction was cancelled.");
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With the permission granted, device location that is off leads to the settings
                // dialog; otherwise the bound service, if it has connected, is asked for updates
                // at once.
                if (!AppSession.isLocationEnabled(context)) {
                    startLocationUpdates();
                } else {
                    if (locationService != null) {
                        locationService.requestLocationUpdates();
                    }
                }
            } else {
                // When denied, the dialog offers to open this app's details screen in system
                // settings, where the user can grant the permission by hand.
                DialogHelper.with(LoginPageActivity.this)
                        .setType(DialogType.IOS)
                        .setTitle(getResources().getString(ResString.permissionTitle))
                        .setMessage(getResources().getString(ResString.permissionDeniedMessage))
                        .setPositiveText(getResources().getString(ResString.settingsLabel))
                        .setNegativeText(getResources().getString(ResString.negativeLabel))
                        .setCancelable(false)
                        .show(new DialogCallback() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                super.onConfirm(dialog);
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own
                                // task, apart from this activity's stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LoginPageActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onCancel(Dialog dialog) {
                                super.onCancel(dialog);
                            }
                        });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Unbinding only while connected means an onStop that runs before the connection is made
        // calls nothing.
        if (serviceBound) {
            unbindService(locationConnection);
            serviceBound = false;
        }
        super.onStop();
    }

}
