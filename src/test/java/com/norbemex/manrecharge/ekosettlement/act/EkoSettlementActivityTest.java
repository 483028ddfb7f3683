/*
 * Drives the payout activity under Robolectric against a stub backend that setup restarts and logs
 * into before each test. Each test opens the screen through open, which waits until ReportStore
 * holds a new report list, so the report fragment has finished its first load before any click. A
 * holder check fills the account name, either by account number and IFSC or by UPI id. transfer
 * then sends a payout and waits for the report's row count, and the report tab and its search box
 * are checked against those rows. The last test shows that with GPS off and no saved location the
 * screen sends the user to location settings instead of checking the holder.
 */
package com.norbemex.manrecharge.ekosettlement.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.payment.RecordListFragment;
import app.resources.ResString;
import app.resources.ResourceIds;
import backend.StubBackend;
import nh.ReportStore;
import session.AppSession;
import testsupport.TestBackend;

/** Payouts by bank or UPI from the transfer tab, listed and filtered on the report tab. */
@RunWith(RobolectricTestRunner.class)
public class EkoSettlementActivityTest {

    private StubBackend backend;
    private EkoSettlementActivity host;
    /**
     * Fragment shown in report_container; transfer and the filter test wait on and assert its
     * adapter's item count.
     */
    private RecordListFragment report;

    @Before
    public void logIn() {
        backend = TestBackend.restart();
        TestBackend.prepareApp();
        TestBackend.login(TestBackend.MOBILE, TestBackend.PASSWORD);
    }

    /** Opens the payout screen, with the location fix the login screen keeps when withFix. */
    private void open(boolean withFix) {
        if (withFix) {
            // A saved fix lets the screen go ahead without asking for location settings; the last
            // test leaves it out to see the other path.
            new AppSession(RuntimeEnvironment.getApplication()).saveLocation(28.61, 77.21);
        }
        // Only the reference is kept: the wait below ends when the store holds a different list
        // object, which means the first report load has replaced it.
        List before = ReportStore.transferReportList;
        host = Robolectric.buildActivity(EkoSettlementActivity.class).setup().get();
        report = (RecordListFragment) host.getSupportFragmentManager().findFragmentById(ResourceIds.report_container);
        TestBackend.await(() -> ReportStore.transferReportList != before);
    }

    private void type(int id, String text) {
        ((EditText) host.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** Sends a payout and waits for the report to reload with the given number of rows. */
    private void transfer(String name, int rows) {
        type(ResourceIds.accountName, name);
        type(ResourceIds.mobileNumber, "9811122233");
        host.findViewById(ResourceIds.bankTransferButton).performClick();
        // The payout makes the report reload, and waiting on the exact count stops the next step
        // from seeing the old rows, e.g. 1 after the first payout and 2 after the second.
        TestBackend.await(() -> report.adapter.getItemCount() == rows);
    }

    @Test
    public void payoutByBankAppearsInTheReportAfterTheReload() {
        open(true);
        type(ResourceIds.accountNumber, "50123456789");
        type(ResourceIds.ifscCode, "SBIN0000001");
        // Sends the holder check; the name field stays empty until the reply arrives, which is
        // what the wait below polls.
        host.findViewById(ResourceIds.bTransferButton).performClick();
        TestBackend.await(() -> !text(ResourceIds.accountName).isEmpty());
        assertEquals("ACCOUNT HOLDER 6789", text(ResourceIds.accountName));
        transfer("ACCOUNT HOLDER 6789", 1);
        assertEquals("Beneficiary ACCOUNT HOLDER 6789 registered for payouts", TestBackend.dialogMessage());
        ((TabLayout) host.findViewById(ResourceIds.tabs)).getTabAt(1).select();
        // Lets the tab change run on the main looper before the container's visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, host.findViewById(ResourceIds.report_container).getVisibility());
        RecyclerView list = host.findViewById(ResourceIds.RecyclerView_TransferReport);
        // Each row is one TextView, and its first newline-separated line is the beneficiary name.
        assertEquals("ACCOUNT HOLDER 6789", ((TextView) list.getChildAt(0)).getText().toString().split("\n")[0]);
    }

    @Test
    public void upiHolderCheckFillsTheAccountName() {
        open(true);
        ((RadioButton) host.findViewById(ResourceIds.upiTransferType)).setChecked(true);
        type(ResourceIds.upiId, "asha.rao@okbank");
        host.findViewById(ResourceIds.upiTransferButton).performClick();
        TestBackend.await(() -> !text(ResourceIds.accountName).isEmpty());
        assertEquals("ASHA RAO", text(ResourceIds.accountName));
    }

    @Test
    public void reportFilterNarrowsTheRows() {
        open(true);
        type(ResourceIds.accountNumber, "50123456789");
        type(ResourceIds.ifscCode, "SBIN0000001");
        // Bank payout first, then a UPI payout through the same transfer helper, giving two rows.
        transfer("Ravi Kumar", 1);
        ((RadioButton) host.findViewById(ResourceIds.upiTransferType)).setChecked(true);
        type(ResourceIds.upiId, "asha@okbank");
        transfer("Asha Rao", 2);
        // The count is read with no wait, so the filter applies as the text changes; only the
        // second payout matches "asha".
        type(ResourceIds.searchInput, "asha");
        assertEquals(1, report.adapter.getItemCount());
        // Clearing the search restores every row.
        type(ResourceIds.searchInput, "");
        assertEquals(2, report.adapter.getItemCount());
    }

    @Test
    public void holderCheckNeedsTheIfscAndALocationFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS off plus open(false), which saves no fix, makes the screen open location settings as
        // soon as it starts.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(false);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
        type(ResourceIds.accountNumber, "50123456789");
        // With no IFSC the check stops at the field error.
        host.findViewById(ResourceIds.bTransferButton).performClick();
        assertEquals(host.getString(ResString.ifscRequired), text(ResourceIds.ifscError));
        type(ResourceIds.ifscCode, "SBIN0000001");
        // With both fields filled the check still has no fix, so settings are opened again and no
        // dialog is shown.
        host.findViewById(ResourceIds.bTransferButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
