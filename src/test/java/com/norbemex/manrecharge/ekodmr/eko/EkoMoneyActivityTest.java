/*
 * Walks the Eko money flow. BeneficiaryFragment in EkoMoneyActivity fills in and verifies a
 * beneficiary, its transfer button opens AddBeneMain with the list, and tapping an entry opens
 * TransferActivity to pay. Setup logs in, stores a location, empties ReportStore.ekoBankList and
 * waits until the host has filled it, because the bank picker indexes that list. The helpers chain
 * in order: fillAndPick types and picks a bank, addBeneficiary moves on to the list, and pay opens
 * the transfer screen and submits. Balances are checked against the 2000.00 DMR balance the
 * account starts with.
 */
package com.norbemex.manrecharge.ekodmr.eko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.norbemex.manrecharge.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResourceIds;
import app.transfer2.BeneficiaryFragment;
import backend.StubBackend;
import config.AppConstants;
import network.VolleySingleton;
import nh.ReportStore;
import session.AppSession;
import testsupport.TestBackend;

/** The Eko form adds a beneficiary, AddBeneMain lists it and TransferActivity pays it. */
@RunWith(RobolectricTestRunner.class)
public class EkoMoneyActivityTest {

    private StubBackend backend;
    private EkoMoneyActivity host;
    private BeneficiaryFragment form;

    @Before
    public void openEkoWhileLoggedIn() {
        backend = TestBackend.restart();
        TestBackend.prepareApp();
        TestBackend.login(TestBackend.MOBILE, TestBackend.PASSWORD);
        new AppSession(RuntimeEnvironment.getApplication()).saveLocation(28.61, 77.21);
        // A new empty list, so the await below ends only once this host has loaded banks.
        ReportStore.ekoBankList = new ArrayList<>();
        host = Robolectric.buildActivity(EkoMoneyActivity.class).setup().get();
        // The form is the fragment hosted in main_container. The verify tests later remove this
        // same instance.
        form = (BeneficiaryFragment) host.getSupportFragmentManager().findFragmentById(ResourceIds.main_container);
        TestBackend.await(() -> !ReportStore.ekoBankList.isEmpty());
    }

    private void type(int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
    }

    /**
     * Clicks a button on the latest dialog and idles so its handler runs before the caller goes
     * on.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the progress dialog a click opened has given way to the reply. */
    private static void awaitReply() {
        // Also returns when no dialog message is set, because null is not equal to PLEASE_WAIT.
        TestBackend.await(() -> !AppConstants.PLEASE_WAIT.equals(TestBackend.dialogMessage()));
    }

