/*
 * Loads the URL passed in the KEY_PLATFORM extra into a WebView, under the title from the
 * KEY_TITLE extra.
 */
package com.norbemex.manrecharge.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutRes;
import app.resources.ResourceIds;
import config.AppConstants;

/**
 * Shows a page of the website (terms, privacy policy, the site itself) under the title given.
 */
public class AppPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_app_policy);
        setTitle(getIntent().getStringExtra(AppConstants.KEY_TITLE));
        WebView page = findViewById(ResourceIds.policy_web_view);
        // With a WebViewClient set, links followed on the page open inside this WebView instead of
        // being handed to a browser.
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(getIntent().getStringExtra(AppConstants.KEY_PLATFORM));
    }
}
