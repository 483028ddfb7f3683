/*
 * Runs PaymentFragment inside a bare AppCompatActivity, after a login against a freshly restarted
 * StubBackend, and drives its form through the views. Setup raises the payment-mode and bank
 * refresh flags, attaches the fragment synchronously and then waits until both flags read false
 * again, so each test starts with the spinners filled. The tests follow three paths: a full
 * request with a picked slip, which the backend stores without crediting the balance and after
 * which the form resets; the DMR wallet narrowing the bank list; and the checks that refuse a
 * request before anything is sent.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResString;
import app.resources.ResourceIds;
import backend.StubBackend;
import config.AppConstants;
import testsupport.TestBackend;

/** The fund request form, hosted after a login as MainGateActivity hosts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picked slip as a device would
public class PaymentFragmentTest {

    /**
     * Fresh for each test from TestBackend.restart; the tests read back from it what the server
     * recorded, such as the slip, the bank id and the balance.
     */
    private StubBackend backend;
    private AppCompatActivity host;

    @Before
    public void open() {
        // Restarting first gives the login and the fragment's loads the seed state, with nothing
        // left over from an earlier test.
        backend = TestBackend.restart();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TestBackend.login(TestBackend.MOBILE, TestBackend.PASSWORD);
        // Both flags must be true before the fragment starts, because the wait below ends once
        // they read false; if they were already false it would return at once, before the spinners
        // were filled.
        AppConstants.refreshPaymentModes = true;
        AppConstants.refreshBanks = true;
        // commitNow builds the fragment's views before the wait, so the spinners exist when the
        // loads finish.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PaymentFragment()).commitNow();
        TestBackend.await(() -> !AppConstants.refreshPaymentModes && !AppConstants.refreshBanks);
    }

    /**
     * The view type is taken from the caller's assignment, so asking for the wrong type fails with
     * a ClassCastException there, not here.
     */
    private <T extends View> T view(int id) {
        return host.findViewById(id);
    }

    /**
     * Selects every item whose label equals the one given, so the last match wins; a label that
     * matches nothing leaves the selection unchanged without failing.
     */
    private void choose(int spinner, String label) {
        Spinner items = view(spinner);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).equals(label)) {
                items.setSelection(i);
            }
        }
        // Idles the main looper so that any work the selection posts runs before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private void chooseMode(String label) {
        choose(ResourceIds.spinner_payment_mode, label);
    }

    @Test
    public void requestWithSlipIsKeptPendingAndTheFormReset() throws Exception {
        chooseMode("IMPS");
        choose(ResourceIds.spinner_bank, "SBI - 30012345678");
        ((EditText) view(ResourceIds.input_reference)).setText("UTR556677");
        ((EditText) view(ResourceIds.input_amount)).setText("1500");
        // The upload button starts an activity for a result; the shadow captures that request so
        // the test can answer it the way a file picker would.
        view(ResourceIds.btn_upload_slip).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Writes a real 40 by 40 JPEG into the cache directory, so the fragment has an actual
        // image to decode under the native graphics mode.
        File slip = new File(host.getCacheDir(), "slip.jpg");
        try (FileOutputStream out = new FileOutputStream(slip)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Hands the file's URI back on the captured request with RESULT_OK, as a picker would
        // after the user chose the file.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(slip)));
        assertEquals(View.VISIBLE, view(ResourceIds.image_slip).getVisibility());
        view(ResourceIds.btn_submit).performClick();
        // The submit reply comes back on Volley's threads, so the test polls the looper until the
        // success dialog shows.
        TestBackend.await(() -> "Fund request submitted".equals(TestBackend.dialogMessage()));
        assertFalse(backend.fundRequestSlip("UTR556677").isEmpty());
        // The main wallet stays at 5000.00 after the request: it is stored, not credited.
        assertEquals("5000.00", backend.mainBalance(TestBackend.MOBILE));
        assertEquals("", ((EditText) view(ResourceIds.input_reference)).getText().toString());
        assertEquals("", ((EditText) view(ResourceIds.input_amount)).getText().toString());
        assertEquals(View.GONE, view(ResourceIds.image_slip).getVisibility());
        assertEquals("Select PaymentMode", ((Spinner) view(ResourceIds.spinner_payment_mode)).getSelectedItem());
        // The SBI account chosen above reaches the backend as bank id "7".
        assertEquals("7", backend.fundRequestBank("UTR556677"));

        // A second request after the reset, with HDFC chosen, must reach the backend as "8"; this
        // proves the bank id follows the new selection and is not kept from the first request.
        chooseMode("IMPS");
        choose(ResourceIds.spinner_bank, "HDFC - 50100012345");
        ((EditText) view(ResourceIds.input_reference)).setText("UTR556688");
        ((EditText) view(ResourceIds.input_amount)).setText("700");
        view(ResourceIds.btn_submit).performClick();
        // Waits until the backend holds a bank for the new reference, since submitting gives no
        // dialog this test waits on.
        TestBackend.await(() -> backend.fundRequestBank("UTR556688") != null);
        assertEquals("8", backend.fundRequestBank("UTR556688"));
    }

    @Test
    public void dmrWalletOffersOnlyItsBanks() {
        ((RadioButton) view(ResourceIds.radio_dmr)).setChecked(true);
        // With the DMR wallet checked, the bank spinner holds 2 entries, and position 1 is the
        // HDFC account.
        Spinner banks = view(ResourceIds.spinner_bank);
        assertEquals(2, banks.getCount());
        assertEquals("HDFC - 50100012345", banks.getItemAtPosition(1));
    }

    @Test
    public void noModeOrNoReferenceIsRefusedBeforeSending() {
        ((EditText) view(ResourceIds.input_amount)).setText("1500");
        // Submitting with only an amount and no mode is answered with a dialog, not with an inline
        // error.
        view(ResourceIds.btn_submit).performClick();
        assertEquals(host.getString(ResString.msg_select_payment_mode), TestBackend.dialogMessage());
        // Once a mode is chosen, the missing reference shows the inline reference error instead.
        chooseMode("Cash Deposit");
        view(ResourceIds.btn_submit).performClick();
        TextView error = view(ResourceIds.error_reference);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(host.getString(ResString.err_msg_reference), error.getText().toString());
        // Lets any posted work run first; no slip is recorded under an empty reference, so neither
        // submit reached the backend.
        ShadowLooper.idleMainLooper();
        assertNull(backend.fundRequestSlip(""));
    }
}
