/*
 * Drives each wallet top-up screen in Robolectric against a freshly restarted stub backend after a
 * login. A typical test picks a wallet tab, types an amount and presses pay, then waits for the
 * gateway intent the screen starts once its order reply arrives. It feeds back a cancelled result
 * and waits for the unpaid dialog that the status check produces. The backend's order record, read
 * as a string such as "dmr 500.00 cashfreepg PENDING", confirms the wallet, amount, gateway and
 * state. A default uncaught-exception handler, installed before each test and restored after it,
 * collects what background threads throw.
 */
package com.norbemex.manrecharge.usingupi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.resources.ResourceIds;
import backend.StubBackend;
import com.norbemex.manrecharge.R;
import config.AppConstants;
import session.AppSession;
import testsupport.TestBackend;

/** The wallet top-up screens, each logged in, against the backend's simulated gateways. */
@RunWith(RobolectricTestRunner.class)
public class TopUpActivitiesTest {

    /**
     * The dialog text the status check shows for an unpaid order; cancelAndSeeUnpaid and several
     * tests wait for it.
     */
    private static final String UNPAID = "Payment not yet received";

    /**
     * Replaced before every test by TestBackend.restart. Tests read orders and balances from it,
     * mark orders paid, and stop it to make network calls fail.
     */
    private StubBackend backend;

    /** What the screens' own threads throw uncaught; on a device any of it closes the app. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    /**
     * The handler in place before recordCrashes swapped it out, kept so endRecordingCrashes can
     * put it back for later tests.
     */
    private Thread.UncaughtExceptionHandler handler;

    /**
     * aStatusCallThatFailsShowsItsToast also calls this directly after stopping the backend, so
     * the next screen it tries has a running backend and a login again.
     */
    @Before
    public void logIn() {
        backend = TestBackend.restart();
        TestBackend.login(TestBackend.MOBILE, TestBackend.PASSWORD);
    }

