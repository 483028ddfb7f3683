/*
 * Collects payee details and sends them either as a full transfer or as a bank-account or UPI
 * check, with every reply coming back to onResult. transferMode is "0" for bank and "1" for UPI.
 * The radio group sets it, and onClick, validateUpiId and submitTransfer branch on it. The
 * bankTransferButton validates the whole form and calls submitBankTransfer, which posts through
 * StatusRequest. The other two buttons validate one identifier plus the stored location and call
 * submitTransfer, which posts through UpiResponseHandler. onResult closes the progress dialog,
 * shows the outcome and pings the static reload listener.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import app.transfer.StatusRequest;
import app.transfer.UpiResponseHandler;

import session.AppSession;
import listener.ApiResponseListener;
import dialog.DialogHelper;
import dialog.DialogType;
import config.AppConstants;

import org.json.JSONObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Form for sending a transfer either by bank account or by UPI id. transferMode picks the fields
 * that are validated and sent, and replies come back through onResult.
 */
public class TransferFragment extends Fragment implements View.OnClickListener, ApiResponseListener {
    /**
     * "0" means bank and "1" means UPI. Any other value makes the bankTransferButton branch return
     * without sending, and makes submitTransfer show an alert instead of sending.
     */
    public String transferMode = "0";
    public static final String logTag = "b";
    /**
     * Holds the progress dialog from the latest submit so onResult can dismiss it. It
     * stays null until a request is sent while connected.
     */
    public DialogHelper progressHandle;
    public ApiResponseListener responseListener;
    /**
     * Bound in onCreateView. Every validator and onResult dereferences these fields, so they need
     * the view to exist.
     */
    public EditText payerName, accountName, accountNumber, ifscCode, mobileNumber, upiId;
    public TextView payerNameLabel, accountNameError, accountNumberError, ifscError, mobileError, upiIdError;
    public RadioGroup transferTypeGroup;
    public LinearLayout upiLayout;
    public AppSession session;

    public View rootView;
    public CoordinatorLayout coordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request singletons get this reference, so every reply lands in onResult of
        // this fragment.
        responseListener = this;
        // onCreateView reads the user config and user name from this session, so it relies on
        // onCreate having run first.
        session = new AppSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Hides the keyboard on open. focusAndShowKeyboard later switches the window to
        // ALWAYS_VISIBLE when a field fails validation.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(LayoutRes.fragmentTransfer, container, false);


        coordinatorLayout = rootView.findViewById(ResourceIds.coordinatorLayout);
        upiLayout = rootView.findViewById(ResourceIds.upiLayout);

