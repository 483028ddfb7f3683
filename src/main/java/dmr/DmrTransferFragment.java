/*
 * Collects a beneficiary's bank details on a form, lets the user pick a bank from a searchable
 * list built from ListHolder.bankList, and posts bank-list, add-beneficiary, remitter-verify and
 * account-verify requests to one of two URL sets chosen by appSession.getProvider(). Each request
 * method first creates progressDialog, and both reply callbacks dismiss it before acting. Replies
 * posted with responseListener arrive in onResult, keyed by a tag such as ADD, TXN, LOAD,
 * LOAD2 or IFSCCODE. Replies posted with transferListener arrive in onRechargeResult, keyed by
 * RVB0 or ERROR. The picker's item click writes bankCode and the form fields, and the buttons read
 * them later, so a bank should be chosen before submitting.
 */
package dmr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import app.resources.AnimRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;

import com.norbemex.manrecharge.ipaydmr.activity.IPayOTPActivity;
import com.norbemex.manrecharge.ipaydmr.activity.IPayTabsActivity;
import com.norbemex.manrecharge.model.RechargeBean;

import verification.SessionCallback;
import verification.SessionChecker;

import callbacks.DialogCallback;

import model.Bank;
import session.AppSession;
import holder.ListHolder;
import remittance.responses.AddBeneficiaryRequest;
import remittance.responses.BankListRequest;
import remittance.responses.RechargeBalanceRequest;
import remittance.responses.BankIfscRequest;

import listener.ApiResponseListener;
import listener.RechargeListener;
import listeners.BalanceUpdater;

import config.AppConstants;

