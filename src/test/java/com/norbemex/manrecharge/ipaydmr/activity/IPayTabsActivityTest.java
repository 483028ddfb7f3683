/*
 * Exercises the iPay money-transfer flow under Robolectric. The chooser activity hands off to the
 * tabs activity, beneficiaries are added on the Bank A/C tab and confirmed on the OTP screen, and
 * payments are made from the beneficiary list. A listener added in logIn counts every request on
 * the Volley queue, and settle waits until all queued requests have finished, so each step sees
 * the stub backend's replies. Login goes straight through LoginRequest rather than a screen. Each
 * next screen is built by hand from the intent the previous one started, since Robolectric records
 * started activities without launching them.
 */
package com.norbemex.manrecharge.ipaydmr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import backend.StubBackend;
import config.AppConstants;
import dmr.DmrTransferFragment;
import fragments.BeneficiaryFragment;
import network.VolleySingleton;
import requests.LoginRequest;
import session.AppSession;
import testsupport.TestBackend;

/** The iPay tabs, adding and confirming a beneficiary, paying one. */
@RunWith(RobolectricTestRunner.class)
public class IPayTabsActivityTest {

    private StubBackend backend;
    private RequestQueue queue;
    private final AtomicInteger open = new AtomicInteger();
    private final List<Request<?>> sent = new ArrayList<>();
    /**
     * open goes up on each queued request and down on each finished one; sent keeps every queued
     * request so the security-check test can search the bodies by URL.
     */
    private final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            open.incrementAndGet();
            sent.add(request);
        } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
            open.decrementAndGet();
        }
    };

    @Before
    public void logIn() {
        backend = TestBackend.restart();
        Context app = RuntimeEnvironment.getApplication();
        queue = VolleySingleton.getInstance(app).getRequestQueue();
        queue.addRequestEventListener(counter);
        Map<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_MOBILE, TestBackend.MOBILE);
        params.put(AppConstants.KEY_PASSWORD, TestBackend.PASSWORD);
        // Logs in through the request class itself, and settle waits for its reply before any
        // screen is opened.
        LoginRequest.getInstance(app).sendRequest(null, "0", AppConstants.URL_LOGIN, params);
        settle();
    }

    @After
    public void stopCounting() {
        // The listener belongs to this test instance, so removing it stops later requests on the
        // queue from touching this instance's counter and list.
        queue.removeRequestEventListener(counter);
    }

    /** Idles until every request sent so far has been answered. */
    private void settle() {
        // Zero means every request queued so far has finished; work that does not go through this
        // queue is not waited for.
        TestBackend.await(() -> open.get() == 0);
    }

    private IPayTabsActivity tabs(Intent intent) {
        // Checks that the started intent targets the tabs screen before building it; setup runs it
        // through resume, and settle waits for the requests it sends on opening.
        assertEquals(IPayTabsActivity.class.getName(), intent.getComponent().getClassName());
        IPayTabsActivity tabs = Robolectric.buildActivity(IPayTabsActivity.class, intent).setup().get();
        settle();
        return tabs;
    }

    private IPayTabsActivity openFromChooser() {
        MoneyIPayActivity chooser = Robolectric.buildActivity(MoneyIPayActivity.class).setup().get();
        // The chooser only redirects: it finishes during setup, and the intent it started opens
        // the tabs.
        assertTrue(chooser.isFinishing());
        return tabs(shadowOf(chooser).getNextStartedActivity());
    }

    private static <T extends Fragment> T page(IPayTabsActivity tabs, Class<T> type) {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            // Fragments of the type that have no view are skipped, so only one that has been laid
            // out is returned, and the first such in fragment-manager order wins.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        // Failing here names the missing page type instead of giving a null view later.
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types a beneficiary into the Bank A/C tab and adds it; returns the OTP screen it opens. */
    private IPayOTPActivity addBeneficiary(IPayTabsActivity tabs, String account) {
        View form = page(tabs, DmrTransferFragment.class).getView();
        type(form, ResourceIds.input_account_number, account);
        type(form, ResourceIds.input_bank, "State Bank of India");
        type(form, ResourceIds.input_ifsc, "SBIN0000001");
        type(form, ResourceIds.input_beneficiary_name, "Asha Verma");
        form.findViewById(ResourceIds.btn_add).performClick();
        settle();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        // The OTP screen's intent carries "ADD_BEN" under the extra key "false".
        assertEquals("ADD_BEN", next.getStringExtra("false"));
        return Robolectric.buildActivity(IPayOTPActivity.class, next).setup().get();
    }

    private void submitOtp(IPayOTPActivity otpPage, String otp) {
        type(otpPage.getWindow().getDecorView(), ResourceIds.input_otp, otp);
        otpPage.findViewById(ResourceIds.btn_submit).performClick();
        settle();
    }

    private String otpOf(IPayOTPActivity otpPage) {
        // The backend keeps the latest OTP issued for each beneficiary id, taken here from the OTP
        // screen's intent; a resend replaces it, as the wrong-OTP test checks.
        return backend.lastOtp(otpPage.getIntent().getStringExtra("beneficiary_id"));
    }

    @Test
    public void tabsShowTheHeaderAndOpenOnBankTabWhenTheRemitterHasNoBeneficiaries() {
        IPayTabsActivity tabs = openFromChooser();
        View root = tabs.getWindow().getDecorView();
        // With no beneficiaries the header shows zero totals and the current page is the Bank A/C
        // tab.
        assertEquals("9876543210 ( 9876543210 )", text(root, ResourceIds.textNameMobile));
        assertEquals("Total: 0.0", text(root, ResourceIds.textTotal));
        assertEquals("Pending: 0.0", text(root, ResourceIds.textPending));
        assertEquals("Bank A/C (+)", tabs.viewPager.getAdapter().getPageTitle(tabs.viewPager.getCurrentItem()));
        assertEquals(3, tabs.tabLayout.getTabCount());
        assertEquals("3.00", AppSession.getSetting("totalamount"));
    }

    /** Finds the bank of the account through the search on the Bank A/C tab and verifies it. */
    private View verifyAccount(IPayTabsActivity tabs) {
        View root = page(tabs, DmrTransferFragment.class).getView();
        type(root, ResourceIds.input_account_number, "50100012349012");
        root.findViewById(ResourceIds.btn_search).performClick();
        // The search opens a dialog listing banks; position 1 is the entry that the asserts below
        // show as HDFC Bank with its IFSC.
        settle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(ResourceIds.list_banks)).performItemClick(null, 1, 1);
        settle();
        assertEquals("HDFC Bank", text(root, ResourceIds.input_bank));
        assertEquals("HDFC0000001", text(root, ResourceIds.input_ifsc));
        // Verify first asks for confirmation; the positive button sends the request, and the
        // result comes back as the dialog message the wait matches.
        root.findViewById(ResourceIds.btn_verify).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        TestBackend.await(() -> "Account verified: ACCOUNT HOLDER 9012".equals(TestBackend.dialogMessage()));
        return root;
    }

    @Test
    public void headerShowsTotalsWithPaiseAndTheRemitterRepliesRebuildTheTabs() throws Exception {
        // Saved before the chooser opens so the header reads them: 150.10 pending plus 350.20
        // success shows as "Total: 500.3", a double printed without its trailing zero.
        new AppSession(RuntimeEnvironment.getApplication()).saveAll(new JSONObject()
                .put("pendingamount", "150.10").put("successamount", "350.20"));
        MoneyIPayActivity chooser = Robolectric.buildActivity(MoneyIPayActivity.class).setup().get();
        // create only, not setup, so the header is read before any reply has arrived.
        IPayTabsActivity tabs = Robolectric.buildActivity(IPayTabsActivity.class,
                shadowOf(chooser).getNextStartedActivity()).create().get();
        View root = tabs.getWindow().getDecorView();
        assertEquals("Total: 500.3", text(root, ResourceIds.textTotal));
        assertEquals("Success: 350.2", text(root, ResourceIds.textSuccess));
        PagerAdapter first = tabs.viewPager.getAdapter();
        settle();
        // The remitter reply installs a new pager adapter rather than updating the first one.
        assertNotSame(first, tabs.viewPager.getAdapter());
    }

    @Test
    public void verifyUnderTheSecurityCheckSendsTheSessionToken() throws Exception {
        AppSession session = new AppSession(RuntimeEnvironment.getApplication());
        // With securitycheck set to "true", the verify request has to carry the session token,
        // which the asserts below look for in its body.
        session.saveAll(new JSONObject().put("securitycheck", "true"));
        verifyAccount(openFromChooser());
        // First recorded request to the primary verify URL; get fails the test if none was queued.
        Request<?> verify = sent.stream().filter(r -> r.getUrl().equals(AppConstants.URL_ACCOUNT_VERIFY_PRIMARY)).findFirst().get();
        assertTrue(new String(verify.getBody(), StandardCharsets.UTF_8).contains(session.getSessionToken()));
    }

    @Test
    public void beneficiaryAddedThroughBankSearchIfscVerifyAndOtpJoinsTheList() {
        IPayTabsActivity tabs = openFromChooser();
        View root = verifyAccount(tabs);
        assertEquals("ACCOUNT HOLDER 9012", text(root, ResourceIds.input_beneficiary_name));
        // After the verification the DMR wallet holds 1997.00, against the 2000.00 the payment
        // test sees before any transfer.
        assertEquals("1997.00", backend.dmrBalance(TestBackend.MOBILE));
        root.findViewById(ResourceIds.btn_add).performClick();
        settle();
        // Adding closes the tabs and starts the OTP screen, whose intent is built below.
        assertTrue(tabs.isFinishing());
        IPayOTPActivity otpPage = Robolectric.buildActivity(IPayOTPActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        submitOtp(otpPage, otpOf(otpPage));
        assertTrue(otpPage.isFinishing());
        // An accepted OTP closes the OTP screen and reopens the tabs at item 0, unlike the
        // no-beneficiary case, where the Bank A/C tab was current.
        IPayTabsActivity again = tabs(shadowOf(otpPage).getNextStartedActivity());
        assertEquals(0, again.viewPager.getCurrentItem());
        ListView list = page(again, BeneficiaryFragment.class).beneficiaryList;
        assertEquals(1, list.getCount());
        // List items render the name and then the bank, separated by a newline.
        assertTrue(list.getItemAtPosition(0).toString().startsWith("ACCOUNT HOLDER 9012\nHDFC Bank"));
    }

    @Test
    public void wrongOtpIsRefusedAndTheResentOneConfirms() {
        IPayOTPActivity otpPage = addBeneficiary(openFromChooser(), "30012345678");
        // This local sent holds the first OTP, and the wrong code is chosen to differ from it,
        // e.g. "111111" if the issued OTP is "000000".
        String sent = otpOf(otpPage);
        submitOtp(otpPage, sent.equals("000000") ? "111111" : "000000");
        TestBackend.await(() -> "Invalid OTP".equals(TestBackend.dialogMessage()));
        assertFalse(otpPage.isFinishing());
        otpPage.findViewById(ResourceIds.btn_resend).performClick();
        settle();
        // A resend issues a new OTP for the same beneficiary.
        assertNotEquals(sent, otpOf(otpPage));
        // After the resend the first OTP is refused, so the screen stays open.
        submitOtp(otpPage, sent);
        assertFalse(otpPage.isFinishing());
        submitOtp(otpPage, otpOf(otpPage));
        assertTrue(otpPage.isFinishing());
    }

    @Test
    public void payingABeneficiaryDebitsTheDmrWalletWithinTheLimit() {
        IPayOTPActivity otpPage = addBeneficiary(openFromChooser(), "30012345678");
        submitOtp(otpPage, otpOf(otpPage));
        BeneficiaryFragment beneficiaries = page(tabs(shadowOf(otpPage).getNextStartedActivity()),
                BeneficiaryFragment.class);
        // 6000 is over the per-transaction limit, and the refusal leaves the 2000.00 balance
        // untouched.
        beneficiaries.amountInput.setText("6000");
        beneficiaries.beneficiaryList.performItemClick(null, 0, 0);
        settle();
        TestBackend.await(() -> "Amount above the per-transaction limit".equals(TestBackend.dialogMessage()));
        assertEquals("2000.00", backend.dmrBalance(TestBackend.MOBILE));
        beneficiaries.amountInput.setText("500");
        beneficiaries.beneficiaryList.performItemClick(null, 0, 0);
        settle();
        TestBackend.await(() -> String.valueOf(TestBackend.dialogMessage()).startsWith("Transfer of Rs 500.00 to Asha Verma successful"));
        // The 500 transfer leaves 1490.00, a debit of 510.00 from 2000.00.
        assertEquals("1490.00", backend.dmrBalance(TestBackend.MOBILE));
    }
}
