/*
 * Shows the shared plain layout and takes its activity title from title_clare_money; the screen
 * has no other behaviour.
 */
package com.norbemex.manrecharge.clare.clareactivity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResString;

/**
 * The third money-transfer provider; it opens with its title.
 */
public class ClareMoneyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_plain);
        setTitle(ResString.title_clare_money);
    }
}
