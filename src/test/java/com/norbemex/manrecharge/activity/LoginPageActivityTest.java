/*
 * Tests LoginPageActivity: start-up settings, password and OTP logins, form checks, the terms
 * gate, the mobile check, the links, location and the notification permission. launch waits until
 * the mobilemandatory setting reads "true", which shows the start-up settings reply was stored
 * before any test acts. login types both fields, ticks the terms and clicks. nextStarted consumes
 * the next started intent and returns its class name.
 */
package com.norbemex.manrecharge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResString;
import app.resources.ResourceIds;
import backend.StubBackend;
import config.AppConstants;
import session.AppSession;
import testsupport.TestBackend;

/** The launcher screen, its logins, the mobile check and the links. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageActivityTest {

    private StubBackend backend;
    private LoginPageActivity activity;

    @Before
    public void launch() {
        backend = TestBackend.restart();
        TestBackend.prepareApp();
        activity = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        // Later checks, such as isMobileMandatory, rely on the settings being stored before the
        // test starts.
        TestBackend.await(() -> AppSession.getSetting("mobilemandatory").equals("true"));
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void login(String mobile, String password) {
        type(ResourceIds.mobileInput, mobile);
        type(ResourceIds.passwordInput, password);
        ((CheckBox) activity.findViewById(ResourceIds.termsCheckbox)).setChecked(true);
        activity.findViewById(ResourceIds.loginButton).performClick();
    }

    private String nextStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, so a missing screen shows up as a failed equality
        // check.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startShowsVersionAndStoresSettings() {
        assertEquals("App Version: 1.0", ((TextView) activity.findViewById(ResourceIds.versionText)).getText().toString());
        assertTrue(new AppSession(activity).isMobileMandatory());
    }

    @Test
    public void goodLoginOpensMainGateWithTheProfileStored() {
        login(TestBackend.MOBILE, TestBackend.PASSWORD);
        // Finishing marks that the login reply was handled and the next screen started.
        TestBackend.await(activity::isFinishing);
        assertEquals(MainGateActivity.class.getName(), nextStarted());
        // The stored profile holds user 101 and a main balance of 5000.00.
        assertEquals("101", new AppSession(activity).getUserId());
        assertEquals("5000.00", new AppSession(activity).getMainBalance());
    }

    @Test
    public void wrongPasswordShowsTheFailedDialog() {
        login(TestBackend.MOBILE, "wrong-one");
        TestBackend.await(() -> "Invalid mobile or password".equals(TestBackend.dialogMessage()));
        // A failed login leaves the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void blankAndShortFieldsShowTheirErrorsAndSendNothing() {
        login("", "");
        TextView mobileError = activity.findViewById(ResourceIds.mobileError);
        assertEquals(View.VISIBLE, mobileError.getVisibility());
        assertEquals(activity.getString(ResString.invalidMobileMessage), mobileError.getText().toString());
        // A five-digit mobile is still invalid. The error was already showing, so this checks that
        // it stays visible.
        login("98765", "x");
        assertEquals(View.VISIBLE, mobileError.getVisibility());
        type(ResourceIds.mobileInput, TestBackend.MOBILE);
        // The terms box is still ticked from the earlier login call, so the bare click reaches the
        // password check without ticking it again.
        type(ResourceIds.passwordInput, "");
        activity.findViewById(ResourceIds.loginButton).performClick();
        TextView passwordError = activity.findViewById(ResourceIds.passwordError);
        assertEquals(activity.getString(ResString.emptyPasswordMessage), passwordError.getText().toString());
        // Idles so any queued request could run. A null dialog then shows that nothing was sent.
        ShadowLooper.idleMainLooper();
        assertNull(TestBackend.dialogMessage());
    }

    @Test
    public void loginButtonFollowsTheTermsAndPasswordCanBeShown() {
        View button = activity.findViewById(ResourceIds.loginButton);
        // The login button stays unclickable until the terms box is ticked.
        assertFalse(button.isClickable());
        ((CheckBox) activity.findViewById(ResourceIds.termsCheckbox)).setChecked(true);
        assertTrue(button.isClickable());
        // Each click toggles passwordHidden, so two clicks bring it back to hidden.
        activity.findViewById(ResourceIds.showPasswordButton).performClick();
        assertFalse(activity.passwordHidden);
        activity.findViewById(ResourceIds.showPasswordButton).performClick();
        assertTrue(activity.passwordHidden);
    }

    @Test
    public void otpLoginCompletesInMainGate() {
        // This account goes to the OTP page instead of MainGate.
        login("9876500002", "otp12345");
        TestBackend.await(activity::isFinishing);
        Intent otpIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtpPageActivity.class.getName(), otpIntent.getComponent().getClassName());
        OtpPageActivity otpPage = Robolectric.buildActivity(OtpPageActivity.class, otpIntent).setup().get();
        ((EditText) otpPage.findViewById(ResourceIds.input_otp)).setText(backend.lastOtp("9876500002"));
        otpPage.findViewById(ResourceIds.btn_submit).performClick();
        TestBackend.await(otpPage::isFinishing);
        assertEquals(MainGateActivity.class.getName(),
                shadowOf(otpPage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mobileCheckShowsTheSuccessDialog() {
        type(ResourceIds.mobileInput, TestBackend.MOBILE);
        activity.findViewById(ResourceIds.mobileCheckButton).performClick();
        // The message masks the mobile: 9876543210 keeps its first two and last two digits and
        // becomes 98xxxxxx10.
        TestBackend.await(() -> "A new password has been sent to 98xxxxxx10".equals(TestBackend.dialogMessage()));
    }

    @Test
    public void linksOpenThePolicyPagesAndContacts() {
        activity.findViewById(ResourceIds.termsLink).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        // The link passes the page URL in KEY_PLATFORM. AppPolicyActivity then loads that same URL
        // into its WebView.
        assertEquals(AppConstants.BASE_URL + "/terms-conditions", terms.getStringExtra(AppConstants.KEY_PLATFORM));
        AppPolicyActivity page = Robolectric.buildActivity(AppPolicyActivity.class, terms).setup().get();
        assertEquals(activity.getString(ResString.termsTitle), page.getTitle().toString());
        assertEquals(AppConstants.BASE_URL + "/terms-conditions",
                shadowOf((android.webkit.WebView) page.findViewById(ResourceIds.policy_web_view)).getLastLoadedUrl());
        activity.findViewById(ResourceIds.contactLink).performClick();
        assertEquals(ContactDetailsActivity.class.getName(), nextStarted());
    }

    @Test
    public void locationServiceKeepsTheLastFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS must be enabled before requestLocationUpdates, or no location reaches the listener.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.locationService.requestLocationUpdates();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.61);
        fix.setLongitude(77.21);
        shadowOf(manager).simulateLocation(fix);
        // Idles so the location callback runs. The session then holds "latitude,longitude" as
        // 28.61,77.21.
        ShadowLooper.idleMainLooper();
        assertEquals("28.61,77.21", new AppSession(activity).getLocation());
    }

    @Test
    public void notificationPermissionIsAskedWhenMissing() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A new activity is built after the denial because the permission is asked for at
        // creation, and the one from launch has already been created.
        LoginPageActivity fresh = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        assertNotNull(shadowOf(fresh).getLastRequestedPermission());
        assertTrue(java.util.Arrays.asList(shadowOf(fresh).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.POST_NOTIFICATIONS));
    }
}