import dialog.DialogHelper;
import dialog.DialogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DmrTransferFragment extends Fragment implements View.OnClickListener, ApiResponseListener,
        RechargeListener {

    /**
     * Fixed label passed to Crashlytics.log just before each exception is recorded.
     */
    public static final String TAG = "a";

    /**
     * Each error label is made VISIBLE with a message by its validate method and set to GONE once
     * the same check passes.
     */
    public TextView beneficiaryNameError, bankNameError, ifscError,accountNumberError;

    /**
     * Bound in onCreateView by resource id: beneficiaryNameInput to input_beneficiary_name,
     * bankNameInput to input_bank, ifscInput to input_ifsc.
     */
    public EditText beneficiaryNameInput,  bankNameInput, ifscInput;
    /**
     * Bound from the picker layout inside showBankPicker, so it stays null until the picker has
     * been opened once; the IFSCCODE reply and the picker's item click both write to it.
     */
    public TextView ifscDisplay;
    /**
     * Bound to input_account_number; its trimmed text is what validateAccountNumber measures, the
     * number sent by the search button and the account number passed to submitRemittance and
     * addBeneficiary.
     */
    public EditText accountNumberInput;
    public ImageView searchIcon;

    /**
     * Bound to btn_verify in onCreateView; in mode "2" the picker shows or hides it according to
     * the chosen bank's verify flag.
     */
    public Button verifyButton;

    /**
     * Shown whenever input_account_number gets non-blank text, and in mode "2" shown or hidden
     * again by the chosen bank's extra fields flag.
     */
    public LinearLayout extraFieldsLayout;
    public TextView extraFieldsLabel;

    public View rootView;
    /**
     * Holds only the most recent progress dialog, since every request method overwrites it; the
     * reply callbacks dismiss whichever dialog is current.
     */
    public DialogHelper progressDialog;
    public AppSession appSession;
    /**
     * Assigned to this fragment in onCreate, so replies to requests posted with it come back to
     * onResult.
     */
    public ApiResponseListener responseListener;

    /**
     * Assigned to this fragment in onCreate, so account-verify replies come back to onRechargeResult.
     */
    public RechargeListener transferListener;
    /**
     * Sent unchanged as KEY_SERVICE_TYPE by the verify flow; nothing here changes it.
     */
    public String serviceType = "1";
    /**
     * Becomes "2" only on a LOAD2 reply and nothing here sets it back, so later picker uses keep
     * the mode "2" behaviour.
     */
    public String mode = "0";
    /**
     * Starts as "0" and is replaced by the chosen bank's id in the picker; validateBankSelected
     * rejects only null, so the starting "0" passes that check.
     */
    public String bankCode = "0";

    /**
     * Bank names shown in the picker. The search filter swaps this list for a filtered copy, and
     * item clicks index into whichever list is current.
     */
    public ArrayList suggestionNames;
    public ArrayAdapter suggestionAdapter;
    public ListView suggestionList;
    public AlertDialog.Builder pickerDialog;
    public EditText searchInput;
    public CoordinatorLayout coordinatorLayout;


    /**
     * Notified on a TXN reply. onCreate assigns the first three from AppConstants, while
     * extraUpdater is never assigned here and is skipped while null.
     */
    public BalanceUpdater primaryUpdater,secondaryUpdater,tertiaryUpdater,extraUpdater;

    /**
     * Requires beneficiaryNameInput to be non-blank after trimming; "   " trims to "" and fails. On
     * failure it shows the error, moves focus to the field and returns false. An exception is
     * logged and reported and also counts as a failure, so callers never proceed on an error.
     */
    private boolean validateBeneficiaryName() {
        try {
            String name = beneficiaryNameInput.getText().toString().trim();
            if (name.isEmpty()) {
                beneficiaryNameError.setText(getString(ResString.err_beneficiary_name));
                beneficiaryNameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(beneficiaryNameInput);
                return false;
            }
            beneficiaryNameError.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
        return true;
    }

    /**
     * Passes when the trimmed input_account_number text has at least 5 characters: "1234" fails
     * and "12345" passes. The search, verify and add flows call it first, as do the picker-opening
     * replies and the field watcher.
     */
    private boolean validateAccountNumber() {
        try {
            String accountNo = accountNumberInput.getText().toString().trim();
            if (accountNo.length() < 5) {
                accountNumberError.setText(getString(ResString.err_account_number));
                accountNumberError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(accountNumberInput);
                return false;
            }
            accountNumberError.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
        return true;
    }

    /**
     * Checks only that ifscInput is non-blank after trimming; no format or length is enforced
     * here.
     */
    private boolean validateIfsc() {
        try {
            String ifsc = ifscInput.getText().toString().trim();
            if (ifsc.isEmpty()) {
                ifscError.setText(getString(ResString.err_ifsc));
                ifscError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(ifscInput);
                return false;
            }
            ifscError.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
        return true;
    }



    /**
     * Rebuilds the list from scratch in catalog order, so position i matches ListHolder.bankList
     * until a search narrows it. A null or empty catalog leaves an empty list, never null, which
     * keeps the adapter and filter code working.
     */
    private void loadSuggestionNames() {
        suggestionNames = new ArrayList();
        List<Bank> banksList = ListHolder.bankList;
        if (banksList != null && banksList.size() > 0)
            for (int i = 0; i < banksList.size(); i++) {
                Bank singleBank = banksList.get(i);
                suggestionNames.add(i, singleBank.getName());
            }
    }

    /**
     * The soft input mode changes only when requestFocus returns true, so a view that cannot take
     * focus leaves the keyboard state alone.
     */
    private void focusAndShowKeyboard(View view){
        if (view.requestFocus())
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * The dialog is dismissed before the tag is read, so the spinner closes on every branch,
     * including one that throws into the catch below.
     */
    @Override
    public void onResult(String from, String result) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();

            // ADD reply: the three inputs are cleared whatever the outcome. A result of "1" shows
            // a success dialog whose button opens IPayTabsActivity and finishes the host; any
            // other result is forwarded as beneficiary_id to IPayOTPActivity.
            if (from.equals("ADD")) {
                beneficiaryNameInput.setText("");
                accountNumberInput.setText("");
                ifscInput.setText("");
                if (result.equals("1")) {
                    DialogHelper.with(getActivity())
                            .setType(DialogType.SUCCESS)
                            .setTitle(requireActivity().getString(ResString.title_success))
                            .setMessage("Transaction Successful")
                            .setCancelable(false)
                            .show(new DialogCallback() {
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    super.onConfirm(dialog);
                                    // The next screen is started before the host finishes, so the
                                    // user lands on the tabs screen rather than the one behind
                                    // this fragment.
                                    startActivity(new Intent(getActivity(), IPayTabsActivity.class));
                                    getActivity().finish();
                                }
                            });
                } else {
                    Intent otpVerification = new Intent(getActivity(), IPayOTPActivity.class);
                    otpVerification.putExtra("beneficiary_id", result);
                    otpVerification.putExtra("otpReference", "");
                    otpVerification.putExtra(AppConstants.EXTRA_MESSAGE, "");
                    otpVerification.putExtra("false", "ADD_BEN");
                    getActivity().startActivity(otpVerification);
                    getActivity().finish();
                    // Called right after startActivity and finish so the enter and exit animations
                    // apply to this switch.
                    getActivity().overridePendingTransition(AnimRes.anim_enter, AnimRes.anim_exit);
                }

            } else if (from.equals("TXN")) {
                if(tertiaryUpdater!=null)
                    tertiaryUpdater.onMenuAction(appSession,null,"1","2","");
                if(secondaryUpdater!=null)
                    secondaryUpdater.onMenuAction(appSession,null,"1","2","");
                if(extraUpdater!=null)
                    extraUpdater.onMenuAction(appSession,null,"1","2","");
                if(primaryUpdater!=null)
                    primaryUpdater.onMenuAction(appSession,null,"1","2","");
            } else if(from.equals("LOAD")) {
                if (!validateAccountNumber()) {
                    return;
                }
                showBankPicker(getActivity());
            } else if(from.equals("LOAD2")) {
                // Mode is set before validation, so it stays "2" even when validateAccountNumber
                // fails and the picker does not open.
                mode = "2";
                if (!validateAccountNumber()) {
                    return;
                }
                showBankPicker(getActivity());
            } else if(from.equals("IFSCCODE")) {
                ifscInput.setText(result);
                ifscDisplay.setText(result);
            } else {
                // Any unrecognised tag shows its result text as an alert, which is how server
                // messages are surfaced.
                appSession.showAlert(getActivity(),  DialogType.ALERT, getString(ResString.title_alert), result);

            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Posts the given bank id as KEY_VERIFY_BANK_ID along with the user id and channel; the reply
     * comes to onResult through responseListener. With no connection it only shows the
     * no-network alert, and with a provider matching neither constant no request is sent.
     */
    public final void verifyRemitter(String bankId) {
        try {
            if (AppSession.connectivity.isConnected(getActivity())) {
                progressDialog = appSession.createDialog(getActivity(),  DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                params.put(AppConstants.KEY_VERIFY_BANK_ID, bankId);
                params.put(AppConstants.KEY_CHANNEL, AppConstants.CHANNEL_VALUE);
                if (appSession.getProvider().equals(AppConstants.PROVIDER_PRIMARY)) {
                    BankIfscRequest.getInstance(getActivity())
                            .post(responseListener, AppConstants.URL_BANK_IFSC_PRIMARY, params);
                } else if (appSession.getProvider().equals(AppConstants.PROVIDER_SECONDARY)) {
                    BankIfscRequest.getInstance(getActivity())
                            .post(responseListener, AppConstants.URL_BANK_IFSC_SECONDARY, params);
                }
            } else {
                appSession.showAlert(getActivity(),  DialogType.ALERT, getString(ResString.title_alert), getString(ResString.msg_no_network));
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Handles account-verify replies. For RVB0 with a bean: SUCCESS copies field1 into
     * beneficiaryNameInput and shows status and remark; PENDING uses the pending title in SUCCESS
     * style; FAILED and any other status show an ALERT titled by the status. RVB0 with a null bean
     * falls through to the last branch, which uses the tag itself as the title.
     */
    @Override
    public void onRechargeResult(String from, String msg, RechargeBean bean) {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (from.equals("RVB0") && bean != null) {
                if (bean.getStatus().equals("SUCCESS")) {
                    beneficiaryNameInput.setText(bean.getField1());
                    appSession.showAlert(getActivity(),  DialogType.SUCCESS,
                            bean.getStatus(), bean.getRemark());
                } else if (bean.getStatus().equals("PENDING")) {
                    appSession.showAlert(getActivity(),  DialogType.SUCCESS, getString(ResString.title_pending), bean.getRemark());

                } else if (bean.getStatus().equals("FAILED")) {
                    appSession.showAlert(getActivity(),  DialogType.ALERT, bean.getStatus(), bean.getRemark());

                } else {
                    appSession.showAlert(getActivity(),  DialogType.ALERT, bean.getStatus(), bean.getRemark());

                }
            } else if(from.equals("ERROR")){
                appSession.showAlert(getActivity(),  DialogType.ALERT, getString(ResString.title_alert), msg);
            } else {
                appSession.showAlert(getActivity(),  DialogType.ALERT, from, msg);
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Posts the beneficiary form. The same mobile value goes under both "mobile" and
     * "benificiary_mobile", and the keys are sent exactly as spelled. The IFSC is stored in
     * AppConstants.currentIfsc before posting, so other readers see the last submitted value even
     * if the request then fails. The reply reaches onResult, where ADD branches on the
     * result.
     */
    public final void addBeneficiary(String bank, String name, String mobile, String accountNo, String ifsc) {
        try {
            if (AppSession.connectivity.isConnected(getActivity())) {
                AppConstants.currentIfsc = ifsc;
                progressDialog = appSession.createDialog(getActivity(),  DialogType.PROGRESS, 0, false);

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                params.put("mobile", mobile);
                params.put("bankid", bank);
                params.put("benificiary_name", name);
                params.put("benificiary_mobile", mobile);
                params.put("benificiary_account_no", accountNo);
                params.put("benificiary_ifsc", ifsc);
                params.put(AppConstants.KEY_CHANNEL, AppConstants.CHANNEL_VALUE);
                if (appSession.getProvider().equals(AppConstants.PROVIDER_PRIMARY)) {
                    AddBeneficiaryRequest.getInstance(getActivity())
                            .sendRequest(responseListener, AppConstants.URL_ADD_BENEFICIARY_PRIMARY, params);
                } else if (appSession.getProvider().equals(AppConstants.PROVIDER_SECONDARY)) {
                    AddBeneficiaryRequest.getInstance(getActivity())
                            .sendRequest(responseListener, AppConstants.URL_ADD_BENEFICIARY_SECONDARY, params);
                }
            } else {
                appSession.showAlert(getActivity(),  DialogType.ALERT, getString(ResString.title_alert), getString(ResString.msg_no_network));
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onClick(View view) {
        try {

            // Validators run left to right with short-circuit, so only the first failing field
            // shows its error. Arguments are positional: bankCode as bank, beneficiaryNameInput as
            // name, the remitter mobile, accountNumberInput as accountNo and ifscInput as ifsc.
            if (view.getId() == ResourceIds.btn_add) {
                try {
                    if (validateAccountNumber() && validateBankName() && validateBankSelected() && validateIfsc() && validateBeneficiaryName())
                addBeneficiary(bankCode, beneficiaryNameInput.getText().toString().trim(),
                            appSession.getRemitterMobile(), accountNumberInput.getText().toString().trim(),
                            ifscInput.getText().toString().trim());
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }
            } else if (view.getId() == ResourceIds.btn_verify) {
                try {
                    if (validateAccountNumber()) {
                        if (validateIfsc() && validateBankSelected()) {
                            DialogHelper.with(getActivity())
                                    .setType(DialogType.STANDARD)
                                    .setTitle(requireActivity().getResources().getString(ResString.title_verify))
                                    .setMessage(appSession.getVerifyMessage())
                                    .setIcon(DrawableRes.ic_verify)
                                    .setPositiveText(requireActivity().getResources().getString(ResString.action_confirm))
                                    .setNegativeText(requireActivity().getResources().getString(ResString.action_cancel))
                                    .setCancelable(false)
                                    .show(new DialogCallback() {
                                        @Override
                                        public void onCancel(Dialog dialog) {
                                            super.onCancel(dialog);

                                        }

                                        @Override
                                        public void onConfirm(Dialog dialog) {
                                            super.onConfirm(dialog);
                                            // The service code sent depends on the provider: "504"
                                            // for the primary and "DMR6ACVERIFY" for the
                                            // secondary, with the current time in milliseconds as
                                            // txnid. Any other provider sends nothing.
                                            if (appSession.getProvider().equals(AppConstants.PROVIDER_PRIMARY)) {
                                                submitRemittance(appSession.getRemitterMobile(), "504", serviceType, System.currentTimeMillis() + "", accountNumberInput.getText().toString().trim(), ifscInput.getText().toString().trim(), bankCode);
                                            } else if (appSession.getProvider().equals(AppConstants.PROVIDER_SECONDARY)) {
                                                submitRemittance(appSession.getRemitterMobile(), "DMR6ACVERIFY", serviceType, System.currentTimeMillis() + "", accountNumberInput.getText().toString().trim(), ifscInput.getText().toString().trim(), bankCode);
                                            }

                                        }

                                    });

                        }
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }
            } else if (view.getId() == ResourceIds.btn_search) {
                try {
                    ifscInput.setText("");
                    if ( validateAccountNumber()) {
                        loadSuggestionsByAccount(accountNumberInput.getText().toString().trim());
                    }
                } catch (Exception ex) {
                    Log.e("Exception", " == " + ex);
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Posts the number as KEY_SEARCH_MOBILE; the reply reaches onResult, where a LOAD or
     * LOAD2 tag opens the bank picker.
     */
    public final void loadSuggestionsByAccount(String accountNo) {
        try {
            if (AppSession.connectivity.isConnected(getActivity())) {
                progressDialog = appSession.createDialog(getActivity(),  DialogType.PROGRESS, 0, false);
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                params.put(AppConstants.KEY_SEARCH_MOBILE, accountNo);
                params.put(AppConstants.KEY_CHANNEL, AppConstants.CHANNEL_VALUE);
                if (appSession.getProvider().equals(AppConstants.PROVIDER_PRIMARY)) {
                    BankListRequest.getInstance(getActivity())
                            .sendRequest(responseListener, AppConstants.URL_BANK_LIST_PRIMARY, params);
                } else if (appSession.getProvider().equals(AppConstants.PROVIDER_SECONDARY)) {
                    BankListRequest.getInstance(getActivity())
                            .sendRequest(responseListener, AppConstants.URL_BANK_LIST_SECONDARY, params);
                }
            } else {
                appSession.showAlert(getActivity(),  DialogType.ALERT, getString(ResString.title_alert), getString(ResString.msg_no_network));
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds the same parameter map on both paths and posts it to the provider's account-verify
     * URL; the reply goes to onRechargeResult through transferListener. KEY_REMITTER_MOBILE is
     * read from appSession rather than from the mobile argument.
     */
    public final void submitRemittance(final String mobile, final String serviceCode, final String serviceType, final String txnid
            , final String accountNumber, String ifsc, String bankId) {
        try {
            if (AppSession.connectivity.isConnected(getActivity())) {

                // When the security check is enabled, the request is sent only after it succeeds
                if (appSession.isSecurityCheckEnabled() && AppSession.getSetting(AppConstants.PREF_SECURITY_CHECK).equals("true")) {

                    // The progress dialog is created inside the callback, so none shows while the
                    // session check runs; the request and its security token exist only if
                    // onVerified is called.
                    SessionChecker.check(getActivity(), new SessionCallback() {
                        @Override
                        public void onVerified(String newTimeStamp, String newToken, String amount) {
                            progressDialog = appSession.createDialog(getActivity(),  DialogType.PROGRESS, 0, false);

                            Map<String, String> params = new HashMap<>();
                            params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                            params.put(AppConstants.KEY_REMITTER_MOBILE, appSession.getRemitterMobile());
                            params.put(AppConstants.KEY_SERVICE_CODE, serviceCode);
                            params.put(AppConstants.KEY_SERVICE_TYPE, serviceType);
                            params.put(AppConstants.KEY_ACCOUNT_NUMBER, accountNumber);
                            params.put(AppConstants.KEY_IFSC, ifsc);
                            params.put(AppConstants.KEY_BANK_ID, bankId);
                            // The request id is built at send time from user id and clock, so user
                            // "42" at time 123456 gives "42_123456".
                            params.put(AppConstants.KEY_REQUEST_ID, appSession.getUserId() + "_" + System.currentTimeMillis());
                            // The token key carries newToken from the callback; newTimeStamp and
                            // amount are not sent.
                            params.put(AppConstants.KEY_SECURITY_TOKEN, newToken);
                            params.put(AppConstants.KEY_CHANNEL, AppConstants.CHANNEL_VALUE);
                            if (appSession.getProvider().equals(AppConstants.PROVIDER_PRIMARY)) {
                                RechargeBalanceRequest.getInstance(getActivity())
                                        .sendRequest(transferListener, AppConstants.URL_ACCOUNT_VERIFY_PRIMARY, params);
                            } else if (appSession.getProvider().equals(AppConstants.PROVIDER_SECONDARY)) {
                                RechargeBalanceRequest.getInstance(getActivity())
                                        .sendRequest(transferListener, AppConstants.URL_ACCOUNT_VERIFY_SECONDARY, params);
                            }
                        }
                    });
                } else {
                    progressDialog = appSession.createDialog(getActivity(),  DialogType.PROGRESS, 0, false);
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.KEY_USER_ID, appSession.getUserId());
                    params.put(AppConstants.KEY_REMITTER_MOBILE, appSession.getRemitterMobile());
                    params.put(AppConstants.KEY_SERVICE_CODE, serviceCode);
                    params.put(AppConstants.KEY_SERVICE_TYPE, serviceType);
                    params.put(AppConstants.KEY_ACCOUNT_NUMBER, accountNumber);
                    params.put(AppConstants.KEY_IFSC, ifsc);
                    params.put(AppConstants.KEY_BANK_ID, bankId);
                    // This request id is built the same way as in the checked path, but without a
                    // security token.
                    params.put(AppConstants.KEY_REQUEST_ID, appSession.getUserId() + "_" + System.currentTimeMillis());
                    params.put(AppConstants.KEY_CHANNEL, AppConstants.CHANNEL_VALUE);
                    if (appSession.getProvider().equals(AppConstants.PROVIDER_PRIMARY)) {
                        RechargeBalanceRequest.getInstance(getActivity())
                                .sendRequest(transferListener, AppConstants.URL_ACCOUNT_VERIFY_PRIMARY, params);
                    } else if (appSession.getProvider().equals(AppConstants.PROVIDER_SECONDARY)) {
                        RechargeBalanceRequest.getInstance(getActivity())
                                .sendRequest(transferListener, AppConstants.URL_ACCOUNT_VERIFY_SECONDARY, params);
                    }

                }
            } else {
                appSession.showAlert(getActivity(),  DialogType.ALERT, getString(ResString.title_alert), getString(ResString.msg_no_network));
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }



    /**
     * Inflates a fresh picker view on every call and rebinds ifscDisplay, suggestionList and
     * searchInput to it, with suggestionNames rebuilt from the catalog. A bank is chosen only
     * through the list's item click; the handlers given with the "Done" and "Cancel" labels are
     * empty.
     */
    public void showBankPicker(Context context){

        try {
            View bankPicker = View.inflate(context, LayoutRes.dialog_bank_picker, null);

            loadSuggestionNames();

            ifscDisplay=bankPicker.findViewById(ResourceIds.text_ifsc);
            suggestionList = bankPicker.findViewById(ResourceIds.list_banks);
            suggestionAdapter = new ArrayAdapter(context,
                    android.R.layout.simple_list_item_1, suggestionNames);
            searchInput = bankPicker.findViewById(ResourceIds.input_search);


            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // Each keystroke reloads the full list and then filters it, so deleting characters
                // widens the results again. A name matches if it contains the text as typed or its
                // lower- or upper-case form does: "sbi" matches "SBI Bank" through the lower-case
                // form, but "Sb" matches neither "SBI" nor "sbi".
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() == 0) {
                        loadSuggestionNames();
                        suggestionList
                                .setAdapter(new ArrayAdapter(getActivity(),
                                        android.R.layout.simple_list_item_1, suggestionNames));
                    } else {
                        loadSuggestionNames();
                        ArrayList tempList=new ArrayList(suggestionNames.size());
                        for(int i=0;i<suggestionNames.size();i++){
                            String name = (String) suggestionNames.get(i);
                            if(name.contentEquals(s)||name.contains(s)||
                                    name.toLowerCase().contains(s)||name.toUpperCase().contains(s)) {
                               tempList.add(name);
                            }
                        }
                        // The filtered copy replaces the field, and a new adapter is set on each
                        // change. The notifyDataSetChanged call below targets the adapter made
                        // when the picker opened, not the one now shown.
                        suggestionNames.clear();
                        suggestionNames=tempList;
                        suggestionList
                                .setAdapter(new ArrayAdapter(getActivity(),
                                        android.R.layout.simple_list_item_1, suggestionNames));
                    }
                    suggestionAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            suggestionList.setAdapter(suggestionAdapter);

            // Position i indexes the current, possibly filtered, suggestionNames, and the bank is
            // found again by exact name. The break stops at the first match, so duplicate names
            // resolve to the first catalog entry.
            suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                                        int position, long id) {

                    List<Bank> banksList = ListHolder.bankList;
                    if (banksList != null && banksList.size() > 0) {
                        for (int j = 0; j < banksList.size(); j++) {

                            if (banksList.get(j).getName().equals(suggestionNames.get(position))) {
                                // Mode "2" also toggles the extra fields block by the bank's extra
                                // fields flag and shows verifyButton only when its verify flag is
                                // "1". Otherwise only the name, IFSC and bank id are copied.
                                if(mode.equals("2")) {
                                    if (banksList.get(j).getExtraFieldsFlag().equals("1")) {
                                        extraFieldsLayout.setVisibility(View.VISIBLE);
                                        extraFieldsLabel.setVisibility(View.VISIBLE);
                                    } else {
                                        extraFieldsLayout.setVisibility(View.GONE);
                                        extraFieldsLabel.setVisibility(View.GONE);
                                    }
                                    bankNameInput.setText(banksList.get(j).getName());
                                    ifscInput.setText(banksList.get(j).getIfsc());
                                    ifscDisplay.setText(banksList.get(j).getIfsc());
                                    bankCode=banksList.get(j).getBankId();
                                    if (banksList.get(j).getVerifyFlag().equals("1")) {
                                        verifyButton.setVisibility(View.VISIBLE);
                                    } else {
                                        verifyButton.setVisibility(View.INVISIBLE);
                                    }
                                }
                                else{
                                    bankNameInput.setText(banksList.get(j).getName());
                                    ifscInput.setText(banksList.get(j).getIfsc());
                                    ifscDisplay.setText(banksList.get(j).getIfsc());
                                    bankCode=banksList.get(j).getBankId();
                                }
                                // A verify status of "" or the text "null" triggers verifyRemitter
                                // with the bankCode just assigned, so the remitter check runs for
                                // the bank the user picked.
                                if (banksList.get(j).verifyStatus.equals("") || banksList.get(j).verifyStatus.equals("null")) {
                                    verifyRemitter(bankCode);
                                }

                                break;
                            }


                        }

                    }

                }
            });
            pickerDialog = new AlertDialog.Builder(context)
                    .setView(bankPicker)
                    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            pickerDialog.create().show();
        } catch (Exception ex) {
            Log.e("Exception", " == "+ ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the host window opens; focusAndShowKeyboard switches
        // it to visible when a validation fails.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        responseListener = this;
        transferListener = this;
        // Three updaters are copied from AppConstants at this point, so ones set there later are
        // not seen until onCreate runs again.
        primaryUpdater = AppConstants.primaryBalanceUpdater;
        secondaryUpdater = AppConstants.secondaryBalanceUpdater;
        tertiaryUpdater = AppConstants.tertiaryBalanceUpdater;
        // Resets the shared IFSC to the fixed text "IFSC"; addBeneficiary overwrites it with the
        // submitted code.
        AppConstants.currentIfsc = "IFSC";
        // appSession is created here and every request, alert and validator that uses it depends
        // on this running first.
        appSession = new AppSession(getActivity());

    }

    /**
     * Binds the form views and routes the btn_search, btn_verify and btn_add clicks to onClick.
     * Each of the three watched inputs gets its own FieldWatcher, so validation runs as the user
     * types.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(LayoutRes.fragment_add_beneficiary, container, false);
        coordinatorLayout = rootView.findViewById(ResourceIds.coordinator);

        bankNameInput = rootView.findViewById(ResourceIds.input_bank);
        bankNameError = rootView.findViewById(ResourceIds.error_bank);

        extraFieldsLayout = rootView.findViewById(ResourceIds.layout_extra);
        extraFieldsLabel = rootView.findViewById(ResourceIds.text_extra);

        beneficiaryNameInput = rootView.findViewById(ResourceIds.input_beneficiary_name);
        beneficiaryNameError = rootView.findViewById(ResourceIds.error_beneficiary_name);


        ifscInput = rootView.findViewById(ResourceIds.input_ifsc);
        // btn_search is both this icon and a click target below; it is made visible here whatever
        // the layout's default.
        searchIcon = rootView.findViewById(ResourceIds.btn_search);
        searchIcon.setVisibility(View.VISIBLE);
        ifscError = rootView.findViewById(ResourceIds.error_ifsc);

        accountNumberInput = rootView.findViewById(ResourceIds.input_account_number);
        accountNumberError = rootView.findViewById(ResourceIds.error_account_number);

        beneficiaryNameInput.addTextChangedListener(new FieldWatcher(beneficiaryNameInput));
        accountNumberInput.addTextChangedListener(new FieldWatcher(accountNumberInput));
        ifscInput.addTextChangedListener(new FieldWatcher(ifscInput));

        // verifyButton and the verify click handler share btn_verify, so hiding verifyButton in the
        // picker also removes the verify action.
        verifyButton = rootView.findViewById(ResourceIds.btn_verify);

        rootView.findViewById(ResourceIds.btn_search).setOnClickListener(this);
        rootView.findViewById(ResourceIds.btn_verify).setOnClickListener(this);
        rootView.findViewById(ResourceIds.btn_add).setOnClickListener(this);

        return rootView;
    }

    /**
     * Requires bankNameInput, bound to input_bank, to be non-blank; the picker fills it with the
     * chosen bank's name, so an empty value means no bank has been picked.
     */
    public final boolean validateBankName() {
        try {
            String name = bankNameInput.getText().toString().trim();
            if (name.isEmpty()) {
                bankNameError.setText(getString(ResString.err_bank));
                bankNameError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(bankNameInput);
                return false;
            }
            bankNameError.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
        return true;
    }

    /**
     * Rejects only a null bankCode. It starts as "0" and the picker assigns the bank's id, so the
     * check fails only if that id is null. Exceptions here are logged but not sent to
     * Crashlytics.
     */
    public final boolean validateBankSelected() {
        try {

            if (bankCode==null ) {
                appSession.showAlert(getActivity(),  DialogType.ALERT, getString(ResString.title_alert), getString(ResString.err_select_bank));
                return false;
            }
        }
        catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            return false;
        }
        return true;
    }

    /**
     * One instance is attached per input, and view tells afterTextChanged which field changed, by
     * id.
     */
    public class FieldWatcher implements TextWatcher {

        public View view;

        public FieldWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Re-checks a field after each edit. Clearing account or IFSC text hides its error instead
         * of showing one, so empty-field errors appear only on submit. New text in
         * input_account_number shows the extra block, clears ifscInput and validates the length.
         * Clearing that field changes nothing.
         */
        @Override
        public void afterTextChanged(Editable editable) {

            try {
                if (view.getId() == ResourceIds.input_beneficiary_name) {
                    if (!beneficiaryNameInput.getText().toString().trim().isEmpty()) {
                        validateBeneficiaryName();
                    } else {
                        beneficiaryNameError.setVisibility(View.GONE);
                    }
                }else if (view.getId() == ResourceIds.input_account_number) {
                    if (!accountNumberInput.getText().toString().trim().isEmpty()) {
                        extraFieldsLayout.setVisibility(View.VISIBLE);
                        extraFieldsLabel.setVisibility(View.VISIBLE);
                        // This clear fires ifscInput's own watcher, which sees empty text and
                        // hides ifscError.
                        ifscInput.setText("");
                        validateAccountNumber();
                    }
                } else if (view.getId() == ResourceIds.input_ifsc) {
                    if (!ifscInput.getText().toString().trim().isEmpty()) {
                        validateIfsc();
                    } else {
                        ifscError.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                Log.e("Exception", " == " + ex);
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

}
