/*
 * Runs the sign-up screen: when AppSession already holds a user id it jumps to MainGateActivity,
 * otherwise it shows a form of eleven fields, each paired with an error label. FieldWatcher
 * re-checks a field after every edit, while the register button runs the validate methods in a
 * fixed order and calls submitRegistration only when all pass. submitRegistration packs the
 * trimmed values into a map, shows a progress dialog and sends the request through
 * StatusResponseHandler with this activity as the listener. onResult then dismisses that
 * progress dialog and routes the reply by its code, leading to LoginPageActivity on success. A
 * referral id may arrive prefilled from a VIEW intent's URI.
 */
package com.norbemex.manrecharge.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.recharge.api.StatusResponseHandler;

import app.resources.AnimRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;

import callbacks.DialogCallback;
import base.BaseActivity;
import session.AppSession;
import util.ValidationUtils;
import listener.ApiResponseListener;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;

import java.util.HashMap;
import java.util.Map;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Acts as its own click listener and API listener, so the same instance receives button taps and
 * the server reply.
 */
public class RegisterPageActivity extends BaseActivity implements View.OnClickListener, ApiResponseListener {
  public EditText nameField;
  public EditText passwordField;
  public EditText emailField;
  public EditText mobileField;
  public EditText panField;
  public EditText aadharField;
  public EditText addressField;
  public EditText cityField;
  public EditText stateField;
  public EditText pinField;
  public  EditText  referralField;
  public TextView nameError;
  public TextView passwordError;
  public TextView emailError;
  public TextView mobileError;
  public TextView panError;
  public TextView aadharError;
  public TextView addressError;
  public TextView cityError;
  public TextView stateError;
  public TextView pinError;
  public TextView referralError;

  /**
   * Set by submitRegistration and dismissed in onResult; it stays null until the first request
   * is sent, hence the null check there.
   */
  public DialogHelper progressDialog;
  /**
   * Holds an AppSession; besides supplying the stored user id, it is used to show the progress
   * dialog and every alert on this screen.
   */
  public AppSession session;
  /**
   * Both point at this activity; the casts to Activity in onCreate and in the success callback
   * rely on context being this instance.
   */
  public Context context;
  public ApiResponseListener responseListener;

  public static final String TAG = "RegisterPageActivity";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps the soft keyboard closed when the window gains focus, so the form opens without the
    // keyboard covering it.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    context = this;
    responseListener = this;

    // A non-empty user id in the session sends the user to MainGateActivity, finishing this screen
    // with a custom transition.
    session = new AppSession(getApplicationContext());
    if (!(session.getUserId().isEmpty())) {
      Intent intent = new Intent(RegisterPageActivity.this, MainGateActivity.class);
      startActivity(intent);
      ((Activity) context).finish();
      ((Activity) context).overridePendingTransition(AnimRes.animation, AnimRes.animation2);
    }

    setContentView(LayoutRes.fragment_register_page);

    //Initialize UI elements
    nameField = findViewById(ResourceIds.et_register_name);
    passwordField = findViewById(ResourceIds.et_register_password);
    emailField = findViewById(ResourceIds.et_register_email);
    mobileField = findViewById(ResourceIds.et_register_mobile);
    panField = findViewById(ResourceIds.et_register_pan);
    aadharField = findViewById(ResourceIds.et_register_aadhar);
    addressField = findViewById(ResourceIds.et_register_address);
    cityField = findViewById(ResourceIds.et_register_city);
    stateField = findViewById(ResourceIds.et_register_state);
    pinField = findViewById(ResourceIds.et_register_pin);
    referralField= findViewById(ResourceIds.et_register_referral);

    nameError = findViewById(ResourceIds.name_error);
    passwordError = findViewById(ResourceIds.password_error);
    emailError = findViewById(ResourceIds.email_error);
    mobileError = findViewById(ResourceIds.mobile_error);
    panError = findViewById(ResourceIds.pan_error);
    aadharError = findViewById(ResourceIds.aadhar_error);
    addressError = findViewById(ResourceIds.address_error);
    cityError = findViewById(ResourceIds.city_error);
    stateError = findViewById(ResourceIds.state_error);
    pinError = findViewById(ResourceIds.pin_error);
    referralError= findViewById(ResourceIds.referral_error);

    //set text change listeners
    nameField.addTextChangedListener(new FieldWatcher(nameField));
    // One FieldWatcher per field; the referral field gets none, so it is only read at submit time
    // and never validated.
    mobileField.addTextChangedListener(new FieldWatcher(mobileField));
    emailField.addTextChangedListener(new FieldWatcher(emailField));
    passwordField.addTextChangedListener(new FieldWatcher(passwordField));
    panField.addTextChangedListener(new FieldWatcher(panField));
    aadharField.addTextChangedListener(new FieldWatcher(aadharField));
    addressField.addTextChangedListener(new FieldWatcher(addressField));
    cityField.addTextChangedListener(new FieldWatcher(cityField));
    stateField.addTextChangedListener(new FieldWatcher(stateField));
    pinField.addTextChangedListener(new FieldWatcher(pinField));

