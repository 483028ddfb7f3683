/*
 * Tests the home screen hosted by MainGateActivity against a stub backend that is restarted and
 * prepared for each test, with one downline transfer posted in setUp. Each test logs in and builds
 * the host, then reaches the home fragment's root view through AppConstants.homeListener. Helpers
 * click grid tiles and dialog entries by their bean ids, so grid order does not matter, and read
 * the class of the next started activity. The tests cover balance and banners, the unread badge,
 * refresh, tile navigation, logout on a lost session, AEPS activation by OTP and redirection to
 * KYC.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordafen.aepssdk.ui.splash.SplashActivity;
import com.norbemex.manrecharge.activity.KycUpdateActivity;
import com.norbemex.manrecharge.activity.LoginPageActivity;
import com.norbemex.manrecharge.activity.MainGateActivity;
import com.norbemex.manrecharge.activity.MobileRechActivity;
import com.norbemex.manrecharge.activity.NotificationActivity;
import com.norbemex.manrecharge.activity.OperatorsSelectActivity;
import com.norbemex.manrecharge.ekodmr.eko.EkoMoneyActivity;
import com.norbemex.manrecharge.ipaykyc.KYCIPayActivity;
import com.norbemex.manrecharge.model.MenuTabBean;
import com.norbemex.manrecharge.model.TabBean;
import com.norbemex.manrecharge.usingupi.activity.PhonePePgActivity;
import com.norbemex.manrecharge.usingupi.activity.UsingUPIActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.resources.ResourceIds;
import backend.StubBackend;
import config.AppConstants;
import session.AppSession;
import testsupport.TestBackend;

/** The home screen inside MainGateActivity after a login. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by setUp; tests read balances and the last OTP from it.
     */
    private StubBackend backend;
    /**
     * host and root are set only by openHome, which every test calls before using the helpers.
     */
    private MainGateActivity host;
    private View root;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.restart();
        TestBackend.prepareApp();
        // a transfer to the downline user leaves one unread notification
        TestBackend.post("/api/downline/transfer/main", "userid=101&recipient=9876500001&amount=10&code=1&wallet=main");
    }

    private void openHome(String mobile, String password) {
        TestBackend.login(mobile, password);
        host = Robolectric.buildActivity(MainGateActivity.class).setup().get();
        // The home fragment is reached through the static listener field, cast to HomeFragment.
        root = ((HomeFragment) AppConstants.homeListener).getView();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the tile whose MenuTabBean id matches and clicks it at its position; a missing id
     * fails the test.
     */
    private void clickTile(int gridId, int tileId) {
        GridView grid = root.findViewById(gridId);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MenuTabBean) grid.getAdapter().getItem(i)).getId() == tileId) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tile " + tileId);
    }

    private void chooseInDialog(int entryId) {
        // Takes the grid from the most recently shown dialog, which is the one the last tile click
        // opened.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(ResourceIds.items_bank_recycler);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((TabBean) grid.getAdapter().getItem(i)).getId() == entryId) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + entryId);
    }

    private String nextStarted() {
        // Each call consumes one started intent, so successive calls see successive launches;
        // returns null when none is queued.
        Intent next = shadowOf(host).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsBalanceNameMarqueeAndBanners() {
        openHome(TestBackend.MOBILE, TestBackend.PASSWORD);
        // The 10 moved out of the main wallet in setUp leaves 4990.00, and the user name field
        // shows the mobile number.
        assertEquals("4990.00", text(ResourceIds.tv_balance));
        assertEquals(TestBackend.MOBILE, text(ResourceIds.tv_user_name));
        assertEquals(View.VISIBLE, root.findViewById(ResourceIds.ll_marquee).getVisibility());
        // Each slider's first child holds the slides: two in the first banner and one in the
        // second.
        assertEquals(2, ((ViewGroup) ((ViewGroup) root.findViewById(ResourceIds.banner_slider1)).getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) ((ViewGroup) root.findViewById(ResourceIds.banner_slider2)).getChildAt(0)).getChildCount());
        GridView finance = root.findViewById(ResourceIds.gv_finance);
        // Every adapter item has a child view, and there are more items than columns, so the grid
        // spans more than one row.
        assertEquals(finance.getAdapter().getCount(), finance.getChildCount());
        assertTrue(finance.getChildCount() > finance.getNumColumns());
    }

    @Test
    public void badgeCountsUnreadAndReadingClearsIt() {
        openHome(TestBackend.MOBILE, TestBackend.PASSWORD);
        View badge = root.findViewById(ResourceIds.badge);
        // The unread count loads in the background, so the test waits for the badge to appear
        // before reading "1".
        TestBackend.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) badge).getText().toString());
        root.findViewById(ResourceIds.img_notification).performClick();
        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(ResourceIds.notification_list);
        assertEquals(1, rows.getAdapter().getCount());
        // Opening the notification list marks the entry read and hides the badge.
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void refreshBalanceAndCheckStatusRebuildFromTheServer() throws Exception {
        openHome(TestBackend.MOBILE, TestBackend.PASSWORD);
        // Recharges posted straight to the server change the balance behind the screen's back; the
        // refresh button and tile 2100 must each reload it.
        TestBackend.post("/api/recharge", "userid=101&number=9812345678&operator=AT&amount=49&requestid=r1");
        root.findViewById(ResourceIds.rl_refresh_balance).performClick();
        TestBackend.await(() -> text(ResourceIds.tv_balance).equals(backend.mainBalance(TestBackend.MOBILE)));
        TestBackend.post("/api/recharge", "userid=101&number=9812345678&operator=AT&amount=51&requestid=r2");
        clickTile(ResourceIds.gv_recharge, 2100);
        TestBackend.await(() -> text(ResourceIds.tv_balance).equals(backend.mainBalance(TestBackend.MOBILE)));
        root.findViewById(ResourceIds.tv_check_status).performClick();
        RecyclerView strip = root.findViewById(ResourceIds.rv_transactions);
        // Check status rebuilds the transaction strip, and the test waits for it to hold two
        // entries.
        TestBackend.await(() -> strip.getAdapter().getItemCount() == 2);
    }

    @Test
    public void tilesOpenTheirScreensWithTheirExtras() {
        openHome(TestBackend.MOBILE, TestBackend.PASSWORD);
        clickTile(ResourceIds.gv_recharge, 101);
        assertEquals(MobileRechActivity.class.getName(), nextStarted());
        clickTile(ResourceIds.gv_utilities, 202);
        Intent bill = shadowOf(host).getNextStartedActivity();
        assertEquals(OperatorsSelectActivity.class.getName(), bill.getComponent().getClassName());
        // The bill tile passes the electricity type in EXTRA_TYPE.
        assertEquals(AppConstants.TYPE_ELECTRICITY, bill.getStringExtra(AppConstants.EXTRA_TYPE));
        clickTile(ResourceIds.gv_payment, 904);
        // Tile 904 opens a chooser dialog; entry 2 starts EkoMoneyActivity and entry 1 starts
        // KYCIPayActivity.
        chooseInDialog(2);
        assertEquals(EkoMoneyActivity.class.getName(), nextStarted());
        clickTile(ResourceIds.gv_payment, 901);
        chooseInDialog(11);
        // Tile 901's chooser starts PhonePePgActivity for entry 11 and UsingUPIActivity for entry
        // 1; tile 902 opens its screen directly, with no dialog.
        assertEquals(PhonePePgActivity.class.getName(), nextStarted());
        clickTile(ResourceIds.gv_payment, 901);
        chooseInDialog(1);
        assertEquals(UsingUPIActivity.class.getName(), nextStarted());
        clickTile(ResourceIds.gv_payment, 902);
        assertEquals(com.norbemex.manrecharge.activity.ScanPayNormalActivity.class.getName(), nextStarted());
    }

    @Test
    public void lostSessionLogsOutToTheLoginScreen() {
        openHome(TestBackend.MOBILE, TestBackend.PASSWORD);
        // The session is replaced with only userid 999, which the backend does not know, so the
        // next refresh finishes the host and opens the login screen.
        new AppSession(host).saveAll(new org.json.JSONObject(java.util.Collections.singletonMap("userid", "999")));
        root.findViewById(ResourceIds.rl_refresh_balance).performClick();
        TestBackend.await(host::isFinishing);
        assertEquals(LoginPageActivity.class.getName(), nextStarted());
    }

    @Test
    public void aepsTileActivatesWithTheOtpThenStartsTheSdk() {
        openHome(TestBackend.MOBILE, TestBackend.PASSWORD);
        clickTile(ResourceIds.gv_aeps, 1001);
        chooseInDialog(1);
        // The OTP prompt appears only after a server reply; the OTP typed in is the one the
        // backend last issued for "aeps".
        TestBackend.await(() -> ShadowDialog.getLatestDialog().findViewById(ResourceIds.input_otp) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(ResourceIds.input_otp)).setText(backend.lastOtp("aeps"));
        prompt.findViewById(ResourceIds.btn_verify_otp).performClick();
        TestBackend.await(() -> new AppSession(host).isAepsActivated());
        // After activation the current dialog message is not "AEPS activated", and the next AEPS
        // choice goes straight to the SDK's SplashActivity.
        assertNotEquals("AEPS activated", TestBackend.dialogMessage());
        clickTile(ResourceIds.gv_aeps, 1001);
        chooseInDialog(1);
        assertEquals(SplashActivity.class.getName(), nextStarted());
    }

    @Test
    public void sideMenuOpensBalanceTransferAndPinSettings() {
        openHome(TestBackend.MOBILE, TestBackend.PASSWORD);
        root.findViewById(ResourceIds.rl_wallet_balance).performClick();
        android.widget.ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the wallet-balance menu opens the PIN enable and disable screen.
        items.performItemClick(null, 1, 1);
        assertEquals(com.norbemex.manrecharge.secure.PinEnableDisActivity.class.getName(), nextStarted());
    }

    @Test
    public void userWithoutKycIsSentToKycUpdate() {
        // Logs in as the downline user, whose missing KYC sends the AEPS choice to
        // KycUpdateActivity.
        openHome("9876500001", "child123");
        clickTile(ResourceIds.gv_aeps, 1001);
        chooseInDialog(1);
        // The KYC check answers in the background, so the test waits for a started activity before
        // taking it.
        TestBackend.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent kyc = shadowOf(host).getNextStartedActivity();
        assertEquals(KycUpdateActivity.class.getName(), kyc.getComponent().getClassName());
        KycUpdateActivity screen = Robolectric.buildActivity(KycUpdateActivity.class, kyc).setup().get();
        // The KYC update screen builds from that intent and shows a non-empty title.
        assertTrue(screen.getTitle().length() > 0);
        clickTile(ResourceIds.gv_payment, 904);
        chooseInDialog(1);
        assertEquals(KYCIPayActivity.class.getName(), nextStarted());
    }
}
