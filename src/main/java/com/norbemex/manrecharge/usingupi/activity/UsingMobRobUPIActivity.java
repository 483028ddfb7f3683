/*
 * Takes an amount and a wallet choice and requests a UPI order from the server. With the reply it
 * either opens WebViewActivity on the returned deeplink (QR route) or loads that link in the
 * embedded AdvancedWebView, captures the page as an image and shares it to one fixed app package
 * (GPAY route). Both routes start another activity with request code 4400, and onActivityResult
 * then posts the stored orderId to the stored callbackUrl on a background thread and shows the
 * returned status. Fields carry the state between these steps: mode is the wallet type sent with
 * the order and paymentMode chooses the route. orderId, deeplink and callbackUrl hold placeholders
 * until onResult parses an "ORDERID" reply, and progressDialog is opened before network
 * or page work and closed through dismissProgress.
 */
package com.norbemex.manrecharge.usingupi.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.ResString;
import app.resources.ResourceIds;

import base.BaseActivity;
import session.AppSession;
import listener.ApiResponseListener;
import config.AppConstants;
import app.recharge.api.OrderIdLoader;
import nh.JsonPostCallFactory;
import dialog.DialogHelper;
import dialog.DialogType;

import im.delight.android.webview.AdvancedWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatDelegate;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Acts as its own click handler, server reply listener (onResult) and web view listener,
 * so each of those callbacks is handed `this`.
 */
public class UsingMobRobUPIActivity extends BaseActivity implements View.OnClickListener, ApiResponseListener, AdvancedWebView.Listener {

    public Context context;
    public DialogHelper progressDialog;
    public AppSession appSession;
    public ApiResponseListener listener;
    public LinearLayout container;
    public Button mainTabButton;
    public Button dmrTabButton;
    public EditText inputField;
    public TextView errorText;
    /**
     * Either "main" or "dmr", sent as KEY_TYPE with the order; the default matches the tab that
     * onCreate styles as selected.
     */
    public String mode = "main";
    /**
     * These three hold "0" until onResult overwrites them from the order reply;
     * onActivityResult reads orderId and callbackUrl as they stand at that moment.
     */
    public String orderId = "0";
    public String deeplink = "0";
    public String callbackUrl = "0";
    public AdvancedWebView webView;
    /**
     * "QR" or "GPAY", set just before each order request; the web view callbacks check it so only
     * the GPAY route shows progress and captures the page.
     */
    public String paymentMode = "QR";
    public ScrollView scrollView;

    public static final String TAG = UsingMobRobUPIActivity.class.getSimpleName();

