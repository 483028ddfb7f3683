/*
 * Runs the AEPS SDK screens under Robolectric for the retailer that login() signs in. Screens are
 * opened through their Companion helpers; the intent each one posts is taken from the application
 * shadow and built into a real activity, so every hand-off between screens goes through the SDK's
 * own intents. config builds the AepsConfiguration that each test installs. activate turns AEPS on
 * for user 101 before any money or authentication flow. answerCapture replies to the fingerprint
 * request with a successful PidData. waitUntil pumps the main looper while background replies
 * arrive.
 */
package com.lordafen.aepssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lordafen.aepssdk.data.AepsBank;
import com.lordafen.aepssdk.data.MenuAction;
import com.lordafen.aepssdk.data.Provider;
import com.lordafen.aepssdk.data.RetailerDetail;
import com.lordafen.aepssdk.ui.action.ActionActivity;
import com.lordafen.aepssdk.ui.authenticate.AuthenticateActivity;
import com.lordafen.aepssdk.ui.main.MainActivity;
import com.lordafen.aepssdk.ui.splash.SplashActivity;
import com.lordafen.aepssdk.util.RdService;
import com.lordafen.aepssdk.util.config.AepsConfiguration;
import com.lordafen.aepssdk.util.config.DirectLaunch;
import com.lordafen.aepssdk.util.config.SslPinningConfiguration;
import d6.AepsSdk;
import i6.MainActivityViewModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import backend.StubBackend;
import config.AppConstants;
import session.AppSession;
import testsupport.TestBackend;

/**
 * The AEPS SDK against the backend stand-in, for the logged-in retailer. The fingerprint
 * capture is answered as the RD service would.
 */
@RunWith(RobolectricTestRunner.class)
public class AepsSdkTest {

    /**
     * A twelve-digit Aadhaar number, typed into both the withdrawal screen and the authenticate
     * screen.
     */
    private static final String AADHAAR = "123412341234";

    private StubBackend backend;

    /**
     * Runs before every test, so each test starts logged in. config later reads the user id and
     * key from the AppSession this login filled.
     */
    @Before
    public void login() throws Exception {
        backend = TestBackend.restart();
        TestBackend.login(TestBackend.MOBILE, TestBackend.PASSWORD);
    }

    /** Activates AEPS for the retailer with the OTP the backend sends, as the home tile does. */
    private void activate() throws Exception {
        // The first post makes the backend issue an OTP under "aeps". The second sends that OTP
        // back, read through lastOtp, so it must come after the first.
        TestBackend.post("/api/aeps/activate", "userid=101");
        TestBackend.post("/api/aeps/activate/input", "userid=101&input=" + backend.lastOtp("aeps"));
    }

