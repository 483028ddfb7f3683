package com.norbemex.manrecharge.ipaykyc;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResString;

/**
 * The iPay KYC step before money transfer; it opens with its title.
 */
public class KYCIPayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_plain);
        setTitle(ResString.title_ipay_kyc);
    }
}
