package com.norbemex.manrecharge.codeupi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResString;

/**
 * Accept a payment by UPI code; it opens with its title.
 */
public class AcceptPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_plain);
        setTitle(ResString.title_accept_payment);
    }
}
