/*
 * Drives the transaction PIN switch screen against the stub backend after a login in setup.
 * Tapping the switch while the PIN is off asks the backend for an OTP and shows the OTP layout.
 * Tapping while it is on needs the confirmation dialog first, then asks for the disable OTP. The
 * backend checks each submitted OTP, and the session's isPinEnabled flag follows the result, which
 * the tests wait on. The tests read OTPs back from the backend under "pin_enable" and
 * "pin_disable", and the last test delivers one through an SMS Retriever broadcast instead of
 * typing it.
 */
package com.norbemex.manrecharge.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.StubBackend;
import app.resources.ResourceIds;
import app.resources.ResString;
import session.AppSession;
import testsupport.TestBackend;

/** The transaction PIN switch, confirmed by the OTP the backend issues. */
@RunWith(RobolectricTestRunner.class)
public class PinEnableDisActivityTest {

    private StubBackend backend;
    private PinEnableDisActivity activity;
    private AppSession session;

    @Before
    public void open() {
        backend = TestBackend.restart();
        TestBackend.login(TestBackend.MOBILE, TestBackend.PASSWORD);
        activity = Robolectric.buildActivity(PinEnableDisActivity.class).setup().get();
        // The tests read the PIN flag from this session after each step.
        session = new AppSession(activity);
    }

    private EditText otpInput() {
        return activity.findViewById(ResourceIds.input_otp);
    }

    /** Taps the switch; turning the PIN off is confirmed in the dialog that asks. */
    private void tapSwitch() {
        activity.findViewById(ResourceIds.pin_switch).performClick();
        // Idles so the click's dialog or request is posted before the flag is read.
        ShadowLooper.idleMainLooper();
        // The flag is read before any OTP is accepted, so true means this tap turns the PIN off
        // and a confirmation dialog is showing; false means enabling, which has no dialog.
        if (!session.isPinEnabled()) {
            return;
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void submit(String otp) {
        otpInput().setText(otp);
        activity.findViewById(ResourceIds.btn_submit).performClick();
    }

    @Test
    public void pinTurnsOnWithTheOtpAndOffAfterTheConfirmation() {
        tapSwitch();
        TestBackend.await(() -> activity.findViewById(ResourceIds.otp_layout).getVisibility() == View.VISIBLE);
        // A seven-digit code the backend refuses; after the Invalid OTP message the screen empties
        // the input.
        submit("0000000");
        TestBackend.await(() -> "Invalid OTP".equals(TestBackend.dialogMessage()));
        assertEquals("", otpInput().getText().toString());
        // The OTP the backend issued for enabling is accepted, the flag turns on and the OTP
        // layout is hidden again.
        submit(backend.lastOtp("pin_enable"));
        TestBackend.await(session::isPinEnabled);
        assertEquals("Transaction PIN enabled", TestBackend.dialogMessage());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.otp_layout).getVisibility());
        tapSwitch();
        TestBackend.await(() -> activity.findViewById(ResourceIds.otp_layout).getVisibility() == View.VISIBLE);
        submit(backend.lastOtp("pin_disable"));
        TestBackend.await(() -> !session.isPinEnabled());
        assertEquals("Transaction PIN disabled", TestBackend.dialogMessage());
    }

    @Test
    public void switchGoesBackOffWhenTheEnableRequestCannotGoOut() {
        // With no active network the enable request cannot go out, so an error dialog appears and
        // the switch is set back off.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapSwitch();
        assertEquals(activity.getString(ResString.network_error), TestBackend.dialogMessage());
        assertFalse(((LabeledSwitch) activity.findViewById(ResourceIds.pin_switch)).isOn());
    }

    @Test
    public void otpIsFilledFromTheSmsAndTurnsThePinOn() {
        tapSwitch();
        // The SMS can only carry the OTP once the backend has issued it.
        TestBackend.await(() -> backend.lastOtp("pin_enable") != null);
        // A broadcast with a success status and a message containing the issued OTP, which the
        // screen's receiver puts into the OTP input.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE,
                        "<#> " + backend.lastOtp("pin_enable") + " is your OTP for ManRecharge FA+9qCX9VSu");
        activity.sendBroadcast(sms);
        // Delivers the broadcast on the main looper before the input is read.
        ShadowLooper.idleMainLooper();
        assertEquals(backend.lastOtp("pin_enable"), otpInput().getText().toString());
        activity.findViewById(ResourceIds.btn_submit).performClick();
        TestBackend.await(session::isPinEnabled);
        assertEquals(View.GONE, activity.findViewById(ResourceIds.otp_layout).getVisibility());
    }
}
