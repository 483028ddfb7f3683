/*
 * Builds a form for adding a bank beneficiary and sending a transfer to it. The user enters a
 * remitter phone, recipient name, account, IFSC and mobile, and can pick a bank from a searchable
 * list. onCreateView binds the views and sends all three buttons to onClick. onClick validates the
 * fields, then either calls addBeneficiary or, after a confirmation dialog, calls
 * submitTransferRequest; the picker's Done button calls fetchBankDetails. Add and lookup replies
 * arrive in onResult, whose code sets ifscRequired and otpRequired and toggles the OTP section
 * and submit button, while transfer replies arrive in onRechargeResult. Every request opens the
 * shared progressDialog, and each callback dismisses it.
 */
package app.transfer2;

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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.norbemex.manrecharge.ekodmr.eko.AddBeneMain;
import com.norbemex.manrecharge.model.RechargeBean;

import requests.RechargeRequest;
import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;

import callbacks.DialogCallback;
import app.recharge.api.StatusRequester;
import verification.SessionCallback;
import verification.SessionChecker;
import session.AppSession;
import nh.ReportStore;
import listener.ApiResponseListener;
import listener.RechargeListener;
import config.AppConstants;
import banks.BankItem;
import dialog.DialogHelper;
import dialog.DialogType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The fragment is its own click listener, API response listener and transfer listener, so button
 * taps and both kinds of network reply come back to this same instance.
 */
public class BeneficiaryFragment extends Fragment implements View.OnClickListener, ApiResponseListener, RechargeListener {

    /** Logging */
    public static final String TAG = "a";

    /** View references */
    public View rootView;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Form fields bound in onCreateView. Validation and the request builders always read their
     * trimmed text, and onResult clears them after a successful add.
     */
    public EditText phoneInput, accountInput, ifscInput, nameInput, mobileInput, bankNameInput;
    /**
     * Error labels shown under each field by the validate methods and hidden again once the field
     * passes. bankCodeView is the exception: it sits inside the bank picker dialog and shows the
     * chosen bank's code.
     */
    public TextView phoneError, nameError, accountError, bankNameError, ifscError, mobileError, bankCodeView;
    /**
     * searchInput and listView belong to the bank picker dialog and are bound again each time
     * showBankPicker inflates a new dialog view.
     */
    public EditText searchInput;
    public ListView listView;
    /** Bank list */
    public ArrayList<String> bankNames;
    /** Progress dialog */
    public DialogHelper progressDialog;
    /** The user's session. */
    public AppSession session;
    /** API response listener */
    public ApiResponseListener responseListener;
    /** Transfer listener */
    public RechargeListener transferListener;
    /** List adapter */
    public ArrayAdapter adapter;
    /** Bank picker dialog */
    public AlertDialog.Builder bankDialog;
    /**
     * Code and IFSC of the bank last tapped in the picker. Both start empty and are sent as they
     * stand by addBeneficiary and fetchBankDetails, even when no bank was ever picked.
     */
    public String selectedBankCode = "";
    public String selectedIfsc = "";
    /**
     * When true, both button paths in onClick also validate the IFSC field and pass its text on,
     * instead of relying on selectedBankCode alone.
     */
    public boolean ifscRequired = false;
    /**
     * Both flags are set only in onResult: codes 41, 4, 1 and PP assign them, and any other code
     * leaves them as they were.
     */
    public boolean otpRequired = false;

    //   START :: UTILITY   // //////////////////////////////////////////////////////////////////////

    /**
     * Loads bank list from preloaded data
     * Source: ReportStore.ekoBankList
     */
    private void loadBankNames() {
        // A new list is built on every call, so an adapter created from the previous list keeps
        // the old contents rather than seeing this one.
        bankNames = new ArrayList<>();
        // With no preloaded bank data the list stays empty and the picker shows no rows.
        if (ReportStore.ekoBankList == null || ReportStore.ekoBankList.isEmpty()) {
            return;
        }
        // Names are copied in source order, so row i of an unfiltered list matches entry i of
        // ReportStore.ekoBankList. Every element is cast to BankItem, and any other type throws
        // ClassCastException.
        for (int i = 0; i < ReportStore.ekoBankList.size(); i++) {
            bankNames.add(i, ((BankItem) ReportStore.ekoBankList.get(i)).getName());
        }
    }