    static {
        // Static initializer, so this runs once when the class loads, before any instance inflates
        // vector drawables.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed when the screen opens even though the amount field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutRes.ACTIVITY_UPI);
        context = this;
        listener = this;
        appSession = new AppSession(getApplicationContext());
        // UI elements
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setTitle(appSession.getUpiTitle());
        toolbar.setNavigationIcon(DrawableRes.NAVIGATION_ICON);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        inputField = findViewById(ResourceIds.amount_input);
        errorText = findViewById(ResourceIds.error_text);
        container = findViewById(ResourceIds.tab_container);

        mainTabButton = findViewById(ResourceIds.MAIN_TAB);
        dmrTabButton = findViewById(ResourceIds.DMR_TAB);

        mainTabButton.setText(appSession.getMainWalletName());
        dmrTabButton.setText(appSession.getDmrWalletName());
        // Initial styling marks the main tab as selected, consistent with mode starting as "main".
        mainTabButton.setTextColor(Color.WHITE);
        mainTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.TAB_SELECTED));

        dmrTabButton.setTextColor(Color.BLACK);
        dmrTabButton.setBackground(ContextCompat.getDrawable(context, DrawableRes.TAB_UNSELECTED));

        // When the DMR wallet is disabled the tabs are hidden, so mode can never leave "main".
        container.setVisibility(appSession.isDmrWalletEnabled() ? View.VISIBLE : View.GONE);

        webView = findViewById(ResourceIds.web_view);
        // The drawing cache is enabled here because onPageFinished calls buildDrawingCache before
        // capturing the page.
        webView.setDrawingCacheEnabled(true);
        scrollView = findViewById(ResourceIds.SCROLL_VIEW);
        // Set click listeners
        findViewById(ResourceIds.MAIN_TAB).setOnClickListener(this);
        findViewById(ResourceIds.DMR_TAB).setOnClickListener(this);
        findViewById(ResourceIds.QR_PAY_BUTTON).setOnClickListener(this);
        findViewById(ResourceIds.GPAY_BUTTON).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Runs for every requestCode and resultCode, so the status query follows both the
            // WebViewActivity route and the share route.
            super.onActivityResult(requestCode, resultCode, data);
            if (AppConstants.DEBUG) Log.e("Payment", requestCode + " resultCode = " + resultCode);

            // Before an order reply there is no callback URL ("0"), nor when the reply gave none
            // (""): there is then no status to ask.
            if (HttpUrl.parse(callbackUrl) == null) {
                return;
            }

            // A plain thread builds the JSON body and enqueues the call; OkHttp then runs
            // onFailure and onResponse on its own worker thread, not the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject requestJson = new JSONObject();
                    try {
                        requestJson.put("orderId", orderId);
                    } catch (JSONException e) {
                        Log.e("Exception", " == " + e);
                    }
                    if (AppConstants.DEBUG) Log.e("map : ", requestJson.toString());
                    JsonPostCallFactory.getInstance().newJsonPostCall(callbackUrl, requestJson.toString()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp calls this on its own worker thread, so the Toast is shown
                            // from the main thread.
                            runOnUiThread(() -> Toast.makeText(UsingMobRobUPIActivity.this, getString(ResString.request_failed), Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body can be read as a string only once, so it is kept in
                            // responseData for both logging and parsing.
                            String responseData = response.body().string();
                            if (AppConstants.DEBUG)
                                Log.e("success........", "success" + responseData);

                            // Replies of "null", empty or "[]" show nothing to the user.
                            if (!responseData.equals("null") && !responseData.equals("") && !responseData.equals("[]")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    String status_code = jsonObject.has("statuscode") ? jsonObject.getString("statuscode") : "";
                                    String status_message = jsonObject.has("status") ? jsonObject.getString("status") : "";
                                    // SUCCESS and PENDING both get the success dialog; any other
                                    // code, including "" when statuscode is absent, gets the alert
                                    // dialog.
                                    if (status_code.equals("SUCCESS") || status_code.equals("PENDING")) {
                                        runOnUiThread(() -> appSession.showAlert(context, DialogType.SUCCESS, status_code, status_message));
                                    } else {
                                        runOnUiThread(() -> appSession.showAlert(context, DialogType.ALERT, status_code, status_message));
                                    }
                                } catch (JSONException e) {
                                    Log.e("Exception", " == " + e);
                                }
                            }
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    @Override
    public void onExternalPageRequest(String url) {
        // Any of these web view events ends the current page load, so the progress dialog shown in
        // onPageStarted is closed.
        dismissProgress();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        try {
            // The QR route shows its page in a separate activity, so only the GPAY route reports
            // page loads here.
            if (paymentMode.equals("GPAY"))
                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageFinished(String url) {
        try {
            if (paymentMode.equals("GPAY")) {
                // Counts down 2000 ms with 1000 ms ticks that do nothing; the capture and share
                // run once, in onFinish.
                new CountDownTimer(2000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // This Method will be called on finish of the time
                        dismissProgress();
                        webView.buildDrawingCache();
                        // drawViewToBitmap returns null when it cannot create the bitmap, and in
                        // that case nothing is saved or shared.
                        Bitmap bitmap = drawViewToBitmap(webView);
                        if (bitmap != null) {
                            saveAndShareBitmap(bitmap);
                        }
                    }
                }.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap drawViewToBitmap(View view) {
        Bitmap bitmap = null;
        try {
            // Match the view width and height
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The background is drawn first and the view on top of it; without a background, a
            // white fill stops areas the page leaves transparent from being empty in the JPEG.
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null) {
                bgDrawable.draw(canvas);
            } else {
                // Set white background
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        return bitmap;
    }

    public void saveAndShareBitmap(Bitmap bitmap) {
        try {
            // Name is "<current millis>_<app name>"; on Q and later it has no extension because
            // MIME_TYPE is set, while the older branch appends ".jpg".
            String filename = System.currentTimeMillis() + "_" + context.getResources().getString(ResString.APP_NAME);
            // From Android Q on, the image is written through a MediaStore record under DCIM, so
            // no direct file path is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

                ContentResolver resolver = context.getContentResolver();
                Uri imageUri = null;

                try {
                    imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    if (imageUri == null) {
                        // Both this and the checks below throw IOException so they reach the catch
                        // that removes the record.
                        throw new IOException("Failed to create new MediaStore record.");
                    }

                    // try-with-resources closes the stream before the share intent is built, so
                    // the image is fully written when the receiving app reads it.
                    try (OutputStream outputStream = resolver.openOutputStream(imageUri)) {
                        if (outputStream == null) {
                            throw new IOException("Failed to open output stream.");
                        }

                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream)) {
                            throw new IOException("Failed to save bitmap.");
                        }
                    }

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    // The share is limited to this one package; startActivityForResult uses
                    // request code 4400, so returning from it triggers the status query in
                    // onActivityResult.
                    intent.setPackage("com.google.android.apps.nbu.paisa.user");
                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    startActivityForResult(intent, 4400);

                } catch (IOException e) {
                    // Deletes the partly written MediaStore record so a failed save leaves no
                    // empty entry, then rethrows to the outer catch, which shows the failure.
                    if (imageUri != null) {
                        resolver.delete(imageUri, null, null);
                    }
                    throw e;
                }
            } else {
                // Before Q the JPEG goes straight into a folder named after the app under the
                // external storage root, created on first use.
                String root = Environment.getExternalStorageDirectory().toString();
                File myDir = new File(root + "/" + context.getString(ResString.APP_NAME));
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                File file = new File(myDir.getAbsolutePath() + "/" + filename + ".jpg");
                FileOutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();

                // The written file is then registered with MediaStore to get a content URI that
                // can be shared.
                ContentValues values = buildImageValues(file, filename);
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.setPackage("com.google.android.apps.nbu.paisa.user");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivityForResult(intent, 4400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Google Pay missing, or the image not saved: the user is told the request failed.
            Toast.makeText(context, ResString.request_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the legacy MediaStore columns for a file that is already written: SIZE reads
     * imageFile.length(), so calling this before the write would record 0, and BUCKET_ID is the
     * hash of the lowercased full path.
     */
    public ContentValues buildImageValues(File imageFile, String photoName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, getString(ResString.APP_NAME));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, photoName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "Galley Image - by " + getString(ResString.APP_NAME));
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.BUCKET_ID, imageFile.toString().toLowerCase().hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, imageFile.getName().toLowerCase());
        values.put(MediaStore.Images.Media.SIZE, imageFile.length());
        // "_data" carries the absolute path of the JPEG written in the pre-Q branch.
        values.put("_data", imageFile.getAbsolutePath());
        return values;
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        dismissProgress();
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        dismissProgress();
    }

    @Override
    public void onClick(View view) {
        // Handle tab switches and payment buttons
        try {
            // Tab clicks only change mode and swap the selected and unselected styling; no request
            // is sent.
            if (view.getId() == ResourceIds.MAIN_TAB) {
                try {
                    mode = "main";
                    mainTabButton.setTextColor(Color.WHITE);
                    findViewById(ResourceIds.MAIN_TAB).setBackground(ContextCompat.getDrawable(context, DrawableRes.TAB_SELECTED));
                    dmrTabButton.setTextColor(Color.BLACK);
                    findViewById(ResourceIds.DMR_TAB).setBackground(ContextCompat.getDrawable(context, DrawableRes.TAB_UNSELECTED));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ResourceIds.DMR_TAB) {
                try {
                    mode = "dmr";
                    mainTabButton.setTextColor(Color.BLACK);
                    findViewById(ResourceIds.MAIN_TAB).setBackground(ContextCompat.getDrawable(context, DrawableRes.TAB_UNSELECTED));
                    dmrTabButton.setTextColor(Color.WHITE);
                    findViewById(ResourceIds.DMR_TAB).setBackground(ContextCompat.getDrawable(context, DrawableRes.TAB_SELECTED));
                } catch (Exception e) {
                    Log.e("Exception", " == " + e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if (view.getId() == ResourceIds.QR_PAY_BUTTON) {
                // On empty input validateInput shows the error and focuses the field, and nothing
                // is submitted.
                if (!validateInput()) {
                    return;
                } else {
                    // paymentMode is set before the request because onResult reads it to
                    // choose between WebViewActivity and the embedded page.
                    paymentMode = "QR";
                    // The amount is sent as the trimmed text; validateInput checks only that it is
                    // not empty.
                    submitPaymentRequest(mode, inputField.getText().toString().trim());
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            } else if (view.getId() == ResourceIds.GPAY_BUTTON) {
                if (!validateInput()) {
                    return;
                } else {
                    paymentMode = "GPAY";
                    submitPaymentRequest(mode, inputField.getText().toString().trim());
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    private void submitPaymentRequest(String mode, String amount) {
        try {
            // Without a network no dialog is opened and no request is made, only an alert is
            // shown.
            if (AppSession.connectivity.isConnected(context)) {
                // Stored in progressDialog so onResult can dismiss it when the reply
                // arrives.
                progressDialog = appSession.createDialog(context, DialogType.PROGRESS, 0, false);
                HashMap<String, String> params = new HashMap<>();
                params.put(AppConstants.KEY_SESSION_ID, appSession.getSessionId());
                params.put(AppConstants.KEY_TYPE, mode);
                params.put(AppConstants.KEY_AMOUNT, amount);
                params.put(AppConstants.KEY_CLIENT, AppConstants.CLIENT_VALUE);
                // The reply comes back through listener, which is this activity, to
                // onResult with a tag such as "ORDERID".
                OrderIdLoader.getInstance(context).sendRequest(listener, AppConstants.UPI_ORDER_URL, params);
            } else {
                appSession.showAlert(context, DialogType.ALERT, getString(ResString.NO_NETWORK_TITLE), getString(ResString.NO_NETWORK_MESSAGE));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    /**
     * Several callbacks call this, including ones that can fire before any dialog exists, hence
     * the null check.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private boolean validateInput() {
        try {
            // Trimmed first, so an amount of only spaces counts as empty.
            if (inputField.getText().toString().trim().isEmpty()) {
                errorText.setText(getString(ResString.EMPTY_AMOUNT_ERROR));
                errorText.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(inputField);
                return false;
            } else {
                errorText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e("Exception", " == " + e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Also returns true when the check itself throws, letting the submit go ahead.
        return true;
    }

    private void focusAndShowKeyboard(View view) {
        if (view.requestFocus()) {
            // The keyboard mode changes only when the field actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onResult(String tag, String response) {
        try {
            // The progress dialog from submitPaymentRequest is closed first, whatever the tag.
            dismissProgress();

            if (tag.equals("ORDERID")) {
                if (!response.equals("null") && !response.equals("") && !response.equals("[]")) {
                    JSONObject orderObject = new JSONObject(response);
                    orderId = orderObject.has("orderid") ? orderObject.getString("orderid") : "";
                    deeplink = orderObject.has("deeplink") ? orderObject.getString("deeplink") : "upi://pay";
                    callbackUrl = orderObject.has("callback") ? orderObject.getString("callback") : "";
                    // Example: a reply with orderid "A1" and a deeplink, with paymentMode "QR",
                    // opens WebViewActivity with the deeplink in the EXTRA_DATA extra; the same
                    // reply under "GPAY" loads the deeplink in the embedded web view.
                    if (!deeplink.isEmpty() && paymentMode.equals("QR")) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra(AppConstants.EXTRA_DATA, deeplink);
                        startActivityForResult(intent, 4400);
                    } else if (!deeplink.isEmpty() && paymentMode.equals("GPAY")) {
                        loadPaymentPage(deeplink);
                    } else {
                        // This Toast overload takes the string resource id directly.
                        Toast.makeText(context, ResString.request_failed, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, ResString.request_failed, Toast.LENGTH_LONG).show();
                }

            } else if (!tag.equals("SUCCESS")) {
                appSession.showAlert(context, DialogType.ALERT, tag, response);
            }

            // The amount field is cleared after every reply, errors included.
            inputField.setText("");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().log(TAG);
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Exception", " == " + e);
        }
    }

    public void loadPaymentPage(String paymentLink){
        try{
            // JavaScript and DOM storage are turned on before loading, for the payment page that
            // the embedded view renders.
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDomStorageEnabled(true); // Set DOM Storage Enabled
            // The page listener is attached only here, so onPageStarted and onPageFinished fire
            // only after a GPAY page load has begun.
            webView.setListener(this, this);
            // Mixed content stays blocked, so a secure page cannot load insecure resources.
            webView.setMixedContentAllowed(false);
            webView.loadUrl(paymentLink);
        } catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