    @Test
    public void homeStartOpensMenuWithBanksLoaded() {
        Application app = RuntimeEnvironment.getApplication();
        // SplashActivity is only asked to start here. The intent it posts is built by hand, and
        // the splash screen then starts MainActivity, which is read as the next started activity.
        SplashActivity.Companion.start(app, config(null));
        Intent splash = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        // The banks load in the background, so the test waits before reading them. The first bank
        // is expected to carry IIN 607094.
        waitUntil(() -> !AepsSdk.dataManager().getAepsBanks().isEmpty());
        assertEquals("607094", AepsSdk.dataManager().getAepsBanks().get(0).getIin());
        RecyclerView grid = activity.findViewById(R.id.menuRecyclerView);
        // Three tiles, one for each of the three menus that config lists.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void directLaunchOpensItsActionOnceAndTheMenuIsLetGo() {
        // The config is set on the data manager before MainActivity is built, so the direct launch
        // to BALANCE_ENQUIRY is seen on the first create.
        AepsSdk.dataManager().setConfig(config(new DirectLaunch(true, MenuAction.BALANCE_ENQUIRY)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The model is taken from the first instance so its observers can still be checked after
        // that activity is destroyed.
        MainActivityViewModel model = new ViewModelProvider(controller.get()).get(MainActivityViewModel.class);
        ShadowActivity shadow = shadowOf(controller.get());
        // peek does not consume the intent, so getNextStartedActivity below still returns it.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), next.getComponent().getClassName());
        // After a recreate and a looper idle, the assertNull shows that the direct launch does not
        // fire a second time.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
        // Once the activity is destroyed, neither LiveData may keep an observer, or the model
        // would keep hold of the dead activity.
        assertFalse(model.getBanks().hasObservers() || model.getState().hasObservers());
    }

    @Test
    public void withdrawalRunsInitiateAndProcess() throws Exception {
        // Withdrawal is only tried after AEPS has been activated for the retailer.
        activate();
        Application app = RuntimeEnvironment.getApplication();
        AepsSdk.dataManager().setConfig(config(null));
        // A single bank is set directly, so the action screen has a bank without waiting for the
        // list to load.
        AepsSdk.dataManager().setAepsBanks(Collections.singletonList(new AepsBank("State Bank of India", "607094")));
        // The screen is opened with the withdrawal menu label, the same text the menu passes.
        ActionActivity.Companion.launch(app, app.getString(R.string.aeps_menu_withdrawal));
        ActionActivity activity = Robolectric.buildActivity(ActionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.aadhaarInput)).setText(AADHAAR);
        ((EditText) activity.findViewById(R.id.mobileInput)).setText("9876543210");
        ((EditText) activity.findViewById(R.id.amountInput)).setText("500");
        ((Button) activity.findViewById(R.id.submitButton)).performClick();
        // The submit click ends in a capture request. The flow only reaches the backend once that
        // request is answered.
        answerCapture(activity);

        TextView result = activity.findViewById(R.id.resultText);
        waitUntil(() -> result.getText().toString().contains("SUCCESS"));
        // 5502.50 is 502.50 above the starting balance of 5000.00: the 500 withdrawn plus 2.50
        // more.
        assertEquals("5502.50", backend.mainBalance(TestBackend.MOBILE));
    }

    @Test
    public void authenticateListsDevicesAndSendsProcess() throws Exception {
        activate();
        Application app = RuntimeEnvironment.getApplication();
        AepsSdk.dataManager().setConfig(config(null));
        AuthenticateActivity.Companion.start(app);
        AuthenticateActivity activity = Robolectric.buildActivity(AuthenticateActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        RecyclerView devices = activity.findViewById(R.id.deviceRecyclerView);
        // The list is measured and laid out so RecyclerView binds its children. Without this,
        // getChildAt(0) has no view to click.
        devices.measure(0, 0);
        devices.layout(0, 0, 1000, 2000);
        assertEquals(3, devices.getAdapter().getItemCount());
        ((EditText) activity.findViewById(R.id.aadhaarInput)).setText(AADHAAR);
        // Tapping the first device, with the Aadhaar number already typed, starts the capture.
        devices.getChildAt(0).performClick();
        answerCapture(activity);

        TextView result = activity.findViewById(R.id.resultText);
        // The result text must equal SUCCESS exactly, not just contain it.
        waitUntil(() -> result.getText().toString().equals("SUCCESS"));
    }

    private AepsConfiguration config(DirectLaunch directLaunch) {
        List<MenuAction> menus = Arrays.asList(
                MenuAction.CASH_WITHDRAWAL, MenuAction.BALANCE_ENQUIRY, MenuAction.AUTHENTICATE);
        return new AepsConfiguration.Builder()
                .provider(Provider.EKO)
                .sslPinning(new SslPinningConfiguration(false,
                        AppConstants.BASE_URL.replace("https://", ""), Collections.singletonList("")))
                .retailerDetail(new RetailerDetail(new AppSession(RuntimeEnvironment.getApplication()).getUserId(),
                        new AppSession(RuntimeEnvironment.getApplication()).getUserKey()))
                .menus(menus)
                .directLaunch(directLaunch)
                .build();
    }

    /** Answers the fingerprint capture the screen asked for, as the RD service would. */
    private static void answerCapture(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Reading the request consumes it. Checking its action proves the screen asked for a
        // capture and not for some other screen.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(RdService.ACTION_CAPTURE, request.intent.getAction());
        // The reply carries errCode 0 with errInfo Success, the answer the screens treat as a good
        // capture.
        Intent data = new Intent().putExtra(RdService.EXTRA_PID_DATA,
                "<PidData><Resp errCode=\"0\" errInfo=\"Success\"/></PidData>");
        // Hands RESULT_OK and the PidData back to the activity, just as the RD app would return
        // them.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Runs the main looper until the reply has been handled. */
    private static void waitUntil(BooleanSupplier done) {
        // Runs at most 500 rounds, each a 10 ms sleep followed by a main-looper idle: about five
        // seconds, plus the idle time. The condition is tested before each round, so a condition
        // that is already true returns at once.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting. The assertion below then decides
                // the result.
                Thread.currentThread().interrupt();
                break;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the rounds.
        assertTrue(done.getAsBoolean());
    }
}