        // The UPI section is shown only when the user's transfer mode list contains "UPI". For
        // example, ["UPI"] shows it and a list without it hides it. An empty list also hides it
        // and forces bank mode.
        if (!session.getUserConfig().getTransfermodes().isEmpty()) {
            if (session.getUserConfig().getTransfermodes().contains("UPI")) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }
        } else {
            upiLayout.setVisibility(View.GONE);
            transferMode = "0";
        }
        transferTypeGroup = rootView.findViewById(ResourceIds.agentTransferTypeGroup);
        transferTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Bank shows the bank layout and the transfer button layout. UPI shows the UPI
                // layout and hides the transfer button layout. Any other checked id leaves
                // transferMode and the layouts unchanged.
                if (checkedId == ResourceIds.bankTransferType) {
                    transferMode = "0";
                    rootView.findViewById(ResourceIds.upiComplainLayout).setVisibility(View.GONE);
                    rootView.findViewById(ResourceIds.bankComplainLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ResourceIds.transferButtonLayout).setVisibility(View.VISIBLE);
                } else if (checkedId == ResourceIds.upiTransferType) {
                    transferMode = "1";
                    rootView.findViewById(ResourceIds.upiComplainLayout).setVisibility(View.VISIBLE);
                    rootView.findViewById(ResourceIds.bankComplainLayout).setVisibility(View.GONE);
                    rootView.findViewById(ResourceIds.transferButtonLayout).setVisibility(View.GONE);
                }
            }
        });

        payerName = rootView.findViewById(ResourceIds.payerName);
        payerNameLabel = rootView.findViewById(ResourceIds.payerNameLabel);
        // Pre-fills the payer name with the session user name; onClick later trims this text and
        // passes it to submitBankTransfer.
        payerName.setText(session.getUserName());

        accountName = rootView.findViewById(ResourceIds.accountName);
        accountNameError = rootView.findViewById(ResourceIds.accountNameError);

        accountNumber = rootView.findViewById(ResourceIds.accountNumber);
        accountNumberError = rootView.findViewById(ResourceIds.accountNumberError);

        ifscCode = rootView.findViewById(ResourceIds.ifscCode);
        ifscError = rootView.findViewById(ResourceIds.ifscError);

        mobileNumber = rootView.findViewById(ResourceIds.mobileNumber);
        mobileError = rootView.findViewById(ResourceIds.mobileError);

        upiId = rootView.findViewById(ResourceIds.upiId);
        upiIdError = rootView.findViewById(ResourceIds.upiIdError);


        // All three buttons share onClick, which dispatches on the view id.
        rootView.findViewById(ResourceIds.bTransferButton).setOnClickListener(this);
        rootView.findViewById(ResourceIds.upiTransferButton).setOnClickListener(this);
        rootView.findViewById(ResourceIds.bankTransferButton).setOnClickListener(this);
        // The result is discarded here. The call only matters because it opens location settings
        // when no location is stored and GPS is off.
        checkLocationEnabled();

        return rootView;
    }

    @Override
    public void onClick(View v) {

        try {
            // The validators run in order and stop at the first failure, so only the first bad
            // field gets focus and an error. For bank the order is account number, IFSC, account
            // name, mobile; for UPI it is UPI id, account name, mobile. With an empty account
            // number, for example, the later validators do not run and their labels keep their
            // previous state.
            if (v.getId() == ResourceIds.bankTransferButton) {
                try {
                    String mobile = "";
                    String upiId;
                    String accountNo;
                    String ifsc;

                    if (transferMode.equals("0")) {
                        if (!validateAccountNumber() || !validateIfsc() || !validateAccountName() || !validateMobile()) {
                            return;
                        }

                        mobile = mobileNumber.getText().toString().trim();
                        // Fields that belong to the other mode are sent as empty strings, so the
                        // request always carries every key.
                        upiId = "";
                        accountNo = accountNumber.getText().toString().trim();
                        ifsc = ifscCode.getText().toString().trim();
                    } else if (transferMode.equals("1")) {
                        if (!validateUpiId() || !validateAccountName() || !validateMobile()) {
                            return;
                        }

                        mobile = mobileNumber.getText().toString().trim();
                        upiId = this.upiId.getText().toString().trim();
                        accountNo = "";
                        ifsc = "";
                    } else {
                        return;
                    }

                    submitBankTransfer(payerName.getText().toString().trim(),
                            accountName.getText().toString().trim(), accountNo, ifsc, mobile, upiId);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }

            } else if (v.getId() == ResourceIds.upiTransferButton) {
                // validateUpiId checks the id only in mode "1" and passes in bank mode.
                // checkLocationEnabled comes last, so settings can open only after the id check
                // has passed.
                try {
                    if (validateUpiId() && checkLocationEnabled()) {
                        submitTransfer("", "", upiId.getText().toString().trim());
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else if (v.getId() == ResourceIds.bTransferButton) {
                try {
                    // Requires an account number, an IFSC and a stored location. The endpoint is
                    // chosen from transferMode in submitTransfer, not from the button that was
                    // pressed.
                    if (validateAccountNumber() && validateIfsc() && checkLocationEnabled()) {
                        submitTransfer(accountNumber.getText().toString().trim(), ifscCode.getText().toString().trim(), "");
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the check request, including the session location. The progress dialog is created
     * first and kept in progressHandle so onResult can dismiss it. The URL is picked by
     * transferMode: "0" uses BANK_CHECK_URL, "1" uses UPI_CHECK_URL, and any other value shows the
     * no-connection alert instead of sending.
     */
    public void submitTransfer(String accountnumber, String ifscCode, String upiId) {
        try {
            if (AppSession.connectivity.isConnected(getActivity())) {
                progressHandle = session.createDialog(getActivity(),
                        DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_SESSION_TOKEN, session.getSessionToken());
                params.put(AppConstants.KEY_USER_NAME, session.getUserName());
                params.put(AppConstants.KEY_ACCOUNT_NUMBER, (accountnumber));
                params.put(AppConstants.KEY_IFSC, (ifscCode));
                params.put(AppConstants.KEY_UPI_ID, (upiId));
                // Through the button paths, checkLocationEnabled only lets a request reach this
                // line when this value is non-empty.
                params.put(AppConstants.KEY_LOCATION, (session.getLocation()));
                params.put(AppConstants.KEY_REQUEST_SOURCE, AppConstants.REQUEST_SOURCE);
                if (transferMode.equals("0")) {
                    UpiResponseHandler.getInstance(getActivity()).sendRequest(responseListener, AppConstants.BANK_CHECK_URL, params);
                } else if (transferMode.equals("1")) {
                    UpiResponseHandler.getInstance(getActivity()).sendRequest(responseListener, AppConstants.UPI_CHECK_URL, params);
                } else {
                    session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alertTitle), getString(ResString.noConnectionMessage));
                }
            } else {
                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alertTitle), getString(ResString.noConnectionMessage));
            }
        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the full transfer through StatusRequest to TRANSFER_URL. Unlike submitTransfer, it
     * carries the account holder name and mobile number but no location. The reply code it
     * produces is handled in onResult.
     */
    public final void submitBankTransfer(String payerName, String accountname, String accountnumber, String ifscCode, String mobileNo, String upiId) {
        try {

            if (AppSession.connectivity.isConnected(getActivity())) {
                progressHandle = session.createDialog(getActivity(), DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();

                params.put(AppConstants.KEY_SESSION_TOKEN, session.getSessionToken());
                params.put(AppConstants.KEY_USER_NAME, session.getUserName());
                params.put(AppConstants.KEY_MOBILE, (mobileNo));
                params.put(AppConstants.KEY_ACCOUNT_NAME, (accountname));
                params.put(AppConstants.KEY_ACCOUNT_NUMBER, (accountnumber));
                params.put(AppConstants.KEY_IFSC, (ifscCode));
                params.put(AppConstants.KEY_UPI_ID, (upiId));
                params.put(AppConstants.KEY_REQUEST_SOURCE, AppConstants.REQUEST_SOURCE);

                StatusRequest.getInstance(getActivity()).
                        sendRequest(responseListener, AppConstants.TRANSFER_URL, params);
            } else {
                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alertTitle), getString(ResString.noConnectionMessage));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * "SUCCESS" notifies AppConstants.resultHandler, shows the message and clears the bank fields.
     * "UPI" parses the message as a JSON object and fills in the account holder name. Any other
     * code shows the message as an alert. On every path that does not throw, the reload listener
     * is called at the end.
     */
    @Override
    public void onResult(String resCode, String message) {
        try {
            // Dismissing first closes the dialog even when parsing the reply throws later.
            dismissProgress();
            // success response
            if (resCode.equals("SUCCESS")) {

                if (AppConstants.resultHandler != null) {
                    AppConstants.resultHandler.onReload(null, null, null);
                }
                session.showAlert(getActivity(), DialogType.SUCCESS, getString(ResString.successTitle), message);

                accountName.setText("");
                accountNumber.setText("");
                ifscCode.setText("");
                mobileNumber.setText("");
            } else if (resCode.equals("UPI")) {

                // Parsing is skipped for "null", "" and "[]". Any other text that is not a JSON
                // object makes the constructor throw, the catch below handles it, and the reload
                // call is skipped.
                if (!message.equals("null") && !message.equals("") && !message.equals("[]")) {
                    JSONObject reply = new JSONObject(message);


                    String status = "";
                    // Missing keys default to "". For example, {"status":"OK"} shows the title
                    // "OK" with an empty remark and clears the account name.
                    if (reply.has("status")) {
                        status = reply.getString("status");
                    }
                    String remark = "";
                    if (reply.has("remark")) {
                        remark = reply.getString("remark");
                    }

                    String holderName = "";
                    if (reply.has("acname")) {
                        holderName = reply.getString("acname");

                    }
                    // Whatever the user typed is overwritten with the returned holder name, or
                    // with "" when the reply has none.
                    accountName.setText(holderName);
                    upiId.setText("");
                    session.showAlert(getActivity(), DialogType.SUCCESS, status, remark);
                }
            } else {
                session.showAlert(getActivity(), DialogType.ALERT, getString(ResString.alertTitle), message);
            }
            // Lets a registered list screen, such as RecordListFragment, refetch after each reply.
            if (AppConstants.reloadListener != null) {
                AppConstants.reloadListener.onReload(null, null, null);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * progressHandle is null until a request has been sent while connected.
     */
    private void dismissProgress() {
        if (progressHandle != null) {
            progressHandle.dismiss();
        }
    }

    /**
     * The trimmed text must be at least 10 characters long. "123456789" (9) is rejected and
     * "1234567890" (10) passes. There is no upper limit and the characters are not checked. If
     * anything throws, the method returns true, so the check does not block sending.
     */
    private boolean validateMobile() {
        try {
            if (mobileNumber.getText().toString().trim().isEmpty()) {
                mobileError.setText(getString(ResString.mobileRequired));
                mobileError.setVisibility(View.VISIBLE);

                focusAndShowKeyboard(mobileNumber);
                return false;
            } else if (mobileNumber.getText().toString().trim().length() <= 9) {
                mobileError.setText(getString(ResString.mobileInvalid));
                mobileError.setVisibility(View.VISIBLE);

                focusAndShowKeyboard(mobileNumber);
                return false;
            } else {
                mobileError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Passes when the trimmed name is non-empty. As with the other validators, an exception counts
     * as a pass.
     */
    private boolean validateAccountName() {
        try {
            if (accountName.getText().toString().trim().isEmpty()) {
                accountNameError.setText(getString(ResString.accountNameRequired));
                accountNameError.setVisibility(View.VISIBLE);

                focusAndShowKeyboard(accountName);
                return false;
            } else {
                accountNameError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Passes when the trimmed account number is non-empty; its format is not checked here.
     */
    private boolean validateAccountNumber() {
        try {

            if (accountNumber.getText().toString().trim().isEmpty()) {
                accountNumberError.setText(getString(ResString.accountNumberRequired));
                accountNumberError.setVisibility(View.VISIBLE);

                focusAndShowKeyboard(accountNumber);
                return false;
            } else {
                accountNumberError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Passes when the trimmed IFSC is non-empty; its format is not checked here.
     */
    private boolean validateIfsc() {
        try {

            if (ifscCode.getText().toString().trim().isEmpty()) {
                ifscError.setText(getString(ResString.ifscRequired));
                ifscError.setVisibility(View.VISIBLE);

                focusAndShowKeyboard(ifscCode);
                return false;
            } else {
                ifscError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Opens the system location settings. The catch covers the case where no activity can handle
     * the intent.
     */
    public final void openLocationSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {

            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(logTag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The buttons use the return value as a gate. false means no request is sent, and an exception
     * counts as true.
     */
    public final boolean checkLocationEnabled() {
        try {

            boolean status = true;
            // without a stored location the check fails; GPS settings open when GPS is off
            if (session.getLocation().isEmpty()) {
                if (!isGpsEnabled(requireActivity())) {
                    openLocationSettings();
                }
                status = false;
            }
            return status;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }

    /**
     * Checks only the GPS provider, so a device using network location with GPS off counts as
     * disabled.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * requestFocus returns false when the view cannot take focus, and then the keyboard mode stays
     * unchanged. Once set, ALWAYS_VISIBLE stays until onCreateView hides the keyboard again.
     */
    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Validates only in mode "1". In any other mode it returns true without touching the error
     * label.
     */
    public final boolean validateUpiId() {
        try {
            if (transferMode.equals("1")) {
                if (upiId.getText().toString().trim().isEmpty()) {
                    upiIdError.setText(getString(ResString.upiIdRequired));
                    upiIdError.setVisibility(View.VISIBLE);

                    focusAndShowKeyboard(upiId);
                    return false;
                } else {
                    upiIdError.setVisibility(View.GONE);
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
            return true;
        }
    }
}
