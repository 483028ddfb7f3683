package com.norbemex.manrecharge.upiqrcode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResString;

/**
 * Pay by UPI QR code; it opens with its title.
 */
public class UPIPayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_plain);
        setTitle(ResString.title_upi_pay);
    }
}
