/*
 * Lets a user file a payment request: it fills a payment-mode spinner and a bank spinner from the
 * lists held in ReportStore, checks the reference and amount fields, can attach a deposit-slip
 * image, and sends the request through PaymentApi. onCreate sets the shared context, activity and
 * AppSession. onCreateView then either fetches modes and banks from the server, when the
 * AppConstants refresh flags are set, or builds the spinners from the stored lists. Every server
 * call reports back through onResult with a type string. That method clears the refresh
 * flags, rebuilds the spinners and, after a PAY result, resets the form. Selection state
 * (selectedMode, modeCode, bankCode, transferType, slipBitmap) lives in fields that the listeners
 * write and the submit path reads.
 */
package home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.github.dhaval2404.imagepicker.constant.ImageProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.recharge.api.AccountApi;
import app.recharge.api.PaymentApi;
import app.recharge.api.TransferOptionsRequester;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import listener.ApiResponseListener;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import session.AppSession;
import com.norbemex.manrecharge.model.FundBank;
import nh.ReportStore;
import util.ImageUtils;

/**
 * The class is its own ApiResponseListener: onCreate stores this in the listener field and every
 * requester gets that field, so all responses arrive in onResult. It also handles the
 * clicks of both the upload-slip and submit buttons.
 */
public class PaymentFragment extends Fragment implements View.OnClickListener, ApiResponseListener {

    private static final String tag = "c";


    /**
     * Callback handed to TransferOptionsRequester, AccountApi and PaymentApi; it is assigned to
     * this in onCreate.
     */
    private ApiResponseListener listener;

    private View rootView;

    // Views
    private Context context;
    private CoordinatorLayout coordinatorLayout;
    private EditText referenceEditText;
    private TextView referenceError;
    private EditText amountEditText;
    private TextView amountError;
    private Spinner modeSpinner;
    private Spinner bankSpinner;
    private Button submitButton;
    private ImageView slipImage;
    private RadioGroup modeRadioGroup;
    private LinearLayout radioLayout;
    private RadioButton mainRadio,dmrRadio;



    /**
     * Set by fetchPaymentModes and submitPayment when they open a progress dialog; onResult
     * dismisses it only if it is non-null.
     */
    private DialogHelper progressDialog;
    /**
     * The user's AppSession: it shows the message and progress dialogs and also
     * supplies the session id, the two wallet names and whether the DMR wallet is enabled.
     */
    private AppSession session;
    /**
     * Spinner contents: index 0 always holds the placeholder label and the stored entries follow
     * it. Both stay null until the first successful load.
     */
    private ArrayList paymentModes,bankNames;
    /**
     * Written by the spinner listeners. selectedMode stays null until the mode spinner reports a
     * selection; in that case the equals call in validateModeSelected throws, and that method ends
     * by returning false.
     */
    private String selectedMode = null,selectedBank = null;
    /**
     * modeCode comes from AppSession.getPaymentModeId for the chosen label. bankCode is sent as
     * the bank parameter by onClick; the bank listener sets it to the chosen bank's id, or to empty
     * for the placeholder.
     */
    private String modeCode = "",bankCode = "";
    /**
     * Placeholder text placed at position 0 of each spinner; validateModeSelected and the bank
     * listener compare the selection against these exact strings.
     */
    private String defaultModeLabel = "Select PaymentMode";
    private String defaultBankLabel = "Select Bank";
    private Activity activity = null;
    /**
     * Slip image captured in onActivityResult. A null value means no slip, which submitPayment
     * sends as an empty string; it is cleared again after a PAY result.
     */
    private Bitmap slipBitmap = null;
    /**
     * Wallet type, either "main" or "dmr", changed by the radio group. loadBanks uses it to filter
     * banks, and submitPayment sends it as the wallet type.
     */
    private String transferType = "main";
    private Uri imageUri;


