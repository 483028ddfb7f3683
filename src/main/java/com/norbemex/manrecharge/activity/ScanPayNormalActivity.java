/*
 * Shows the shared plain layout with scan_and_pay as the activity title, and does nothing else.
 */
package com.norbemex.manrecharge.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResString;

/**
 * Scan and pay; it opens with its title.
 */
public class ScanPayNormalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_plain);
        setTitle(ResString.scan_and_pay);
    }
}
