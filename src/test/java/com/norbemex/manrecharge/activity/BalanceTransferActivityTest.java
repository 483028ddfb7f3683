/*
 * Drives BalanceTransferActivity for a logged-in user: it types a recipient, picks a payment mode,
 * enters an amount and a narration, submits, then reads the dialog and the backend wallets. open
 * logs in, empties ReportStore.userList, builds the screen and waits for it to load its payment
 * modes. transfer waits until the dialog shows something other than the please-wait text.
 */
package com.norbemex.manrecharge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.recharge.api.DownlineUserHandler;
import app.resources.ResourceIds;
import backend.StubBackend;
import config.AppConstants;
import nh.ReportStore;
import testsupport.TestBackend;

/** Balance transfer to a downline user, against the backend's wallets. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTransferActivityTest {

    private static final String CHILD = "9876500001";

    private StubBackend backend;
    private BalanceTransferActivity activity;

    @Before
    public void start() {
        backend = TestBackend.restart();
        // Set to true before each screen opens, so the await in open can tell the modes have
        // loaded once the screen clears the flag.
        AppConstants.refreshPaymentModes = true;
    }

    private void open(String mobile, String password) {
        TestBackend.login(mobile, password);
        // Emptied before the screen is built, so the size check in the first test counts only what
        // this screen loads.
        ReportStore.userList.clear();
        activity = Robolectric.buildActivity(BalanceTransferActivity.class).setup().get();
        TestBackend.await(() -> !AppConstants.refreshPaymentModes);
    }

    private void transfer(String recipient, String amount) {
        ((EditText) activity.findViewById(ResourceIds.input_user)).setText(recipient);
        ((Spinner) activity.findViewById(ResourceIds.spinner_payment_mode)).setSelection(2);
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(ResourceIds.input_amount)).setText(amount);
        ((EditText) activity.findViewById(ResourceIds.input_narration)).setText("Float for the week");
        activity.findViewById(ResourceIds.btn_submit).performClick();
        // The dialog first shows PLEASE_WAIT. Waiting until it shows something else gets the
        // server's reply.
        TestBackend.await(() -> TestBackend.dialogMessage() != null
                && !TestBackend.dialogMessage().equals(AppConstants.PLEASE_WAIT));
    }

    @Test
    public void transferMovesTheAmountToTheDownlineUser() {
        open(TestBackend.MOBILE, TestBackend.PASSWORD);
        TestBackend.await(() -> ReportStore.userList.size() == 2);
        transfer(CHILD, "500");
        assertEquals("Rs 500.00 transferred to " + CHILD, TestBackend.dialogMessage());
        // 5000.00 - 500 leaves 4500.00 for the sender, and the child's 250.00 + 500 gives 750.00.
        assertEquals("4500.00", backend.mainBalance(TestBackend.MOBILE));
        assertEquals("750.00", backend.mainBalance(CHILD));
        TextView balance = activity.findViewById(ResourceIds.main_balance);
        // The balance label updates after the dialog, with the currency prefix in front of the
        // amount.
        TestBackend.await(() -> balance.getText().toString().equals(AppConstants.CURRENCY_PREFIX + "4500.00"));
    }

    @Test
    public void amountOverTheBalanceIsRefused() {
        open(TestBackend.MOBILE, TestBackend.PASSWORD);
        // 6000 is more than the 5000.00 available, so neither wallet changes.
        transfer(CHILD, "6000");
        assertEquals("Insufficient balance", TestBackend.dialogMessage());
        assertEquals("5000.00", backend.mainBalance(TestBackend.MOBILE));
        assertEquals("250.00", backend.mainBalance(CHILD));
    }

    @Test
    public void userWithoutDownlineSeesNoAlertAndCannotPayOthers() {
        open(CHILD, "child123");
        // A non-null list means the downline load has finished. Only after that does the missing
        // dialog show that an empty downline raises no alert.
        TestBackend.await(() -> DownlineUserHandler.instance.downlineUsers != null);
        assertNull(TestBackend.dialogMessage());
        // 9876500002 is not in the child's downline, so its 100.00 stays unchanged.
        transfer("9876500002", "50");
        assertEquals("Not your downline", TestBackend.dialogMessage());
        assertEquals("100.00", backend.mainBalance("9876500002"));
    }
}
