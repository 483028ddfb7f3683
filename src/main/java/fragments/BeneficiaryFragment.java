/*
 * Builds its rows once from ListHolder.beneficiaryList. On a tap it posts a transfer for the typed
 * amount to one of two endpoints, chosen by the session's provider. The fragment is its own
 * listener: pay opens a progress dialog, and onResult closes it before showing the server's
 * message.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import config.AppConstants;
import dialog.DialogHelper;
import dialog.DialogType;
import holder.ListHolder;
import listener.ApiResponseListener;
import model.Beneficiary;
import remittance.responses.TransactionRequest;
import session.AppSession;

/**
 * The iPay Beneficiary tab: the remitter's beneficiaries; tapping one sends it the amount typed
 * above the list from the DMR wallet. "TXN" is a transfer made; other replies show as an alert.
 */
public class BeneficiaryFragment extends Fragment implements ApiResponseListener {

    public AppSession session;
    public EditText amountInput;
    public ListView beneficiaryList;
    /**
     * Replaced by each pay; onResult closes the latest one.
     */
    public DialogHelper progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_ipay_beneficiary, container, false);
        session = new AppSession(requireActivity());
        amountInput = rootView.findViewById(ResourceIds.input_amount);
        beneficiaryList = rootView.findViewById(ResourceIds.list_beneficiaries);
        // One row per list entry in the same order, so a row's position is also the beneficiary's
        // index.
        List<String> rows = new ArrayList<>();
        for (Object item : ListHolder.beneficiaryList) {
            Beneficiary beneficiary = (Beneficiary) item;
            // Two lines per row: the name, then bank and account joined by a space.
            rows.add(beneficiary.getName() + "\n" + beneficiary.getBank() + " " + beneficiary.getAccount());
        }
        beneficiaryList.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, rows));
        // The list is read again at tap time, so it must not change while these rows are shown.
        beneficiaryList.setOnItemClickListener((parent, view, position, id) ->
                pay((Beneficiary) ListHolder.beneficiaryList.get(position)));
        return rootView;
    }

    /** Sends the typed amount to the beneficiary through the remitter's provider. */
    private void pay(Beneficiary beneficiary) {
        progressDialog = session.createDialog(requireActivity(), DialogType.PROGRESS, 0, false);
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, session.getUserId());
        params.put(AppConstants.KEY_MOBILE, session.getRemitterMobile());
        params.put(AppConstants.KEY_BENEFICIARY_ID, beneficiary.getId());
        // Only trimmed; the text is otherwise sent as typed.
        params.put(AppConstants.KEY_AMOUNT, amountInput.getText().toString().trim());
        // Unique per user per millisecond, e.g. user id 42 at time 1234 ms gives 42_1234.
        params.put(AppConstants.KEY_REQUEST_ID, session.getUserId() + "_" + System.currentTimeMillis());
        // A provider equal to PROVIDER_SECONDARY goes to the secondary URL; any other value goes
        // to the primary.
        TransactionRequest.getInstance(requireActivity().getApplicationContext()).sendRequest(this,
                session.getProvider().equals(AppConstants.PROVIDER_SECONDARY)
                        ? AppConstants.URL_DMR_TRANSFER_SECONDARY : AppConstants.URL_DMR_TRANSFER_PRIMARY, params);
    }

    @Override
    public void onResult(String code, String message) {
        // Null when no transfer was started from this fragment.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The message is shown as received either way; only the dialog type and title differ.
        if (code.equals("TXN")) {
            session.showAlert(requireActivity(), DialogType.SUCCESS, getString(ResString.title_success), message);
        } else {
            session.showAlert(requireActivity(), DialogType.ALERT, getString(ResString.alertTitle), message);
        }
    }
}
