package com.norbemex.manrecharge.ipaydmr.activity;

import android.content.Intent;
import android.os.Bundle;

import base.BaseActivity;

/**
 * The iPay entry of the home money-transfer chooser: opens the iPay tabs.
 */
public class MoneyIPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, IPayTabsActivity.class));
        finish();
    }
}
