/*
 * Collects a number, an amount and an operator code, and starts TransactionPinActivity with them
 * plus the service type. When the launching intent has no EXTRA_OPERATOR, onCreate asks
 * OPERATORS_URL for the operators of type(), and onResult fills the spinner with their names while
 * operatorCodes keeps their codes at the same indices. When the intent names an operator, the
 * spinner is hidden and that code is used as is. Subclasses may override type() and title()
 * instead of reading those extras.
 */
package com.norbemex.manrecharge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.norbemex.manrecharge.secure.TransactionPinActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.StatusRequestHandler;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import config.AppConstants;
import dialog.DialogType;
import listener.ApiResponseListener;
import session.AppSession;

/**
 * A recharge or bill of one service type (the tile's title and type): number, operator and amount,
 * handed on to TransactionPinActivity. The operators of the type come from the server, unless the
 * tile names one.
 */
public class OperatorsSelectActivity extends AppCompatActivity implements ApiResponseListener {

    public AppSession session;
    public EditText numberInput, amountInput;
    public Spinner operatorSpinner;
    public String operator;
    /**
     * Index i holds the code of the spinner's i-th name; proceed maps the selected position
     * through this list.
     */
    public final List<String> operatorCodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_operators_select);
        session = new AppSession(this);
        ((TextView) findViewById(ResourceIds.title)).setText(title());
        numberInput = findViewById(ResourceIds.input_number);
        amountInput = findViewById(ResourceIds.input_amount);
        operatorSpinner = findViewById(ResourceIds.spinner_operator);
        operator = getIntent().getStringExtra(AppConstants.EXTRA_OPERATOR);
        // An absent or empty extra both lead to a server fetch, with the user id and the service
        // type as the only parameters.
        if (operator == null || operator.isEmpty()) {
            Map<String, String> params = new HashMap<>();
            params.put(AppConstants.KEY_USER_ID, session.getUserId());
            params.put(AppConstants.KEY_TYPE, type());
            StatusRequestHandler.getInstance(getApplicationContext())
                    .sendRequest(this, AppConstants.OPERATORS_URL, params);
        } else {
            // The hidden spinner is how proceed knows to keep the operator from the intent instead
            // of reading a selection.
            operatorSpinner.setVisibility(View.GONE);
        }
        findViewById(ResourceIds.btn_submit).setOnClickListener(view -> proceed());
    }

    /** The service type (AppConstants.TYPE_*) the tile gave. */
    protected String type() {
        return getIntent().getStringExtra(AppConstants.EXTRA_TYPE);
    }

    /**
     * The screen heading comes from EXTRA_TITLE unless a subclass supplies its own.
     */
    protected String title() {
        return getIntent().getStringExtra(AppConstants.EXTRA_TITLE);
    }

    /** "SUCCESS" carries the server's operators of the type: their names are listed. */
    @Override
    public void onResult(String code, String message) {
        List<String> names = new ArrayList<>();
        operatorCodes.clear();
        try {
            // Any code other than "SUCCESS" parses "[]", so the spinner gets an empty list and
            // earlier names are cleared; for example, a reply of [{"code":"X1","name":"One"}]
            // lists "One" and stores "X1" at index 0.
            JSONArray operators = new JSONArray(code.equals("SUCCESS") ? message : "[]");
            for (int i = 0; i < operators.length(); i++) {
                JSONObject item = operators.getJSONObject(i);
                operatorCodes.add(item.getString("code"));
                names.add(item.getString("name"));
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        operatorSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        // Only "ERROR" shows an alert; other failure codes just leave the spinner empty.
        if (code.equals("ERROR")) {
            session.showAlert(this, DialogType.ALERT, getString(ResString.alert_title), message);
        }
    }

    private void proceed() {
        String number = numberInput.getText().toString().trim();
        String amount = amountInput.getText().toString().trim();
        // getSelectedItemPosition is -1 when nothing is selected, for example with an empty list,
        // and that case becomes an empty operator.
        if (operatorSpinner.getVisibility() == View.VISIBLE) {
            int position = operatorSpinner.getSelectedItemPosition();
            operator = position < 0 ? "" : operatorCodes.get(position);
        }
        // Checks run in order: number, then amount, then operator; an empty operator starts
        // nothing and shows no field error.
        if (number.isEmpty()) {
            numberInput.setError(getString(ResString.MOBILE_REQUIRED));
        } else if (amount.isEmpty()) {
            amountInput.setError(getString(ResString.amount_required));
        } else if (!operator.isEmpty()) {
            startActivity(new Intent(this, TransactionPinActivity.class)
                    .putExtra(AppConstants.EXTRA_TYPE, type())
                    .putExtra(AppConstants.PARAM_NUMBER, number)
                    .putExtra(AppConstants.PARAM_OPERATOR, operator)
                    .putExtra(AppConstants.KEY_AMOUNT, amount));
        }
    }
}
