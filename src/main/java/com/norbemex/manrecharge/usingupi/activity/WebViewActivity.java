/*
 * Shows a web page in a WebView with JavaScript on, loading the URL passed in the EXTRA_DATA extra
 * or, without extras, the default URL. Scripts on the page reach the JavascriptBridge object under
 * the name "Interface", and both of its methods close the screen.
 */
package com.norbemex.manrecharge.usingupi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResourceIds;
import base.BaseActivity;
import session.AppSession;
import config.AppConstants;
import androidx.appcompat.app.AppCompatDelegate;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WebViewActivity extends BaseActivity {

    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public Context context;
    public WebView webView;
    public String url = "https://merchant.upigateway.com";
    public AppSession appSession;


    /**
     * Must run before loadUrl so the bridge is registered before the page's scripts start.
     */
    public final void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JavascriptBridge(), "Interface");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.activity_web_view);
        context = WebViewActivity.this;
        appSession = new AppSession(getApplicationContext());

        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle(appSession.getWebViewTitle());
        toolbar.setNavigationIcon(DrawableRes.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = findViewById(ResourceIds.web_view);
        setupWebView();
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // When extras exist, this value replaces the default; a value that is not a String
                // throws here, is caught below, and leaves the default in place.
                url = (String) bundle.get(AppConstants.EXTRA_DATA);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

        }
        webView.loadUrl(url);
    }

    public class JavascriptBridge {

        @JavascriptInterface
        public void paymentResponse(String status, String body) {
            finish();
        }

        @JavascriptInterface
        public void errorResponse() {
            finish();
        }
    }
}