    /** Focus on field and show keyboard */
    private void focusAndShowKeyboard(View view) {
        // requestFocus returns false when the view cannot take focus; in that case the window's
        // soft-input mode is left unchanged.
        if (view.requestFocus()) {
            // Switches the host activity's window to keep the keyboard visible. This replaces the
            // always-hidden mode set in onCreate and onCreateView, and it lasts until something
            // sets another mode.
            getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            );
        }
    }

    /**
     * Validates name field
     * @return true if valid, false otherwise
     */
    private boolean validateName() {
        // Any exception while reading the field or its resources is reported to Crashlytics and
        // treated as invalid, so the caller's chain of checks stops here.
        try {
            // Trimming makes a name of only spaces count as empty.
            if (nameInput.getText().toString().trim().isEmpty()) {
                nameError.setText(getString(ResString.FIELD_REQUIRED));
                nameError.setVisibility(View.VISIBLE);
                // Moves focus to this field. Callers chain validators with ||, so only the first
                // failing field shows its error and gets focus.
                focusAndShowKeyboard(nameInput);
                return false;
            }
            // Hides any error left over from an earlier failed attempt.
            nameError.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Validates account number field
     * @return true if valid, false otherwise
     */
    private boolean validateAccount() {
        try {
            // Only emptiness is checked here; no length or digit rule applies to the account
            // number.
            if (accountInput.getText().toString().trim().isEmpty()) {
                accountError.setText(getString(ResString.FIELD_REQUIRED));
                accountError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(accountInput);
                return false;
            }
            accountError.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Validates phone number
     * @return true if valid, false otherwise
     */
    private boolean validatePhone() {
        try {
            // Two failing cases share one message: an empty value, and one of 9 or fewer
            // characters after trimming. Only the ends are trimmed and all characters are counted,
            // so "98765 4321" is 10 characters and passes, while "987654321" is 9 and fails.
            if (phoneInput.getText().toString().trim().isEmpty()) {
                phoneError.setText(getString(ResString.PHONE_INVALID));
                phoneError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(phoneInput);
                return false;
            } else if (phoneInput.getText().toString().trim().length() <= 9) {
                phoneError.setText(getString(ResString.PHONE_INVALID));
                phoneError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(phoneInput);
                return false;
            }
            phoneError.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * Validates IFSC code
     * @return true if valid, false otherwise
     */
    private boolean validateIfsc() {
        try {
            // IFSC is checked only for being non-empty, and onClick calls this only when
            // ifscRequired is true.
            if (ifscInput.getText().toString().trim().isEmpty()) {
                ifscError.setText(getString(ResString.IFSC_REQUIRED));
                ifscError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(ifscInput);
                return false;
            }
            ifscError.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    //   END :: UTILITY   // //////////////////////////////////////////////////////////////////////

    //   START :: API RESPONSE LISTENER   // //////////////////////////////////////////////////////

    /**
     * Beneficiary check/add response handler
     * @param code Response code
     * @param message Response message
     */
    @Override
    public void onResult(String code, String message) {
        try {
            // Requests started here open progressDialog, so it is dismissed before the code is
            // examined, whatever the outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // The IFSC field is cleared on every reply, including codes that then show the OTP
            // section.
            ifscInput.setText("");
            // Code 0 builds a success dialog that cannot be cancelled. Its onCreated callback
            // starts AddBeneMain and finishes the host activity.
            if (code.equals("0")) {
                DialogHelper.with(getActivity())
                    .setType(DialogType.SUCCESS)
                    .setTitle(requireActivity().getString(ResString.success_title))
                    .setMessage(message)
                    .setCancelable(false)
                    .show(new DialogCallback() {
                        @Override
                        public void onCreated(Dialog dialog) {
                            super.onCreated(dialog);
                            startActivity(new Intent(getActivity(), AddBeneMain.class));
                            requireActivity().finish();
                        }
                    });
                // The whole form is emptied after the success dialog is built, so nothing typed
                // survives a successful add.
                nameInput.setText("");
                accountInput.setText("");
                ifscInput.setText("");
                mobileInput.setText("");

            } else if (code.equals("41")) {
                ifscRequired = true;
                otpRequired = true;
                rootView.findViewById(ResourceIds.OTP_SECTION).setVisibility(View.VISIBLE);
                rootView.findViewById(ResourceIds.btn_submit).setVisibility(View.VISIBLE);

            } else if (code.equals("4")) {
                ifscRequired = true;
                otpRequired = false;
                rootView.findViewById(ResourceIds.OTP_SECTION).setVisibility(View.VISIBLE);
                rootView.findViewById(ResourceIds.btn_submit).setVisibility(View.GONE);

            } else if (code.equals("1")) {
                ifscRequired = false;
                otpRequired = true;
                rootView.findViewById(ResourceIds.OTP_SECTION).setVisibility(View.GONE);
                rootView.findViewById(ResourceIds.btn_submit).setVisibility(View.VISIBLE);

            } else if (code.equals("PP")) {
                // Error response
                ifscRequired = false;
                // PP clears both flags before showing the server message. The final else shows the
                // same alert but keeps the flags.
                otpRequired = false;
                session.showAlert(getActivity(), DialogType.ALERT,
                    getString(ResString.ERROR_TITLE), message);
            } else {
                // Error response
                session.showAlert(getActivity(), DialogType.ALERT,
                    getString(ResString.ERROR_TITLE), message);
            }
        } catch (Exception e) {
            // code is compared by calling equals on it, so a null code ends up here and is
            // reported instead of reaching any branch.
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Transfer result handler
     * @param result Response type
     * @param message Response message
     * @param data Transfer data
     */
    @Override
    public void onRechargeResult(String result, String message, RechargeBean data) {
        // The progress dialog opened by submitTransferRequest is closed before the result is read.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Only a RECHARGE result with data is examined further. Any other result, or null
            // data, shows message under the generic error title.
            if (result.equals("RECHARGE") && data != null) {
                // TRANSAKSI BERHASIL
                if (data.getStatus().equals("SUCCESS")) {
                    // Stays empty when the remark's data object has no bank key, so the summary
                    // then shows "Bank : " with nothing after it.
                    String bankName = "";
                    // The balance is refreshed for SUCCESS, PENDING and FAILED alike, before the
                    // remark is parsed.
                    session.updateBalance(data.getBalance());
                    // The remark is compared with the text "null", not with a null reference. Any
                    // other remark must be a JSON object holding a nested "data" object, or the
                    // parse throws and the catch reports it.
                    if (!data.getRemark().equals("null")) {
                        JSONObject jsonObject = new JSONObject(data.getRemark());
                        JSONObject details = jsonObject.getJSONObject("data");

                        // Each key that is present overwrites its form field, so the summary below
                        // shows the server's values. For example, {"data":{"account":"123"}}
                        // replaces only the account field and leaves the typed name and IFSC.
                        if (details.has("recipient_name")) {
                            nameInput.setText(details.getString("recipient_name"));
                        }
                        if (details.has("account")) {
                            accountInput.setText(details.getString("account"));
                        }
                        if (details.has("ifsc")) {
                            ifscInput.setText(details.getString("ifsc"));
                        }
                        if (details.has("bank")) {
                            bankName = details.getString("bank");
                        }
                        // Show beneficiary details dialog
                        DialogHelper.with(getActivity())
                            .setType(DialogType.STANDARD)
                            .setTitle(data.getStatus())
                            .setMessage("Bank : " + bankName + "\nName : " + nameInput.getText().toString().trim()+
                                "\nA/C No. : " + accountInput.getText().toString().trim()+
                                "\nIFSC : " + ifscInput.getText().toString().trim())
                            .setIcon(DrawableRes.ICON_SUCCESS)
                            .setPositiveText(requireActivity().getResources().getString(ResString.BUTTON_OK))
                            .setNegativeText(requireActivity().getResources().getString(ResString.BUTTON_CANCEL))
                            .setCancelable(false)
                            .show(new DialogCallback() {
                                // Both buttons only defer to the base DialogCallback, so this
                                // dialog just displays the returned details.
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    super.onConfirm(dialog);
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                    super.onCancel(dialog);
                                }
                            });
                    } else {
                        // A SUCCESS status whose remark is the text "null" shows that remark as an
                        // alert titled with the status.
                        session.showAlert(getActivity(), DialogType.ALERT,
                            data.getStatus(), data.getRemark());
                    }
                } else if (data.getStatus().equals("PENDING")) {
                    // TRANSAKSI DALAM PROSES
                    session.updateBalance(data.getBalance());
                    // PENDING reads a top-level "message" key from the remark, unlike SUCCESS,
                    // which reads the nested data object; a missing key throws into the catch.
                    if (!data.getRemark().equals("null")) {
                        JSONObject jsonObject = new JSONObject(data.getRemark());
                        session.showAlert(getActivity(), DialogType.SUCCESS,
                            data.getStatus(), jsonObject.getString("message"));
                    } else {
                        session.showAlert(getActivity(), DialogType.ALERT,
                            data.getStatus(), data.getRemark());
                    }
                } else if (data.getStatus().equals("FAILED")) {
                    // Show failure message
                    session.updateBalance(data.getBalance());
                    // FAILED parses the remark exactly as PENDING does and shows it with the same
                    // dialog type.
                    if (!data.getRemark().equals("null")) {
                        JSONObject jsonObject = new JSONObject(data.getRemark());
                        session.showAlert(getActivity(), DialogType.SUCCESS,
                            data.getStatus(), jsonObject.getString("message"));
                    } else {
                        session.showAlert(getActivity(), DialogType.ALERT,
                            data.getStatus(), data.getRemark());
                    }
                } else {
                    // Any other status shows the raw remark without parsing it.
                    session.showAlert(getActivity(), DialogType.ALERT,
                        data.getStatus(), data.getRemark());
                }
            } else {
                // Error response
                session.showAlert(getActivity(), DialogType.ALERT,
                    getString(ResString.ERROR_TITLE), message);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG +"  "+ data);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    //   END :: API RESPONSE LISTENER   // //////////////////////////////////////////////////////////

    //   START :: BENEFICIARY MANAGEMENT   // /////////////////////////////////////////////////////

    /**
     * Adds new beneficiary
     * @param loginId Phone number of the sender
     * @param recipientName Recipient name
     * @param accountNumber Bank account number
     * @param ifscCode IFSC code entered by the user, may be empty
     * @param mobileNumber Recipient mobile number
     * @param bankCode Selected bank code
     * @param bankIfsc IFSC of the selected bank
     */
    public final void addBeneficiary(String loginId, String recipientName,
                                String accountNumber, String ifscCode,
                                String mobileNumber, String bankCode, String bankIfsc) {
        try {
            // Check network
            if (AppSession.connectivity.isConnected(getActivity())) {
                // Opened before the request; onResult is the place that dismisses it.
                progressDialog = session.createDialog(getActivity(),
                    DialogType.PROGRESS, 0, false);

                // The beneficiary id joins the account number with an underscore to the typed
                // IFSC, or to the bank code when no IFSC was typed. For example, account 12345
                // with IFSC ABCD0001234 gives 12345_ABCD0001234, and with IFSC empty and bank code
                // 17 it gives 12345_17.
                String beneficiaryId;
                // ifscCode must not be null because isEmpty is called on it. onClick passes ""
                // when IFSC is not required, which selects the bank-code form.
                if(!ifscCode.isEmpty()){
                    beneficiaryId = accountNumber+"_"+ifscCode;
                } else{
                    beneficiaryId = accountNumber+"_"+bankCode;
                }
                // The account number and typed IFSC reach the server only inside the combined id;
                // the picked bank's IFSC is sent as its own parameter.
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.KEY_PHONE, loginId);
                params.put(AppConstants.KEY_NAME, recipientName);
                params.put(AppConstants.KEY_MOBILE, mobileNumber);
                params.put(AppConstants.KEY_BENEFICIARY_ID,  beneficiaryId);
                params.put(AppConstants.KEY_BANK_IFSC, bankIfsc);
                // The request reports to responseListener, which onCreate sets to this fragment,
                // so the reply lands in onResult and drives the IFSC and OTP flags.
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);

                // Execute request
                StatusRequester.getInstance(getActivity()).request(
                    responseListener, AppConstants.API_ADD_BENEFICIARY, params);

            } else {
                // With no network no progress dialog is opened, so nothing is left to dismiss.
                session.showAlert(getActivity(), DialogType.ALERT,
                    getString(ResString.ERROR_TITLE), getString(ResString.network_error));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    /**
     * Shows bank picker dialog
     * @param context App context
     */
    public void showBankPicker(Context context) {
        // Every call inflates a new dialog view and reloads the bank names, so each opening starts
        // with the full list and a new adapter.
        try {
            // Inflate dialog layout
            View dialogView = View.inflate(context, LayoutRes.BANK_PICKER, null);
            // Load bank list
            loadBankNames();

            // Initialize views
            bankCodeView = dialogView.findViewById(ResourceIds.BANK_CODE_VIEW);
            // These references are replaced on each opening, so the filter and click listeners
            // always act on the dialog currently shown.
            listView = dialogView.findViewById(ResourceIds.BANK_LIST);
            // Setup list adapter
            adapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, bankNames);

            // Setup search filter
            searchInput = dialogView.findViewById(ResourceIds.SEARCH_INPUT);
            // Each keystroke reloads the full list from ReportStore and filters that, so deleting
            // characters widens the results again instead of narrowing an already filtered list.
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // An empty query puts every bank back in a new adapter on the list.
                    if (charSequence.length() == 0) {
                        // Reset to full list
                        loadBankNames();
                        listView.setAdapter(
                            new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_list_item_1, bankNames)
                        );

                    } else {
                        // Filter by search term
                        loadBankNames();
                        // Matching is a case-insensitive substring test, because both the query
                        // and each name are lowercased; "nor" matches "North Bank" anywhere in the
                        // name.
                        String searchTerm = charSequence.toString().toLowerCase();
                        // Sized to the full list, which is the most that can match.
                        ArrayList<String> filteredList = new ArrayList<>(bankNames.size());
                        for (int i = 0; i < bankNames.size(); i++) {
                            String bankName = bankNames.get(i);
                            if (bankName.toLowerCase().contains(searchTerm)) {
                                filteredList.add(bankName);
                            }
                        }
                        // clear empties the list just loaded, not filteredList. bankNames then
                        // points at the filtered rows, which onItemClick indexes by tapped
                        // position.
                        bankNames.clear();
                        bankNames = filteredList;
                        listView.setAdapter(
                            new ArrayAdapter<String>(getActivity(),
                                android.R.layout.simple_list_item_1, bankNames)
                        );
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // Setup list click listener
            listView.setAdapter(adapter);
            // The tapped name is matched exactly against ReportStore entries and the loop stops at
            // the first hit, so duplicate names always resolve to the first entry.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                    // Handle bank selection
                    if (ReportStore.ekoBankList == null || ReportStore.ekoBankList.isEmpty()) {
                        return;
                    }
                    for (int j = 0; j < ReportStore.ekoBankList.size(); j++) {
                        BankItem item = (BankItem) ReportStore.ekoBankList.get(j);
                        // bankNames is whatever the last filter produced, so position refers to
                        // the visible, possibly filtered, rows. This works because the adapter on
                        // screen was built from that same list.
                        if (item.getName().equals(bankNames.get(position))) {
                            bankNameInput.setText(item.getName());
                            selectedBankCode = item.getCode();
                            selectedIfsc = item.getIfsc();
                            bankCodeView.setText(item.getCode());
                            break;
                        }
                    }
                }
            });

            // Show dialog
            bankDialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                    // Closes the picker and requests details for selectedBankCode. If no row was
                    // tapped, this sends the previous selection or the empty initial value.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Close dialog and fetch bank details
                        dialogInterface.dismiss();
                        fetchBankDetails(selectedBankCode);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel keeps any bank already tapped as the current selection.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {}
                });
            // A new builder and a new dialog are made on every opening.
            bankDialog.create().show();
        } catch (Exception e) {
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches bank details by bank code
     * @param bankCode Bank code
     */
    public final void fetchBankDetails(String bankCode) {
        try {
            // Check network
            if (AppSession.connectivity.isConnected(getActivity())) {
                // The reply reaches onResult via responseListener, so a lookup can change the
                // IFSC and OTP flags just as an add can.
                progressDialog = session.createDialog(getActivity(),
                    DialogType.PROGRESS, 0, false);

                // Build request
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.KEY_BANK_CODE, bankCode);
                // The search type is fixed, so the lookup is keyed by the bank code alone.
                params.put(AppConstants.KEY_SEARCH_TYPE, "bank_code");
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);

                // Execute request
                StatusRequester.getInstance(getActivity()).request(
                    responseListener, AppConstants.API_BANK_DETAILS, params);

            } else {
                // Without a network, the lookup is skipped and only an alert is shown.
                session.showAlert(getActivity(), DialogType.ALERT,
                    getString(ResString.ERROR_TITLE), getString(ResString.network_error));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception"," == "+e);
        }
    }

    /**
     * Submits transfer request with secure session check
     * @param txnCode Transaction code
     * @param txnMode Transaction mode
     * @param bankRef Bank reference
     * @param accountNumber Account number
     */
    public final void submitTransferRequest(String txnCode, String txnMode,
                                       String bankRef, String accountNumber) {
        // When the session is secure and the secure-mode setting equals "true" exactly, the
        // request waits for SessionChecker and carries the session token it returns. Otherwise
        // it is sent at once without a token.
        try {
            // Check network
            if (AppSession.connectivity.isConnected(getActivity())) {
                // Check secure session
                if (session.isSecurityCheckEnabled() && AppSession.getSetting(
                    AppConstants.SETTING_SECURE_MODE).equals("true")) {
                    // Execute with session token
                    SessionChecker.check(getActivity(), new SessionCallback() {
                        @Override
                        public void onVerified(String timeStamp, String token, String amount) {
                            // The progress dialog opens only inside onVerified; if the check never
                            // calls onVerified, no request is made and no dialog is shown.
                            progressDialog = session.createDialog(getActivity(),
                                DialogType.PROGRESS, 0, false);

                            // Build request
                            Map<String, String> params = new HashMap<>();
                            params.put(AppConstants.KEY_USER_ID, session.getUserId());
                            params.put(AppConstants.KEY_LOGIN_ID, session.getLoginId());
                            params.put(AppConstants.KEY_TXN_CODE, txnCode);
                            params.put(AppConstants.KEY_TXN_MODE, txnMode);
                            params.put(AppConstants.KEY_BANK_REF, bankRef);
                            params.put(AppConstants.KEY_ACCOUNT, accountNumber);
                            // The request id is the user id, an underscore, and the current time
                            // in milliseconds. For example, user 42 at time 1000 gives 42_1000, so
                            // taps in different milliseconds produce different ids.
                            params.put(AppConstants.KEY_REQUEST_ID, session.getUserId()+"_"+System.currentTimeMillis());
                            // The session token from SessionChecker is sent as the token; the time
                            // stamp and amount passed to the callback are not sent.
                            params.put(AppConstants.KEY_TOKEN, token);
                            params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);

                            // Execute request
                            RechargeRequest.getInstance(getActivity()).serverRequest(
                                transferListener, AppConstants.API_TRANSFER, params);
                        }
                    });
                } else {
                    // Same parameters as the secure branch, except there is no token.
                    progressDialog = session.createDialog(getActivity(),
                        DialogType.PROGRESS, 0, false);

                    // Build request
                    Map<String, String> params = new HashMap<>();
                    params.put(AppConstants.KEY_USER_ID, session.getUserId());
                    params.put(AppConstants.KEY_LOGIN_ID, session.getLoginId());
                    params.put(AppConstants.KEY_TXN_CODE, txnCode);
                    params.put(AppConstants.KEY_TXN_MODE, txnMode);
                    params.put(AppConstants.KEY_BANK_REF, bankRef);
                    params.put(AppConstants.KEY_ACCOUNT, accountNumber);
                    params.put(AppConstants.KEY_REQUEST_ID, session.getUserId()+"_"+System.currentTimeMillis());
                    params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);

                    // Execute request
                    RechargeRequest.getInstance(getActivity()).serverRequest(
                        transferListener, AppConstants.API_TRANSFER, params);
                }
            } else {
                // No request is sent and no progress dialog is opened when the network is
                // unavailable.
                session.showAlert(getActivity(), DialogType.ALERT,
                    getString(ResString.ERROR_TITLE), getString(ResString.network_error));
            }
        } catch (Exception e) {
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //   END :: BENEFICIARY MANAGEMENT   // ///////////////////////////////////////////////////////

    /**
     * Validates mobile number field
     * @return true if valid, false otherwise
     */
    public final boolean validateMobile() {
        // Uses the same rules as validatePhone, with separate messages for empty and for short
        // input. For example, a trimmed value of 9 characters gets MOBILE_INVALID, not
        // MOBILE_REQUIRED.
        try {
            if (mobileInput.getText().toString().trim().isEmpty()) {
                mobileError.setText(getString(ResString.MOBILE_REQUIRED));
                mobileError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(mobileInput);
                return false;
            } else if (mobileInput.getText().toString().trim().length() <= 9) {
                mobileError.setText(getString(ResString.MOBILE_INVALID));
                mobileError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(mobileInput);
                return false;
            }
            mobileError.setVisibility(View.GONE);
            return true;
        } catch (Exception e) {
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            return false;
        }
    }

    //   START :: EVENT HANDLERS   // //////////////////////////////////////////////////////////////

    /**
     * Handles click events
     * @param view Clicked view
     */
    @Override
    public void onClick(View view) {
        try {
            // Dispatches by view id: BTN_SUBMIT confirms and sends a transfer, BTN_TRANSFER adds a
            // beneficiary, and BTN_BANK_PICKER opens the bank picker.
            if (view.getId() == ResourceIds.btn_submit) {
                // Confirm and submit transfer
                try {
                    // When IFSC is required, it is validated and the typed IFSC is sent as the
                    // bank reference. Otherwise selectedBankCode is sent in its place.
                    if (ifscRequired) {
                        // Validate input fields
                        if (!validatePhone() || !validateName() || !validateAccount() || !validateIfsc() || !validateMobile()) {
                            return;
                        }

                        // Show confirmation dialog
                        DialogHelper.with(getActivity())
                            .setType(DialogType.STANDARD)
                            .setTitle(requireActivity().getResources().getString(ResString.CONFIRM_TRANSFER))
                            .setMessage(AppConstants.MSG_CONFIRM_TRANSFER)
                            .setIcon(DrawableRes.ICON_CONFIRM)
                            .setPositiveText(requireActivity().getResources().getString(ResString.BUTTON_OK))
                            .setNegativeText(requireActivity().getResources().getString(ResString.BUTTON_CANCEL))
                            .setCancelable(false)
                            .show(new DialogCallback() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                    super.onCancel(dialog);
                                }

                                // Only the positive button's callback sends the transfer; the
                                // negative button just defers to the base callback.
                                @Override
                                public void onConfirm(Dialog dialog) {
                                    // Transaction code and mode are fixed literals. The bank
                                    // reference and account are read when the button is pressed,
                                    // not when the dialog was built.
                                    super.onConfirm(dialog);
                                    // Call transfer service
                                    submitTransferRequest(
                                        "166", "1",
                                        ifscInput.getText().toString().trim(), accountInput.getText().toString().trim());
                                }
                            });
                    } else {
                        // Validate input fields
                        if (!validatePhone() || !validateName() || !validateAccount() || !validateMobile()) {
                            return;
                        }

                        // Show confirmation dialog
                        DialogHelper.with(getActivity())
                            .setType(DialogType.STANDARD)
                            .setTitle(requireActivity().getResources().getString(ResString.CONFIRM_TRANSFER))
                            .setMessage(AppConstants.MSG_CONFIRM_TRANSFER)
                            .setIcon(DrawableRes.ICON_CONFIRM)
                            .setPositiveText(requireActivity().getResources().getString(ResString.BUTTON_OK))
                            .setNegativeText(requireActivity().getResources().getString(ResString.BUTTON_CANCEL))
                            .setCancelable(false)
                            .show(new DialogCallback() {
                                @Override
                                public void onCancel(Dialog dialog) {
                                    super.onCancel(dialog);
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    // Same flow as the IFSC branch, but selectedBankCode is sent
                                    // as the bank reference, so it is empty if no bank was picked.
                                    super.onConfirm(dialog);
                                    // Call transfer service
                                    submitTransferRequest(
                                        "166", "1",
                                        selectedBankCode, accountInput.getText().toString().trim());
                                }
                            });
                    }
                } catch (Exception e) {
                    // This inner catch only logs locally; exceptions caught here never reach the
                    // outer catch that reports to Crashlytics.
                    Log.e("Exception"," == "+e);
                }
            } else if (view.getId() == ResourceIds.BTN_TRANSFER) {
                // Add beneficiary
                try {
                    // The IFSC branch validates and forwards the typed IFSC, so addBeneficiary
                    // builds the id from account and IFSC.
                    if (ifscRequired) {
                        // Validate input fields
                        if (!validatePhone() || !validateName() || !validateAccount() || !validateIfsc() || !validateMobile()) {
                            return;
                        }
                        addBeneficiary(phoneInput.getText().toString().trim(),
                            nameInput.getText().toString().trim(),
                            accountInput.getText().toString().trim(),
                            ifscInput.getText().toString().trim(),
                            mobileInput.getText().toString().trim(),
                            selectedBankCode, selectedIfsc);
                    } else {
                        // Validate input fields
                        if (!validatePhone() || !validateName() || !validateAccount() || !validateMobile()) {
                            return;
                        }

                        // Passing an empty IFSC makes addBeneficiary build the beneficiary id from
                        // selectedBankCode instead.
                        addBeneficiary(phoneInput.getText().toString().trim(),
                            nameInput.getText().toString().trim(),
                            accountInput.getText().toString().trim(),
                            "",
                            mobileInput.getText().toString().trim(),
                            selectedBankCode, selectedIfsc);
                    }
                } catch (Exception e) {
                    Log.e("Exception"," == "+e);
                }
            } else if (view.getId() == ResourceIds.BTN_BANK_PICKER) {
                // Show bank picker
                try {
                    // The activity is passed as the context for inflating and building the picker
                    // dialog.
                    showBankPicker(getActivity());

                } catch (Exception e) {
                    Log.e("Exception"," == "+e);
                }
            }
        } catch (Exception e) {
            // Catches anything thrown outside the per-button try blocks and reports it.
            Log.e("Exception"," == "+e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    //   END :: EVENT HANDLERS   // ///////////////////////////////////////////////////////////////

    //   START :: FRAGMENT LIFECYCLE   // /////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keyboard starts hidden; focusAndShowKeyboard later switches the window to always
        // visible after a failed validation.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Both listener fields point at this fragment, so every request started here reports back
        // to onResult or onRechargeResult.
        responseListener = this;
        transferListener = this;
        // session must exist before onCreateView, which reads the login id from it.
        session = new AppSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hidden-keyboard mode is set again when the view is created, in case a failed
        // validation earlier switched the window to always visible.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Inflate layout
        rootView = inflater.inflate(LayoutRes.BENEFICIARY_FORM, container, false);

        // Initialize views
        coordinatorLayout = rootView.findViewById(ResourceIds.COORDINATOR_LAYOUT);
        phoneInput = rootView.findViewById(ResourceIds.PHONE_INPUT);
        phoneError = rootView.findViewById(ResourceIds.PHONE_ERROR);
        nameError = rootView.findViewById(ResourceIds.name_error);
        nameInput = rootView.findViewById(ResourceIds.NAME_INPUT);
        accountError = rootView.findViewById(ResourceIds.ACCOUNT_ERROR);
        accountInput = rootView.findViewById(ResourceIds.ACCOUNT_INPUT);
        bankNameError = rootView.findViewById(ResourceIds.BANK_NAME_ERROR);
        bankNameInput = rootView.findViewById(ResourceIds.BANK_NAME_INPUT);
        ifscError = rootView.findViewById(ResourceIds.IFSC_ERROR);
        ifscInput = rootView.findViewById(ResourceIds.IFSC_INPUT);
        // Starts the IFSC field empty.
        ifscInput.setText("");
        mobileError = rootView.findViewById(ResourceIds.mobile_error);
        mobileInput = rootView.findViewById(ResourceIds.MOBILE_INPUT);

        // Setup click listeners
        rootView.findViewById(ResourceIds.btn_submit).setOnClickListener(this);
        rootView.findViewById(ResourceIds.BTN_TRANSFER).setOnClickListener(this);
        // One onClick handles all three buttons and tells them apart by view id.
        rootView.findViewById(ResourceIds.BTN_BANK_PICKER).setOnClickListener(this);

        // Set default login ID
        phoneInput.setText(session.getLoginId());
        // The phone field was prefilled with the session login id, so validatePhone passes without
        // typing whenever that id is at least 10 characters.
        return rootView;
    }

    //   END :: FRAGMENT LIFECYCLE   // /////////////////////////////////////////////////////////////
}