    /**
     * The single entry point for every response. The progress dialog is dismissed first, so every
     * outcome, failures included, leaves no progress dialog open. Any exception raised while
     * handling a result is logged and passed to Crashlytics instead of being rethrown.
     */
    @Override
    public void onResult(String type, String message) {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null type throws here and goes straight to the catch block, so no dialog is shown
            // for it.
            if (type.equals("PAY")) {
                // Handle the payment request response

                if (AppConstants.resultHandler != null) {
                    // The shared result handler is told of the payment with all-null arguments,
                    // and only when one is registered.
                    AppConstants.resultHandler.onReload(null, null, null);
                }

                session.showAlert(context, DialogType.SUCCESS , getString(ResString.title_success), message);
                // After a PAY result the form is reset. Both fields are cleared and both spinners
                // are rebuilt with fresh adapters, which puts each back on its placeholder. The
                // slip preview is hidden and its bitmap dropped, so the next request does not send
                // it again.
                referenceEditText.setText("");
                amountEditText.setText("");
                loadPaymentModes();
                loadBanks(transferType);
                slipImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), DrawableRes.ic_slip_placeholder,null));
                slipImage.setVisibility(View.GONE);
                slipBitmap = null;

            } else if (type.equals("MODE")) {
                // Handle the payment modes response
                AppConstants.refreshPaymentModes = false;
                // The flag is cleared just above, so later onCreateView calls build from the
                // stored list instead of fetching again.
                loadPaymentModes();
            }  else if (type.equals("BANK")) {
                // Handle the Bank response
                AppConstants.refreshBanks = false;
                // Rebuilt with the current transferType, so the bank list matches the wallet
                // chosen when the response arrives.
                loadBanks(transferType);
            } else if (type.equals("FAILED")) {
                // Every type that is not PAY, MODE or BANK ends in the same alert, with the raw
                // type string as its title and the server message as its body.
                session.showAlert(context, DialogType.ALERT , type, message);
            } else if (type.equals("ELSE")) {
                session.showAlert(context, DialogType.ALERT , type, message);
            } else if (type.equals("ERROR")) {
                session.showAlert(context, DialogType.ALERT , type, message);
            } else {
                session.showAlert(context, DialogType.ALERT , type, message);
            }

        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Fetches the payment modes by showing a progress dialog
     * and calling the payment modes service
     */
    public void fetchPaymentModes() {

        try {

            // Without a connection no dialog is opened and no request is sent; the user sees only
            // the no-internet alert.
            if (AppSession.connectivity.isConnected(activity)) {
                progressDialog = session.createDialog(context, DialogType.PROGRESS, 0, false);

                // The request carries only the session id and the domain.
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.KEY_SESSION_ID,session.getSessionId());
                params.put(AppConstants.KEY_DOMAIN,AppConstants.DOMAIN);

                TransferOptionsRequester transferOptionsRequester = TransferOptionsRequester.getInstance(activity);
                // The response goes to onResult, whose MODE branch clears
                // refreshPaymentModes and fills the spinner from ReportStore.paymentModeList.
                transferOptionsRequester.request(listener, AppConstants.PAYMENT_MODE_URL, params);
            } else {
                session.showAlert(context, DialogType.ALERT , getString(ResString.title_alert), getString(ResString.msg_no_internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * Returns the given bitmap compressed to JPEG and encoded
     * as a Base64 string, or an empty string if there is none.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {

        // Starts empty, so both a null bitmap and any exception during compression or encoding
        // give back an empty string.
        String result = "";
        try {
            if (bitmap == null) {
                return result;
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            //image compression method with specified compression format ,
            //compression quality of 80% and writing compressed data to output stream
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

            //toByteArray() converts given output stream into byte array
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            //Returns encoded string from given byte array
            result = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            // On failure the tag is reported before the exception itself.
            FirebaseCrashlytics.getInstance().log(tag);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }


    /**
     * Rebuilds the mode spinner as the placeholder followed by each stored mode label; for
     * example, a stored list of two modes gives [placeholder, mode1, mode2]. Nothing happens when
     * activity is null or the stored list is null or empty, and the spinner then keeps whatever
     * adapter it had.
     */
    private void loadPaymentModes() {
        try {
            if (activity != null) {
                if (ReportStore.paymentModeList != null && ReportStore.paymentModeList.size() > 0) {
                    paymentModes = new ArrayList();
                    paymentModes.add(0, defaultModeLabel);
                    // pmSize is always equal to paymentModes.size(), so add(pmSize, ...) appends
                    // in source order after the placeholder.
                    int pmSize = 1;
                    ArrayAdapter<String> pmAdapter;
                    for (int i = 0; i < ReportStore.paymentModeList.size(); i++) {
                        paymentModes.add(pmSize, ReportStore.paymentModeList.get(i).getPaymentmode());
                        pmSize += 1;
                    }
                    pmAdapter = new ArrayAdapter<>(activity,
                            android.R.layout.simple_list_item_1, paymentModes);
                    pmAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                    modeSpinner.setAdapter(pmAdapter);
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Builds the bank spinner from ReportStore.bankList. It keeps only banks whose
     * allowpaymentrequest is the string "true" and whose ismain is "true" for "main", or whose
     * isdmr is "true" for "dmr". Example: bank A is allowed and main, bank B is allowed and dmr,
     * and transferType is "dmr"; the result is [placeholder, B]. Any other transferType leaves
     * only the placeholder.
     */
    public final void loadBanks(String transferType) {
        try {
            if (activity != null) {
                if (ReportStore.bankList != null && ReportStore.bankList.size() > 0) {
                    bankNames = new ArrayList();
                    bankNames.add(0, defaultBankLabel);
                    int banknameSize = 1;
                    ArrayAdapter<String> adapter;
                    for (int i = 0; i < ReportStore.bankList.size(); i++) {
                        // The two checks are separate ifs, but a given transferType can match only
                        // one of them, so each bank is added at most once.
                        if(transferType.equals("main")) {
                            if (ReportStore.bankList.get(i).getAllowpaymentrequest().equals("true") && ReportStore.bankList.get(i).getIsmain().equals("true")) {
                                bankNames.add(banknameSize, ReportStore.bankList.get(i).getBankname());
                                banknameSize += 1;
                            }
                        }

                        if(transferType.equals("dmr")) {
                            if (ReportStore.bankList.get(i).getAllowpaymentrequest().equals("true") && ReportStore.bankList.get(i).getIsdmr().equals("true")) {
                                bankNames.add(banknameSize, ReportStore.bankList.get(i).getBankname());
                                banknameSize += 1;
                            }
                        }                    }
                    adapter = new ArrayAdapter<>(activity,
                            android.R.layout.simple_list_item_1, bankNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                    bankSpinner.setAdapter(adapter);
                }
            }
        } catch (Exception ex) {
            // Only logged here, while most other catch blocks also pass the exception to Crashlytics.
            Log.e("Exception", " == " + ex);
        }
    }


    /**
     * Fetch banks from service
     * {@link AccountApi#request(ApiResponseListener, String, Map)}
     */
    public final void fetchBanks() {


        try {

            // No progress dialog is opened for this request. The BANK branch of onResult
            // clears refreshBanks and rebuilds the spinner when the response arrives.
            if (AppSession.connectivity.isConnected(activity)) {
                Map<String,String> params = new HashMap<>();
                params.put(AppConstants.KEY_SESSION_ID,session.getSessionId());
                params.put(AppConstants.KEY_DOMAIN,AppConstants.DOMAIN);

                AccountApi accountApi = AccountApi.getInstance(activity);
                accountApi.request(listener, AppConstants.BANK_LIST_URL, params);

            } else {
                session.showAlert(context, DialogType.ALERT , getString(ResString.title_alert), getString(ResString.msg_no_internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    /**
     * To Send the request for Transfer
     * {@link PaymentApi#request(ApiResponseListener, String, Map)}
     *
     * @param bank            Bank
     * @param referenceId     Reference id
     * @param amount          Amount
     * @param paymentMode     Payment Mode
     * @param bitmapSlip      deposit slip image, may be null
     */
    public final void submitPayment(String bank, String referenceId, String amount, String paymentMode, Bitmap bitmapSlip) {


        try {

            if (AppSession.connectivity.isConnected(activity)) {
                progressDialog = session.createDialog(context, DialogType.PROGRESS, 0, false);
                // A null slip is sent as an empty string. Otherwise the JPEG Base64 text is sent,
                // and that text is itself empty if encoding failed.
                String slipBase64 = !(bitmapSlip == null) ? encodeBitmapToBase64(bitmapSlip) : "";

                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_SESSION_ID, session.getSessionId());
                params.put(AppConstants.KEY_REFERENCE_ID, referenceId);
                params.put(AppConstants.KEY_PAYMENT_MODE, paymentMode);
                params.put(AppConstants.KEY_BANK, bank);
                // transferType is read when the request is sent, so the wallet checked in the
                // radio group at that moment is the one submitted.
                params.put(AppConstants.KEY_WALLET_TYPE, transferType);
                params.put(AppConstants.KEY_AMOUNT, amount);
                // The slip is the only parameter put under a literal key rather than an
                // AppConstants key.
                params.put("slip", slipBase64);
                params.put(AppConstants.KEY_DOMAIN, AppConstants.DOMAIN);

                PaymentApi paymentApi = PaymentApi.getInstance(activity);
                // A PAY result resets the form in onResult; any other type is shown as an
                // alert titled with that type.
                paymentApi.request(listener, AppConstants.PAYMENT_REQUEST_URL, params);

            } else {
                session.showAlert(context, DialogType.ALERT , getString(ResString.title_alert), getString(ResString.msg_no_internet));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    public void pickImage() {
        try {
            // The chain ends with request code 203, the same code onActivityResult checks before
            // taking the picked image as the slip. Both lambdas only log, and only when
            // AppConstants.DEBUG is set; the first one returns null.
            ImagePicker.with(this)
                    .crop()
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .setImageProviderInterceptor((ImageProvider selectedImageProvider) -> {
                        if (AppConstants.DEBUG) {
                            Log.d("ImagePicker", "Selected ImageProvider: " + selectedImageProvider.toString());
                        }

                        return null;
                    }).setDismissListener(() -> {
                        if (AppConstants.DEBUG) {
                            Log.d("ImagePicker", "Dialog Dismiss");
                        }
                    })
                    .start(203);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * This method is used for request focus to the view
     *
     * @param view the view to focus
     */
    private void focusView(View view) {
        if (view.requestFocus()) {
            // The keyboard is forced visible only when the view actually took focus.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validates the input edittext values of the fields
     * like Amount and Reference Number
     */

    /**
     * Validates the ReferenceNo
     */
    private boolean validateReferenceField() {
        try {
            // Only emptiness after trimming is checked, so any non-blank text passes. On failure
            // the inline error is filled in, shown, and focus moves to the field.
            int referenceLength = referenceEditText.getText().toString().trim().length();
            if (referenceLength < 1) {
                referenceError.setText(getString(ResString.err_msg_reference));
                referenceError.setVisibility(View.VISIBLE);
                focusView(referenceEditText);
                return false;
            } else {
                referenceError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Validates the Amount
     */
    private boolean validateAmountField() {
        try {
            // Like the reference check, this tests length only; the text is not parsed as a number
            // here.
            int amountLength = amountEditText.getText().toString().trim().length();
            if (amountLength < 1) {
                amountError.setText(getString(ResString.err_msg_amount));
                amountError.setVisibility(View.VISIBLE);
                focusView(amountEditText);
                return false;
            } else {
                amountError.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Validates that a payment mode is selected
     */
    private boolean validateModeSelected() {
        try {
            // The placeholder label means no mode was picked, and the user is told with an alert
            // rather than an inline error.
            if(selectedMode.equals(defaultModeLabel)){
                session.showAlert(context, DialogType.ALERT , getString(ResString.title_alert), getString(ResString.msg_select_payment_mode));
                return false;
            }else {
                return true;
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }
        return false;
    }

    /**
     * Validates that the selected payment mode has a code
     */
    private boolean validateModeCode() {
        try {
            // Only a null code is rejected; the initial empty string passes.
            if(modeCode == null){
                session.showAlert(context, DialogType.ALERT , getString(ResString.title_alert), getString(ResString.msg_payment_mode_invalid));
                return false;
            }else {
                return true;
            }
        } catch (Exception ex) {
            Log.e("Exception", " == " + ex);
        }

        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Hides the soft keyboard before the superclass call. It then sets listener, context,
        // activity and the AppSession, all of which onCreateView and the request methods depend
        // on.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        listener = this;
        context = getActivity();
        activity = getActivity();
        session = new AppSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // Reads the activity field, so that field must already be set by onCreate or onAttach before
        // this runs.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(LayoutRes.fragment_payment_request, container, false);
        coordinatorLayout = rootView.findViewById(ResourceIds.coordinator);
        referenceEditText = rootView.findViewById(ResourceIds.input_reference);
        referenceError = rootView.findViewById(ResourceIds.error_reference);
        amountEditText = rootView.findViewById(ResourceIds.input_amount);
        amountError = rootView.findViewById(ResourceIds.error_amount);
        submitButton = rootView.findViewById(ResourceIds.btn_submit);
        modeSpinner = rootView.findViewById(ResourceIds.spinner_payment_mode);
        bankSpinner = rootView.findViewById(ResourceIds.spinner_bank);

        // Each list is fetched from the server only while its refresh flag is set; otherwise it is
        // built from ReportStore. onResult clears each flag once its response arrives.
        if (AppConstants.refreshPaymentModes) {
            fetchPaymentModes();
        } else {
            loadPaymentModes();
        }

        if (AppConstants.refreshBanks) {
            fetchBanks();
        } else {
            loadBanks(transferType);
        }

        radioLayout = rootView.findViewById(ResourceIds.layout_wallet_type);
        modeRadioGroup = rootView.findViewById(ResourceIds.radio_group_wallet);
        mainRadio = rootView.findViewById(ResourceIds.radio_main);
        mainRadio.setText(session.getMainWalletName());
        dmrRadio = rootView.findViewById(ResourceIds.radio_dmr);
        dmrRadio.setText(session.getDmrWalletName());
        // The wallet radio group is shown and gets a listener only when the DMR wallet is enabled;
        // otherwise transferType keeps its "main" default.
        if (session.isDmrWalletEnabled()) {
            radioLayout.setVisibility(View.VISIBLE);

            // Switching wallet updates transferType and refilters the bank spinner for it;
            // submitPayment reads the new value.
            modeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == ResourceIds.radio_main) {
                    // Main wallet selected
                    transferType = "main";
                } else if (checkedId == ResourceIds.radio_dmr) {
                    // DMR wallet selected
                    transferType = "dmr";
                }
                loadBanks(transferType);
            });
        }


        // Each selection, including the initial placeholder one, stores the label and looks up its
        // id. validateModeSelected rejects the placeholder later.
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                try {
                    selectedMode = modeSpinner.getSelectedItem().toString();
                    if (paymentModes != null)
                        modeCode = AppSession.getPaymentModeId(getActivity(),selectedMode);
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                try {
                    // bankCode is cleared for the placeholder or when no bank list exists;
                    // choosing a real bank sets it to that bank's id.
                    selectedBank = bankSpinner.getSelectedItem().toString();
                    if (bankNames == null || selectedBank.equals(defaultBankLabel)) {
                        bankCode = "";
                    } else {
                        for (FundBank bank : ReportStore.bankList) {
                            if (bank.getBankname().equals(selectedBank)) {
                                bankCode = bank.getId();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Both buttons lead to onClick, which runs the same validation before either opening the
        // picker or submitting.
        rootView.findViewById(ResourceIds.btn_upload_slip).setOnClickListener(this);
        slipImage =rootView.findViewById(ResourceIds.image_slip);
        slipImage.setVisibility(View.GONE);


        rootView.findViewById(ResourceIds.btn_submit).setOnClickListener(this);
        // add text watchers
        referenceEditText.addTextChangedListener(new FieldTextWatcher(referenceEditText));
        // Each field gets its own watcher instance, and the watcher tells the fields apart by the
        // id of its view.
        amountEditText.addTextChangedListener(new FieldTextWatcher(amountEditText));



        return rootView;
    }

    /**
     * {@link EditText} field change listener class to reset their inline
     * error messages
     *
     * @see TextWatcher
     */
    private class FieldTextWatcher implements TextWatcher {
        /**
         * The field this watcher was created for; its id decides which check afterTextChanged
         * runs.
         */
        private View watchedView;

        private FieldTextWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Checks a field again only when it holds non-blank text, which hides a shown error as
         * soon as the user types. Blank text just hides the error, so the inline messages appear
         * only from the checks that onClick runs.
         */
        public void afterTextChanged(Editable editable) {
            try {


                if (watchedView.getId() == ResourceIds.input_reference) {
                    if (!referenceEditText.getText().toString().trim().isEmpty()) {
                        validateReferenceField();
                    } else {
                        referenceError.setVisibility(View.GONE);
                    }

                } else if (watchedView.getId() == ResourceIds.input_amount) {
                    if (!amountEditText.getText().toString().trim().isEmpty()) {
                        validateAmountField();
                    } else {
                        amountError.setVisibility(View.GONE);
                    }
                }

            } catch (Exception e) {
                Log.e("Exception", " == " + e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

  

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == ResourceIds.btn_upload_slip) {
                if (validateModeSelected() && validateModeCode()) {
                    if (validateReferenceField() && validateAmountField()) {
                        pickImage();
                    }
                }
            } else if (view.getId() == ResourceIds.btn_submit) {
                if (validateModeSelected() && validateModeCode()) {
                    if (validateReferenceField() && validateAmountField()) {
                        submitPayment(bankCode, referenceEditText.getText().toString().trim(),amountEditText.getText().toString().trim(), modeCode,slipBitmap);

                    }
                }
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            // The intent is read only in this branch, so a null intent with RESULT_OK throws into
            // the catch.
            if (resultCode == Activity.RESULT_OK) {

                Uri uri = data.getData();

                // 203 is the request code passed in pickImage.
                if (requestCode == 203) {
                    imageUri = uri;
                    slipImage.setVisibility(View.VISIBLE);
                    slipImage.setImageURI(imageUri);
                    // The bitmap is read back from the ImageView after setImageURI, which needs
                    // the drawable to be a BitmapDrawable; any other drawable type throws into the
                    // catch and leaves slipBitmap unchanged.
                    slipBitmap = ((BitmapDrawable) slipImage.getDrawable()).getBitmap();
                    // The view is loaded again through ImageUtils after the bitmap is captured;
                    // slipBitmap keeps the bitmap taken from setImageURI.
                    ImageUtils.loadImage(slipImage, uri,false);
                }


            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                // For RESULT_ERROR the toast text is taken from the returned intent; any other
                // code shows a fixed cancellation toast.
                Toast.makeText(getActivity(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Task Cancelled", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is stored only when it is an Activity, which gives the network checks and
        // spinner adapters a non-null activity.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


}