    // The back arrow and the register button share onClick, which tells them apart by view id.
    findViewById(ResourceIds.iv_back).setOnClickListener(this);
    findViewById(ResourceIds.tv_button_register).setOnClickListener(this);


    //Refer details
    try {
      String action;
      Uri data;
      Intent intent = getIntent();
      action = intent.getAction();
      data = intent.getData();
      // Only a VIEW intent carrying a URI fills the referral; for a URI whose path ends in
      // /ref/AB12, getLastPathSegment gives AB12, which goes into referralField. Any other launch
      // leaves the field untouched.
      if (Intent.ACTION_VIEW.equals(action) && data != null) {
        referralField.setText(data.getLastPathSegment());
      }
    } catch (Exception e) {
      // A failure while reading the intent is only logged, so the form still finishes loading.
      Log.e("Exception", " == "+ e);
    }
  }

  @Override
  public void onClick(View v) {
    try {
      if (v.getId() == ResourceIds.tv_button_register) {
        // The && chain stops at the first failing check, so only that field's error label is
        // updated. For example, with an empty name and a bad email only the name error appears
        // until the name is filled in. The order here decides which error the user sees first.
        if (validateName()&&  validatePassword() && validateEmail() && validateMobile() && validatePan() && validateAadhar() && validateAddress() && validateCity() && validateState() && validatePin()) {
          submitRegistration();
        }
      } else if (v.getId() == ResourceIds.iv_back) {
        finish();
      }

    } catch (Exception e) {
      // Exceptions from validatePan or validateAadhar, which have no catch of their own, also end
      // up here and are reported instead of escaping the click handler.
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("Exception", " == "+ e);
    }
  }


  /**
   * Remembers the field it was attached to and, after each edit, checks only that field by
   * comparing its id; since the ids differ, at most one branch runs per call.
   */
  public class FieldWatcher implements TextWatcher {
    public View view;
    public FieldWatcher(View view) {
      this.view = view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      try {
        // A field that trims to empty has its error hidden rather than shown, so clearing a field
        // is not flagged while typing; the empty message appears only when the register button
        // runs the validators.
        if (view.getId() == ResourceIds.et_register_name) {
          if (!nameField.getText().toString().trim().isEmpty()) {
            validateName();
          } else {
            nameError.setVisibility(View.GONE);
          }
        }


        if (view.getId() == ResourceIds.et_register_password) {
          if (!passwordField.getText().toString().trim().isEmpty()) {
            validatePassword();
          } else {
            passwordError.setVisibility(View.GONE);
          }
        }

        if (view.getId() == ResourceIds.et_register_email) {
          if (!emailField.getText().toString().trim().isEmpty()) {
            validateEmail();
          } else {
            emailError.setVisibility(View.GONE);
          }
        }

        if (view.getId() == ResourceIds.et_register_mobile) {
          if (!mobileField.getText().toString().trim().isEmpty()) {
            validateMobile();
          } else {
            mobileError.setVisibility(View.GONE);
          }
        }

        if (view.getId() == ResourceIds.et_register_pan) {
          if (!panField.getText().toString().trim().isEmpty()) {
            validatePan();
          } else {
            panError.setVisibility(View.GONE);
          }
        }

        if (view.getId() == ResourceIds.et_register_aadhar) {
          if (!aadharField.getText().toString().trim().isEmpty()) {
            validateAadhar();
          } else {
            aadharError.setVisibility(View.GONE);
          }
        }

        if (view.getId() == ResourceIds.et_register_address) {
          if (!addressField.getText().toString().trim().isEmpty()) {
            validateAddress();
          } else {
            addressError.setVisibility(View.GONE);
          }
        }

        if (view.getId() == ResourceIds.et_register_city) {
          if (!cityField.getText().toString().trim().isEmpty()) {
            validateCity();
          } else {
            cityError.setVisibility(View.GONE);
          }
        }

        if (view.getId() == ResourceIds.et_register_state) {
          if (!stateField.getText().toString().trim().isEmpty()) {
            validateState();
          } else {
            stateError.setVisibility(View.GONE);
          }
        }

        if (view.getId() == ResourceIds.et_register_pin) {
          if (!pinField.getText().toString().trim().isEmpty()) {
            validatePin();
          } else {
            pinError.setVisibility(View.GONE);
          }
        }
      } catch (Exception e) {
        Log.e("Exception", " == "+ e);
        FirebaseCrashlytics.getInstance().recordException(e);
      }
    }
  }

  /**
   * Every validate method keeps the same contract: on failure it sets the message, makes the label
   * visible and returns false; on success it hides the label and returns true. A caught exception
   * also returns false.
   */
  public final boolean validateName() {
    try {
      // A trimmed length under 1 means nothing or only whitespace, so a value of three spaces
      // fails.
      if (nameField.getText().toString().trim().length() < 1) {
        nameError.setText(getString(ResString.err_name_empty));
        nameError.setVisibility(View.VISIBLE);
        return false;
      } else {
        nameError.setVisibility(View.GONE);
      }
      return true;
    } catch (Exception e) {
      Log.e("Exception", " == "+ e);
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }


  private boolean validatePassword() {
    try {
      // The password is trimmed only for this check's length test, so a value of only spaces
      // fails.
      if (passwordField.getText().toString().trim().length() < 1) {
        passwordError.setText(getString(ResString.err_password_empty));
        passwordError.setVisibility(View.VISIBLE);
        return false;
      } else {
        passwordError.setVisibility(View.GONE);
      }
      return true;
    } catch (Exception e) {
      Log.e("Exception", " == "+ e);
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }

  private boolean validateEmail() {
    try {
      String email = emailField.getText().toString().trim();
      // Empty and malformed addresses share one message; isValidEmail would already reject empty
      // text, so the first test just skips the pattern match.
      if (email.isEmpty() || !isValidEmail(email)) {
        emailError.setText(getString(ResString.err_email_invalid));
        emailError.setVisibility(View.VISIBLE);
        return false;
      } else {
        emailError.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      Log.e("Exception", " == "+ e);
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
    return true;
  }

  private static boolean isValidEmail(String target) {
    // Matches the whole string against Android's EMAIL_ADDRESS pattern, so any extra text after a
    // valid address makes it fail.
    return (!TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());
  }

  private boolean validateMobile() {
    try {
      // Empty and too-short numbers get different messages, checked in that order.
      if (mobileField.getText().toString().trim().isEmpty()) {
        mobileError.setText(getString(ResString.err_mobile_empty));
        mobileError.setVisibility(View.VISIBLE);
        return false;
      } else if (mobileField.getText().toString().trim().length() <= 9) {
        mobileError.setText(getString(ResString.err_mobile_invalid));
        mobileError.setVisibility(View.VISIBLE);
        return false;
      } else {
        mobileError.setVisibility(View.GONE);
      }
      return true;
    } catch (Exception e) {
      Log.e("Exception", " == "+ e);
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }

  private boolean validatePan() {
    // Unlike most validators here there is no try/catch, so an exception goes to the caller's
    // catch in onClick or FieldWatcher.
    if (panField.getText().toString().trim().isEmpty()) {
      panError.setText(getString(ResString.err_pan_empty));
      panError.setVisibility(View.VISIBLE);
      return false;
    } else if (!ValidationUtils.isValidPan(panField.getText().toString().trim())) {
      panError.setText(getString(ResString.err_pan_invalid));
      panError.setVisibility(View.VISIBLE);
      return false;
    } else {
      panError.setVisibility(View.GONE);
    }
    return true;
  }

  private boolean validateAadhar() {
    if (aadharField.getText().toString().trim().isEmpty()) {
      aadharError.setText(getString(ResString.err_aadhar_empty));
      aadharError.setVisibility(View.VISIBLE);
      return false;
    } else if (!ValidationUtils.isValidAadhar(aadharField.getText().toString().trim()) || aadharField.getText().toString().trim().length() < 12) {
      aadharError.setText(getString(ResString.err_aadhar_invalid));
      aadharError.setVisibility(View.VISIBLE);
      return false;
    } else {
      aadharError.setVisibility(View.GONE);
    }
    return true;
  }

  private boolean validateAddress() {
    try {
      if (addressField.getText().toString().trim().isEmpty()) {
        addressError.setText(getString(ResString.err_address_empty));
        addressError.setVisibility(View.VISIBLE);
        return false;
      } else {
        addressError.setVisibility(View.GONE);
      }
      return true;
    } catch (Exception e) {
      Log.e("Exception", " == "+ e);
      // Address, city and state log the same tag suffix, so crash reports from these three cannot
      // be told apart by tag.
      FirebaseCrashlytics.getInstance().log(TAG+" VA");
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }

  private boolean validateCity() {
    try {
      if (cityField.getText().toString().trim().isEmpty()) {
        cityError.setText(getString(ResString.err_city_empty));
        cityError.setVisibility(View.VISIBLE);
        return false;
      } else {
        cityError.setVisibility(View.GONE);
      }
      return true;
    } catch (Exception e) {
      Log.e("Exception", " == "+ e);
      FirebaseCrashlytics.getInstance().log(TAG+" VA");
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }

  private boolean validateState() {
    try {
      if (stateField.getText().toString().trim().isEmpty()) {
        stateError.setText(getString(ResString.err_state_empty));
        stateError.setVisibility(View.VISIBLE);
        return false;
      } else {
        stateError.setVisibility(View.GONE);
      }
      return true;
    } catch (Exception e) {
      Log.e("Exception", " == "+ e);
      FirebaseCrashlytics.getInstance().log(TAG+" VA");
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }

  private boolean validatePin() {
    try {
      // Only emptiness is checked; any non-blank value passes, even a single digit.
      if (pinField.getText().toString().trim().length() < 1) {
        pinError.setText(getString(ResString.err_pin_empty));
        pinError.setVisibility(View.VISIBLE);
        return false;
      } else {
        pinError.setVisibility(View.GONE);
      }
      return true;
    } catch (Exception e) {
      Log.e("Exception", " == "+ e);
      FirebaseCrashlytics.getInstance().log(TAG+" VPIN");
      FirebaseCrashlytics.getInstance().recordException(e);
      return false;
    }
  }

  @Override
  public void onResult(String responseCode, String message) {
    try {
      // The progress dialog from submitRegistration is closed before any result is handled; the
      // null check covers a reply arriving when no dialog was created.
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      // A null responseCode throws here and is only reported by the catch below.
      if (responseCode.equals("SUCCESS")) {
        // Configures a non-cancelable success dialog titled with the response code and carrying
        // the server message; its confirm action opens LoginPageActivity with CLEAR_TOP and
        // finishes this screen.
        DialogHelper.with(RegisterPageActivity.this).setType(DialogType.SUCCESS)
            .setTitle(responseCode).setMessage(message).setCancelable(false).show(new DialogCallback() {
              @Override
              public void onConfirm(Dialog d) {
                super.onConfirm(d);
                Intent intent = new Intent(context, LoginPageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                ((Activity) context).finish();
              }
            });
      } else if (responseCode.equals("FAILED")) {
        // FAILED uses the FAILED dialog style; ERROR and any unknown code both get an ALERT dialog
        // with the server text.
        session.showAlert(context, DialogType.FAILED, getString(ResString.dialog_title), message);
      } else if (responseCode.equals("ERROR")) {
        session.showAlert(context, DialogType.ALERT, getString(ResString.dialog_title), message);
      } else {
        session.showAlert(context, DialogType.ALERT, getString(ResString.dialog_title), message);
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("Exception", " == "+ e);
    }
  }

  public final void submitRegistration() {
    try {
      // Without a network no request is sent and no progress dialog appears, only an alert.
      if (AppSession.connectivity.isConnected(context)) {
        // Shown before the request goes out so that onResult has a dialog to dismiss.
        progressDialog = session.createDialog(context, DialogType.PROGRESS, 0, false);
        // Every value is trimmed before sending, the password included; the referral may be empty
        // when neither a link nor the user supplied one.
        Map<String, String> registerData = new HashMap<>();
        registerData.put(AppConstants.KEY_NAME, nameField.getText().toString().trim());
        registerData.put(AppConstants.ADDRESS_KEY, addressField.getText().toString().trim());
        registerData.put(AppConstants.CITY_KEY, cityField.getText().toString().trim());
        registerData.put(AppConstants.STATE_KEY, stateField.getText().toString().trim());
        registerData.put(AppConstants.PIN_KEY, pinField.getText().toString().trim());
        registerData.put(AppConstants.KEY_MOBILE, mobileField.getText().toString().trim());
        registerData.put(AppConstants.AADHAR_KEY, aadharField.getText().toString().trim());
        registerData.put(AppConstants.PAN_KEY, panField.getText().toString().trim());
        registerData.put(AppConstants.KEY_EMAIL, emailField.getText().toString().trim());
        registerData.put(AppConstants.KEY_PASSWORD, passwordField.getText().toString().trim());
        registerData.put(AppConstants.REFERRAL_KEY, referralField.getText().toString().trim());
        // The request-type entry travels in the same map as the form values, marking the call as a
        // registration alongside the endpoint.
        registerData.put(AppConstants.KEY_REQUEST_TYPE, AppConstants.REQUEST_TYPE_REGISTER);
        // The reply comes back through onResult on responseListener, which is this activity.
        StatusResponseHandler.getInstance(getApplicationContext()).sendRequest(responseListener, AppConstants.REGISTER_ENDPOINT, registerData);
      } else {
        session.showAlert(context, DialogType.ALERT, getString(ResString.dialog_title), getString(ResString.err_no_network));
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().log(TAG);
      FirebaseCrashlytics.getInstance().recordException(e);
      Log.e("Exception", " == "+ e);
    }
  }
}
