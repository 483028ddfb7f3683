package com.norbemex.manrecharge.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResString;

/**
 * Where the user completes KYC; it opens with its title.
 */
public class KycUpdateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_plain);
        setTitle(ResString.title_kyc_update);
    }
}
