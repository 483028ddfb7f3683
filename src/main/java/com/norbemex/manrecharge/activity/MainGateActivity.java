package com.norbemex.manrecharge.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.norbemex.manrecharge.model.RechargeBean;
import com.norbemex.manrecharge.secure.PinEnableDisActivity;

import java.util.HashMap;
import java.util.Map;

import app.recharge.api.BalanceRequester;
import app.refresh.ReloadListener;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;
import config.AppConstants;
import home.HomeFragment;
import home.PaymentFragment;
import listeners.BalanceUpdater;
import session.AppSession;

/**
 * The screen after login. Its tabs host the home screen and the fund request; it takes the menu
 * and refresh calls the other screens send through the AppConstants listener slots.
 */
public class MainGateActivity extends AppCompatActivity implements BalanceUpdater, ReloadListener {

    public AppSession session;
    private Fragment[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main_gate);
        session = new AppSession(this);
        AppConstants.menuListener = this;
        AppConstants.BALANCE_LISTENER = this;
        AppConstants.resultHandler = this;

        pages = new Fragment[]{HomeFragment.newInstance(), new PaymentFragment()};
        int[] titles = {ResString.title_home, ResString.title_fund_request};
        TabLayout tabs = findViewById(ResourceIds.main_tabs);
        for (int i = 0; i < pages.length; i++) {
            getSupportFragmentManager().beginTransaction().add(ResourceIds.main_container, pages[i])
                    .hide(pages[i]).commitNow();
            tabs.addTab(tabs.newTab().setText(titles[i]));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getSupportFragmentManager().beginTransaction().show(pages[tab.getPosition()]).commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                getSupportFragmentManager().beginTransaction().hide(pages[tab.getPosition()]).commit();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        getSupportFragmentManager().beginTransaction().show(pages[0]).commitNow();
    }

    /** "Menu" opens the side menu; every other action (a balance change) refreshes the home screen. */
    @Override
    public void onMenuAction(AppSession session, RechargeBean bean, String action, String input, String status) {
        if ("Menu".equals(action)) {
            showMenu();
        } else {
            refreshHome();
        }
    }

    @Override
    public void onReload(String code, String message, String extra) {
        refreshHome();
    }

    /** Asks the server for the balances, as the home's refresh icon does; the home is redrawn with the reply. */
    private void refreshHome() {
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_USER_ID, session.getUserId());
        params.put(AppConstants.FORMAT_KEY, AppConstants.FORMAT_VALUE);
        BalanceRequester.getInstance(this)
                .request(((HomeFragment) pages[0]).responseHandler, AppConstants.BANK_BALANCE_URL, params);
    }

    /** The side menu: balance transfer to a downline user and the transaction PIN switch. */
    private void showMenu() {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(ResString.title_balance_transfer), getString(ResString.title_pin_settings)},
                        (dialog, which) -> startActivity(new Intent(this,
                                which == 0 ? BalanceTransferActivity.class : PinEnableDisActivity.class)))
                .show();
    }
}
