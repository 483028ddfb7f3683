package com.norbemex.manrecharge.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norbemex.manrecharge.model.RechargeBean;

import app.refresh.ReloadListener;
import app.resources.LayoutRes;
import config.AppConstants;
import listeners.BalanceUpdater;
import session.AppSession;

/**
 * The screen after login. It hosts the home screen, takes the menu and refresh calls the other
 * screens send through the AppConstants listener slots, and opens the side menu's screens.
 */
public class MainGateActivity extends AppCompatActivity implements BalanceUpdater, ReloadListener {

    public AppSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main_gate);
        session = new AppSession(this);
        AppConstants.menuListener = this;
        AppConstants.BALANCE_LISTENER = this;
        AppConstants.resultHandler = this;
    }

    /** "Menu" opens the side menu; every other action refreshes the home screen. */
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

    private void refreshHome() {
        if (AppConstants.homeListener != null) {
            AppConstants.homeListener.onMenuAction(session, null, "HOME", "", "");
        }
    }

    private void showMenu() {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{}, (dialog, which) -> {
                })
                .show();
    }
}