    @Before
    public void recordCrashes() {
        handler = Thread.getDefaultUncaughtExceptionHandler();
        // Collects the throwable instead of letting it escape; only
        // aResultBeforeAnyOrderAsksNoStatus asserts that the list stayed empty.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void endRecordingCrashes() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * The status shows from the main thread: no OkHttp thread was given a looper of its own (any
     * such looper is ended first, as Robolectric's reset would wait on it for good).
     */
    private static void assertNoOkHttpLooper() {
        boolean found = false;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("OkHttp")) {
                // Quits the looper before the assertion fails, so the leftover looper cannot block
                // Robolectric's reset.
                looper.quit();
                found = true;
            }
        }
        assertFalse(found);
    }

    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // click listeners exist before the test touches them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Clicks in the order a user would: wallet tab, then the amount, then pay. Callers pass the
     * ids because each screen names these views differently.
     */
    private static void pay(Activity screen, int walletTab, int amountField, String amount, int payButton) {
        screen.findViewById(walletTab).performClick();
        ((EditText) screen.findViewById(amountField)).setText(amount);
        screen.findViewById(payButton).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** How many of the screen's dialogs show this message. */
    private static int showing(Activity screen, String message) {
        // Counts shown dialogs whose owner is this screen and whose message view matches exactly,
        // so dialogs left over from other screens in the same test never count.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog's context may be a wrapper around the activity, so base contexts are
            // unwrapped until the screen or a non-wrapper is reached; a dialog from another screen
            // ends with owner != screen.
            while (owner instanceof ContextWrapper && owner != screen) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Hidden dialogs are skipped. In aPaidCashfreeOrderCreditsItsWalletOnce both success
            // dialogs are still showing, so the count reaches 2.
            TextView view = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            count += owner == screen && view != null && message.equals(view.getText().toString()) ? 1 : 0;
        }
        return count;
    }

    private static boolean shows(Activity screen, String message) {
        return showing(screen, message) > 0;
    }

    /** The gateway app the screen started, after the order reply. */
    private static Intent gateway(Activity screen) {
        // The screen starts the gateway only after the order reply arrives, so this polls. Peeking
        // leaves the intent queued for the get below.
        TestBackend.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** The user backs out of the gateway app unpaid; the screen asks the order's status. */
    private void cancelAndSeeUnpaid(Activity screen, Intent started) {
        // A cancelled result delivered for the started intent is what makes the screen ask the
        // order's status.
        shadowOf(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
        TestBackend.await(() -> shows(screen, UNPAID));
        assertNoOkHttpLooper();
    }

    private String lastOrder() {
        // The order as "wallet amount gateway STATUS"; for example, 200 to the DMR wallet through
        // mrobo reads "dmr 200.00 mrobo CREATED".
        return backend.order(backend.lastOrderId(TestBackend.MOBILE));
    }

    private static String upiLink(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    @Test
    public void cashfreeChecksTheAmountAndVerifiesTheUnpaidIntentCheckout() throws Exception {
        CashFreePgActivity screen = launch(CashFreePgActivity.class,
                new Intent().putExtra(AppConstants.EXTRA_MODE, "intent"));
        // This screen shows no support action bar.
        assertNull(screen.getSupportActionBar());
        ((EditText) screen.findViewById(ResourceIds.amount_input)).setText("5");
        // "5" falls below the floor, so the message announces the default 100. "60000" is above
        // the cap, so it announces the maximum of 50000.
        assertEquals("Paying Default Amount \u20B9 100", text(screen, ResourceIds.message_text));
        ((EditText) screen.findViewById(ResourceIds.amount_input)).setText("60000");
        assertEquals("Paying Max Amount \u20B9 50000", text(screen, ResourceIds.message_text));
        screen.findViewById(ResourceIds.proceed_button).performClick();
        // Proceeding with 60000 still in the field creates no order at all.
        assertNull(backend.lastOrderId(TestBackend.MOBILE));

        AppSession session = new AppSession(screen);
        // Blanking the cached DMR balance lets the final await prove that the screen reloaded it
        // from the server.
        session.saveAll(new JSONObject().put("dmrbalance", ""));
        screen.findViewById(ResourceIds.dmr_tab_button).performClick();
        screen.findViewById(ResourceIds.amount_500_button).performClick();
        // Picking the 500 preset hides the amount message.
        assertEquals(View.GONE, screen.findViewById(ResourceIds.message_text).getVisibility());
        screen.findViewById(ResourceIds.proceed_button).performClick();
        TestBackend.await(() -> shows(screen, UNPAID));
        assertNoOkHttpLooper();
        // The order stays PENDING because the gateway never paid, and the reloaded DMR balance
        // stays at 2000.00.
        assertEquals("dmr 500.00 cashfreepg PENDING", lastOrder());
        TestBackend.await(() -> session.getDmrBalance().equals("2000.00"));
    }

    @Test
    public void aPaidCashfreeOrderCreditsItsWalletOnce() throws Exception {
        CashFreePgActivity screen = launch(CashFreePgActivity.class, new Intent());
        pay(screen, ResourceIds.main_tab_button, ResourceIds.amount_input, "750", ResourceIds.proceed_button);
        TestBackend.await(() -> shows(screen, UNPAID));
        String order = backend.lastOrderId(TestBackend.MOBILE);
        assertTrue(backend.markOrderPaid(order));
        // Marks the order paid on the backend and then calls the screen's verify hook directly,
        // with no gateway app involved.
        screen.onPaymentVerify(order);
        TestBackend.await(() -> shows(screen, "Rs 750.00 added to main wallet"));
        AppSession session = new AppSession(screen);
        // 5750.00 after crediting 750 means the main balance started at 5000.00.
        TestBackend.await(() -> session.getMainBalance().equals("5750.00"));

        // Verifying the same paid order again shows a second success dialog, yet the session and
        // the backend both keep 5750.00. Only one credit is applied, and the order ends as
        // SUCCESS.
        backend.markOrderPaid(order);
        session.saveAll(new JSONObject().put("mainbalance", ""));
        screen.onPaymentVerify(order);
        TestBackend.await(() -> showing(screen, "Rs 750.00 added to main wallet") == 2);
        TestBackend.await(() -> session.getMainBalance().equals("5750.00"));
        assertEquals("5750.00", backend.mainBalance(TestBackend.MOBILE));
        assertEquals("main 750.00 cashfreepg SUCCESS", lastOrder());
    }

    @Test
    public void phonePeChecksTheAmountAndAsksTheRedirectUrlAfterTheApp() {
        PhonePePgActivity screen = launch(PhonePePgActivity.class, new Intent());
        assertEquals("PhonePe", ((Toolbar) screen.findViewById(ResourceIds.toolbar)).getTitle().toString());
        pay(screen, ResourceIds.btn_dmr_wallet, ResourceIds.input_amount, "9.5", ResourceIds.btn_pay);
        // "9.5" is below the floor of 10 and "50000.01" is above the cap of 50000; each failed try
        // leaves the wallet tab selected.
        assertEquals("Paying Default Amount \u20B9 10", text(screen, ResourceIds.error_amount));
        pay(screen, ResourceIds.btn_dmr_wallet, ResourceIds.input_amount, "50000.01", ResourceIds.btn_pay);
        assertEquals("Paying Max Amount \u20B9 50000", text(screen, ResourceIds.error_amount));

        screen.findViewById(ResourceIds.amount_1000).performClick();
        screen.findViewById(ResourceIds.btn_pay).performClick();
        Intent phonePe = gateway(screen);
        // The gateway intent targets the PhonePe package, and the order is only CREATED until the
        // payment is checked.
        assertEquals("com.phonepe.app", phonePe.getPackage());
        assertEquals("dmr 1000.00 phonepepg CREATED", lastOrder());
        cancelAndSeeUnpaid(screen, phonePe);
        // Once the user returns, redirectUrl points to this order's status endpoint.
        assertTrue(screen.redirectUrl.endsWith("/api/topup/phonepe/status/" + screen.orderId));
    }

    @Test
    public void upiIntentOpensTheBhimLinkAndShowsTheStatusOnReturn() {
        UsingMobRobIntentUPIActivity screen = launch(UsingMobRobIntentUPIActivity.class, new Intent());
        screen.findViewById(ResourceIds.btn_pay).performClick();
        // Paying with an empty amount shows the err_msg_amount string and starts nothing.
        assertEquals(screen.getString(R.string.err_msg_amount), text(screen, ResourceIds.error_amount));

        pay(screen, ResourceIds.btn_dmr_wallet, ResourceIds.input_amount, "200", ResourceIds.btn_pay);
        Intent chooser = gateway(screen);
        assertTrue(upiLink(chooser).startsWith("upi://pay?"));
        // The UPI link's tr parameter carries the screen's order id.
        assertTrue(upiLink(chooser).contains("tr=" + screen.orderId));
        assertEquals("dmr 200.00 mrobo CREATED", lastOrder());
        cancelAndSeeUnpaid(screen, chooser);
    }

    @Test
    public void mobRobQrRouteOpensThePaymentPageThenShowsTheStatus() {
        UsingMobRobUPIActivity screen = launch(UsingMobRobUPIActivity.class, new Intent());
        pay(screen, ResourceIds.DMR_TAB, ResourceIds.amount_input, "300", ResourceIds.QR_PAY_BUTTON);
        Intent page = gateway(screen);
        // The QR route opens WebViewActivity and passes the deeplink in EXTRA_DATA; the deeplink
        // ends with "/pay/" and the order id.
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(screen.deeplink, page.getStringExtra(AppConstants.EXTRA_DATA));
        assertTrue(screen.deeplink.endsWith("/pay/" + screen.orderId));
        assertEquals("dmr 300.00 upi CREATED", lastOrder());
        cancelAndSeeUnpaid(screen, page);
    }

    @Test
    public void mobRobGpayRouteLoadsThePageAndSharesItsCaptureWithGooglePay() {
        UsingMobRobUPIActivity screen = launch(UsingMobRobUPIActivity.class, new Intent());
        pay(screen, ResourceIds.MAIN_TAB, ResourceIds.amount_input, "400", ResourceIds.GPAY_BUTTON);
        // No activity is started on this route until the capture is shared, so the test waits for
        // the deeplink to be set.
        TestBackend.await(() -> screen.deeplink.contains("/pay/"));
        assertEquals("main 400.00 upi CREATED", lastOrder());
        assertEquals(screen.deeplink, shadowOf((WebView) screen.webView).getLastLoadedUrl());
        // Robolectric's WebView never takes a size, so the page's capture is handed over as a
        // device would make it 2 s after the page finished.
        screen.saveAndShareBitmap(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        Intent share = gateway(screen);
        // The capture goes to Google Pay as an ACTION_SEND share, and cancelling that share also
        // triggers the status check.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.google.android.apps.nbu.paisa.user", share.getPackage());
        cancelAndSeeUnpaid(screen, share);
    }

    /** A status call that can't reach the server shows each screen's toast. */
    @Test
    @SuppressWarnings("unchecked")
    public void aStatusCallThatFailsShowsItsToast() {
        // Each row holds the screen class, wallet tab, amount field, pay button and expected
        // toast. The toast is either a literal string or a string resource id.
        Object[][] screens = {
                {PhonePePgActivity.class, ResourceIds.btn_dmr_wallet, ResourceIds.input_amount,
                        ResourceIds.btn_pay, "failed......"},
                {UsingMobRobIntentUPIActivity.class, ResourceIds.btn_dmr_wallet, ResourceIds.input_amount,
                        ResourceIds.btn_pay, R.string.something_went_wrong},
                {UsingMobRobUPIActivity.class, ResourceIds.DMR_TAB, ResourceIds.amount_input,
                        ResourceIds.QR_PAY_BUTTON, R.string.request_failed},
                {UsingUPIActivity.class, R.id.btn_dmr, R.id.input_amount, R.id.btn_pay, R.string.payment_error},
                {UsingUPIAirpayActivity.class, R.id.btn_dmr, R.id.input_amount, R.id.btn_pay, R.string.payment_error},
                {UsingUPIPayuActivity.class, ResourceIds.dmr_tab_button, ResourceIds.amount_input,
                        ResourceIds.submit_button, R.string.request_failed}};
        for (Object[] row : screens) {
            Activity screen = launch((Class<? extends Activity>) row[0], new Intent());
            pay(screen, (int) row[1], (int) row[2], "200", (int) row[3]);
            Intent started = gateway(screen);
            // The backend stops only after the gateway intent was started, so creating the order
            // succeeds and the status call fails.
            backend.stop();
            shadowOf(screen).receiveResult(started, Activity.RESULT_CANCELED, null);
            // A resource id is resolved against the screen, giving the localized text.
            String toast = row[4] instanceof String ? (String) row[4] : screen.getString((int) row[4]);
            TestBackend.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertNoOkHttpLooper();
            logIn();
        }
        // CashFree starts no gateway here; verifying the order id "TU1" against the stopped
        // backend shows a toast that starts with the exception's class name.
        CashFreePgActivity cashfree = launch(CashFreePgActivity.class, new Intent());
        backend.stop();
        cashfree.onPaymentVerify("TU1");
        TestBackend.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith("java.net.ConnectException"));
        assertNoOkHttpLooper();
    }

    /** A result with no order behind it (the screen made anew meanwhile) asks no status. */
    @Test
    public void aResultBeforeAnyOrderAsksNoStatus() {
        PhonePePgActivity phonePe = launch(PhonePePgActivity.class, new Intent());
        // Launching the result launcher with an empty intent yields a result while the screen
        // holds no order.
        phonePe.resultLauncher.launch(new Intent());
        shadowOf(phonePe).receiveResult(gateway(phonePe), Activity.RESULT_CANCELED, null);
        // Each of these screens gets a cancelled result with request code 4400 before it has made
        // any order.
        launch(UsingMobRobIntentUPIActivity.class, new Intent()).onActivityResult(4400, Activity.RESULT_CANCELED, null);
        launch(UsingMobRobUPIActivity.class, new Intent()).onActivityResult(4400, Activity.RESULT_CANCELED, null);
        launch(UsingUPIActivity.class, new Intent()).onActivityResult(4400, Activity.RESULT_CANCELED, null);
        launch(UsingUPIAirpayActivity.class, new Intent()).onActivityResult(4400, Activity.RESULT_CANCELED, null);
        UsingUPIPayuActivity payu = launch(UsingUPIPayuActivity.class, new Intent());
        payu.onActivityResult(4400, Activity.RESULT_CANCELED, null);
        // An order after them still asks its status; by its reply those results' threads are done.
        pay(payu, ResourceIds.dmr_tab_button, ResourceIds.amount_input, "150", ResourceIds.submit_button);
        cancelAndSeeUnpaid(payu, gateway(payu));
        // If any thread started by those results threw, the list printed in the message shows it.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void webViewShowsTheHostedPageAndItsScriptClosesIt() {
        String url = AppConstants.BASE_URL + "/pay/TU1";
        WebViewActivity screen = launch(WebViewActivity.class,
                new Intent().putExtra(AppConstants.EXTRA_DATA, url));
        // The page loaded is exactly the URL passed in EXTRA_DATA.
        assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());
        ((WebViewActivity.JavascriptBridge) shadowOf(screen.webView).getJavascriptInterface("Interface"))
                .paymentResponse("SUCCESS", "{}");
        // Calling paymentResponse on the bridge registered as "Interface" finishes the activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void upiOrdersTheChosenWalletAndShowsTheStatusOnReturn() {
        UsingUPIActivity screen = launch(UsingUPIActivity.class, new Intent());
        pay(screen, R.id.btn_dmr, R.id.input_amount, "250", R.id.btn_pay);
        Intent chooser = gateway(screen);
        // The amount is written with two decimals and followed directly by the order id, as
        // "am=250.00&tr=...".
        assertTrue(upiLink(chooser).contains("am=250.00&tr=" + screen.orderId));
        assertEquals("dmr 250.00 upi CREATED", lastOrder());
        cancelAndSeeUnpaid(screen, chooser);
    }

    @Test
    public void airpayOrdersTheChosenWalletAndShowsARejectedAmount() {
        UsingUPIAirpayActivity screen = launch(UsingUPIAirpayActivity.class, new Intent());
        pay(screen, R.id.btn_main, R.id.input_amount, "5", R.id.btn_pay);
        // Amount "5" is rejected with the allowed range shown in a dialog, and the amount field is
        // cleared.
        TestBackend.await(() -> shows(screen, "Amount must be between Rs 10.00 and Rs 50000.00"));
        assertEquals("", text(screen, R.id.input_amount));

        pay(screen, R.id.btn_dmr, R.id.input_amount, "120", R.id.btn_pay);
        Intent chooser = gateway(screen);
        assertEquals("dmr 120.00 airpay CREATED", lastOrder());
        cancelAndSeeUnpaid(screen, chooser);
    }

    @Test
    public void payuOrdersTheChosenWalletAndShowsTheStatusOnReturn() {
        UsingUPIPayuActivity screen = launch(UsingUPIPayuActivity.class, new Intent());
        screen.findViewById(ResourceIds.submit_button).performClick();
        // Submitting with no amount makes the error text visible.
        assertEquals(View.VISIBLE, screen.findViewById(ResourceIds.error_text).getVisibility());

        pay(screen, ResourceIds.dmr_tab_button, ResourceIds.amount_input, "150", ResourceIds.submit_button);
        Intent chooser = gateway(screen);
        assertEquals("dmr 150.00 payumoney CREATED", lastOrder());
        cancelAndSeeUnpaid(screen, chooser);
    }
}