    private void fillAndPick(String name, String account, String bank) {
        type(ResourceIds.NAME_INPUT, name);
        type(ResourceIds.ACCOUNT_INPUT, account);
        type(ResourceIds.MOBILE_INPUT, "9811122233");
        host.findViewById(ResourceIds.BTN_BANK_PICKER).performClick();
        // The item position is the bank's index in form.bankNames, so the bank name must match
        // exactly. The positive press then confirms the choice and starts the bank details lookup.
        form.listView.performItemClick(null, form.bankNames.indexOf(bank), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitReply();
    }

    private AddBeneMain addBeneficiary(String name, String account) {
        fillAndPick(name, account, "State Bank of India");
        host.findViewById(ResourceIds.BTN_TRANSFER).performClick();
        // The host finishes once it has started AddBeneMain, whose intent is taken next.
        TestBackend.await(host::isFinishing);
        AddBeneMain list = Robolectric.buildActivity(AddBeneMain.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The adapter is set only when the list has loaded.
        TestBackend.await(() -> list.beneficiaryList.getAdapter() != null);
        return list;
    }

    private TransferActivity pay(AddBeneMain list, String amount) {
        // Taps the first entry. Each test adds just one beneficiary.
        list.beneficiaryList.performItemClick(null, 0, 0);
        TransferActivity screen = Robolectric.buildActivity(TransferActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.amount_input)).setText(amount);
        screen.findViewById(R.id.deposit_button).performClick();
        return screen;
    }

    @Test
    public void addedBeneficiaryLandsInTheList() {
        AddBeneMain list = addBeneficiary("Asha Rao", "50123456789");
        assertEquals(1, list.beneficiaryList.getAdapter().getCount());
        // An item reads as the name, a newline, then the bank name and the account number joined
        // by " - ".
        assertEquals("Asha Rao\nState Bank of India - 50123456789", list.beneficiaryList.getAdapter().getItem(0));
    }

    @Test
    public void transferWithinTheLimitsDebitsTheWalletAndOneAboveIsRefused() {
        AddBeneMain list = addBeneficiary("Asha Rao", "50123456789");
        Dialog before = ShadowDialog.getLatestDialog();
        TransferActivity screen = pay(list, "6000");
        assertEquals("Amount is outside the transfer limits",
                ((TextView) screen.findViewById(R.id.error_view)).getText().toString());
        // 6000 is refused on the screen. The error text shows, and the latest dialog is still the
        // one from before, so no confirm was opened.
        assertSame(before, ShadowDialog.getLatestDialog());
        ((EditText) screen.findViewById(R.id.amount_input)).setText("1000");
        screen.findViewById(R.id.deposit_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Paying 1000 from 2000.00 leaves 990.00, which is 10.00 more than the amount.
        TestBackend.await(() -> "990.00".equals(new AppSession(screen).getDmrBalance()));
        assertEquals("990.00", backend.dmrBalance(TestBackend.MOBILE));
        // Only the text before the first ". " is compared.
        assertEquals("Rs 1000.00 to Asha Rao successful", TestBackend.dialogMessage().split("\\. ")[0]);
    }

    @Test
    public void transferFailedAtTheBankMovesNoMoney() {
        // This account number is failed by the bank, so the DMR balance stays at 2000.00.
        pay(addBeneficiary("Asha Rao", "50123451111"), "500");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitReply();
        assertEquals("Transfer failed at the bank", TestBackend.dialogMessage());
        assertEquals("2000.00", backend.dmrBalance(TestBackend.MOBILE));
    }

    @Test
    public void verifyWithoutIfscIsSentOnOkOnlyAndCarriesTheSessionToken() throws Exception {
        AppSession session = new AppSession(host);
        session.saveAll(new JSONObject().put("securitycheck", "true"));
        List<Request<?>> sent = new ArrayList<>();
        // Records every request event on the shared Volley queue. The same request can be added
        // more than once, which findFirst below allows for.
        RequestQueue.RequestEventListener record = (request, event) -> sent.add(request);
        RequestQueue queue = VolleySingleton.getInstance(host).getRequestQueue();
        queue.addRequestEventListener(record);
        fillAndPick("Asha Rao", "50123456789", "State Bank of India");
        host.findViewById(ResourceIds.btn_submit).performClick();
        // Cancelling the confirm sends nothing, so the balance is still 2000.00.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2000.00", backend.dmrBalance(TestBackend.MOBILE));
        host.findViewById(ResourceIds.btn_submit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        awaitReply();
        // The listener is removed so it stops recording once this test is done.
        queue.removeRequestEventListener(record);
        // The confirmed verify costs 3.00, taking 2000.00 to 1997.00.
        assertEquals("1997.00", backend.dmrBalance(TestBackend.MOBILE));
        Request<?> verify = sent.stream().filter(r -> r.getUrl().equals(AppConstants.API_TRANSFER)).findFirst().get();
        // The verify request body must carry the session token stored at login.
        assertTrue(new String(verify.getBody(), StandardCharsets.UTF_8).contains(session.getSessionToken()));
    }

    @Test
    public void verifyFailingAfterTheFormIsGoneIsDropped() {
        fillAndPick("Asha Rao", "50123456789", "State Bank of India");
        host.findViewById(ResourceIds.btn_submit).performClick();
        // The backend stops before the confirm is pressed, so the verify request fails.
        backend.stop();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main looper tasks one at a time until the confirm dialog is replaced or the looper
        // is idle. The request is then under way, but its failure has not yet been handled.
        while (ShadowDialog.getLatestDialog() == confirm && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The fragment is removed at once, before the failure reply is handled.
        host.getSupportFragmentManager().beginTransaction().remove(form).commitNow();
        // The test passes once the latest dialog is no longer showing after the failure.
        TestBackend.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bankDetailsSetTheFieldsAndVerifyChargesTheFee() {
        fillAndPick("Asha Rao", "50123456789", "Punjab National Bank");
        // For Punjab National Bank the OTP section shows and submit is hidden. Picking HDFC Bank
        // next brings submit back.
        assertEquals(View.VISIBLE, host.findViewById(ResourceIds.OTP_SECTION).getVisibility());
        assertEquals(View.GONE, host.findViewById(ResourceIds.btn_submit).getVisibility());
        fillAndPick("Asha Rao", "50123456789", "HDFC Bank");
        assertEquals(View.VISIBLE, host.findViewById(ResourceIds.btn_submit).getVisibility());
        type(ResourceIds.IFSC_INPUT, "HDFC0000001");
        host.findViewById(ResourceIds.btn_submit).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        awaitReply();
        // The account holder name ends in 6789, the last four digits of account 50123456789.
        assertEquals("Bank : HDFC Bank\nName : ACCOUNT HOLDER 6789\nA/C No. : 50123456789\nIFSC : HDFC0000001",
                TestBackend.dialogMessage());
        assertEquals("1997.00", backend.dmrBalance(TestBackend.MOBILE));
        AppSession session = new AppSession(host);
        assertEquals("1997.00", session.getDmrBalance());
        // The session's main balance must equal whatever the backend holds for the account.
        assertEquals(backend.mainBalance(TestBackend.MOBILE), session.getMainBalance());
    }
}
