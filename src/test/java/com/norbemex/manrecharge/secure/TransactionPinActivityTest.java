/*
 * Covers recharge and bill payments that end on the PIN keypad screen, run against the stub
 * backend after a login in setup. fill fills and submits the form activities (mobile recharge,
 * operator select for DTH, BBPS bills), and pinScreen builds the intent each one starts into a
 * TransactionPinActivity; recharge builds that intent directly when a test skips the form.
 * enterPin taps the digits and waits past the please-wait dialog for the reply's message, and the
 * test then reads the main wallet balance from the backend. post talks to the backend over HTTP to
 * turn the PIN on without going through a screen.
 */
package com.norbemex.manrecharge.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbemex.manrecharge.activity.BbpsBillsActivity;
import com.norbemex.manrecharge.activity.MobileRechActivity;
import com.norbemex.manrecharge.activity.OperatorsSelectActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResourceIds;
import backend.StubBackend;
import config.AppConstants;
import testsupport.TestBackend;

/** Recharge and bill forms, the keypad PIN, the recharge reply and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TransactionPinActivityTest {

    /**
     * Indexed by digit value, so KEYS[7] is button_7; enterPin depends on this order.
     */
    private static final int[] KEYS = {ResourceIds.button_0, ResourceIds.button_1, ResourceIds.button_2,
            ResourceIds.button_3, ResourceIds.button_4, ResourceIds.button_5, ResourceIds.button_6,
            ResourceIds.button_7, ResourceIds.button_8, ResourceIds.button_9};

    private StubBackend backend;
    /**
     * Counts calls to the static balance listener, which setup replaces before logging in, so
     * every call during the test lands here.
     */
    private int balanceUpdates;

    @Before
    public void logIn() {
        backend = TestBackend.restart();
        TestBackend.prepareApp();
        AppConstants.BALANCE_LISTENER = (session, bean, action, input, status) -> balanceUpdates++;
        TestBackend.login(TestBackend.MOBILE, TestBackend.PASSWORD);
    }

    /**
     * Sets number and amount and submits; the form is returned so callers can ask its shadow for
     * the intent it started, if any.
     */
    private static <T extends Activity> T fill(T form, String number, String amount) {
        ((EditText) form.findViewById(ResourceIds.input_number)).setText(number);
        ((EditText) form.findViewById(ResourceIds.input_amount)).setText(amount);
        form.findViewById(ResourceIds.btn_submit).performClick();
        return form;
    }

    private static TransactionPinActivity pinScreen(Intent intent) {
        return Robolectric.buildActivity(TransactionPinActivity.class, intent).setup().get();
    }

    private static Intent recharge(String type, String number, String operator, String amount) {
        return new Intent(RuntimeEnvironment.getApplication(), TransactionPinActivity.class)
                .putExtra(AppConstants.EXTRA_TYPE, type).putExtra(AppConstants.PARAM_NUMBER, number)
                .putExtra(AppConstants.PARAM_OPERATOR, operator).putExtra(AppConstants.KEY_AMOUNT, amount);
    }

    /** Types the PIN on the keypad and returns the message of the reply's dialog. */
    private static String enterPin(TransactionPinActivity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            // digit - '0' turns '7' into 7; a non-digit character would index outside KEYS.
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
        // A please-wait message shows while the request runs, so the wait skips it and ends on the
        // reply's message.
        TestBackend.await(() -> TestBackend.dialogMessage() != null
                && !TestBackend.dialogMessage().equals(AppConstants.PLEASE_WAIT));
        return TestBackend.dialogMessage();
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dismissal, and any finish it causes, runs before isFinishing is read.
        ShadowLooper.idleMainLooper();
    }

    private void post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes());
        // Reading the input stream sends the form and waits for the reply; the body is discarded.
        connection.getInputStream().close();
    }

    @Test
    public void mobileRechargeDebitsTheWalletAndClosesItself() {
        MobileRechActivity form = Robolectric.buildActivity(MobileRechActivity.class).setup().get();
        // The operator spinner is filled from the backend with three entries, and position 1 is
        // JIO, as asserted below.
        TestBackend.await(() -> form.operatorSpinner.getCount() == 3);
        form.operatorSpinner.setSelection(1);
        Intent next = shadowOf(fill(form, "9812345678", "100")).getNextStartedActivity();
        assertEquals(AppConstants.TYPE_PREPAID, next.getStringExtra(AppConstants.EXTRA_TYPE));
        assertEquals("JIO", next.getStringExtra(AppConstants.PARAM_OPERATOR));
        TransactionPinActivity screen = pinScreen(next);
        assertTrue(enterPin(screen, "1234").startsWith("Recharge successful"));
        // A 100 recharge leaves 4901.50 of the 5000.00 that the wrong-PIN test sees before any
        // debit.
        assertEquals("4901.50", backend.mainBalance(TestBackend.MOBILE));
        // The count includes the login, since the listener was set before it.
        assertEquals(1, balanceUpdates);
        assertFalse(screen.isFinishing());
        // The screen is still open right after the success dialog; moving the clock 10 seconds
        // lets the delayed close run.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongPinShowsInvalidPinAndLetsTheUserRetry() throws IOException {
        // Enables the PIN on the backend: one request for an OTP with userid=101, then a confirm
        // with the OTP the backend issued.
        post("/api/pin/enable", "userid=101");
        post("/api/pin/enable/verify", "userid=101&otp=" + backend.lastOtp("pin_enable"));
        TransactionPinActivity screen = pinScreen(recharge(AppConstants.TYPE_PREPAID, "9812345678", "AT", "50"));
        assertEquals("Invalid Pin!", enterPin(screen, "9999"));
        // A refused PIN clears the keypad code and debits nothing.
        assertEquals("", screen.pinCodeView.getCode());
        assertEquals("5000.00", backend.mainBalance(TestBackend.MOBILE));
        pressOk();
        assertFalse(screen.isFinishing());
        // The retry with 1234 is accepted, and the 50 recharge leaves 4951.00.
        assertTrue(enterPin(screen, "1234").startsWith("Recharge successful"));
        assertEquals("4951.00", backend.mainBalance(TestBackend.MOBILE));
    }

    @Test
    public void failedAndPendingRepliesCloseOnOk() {
        // 6000 is more than the 5000.00 in the wallet.
        TransactionPinActivity failed = pinScreen(recharge(AppConstants.TYPE_PREPAID, "9812345678", "AT", "6000"));
        assertEquals("Insufficient balance", enterPin(failed, "1234"));
        pressOk();
        assertTrue(failed.isFinishing());
        // This number gets a pending reply from the backend.
        TransactionPinActivity pending = pinScreen(recharge(AppConstants.TYPE_PREPAID, "9812342222", "AT", "10"));
        assertTrue(enterPin(pending, "1234").startsWith("Recharge pending"));
        pressOk();
        assertTrue(pending.isFinishing());
        // Only the pending 10 shows in the balance: 5000.00 minus 10.00 gives 4990.00.
        assertEquals("4990.00", backend.mainBalance(TestBackend.MOBILE));
    }

    @Test
    public void dthRechargeGoesThroughOperatorsSelect() {
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), OperatorsSelectActivity.class)
                .putExtra(AppConstants.EXTRA_TITLE, "DTH").putExtra(AppConstants.EXTRA_TYPE, AppConstants.TYPE_DTH)
                .putExtra(AppConstants.EXTRA_OPERATOR, "");
        OperatorsSelectActivity form = Robolectric.buildActivity(OperatorsSelectActivity.class, tile).setup().get();
        assertEquals("DTH", ((TextView) form.findViewById(ResourceIds.title)).getText().toString());
        TestBackend.await(() -> form.operatorSpinner.getCount() == 2);
        // An empty number is refused before anything is started.
        assertNull(shadowOf(fill(form, "", "250")).getNextStartedActivity());
        form.operatorSpinner.setSelection(1);
        Intent next = shadowOf(fill(form, "3001234567", "250")).getNextStartedActivity();
        assertEquals("DTV", next.getStringExtra(AppConstants.PARAM_OPERATOR));
        assertTrue(enterPin(pinScreen(next), "1234").startsWith("Recharge successful"));
        // The 250 DTH recharge leaves 4757.50.
        assertEquals("4757.50", backend.mainBalance(TestBackend.MOBILE));
    }

    @Test
    public void billIsFetchedPaidAndThenShowsNoneDue() {
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), BbpsBillsActivity.class)
                .putExtra(AppConstants.EXTRA_TYPE, AppConstants.TYPE_FASTAG).putExtra(AppConstants.EXTRA_CODE, "999")
                .putExtra(AppConstants.EXTRA_ICON, AppConstants.BASE_URL + "/images/BBPS.png")
                .putExtra(AppConstants.EXTRA_NAME, AppConstants.BBPS_NAME)
                .putExtra(AppConstants.EXTRA_TITLE, AppConstants.BBPS_NAME);
        BbpsBillsActivity bills = Robolectric.buildActivity(BbpsBillsActivity.class, tile).setup().get();
        TextView amount = bills.findViewById(ResourceIds.tv_amount);
        ((EditText) bills.findViewById(ResourceIds.input_number)).setText("MH12AB1234");
        bills.findViewById(ResourceIds.btn_fetch_bill).performClick();
        // The fetched amount appears only after the reply, so the text length is polled.
        TestBackend.await(() -> amount.length() > 0);
        assertEquals("975.00", amount.getText().toString());
        assertTrue(bills.payButton.isEnabled());
        bills.payButton.performClick();
        TransactionPinActivity screen = pinScreen(shadowOf(bills).getNextStartedActivity());
        // The PIN screen shows the BBPS name as its message.
        assertEquals(AppConstants.BBPS_NAME, screen.messageText.getText().toString());
        assertTrue(enterPin(screen, "1234").startsWith("Recharge successful"));
        // Paying the 975.00 bill leaves 4025.98.
        assertEquals("4025.98", backend.mainBalance(TestBackend.MOBILE));
        bills.findViewById(ResourceIds.btn_fetch_bill).performClick();
        // A second fetch after the payment reports no bill due and disables pay.
        TestBackend.await(() -> amount.getText().toString().equals("No bill due"));
        assertFalse(bills.payButton.isEnabled());
    }

    @Test
    public void pinCodeViewFollowsDigitsDeleteAndClear() {
        TransactionPinActivity screen = pinScreen(recharge(AppConstants.TYPE_PREPAID, "9812345678", "AT", "10"));
        PinPFCodeView view = screen.pinCodeView;
        View delete = screen.findViewById(ResourceIds.button_delete);
        // Four child boxes, one per PIN digit.
        assertEquals(4, view.getChildCount());
        for (int key : new int[] {ResourceIds.button_7, ResourceIds.button_0, ResourceIds.button_5}) {
            screen.findViewById(key).performClick();
        }
        assertEquals("705", view.getCode());
        // The delete key is visible once a digit has been entered.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("70", view.getCode());
        assertEquals(2, checked(view));
        // A long click clears every digit and hides the delete key.
        delete.performLongClick();
        assertEquals("", view.getCode());
        assertEquals(0, checked(view));
        assertEquals(View.GONE, delete.getVisibility());
    }

    /**
     * Counts checked boxes; every child is cast to CheckBox, so a view of another type would
     * throw.
     */
    private static int checked(PinPFCodeView view) {
        int count = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            count += ((CheckBox) view.getChildAt(i)).isChecked() ? 1 : 0;
        }
        return count;
    }
}
