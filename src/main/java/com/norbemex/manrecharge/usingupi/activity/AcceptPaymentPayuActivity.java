package com.norbemex.manrecharge.usingupi.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResString;

/**
 * Accept a payment through PayU; it opens with its title.
 */
public class AcceptPaymentPayuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_plain);
        setTitle(ResString.title_accept_payment);
    }
}
