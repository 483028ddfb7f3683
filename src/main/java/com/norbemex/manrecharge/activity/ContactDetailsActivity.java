/*
 * Shows the support contact text that AppSession returns in a single TextView.
 */
package com.norbemex.manrecharge.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import session.AppSession;

/**
 * Shows how to reach support.
 */
public class ContactDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the message view is looked up on the next line.
        setContentView(LayoutRes.activity_contact_details);
        ((TextView) findViewById(ResourceIds.message)).setText(new AppSession(this).getSupportContact());
    }
}
