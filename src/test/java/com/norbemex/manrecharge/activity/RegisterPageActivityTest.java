/*
 * Builds RegisterPageActivity from a VIEW intent whose link ends in /ref/101, then checks the
 * referral field, the local PAN check, a successful registration and the server's refusal of a
 * repeated mobile. fill types ten fields found by resource name and clicks register. Only the PAN
 * changes between calls, so the mobile 9812345678 is the same each time.
 */
package com.norbemex.manrecharge.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResString;
import app.resources.ResourceIds;
import testsupport.TestBackend;

/** Registration, checked live and on submit. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPageActivityTest {

    private RegisterPageActivity activity;

    @Before
    public void launch() {
        TestBackend.restart();
        // The referral 101 in the link path is what referralComesFromTheLink expects in the
        // referral field.
        activity = Robolectric.buildActivity(RegisterPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/ref/101"))).setup().get();
    }

    private void fill(String pan) {
        String[][] fields = {{"et_register_name", "Asha Verma"}, {"et_register_password", "asha1234"},
            {"et_register_email", "asha@example.org"}, {"et_register_mobile", "9812345678"},
            {"et_register_pan", pan}, {"et_register_aadhar", "234567890123"},
            {"et_register_address", "12 Park Street"}, {"et_register_city", "Kolkata"},
            {"et_register_state", "West Bengal"}, {"et_register_pin", "700016"}};
        for (String[] field : fields) {
            // Ids are looked up by name at run time, from the names in the table above.
            int id = activity.getResources().getIdentifier(field[0], "id", activity.getPackageName());
            ((EditText) activity.findViewById(id)).setText(field[1]);
        }
        activity.findViewById(ResourceIds.tv_button_register).performClick();
    }

    @Test
    public void referralComesFromTheLink() {
        assertEquals("101", ((EditText) activity.findViewById(ResourceIds.et_register_referral)).getText().toString());
    }

    @Test
    public void badPanIsRefusedBeforeSending() {
        // ABC123 is refused on the device. The error shows, and after a looper idle there is still
        // no dialog, so nothing was sent.
        fill("ABC123");
        TextView panError = activity.findViewById(ResourceIds.pan_error);
        assertEquals(View.VISIBLE, panError.getVisibility());
        assertEquals(activity.getString(ResString.err_pan_invalid), panError.getText().toString());
        ShadowLooper.idleMainLooper();
        assertNull(TestBackend.dialogMessage());
    }

    @Test
    public void goodFormIsAcceptedAndLeadsToLogin() {
        fill("ABCDE1234F");
        TestBackend.await(() -> "Registration successful, please login".equals(TestBackend.dialogMessage()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginPageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void duplicateMobileIsRefusedByTheServer() {
        fill("ABCDE1234F");
        TestBackend.await(() -> "Registration successful, please login".equals(TestBackend.dialogMessage()));
        // The first dialog is dismissed, so the one the second reply opens becomes the latest.
        ShadowDialog.getLatestDialog().dismiss();
        // A different PAN with the same mobile, so only the mobile repeats. String.valueOf stops
        // contains from failing on a null message while waiting.
        fill("PQRSX1234Z");
        TestBackend.await(() -> String.valueOf(TestBackend.dialogMessage()).contains("already"));
    }
}
