/*
 * Activity that shows a header with the user's name, mobile and amount totals above three
 * swipeable tabs: Beneficiary, Transactions and Bank A/C. In onCreate it registers itself in
 * static AppConstants slots and as the listener for every request it sends. initViews then sends
 * the remitter, beneficiary and status-check requests and builds the ViewPager. Replies come back
 * through onResult, keyed by an alert code, which may refresh the totals, rebuild the
 * tabs or show a dialog. onMenuAction only redraws the header, and every method logs and
 * reports exceptions to Crashlytics instead of letting them escape.
 */
package com.norbemex.manrecharge.ipaydmr.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;


import com.google.android.material.tabs.TabLayout;
import com.norbemex.manrecharge.model.RechargeBean;

import config.AppConstants;


import holder.ListHolder;

import dialog.DialogHelper;
import dialog.DialogType;

import dmr.DmrTransferFragment;
import fragments.BeneficiaryFragment;
import fragments.TransactionsFragment;

import remittance.responses.RemitterLimitRequest;
import remittance.responses.RemitterDetailsRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.ApiResponseListener;
import listeners.BalanceUpdater;

import app.recharge.api.GenericRequester;

import org.json.JSONObject;

import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;

import session.AppSession;
import androidx.appcompat.app.AppCompatDelegate;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class IPayTabsActivity extends BaseActivity implements View.OnClickListener,
        ApiResponseListener, BalanceUpdater {

    /**
     * Used as the log label passed to Crashlytics in every catch block.
     */
    public static final String TAG = IPayTabsActivity.class.getSimpleName();
    public ViewPager viewPager;
    public Context context;
    public Bundle savedState;
    public TextView nameMobileText;
    public AppSession session;
    /**
     * These three listener fields all hold this activity after onCreate; responseListener is the
     * one handed to the requesters, so their replies are routed back here.
     */
    public ApiResponseListener responseListener;
    public BalanceUpdater dialogListener;
    public TabLayout tabLayout;
    public DialogHelper progressLoader;
    public BalanceUpdater rechargeListener;
    public String gender = "FEMALE";
    public TextView totalText;
    public TextView successText;
    public TextView pendingText;
    /**
     * Index 0 is the Beneficiary tab, the first page added in setupViewPager.
     */
    public int firstTabIndex = 0;
    /**
     * Index 2 is the Bank A/C tab, the third page added in setupViewPager; the two indices stay
     * valid only while that add order is kept.
     */
    public int fallbackTabIndex = 2;

    static {
        // Runs once when the class is loaded, before any instance's onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the keyboard stays hidden when the
        // window is first shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityIpayTabs);
        context = this;
        savedState = savedInstanceState;
        responseListener = this;
        dialogListener = this;
        rechargeListener = this;
        // These static slots point at the most recently created instance; onDestroy clears them
        // if they still hold this one.
        AppConstants.ACTIVE_RESPONSE_LISTENER = this;
        AppConstants.ACTIVE_DIALOG_LISTENER = this;
        firstTabIndex = 0;
        session = new AppSession(getApplicationContext());
        nameMobileText = findViewById(ResourceIds.textNameMobile);
        totalText = findViewById(ResourceIds.textTotal);
        successText = findViewById(ResourceIds.textSuccess);
        pendingText = findViewById(ResourceIds.textPending);
        // Must come after the findViewById calls above, because initViews writes to those views.
        initViews();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        if (AppConstants.ACTIVE_RESPONSE_LISTENER == this)
            AppConstants.ACTIVE_RESPONSE_LISTENER = null;
        if (AppConstants.ACTIVE_DIALOG_LISTENER == this)
            AppConstants.ACTIVE_DIALOG_LISTENER = null;
        super.onDestroy();
    }

    /**
     * Each call creates a new adapter with new fragment instances, so calling it again reloads all
     * three tabs. The add order fixes the page indices 0, 1 and 2.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BeneficiaryFragment(), "Beneficiary");
        adapter.addFragment(new TransactionsFragment(), "Transactions");
        adapter.addFragment(new DmrTransferFragment(), "Bank A/C (+)");
        viewPager.setAdapter(adapter);
    }

    /**
     * A static nested class holds no reference to the activity. Its two lists are kept parallel,
     * so index i gives both the fragment and its title.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException for a position at or beyond getCount; the pager
            // only asks for positions below it.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Adds to both lists in one step, so getPageTitle(i) always matches getItem(i).
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Hands off the three requests before the pager is built; their results arrive later through
     * the listener callbacks. A DMR provider that is neither primary nor secondary sends no status
     * check.
     */
    private void initViews() {
        try {
            fetchRemitter();
            fetchBeneficiaries();
            if (session.getProvider().equals(AppConstants.PROVIDER_PRIMARY)) {
                // The request type is "1" and the code is chosen by DMR provider; both are sent
                // unchanged as request parameters.
                requestStatusCheck("1", "504");
            } else if (session.getProvider().equals(AppConstants.PROVIDER_SECONDARY)) {
                requestStatusCheck("1", "DMR6ACVERIFY");
            }
            viewPager = findViewById(ResourceIds.viewPager);
            setupViewPager(viewPager);
            viewPager.setCurrentItem(firstTabIndex);
            // Stays on tab 0 when the remitter has beneficiaries and otherwise moves to tab 2. The
            // earlier setCurrentItem call makes tab 0 the starting point either way.
            if (!ListHolder.beneficiaryList.isEmpty())
                viewPager.setCurrentItem(firstTabIndex);
            else
                viewPager.setCurrentItem(fallbackTabIndex);
            tabLayout = findViewById(ResourceIds.tabs);
            tabLayout.setupWithViewPager(viewPager);
            // Example: pending "150" and success "350" give a total of 500, shown as "500.0"; with
            // pending "150.10" and success "350.20" it shows as "500.3".
            BigDecimal pending = new BigDecimal(session.getPendingAmount()), success = new BigDecimal(session.getSuccessAmount());
            double total = pending.add(success).doubleValue();
            nameMobileText.setText(session.getUserName() + " ( " + session.getMobile() + " )");
            totalText.setText(AppConstants.LABEL_TOTAL + Double.valueOf(total).toString());
            // The session string is parsed again as a Double only for display, so "350" shows as
            // "350.0".
            successText.setText(AppConstants.LABEL_SUCCESS + Double.valueOf(session.getSuccessAmount()).toString());
            pendingText.setText(AppConstants.LABEL_PENDING + Double.valueOf(session.getPendingAmount()).toString());
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sends the user id, code, type and source under REQUEST_STATUS, and the reply comes back
     * through responseListener. When offline, it shows a network alert instead and sends nothing.
     */
    public final void requestStatusCheck(String requestType, String requestCode) {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put(AppConstants.KEY_REQUEST_CODE, requestCode);
                params.put(AppConstants.KEY_REQUEST_TYPE, requestType);
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                GenericRequester.getInstance(context).request(responseListener, AppConstants.REQUEST_STATUS, params);
            } else {
                session.showAlert(context, DialogType.ALERT, getString(ResString.alertTitle), getString(ResString.networkError));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * The remitter id sent is the session's mobile number. The request name depends on the DMR provider,
     * and any other provider sends nothing.
     */
    public void fetchRemitter() {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put("remitter_id", session.getMobile());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                if (session.getProvider().equals(AppConstants.PROVIDER_PRIMARY))
                    RemitterDetailsRequest.getInstance(context).sendRequest(responseListener, AppConstants.REQUEST_REMITTER_PRIMARY, params);
                else if (session.getProvider().equals(AppConstants.PROVIDER_SECONDARY))
                    RemitterDetailsRequest.getInstance(context).sendRequest(responseListener, AppConstants.REQUEST_REMITTER_SECONDARY, params);
            } else {
                session.showAlert(context, DialogType.ALERT, getString(ResString.alertTitle), getString(ResString.networkError));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same pattern as fetchRemitter, but it also sends the mobile and email and goes through
     * RemitterLimitRequest.
     */
    public final void fetchBeneficiaries() {
        try {
            if (AppSession.connectivity.isConnected(context)) {
                Map<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_USER_ID, session.getUserId());
                params.put("mobile", session.getMobile());
                params.put(AppConstants.KEY_EMAIL, session.getEmail());
                params.put(AppConstants.KEY_SOURCE, AppConstants.SOURCE_ANDROID);
                if (session.getProvider().equals(AppConstants.PROVIDER_PRIMARY))
                    RemitterLimitRequest.getInstance(context).sendRequest(responseListener, AppConstants.REQUEST_BENEFICIARIES_PRIMARY, params);
                else if (session.getProvider().equals(AppConstants.PROVIDER_SECONDARY))
                    RemitterLimitRequest.getInstance(context).sendRequest(responseListener, AppConstants.REQUEST_BENEFICIARIES_SECONDARY, params);
            } else {
                session.showAlert(context, DialogType.ALERT, getString(ResString.alertTitle), getString(ResString.networkError));
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Dispatches on the alert code. A null alert throws at the first equals call, and the catch
     * below handles it.
     */
    @Override
    public void onResult(String alert, String message) {
        try {
            // The null check lets this run when no loader has been shown. Because this dismiss
            // comes before the branching, every outcome closes the loader if one is shown.
            if (progressLoader != null)
                progressLoader.dismiss();
            // "TXN" redraws the header with the same arithmetic as initViews, then rebuilds the
            // pager so each tab gets a new fragment. The same beneficiary-list rule as in
            // initViews then picks the tab.
            if (alert.equals("TXN")) {
                BigDecimal pending = new BigDecimal(session.getPendingAmount()), success = new BigDecimal(session.getSuccessAmount());
                double total = pending.add(success).doubleValue();
                nameMobileText.setText(session.getUserName() + " ( " + session.getMobile() + " )");
                totalText.setText(AppConstants.LABEL_TOTAL + Double.valueOf(total).toString());
                successText.setText(AppConstants.LABEL_SUCCESS + Double.valueOf(session.getSuccessAmount()).toString());
                pendingText.setText(AppConstants.LABEL_PENDING + Double.valueOf(session.getPendingAmount()).toString());
                setupViewPager(viewPager);
                viewPager.setCurrentItem(firstTabIndex);
                if (ListHolder.beneficiaryList.size() > 0)
                    viewPager.setCurrentItem(firstTabIndex);
                else
                    viewPager.setCurrentItem(fallbackTabIndex);
            } else if (alert.equals("IPAYH0")) {
                // "IPAYH0" rebuilds the tabs and always returns to tab 0, whatever the beneficiary
                // list holds.
                setupViewPager(viewPager);
                viewPager.setCurrentItem(firstTabIndex);
            } else if (alert.equals("IPAYH1")) {
                // Nothing to update for this status.
            } else if (alert.equals("RGH1"))
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            else if (alert.equals("DIS")) {
                // For "DIS" the message must be a JSON object with the keys amt, discount,
                // returnonsurcharge and total. If any key is missing, getString throws
                // JSONException before setTotalAmount runs.
                JSONObject jsonObject = new JSONObject(message);
                String amount = jsonObject.getString("amt");
                String discount = jsonObject.getString("discount");
                String returnonsurcharge = jsonObject.getString("returnonsurcharge");
                String totalamount = jsonObject.getString("total");
                // Only the total is written to the session.
                session.setTotalAmount(totalamount);
            } else
                session.showAlert(context, DialogType.ALERT, getString(ResString.alertTitle), message);
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Redraws only the header. It uses the passed session when there is one and falls back to this
     * activity's own session otherwise; the other arguments are not read.
     */
    @Override
    public void onMenuAction(AppSession appSession, RechargeBean rechargeBean, String mobile, String message, String id) {
        try {
            if (appSession != null) {
                // Example: pending "20" and success "80" give a total of 100, shown as "100.0". A
                // non-numeric amount throws NumberFormatException, and the catch below reports it.
                BigDecimal pending = new BigDecimal(appSession.getPendingAmount()), success = new BigDecimal(appSession.getSuccessAmount());
                double total = pending.add(success).doubleValue();
                nameMobileText.setText(appSession.getUserName() + " ( " + appSession.getMobile() + " )");
                totalText.setText(AppConstants.LABEL_TOTAL + Double.valueOf(total).toString());
                successText.setText(AppConstants.LABEL_SUCCESS + Double.valueOf(appSession.getSuccessAmount()).toString());
                pendingText.setText(AppConstants.LABEL_PENDING + Double.valueOf(appSession.getPendingAmount()).toString());
            } else {
                // Same arithmetic as the branch above, but it reads from the session created in
                // onCreate.
                BigDecimal pending = new BigDecimal(session.getPendingAmount()), success = new BigDecimal(session.getSuccessAmount());
                double total = pending.add(success).doubleValue();
                nameMobileText.setText(session.getUserName() + " ( " + session.getMobile() + " )");
                totalText.setText(AppConstants.LABEL_TOTAL + Double.valueOf(total).toString());
                successText.setText(AppConstants.LABEL_SUCCESS + Double.valueOf(session.getSuccessAmount()).toString());
                pendingText.setText(AppConstants.LABEL_PENDING + Double.valueOf(session.getPendingAmount()).toString());
            }
        } catch (Exception e) {
            // Failures here leave the header partly updated; they are reported, not rethrown.
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
