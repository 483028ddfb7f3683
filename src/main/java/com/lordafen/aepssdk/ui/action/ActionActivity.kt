/*
 * Takes one AEPS service from its menu label to a result on screen. onCreate resolves the label to
 * a MenuAction and builds the form. onSubmit validates the form and starts the fingerprint
 * capture, and onCaptured validates it again and hands the PID block to runAction. runAction calls
 * the repository's initiate, then process with the id that initiate returned, and describe turns
 * the JSON reply into lines of text. The bank list, the action and the coroutine scope last as
 * long as the activity, and the submit button stays disabled while a request runs.
 */
package com.lordafen.aepssdk.ui.action

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import base.BaseActivity
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.data.AepsException
import com.lordafen.aepssdk.data.MenuAction
import com.lordafen.aepssdk.data.ProcessAepsRequest
import com.lordafen.aepssdk.util.RdService
import d6.AepsSdk
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Runs one AEPS service (withdrawal, enquiry, mini statement or Aadhaar Pay), picked by its menu
 * label. The customer's Aadhaar number, mobile, bank and, for the services that move money, the
 * amount are entered; the submit button asks the RD service for the fingerprint, and with it the
 * transaction is opened (initiateaepsdynamic) and run (processaepsdynamic). The server's reply is
 * shown below the form.
 */
class ActionActivity : BaseActivity() {

    private val titleView by lazy { findViewById<TextView>(R.id.actionTitle) }
    private val close by lazy { findViewById<ImageView>(R.id.closeButton) }
    private val aadhaarInput by lazy { findViewById<EditText>(R.id.aadhaarInput) }
    private val mobileInput by lazy { findViewById<EditText>(R.id.mobileInput) }
    private val bankSpinner by lazy { findViewById<Spinner>(R.id.bankSpinner) }
    private val amountInput by lazy { findViewById<EditText>(R.id.amountInput) }
    private val submitButton by lazy { findViewById<Button>(R.id.submitButton) }
    private val resultText by lazy { findViewById<TextView>(R.id.resultText) }

    /**
     * Coroutines run on the main thread, so their results can be written to views directly.
     * onDestroy cancels them, so a late reply never reaches a destroyed screen.
     */
    private val scope = MainScope()
    /**
     * Read once, when the activity is created. The spinner rows and readForm's position lookup
     * both index this same list, so their order stays aligned.
     */
    private val banks = AepsSdk.dataManager().aepsBanks
    private lateinit var action: MenuAction

    /**
     * Registered as a field so that registration happens before the activity starts, as the
     * Activity Result API requires. Each result goes to onCaptured.
     */
    private val captureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onCaptured(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val menuName = intent.getStringExtra(EXTRA_MENU_NAME)
        // An unknown or missing label finishes the activity and returns before setContentView, so
        // the lazy views and the lateinit action are never touched.
        action = MenuAction.fromLabel(this, menuName) ?: run {
            finish()
            return
        }
        setContentView(R.layout.aeps_activity_action)
        titleView.text = menuName
        amountInput.visibility = if (action.needsAmount) View.VISIBLE else View.GONE
        bankSpinner.adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_dropdown_item, banks.map { it.bankname }
        )
        close.setOnClickListener { finish() }
        submitButton.setOnClickListener { onSubmit() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun onSubmit() {
        // An invalid form stops here, with the error already marked on its field.
        readForm() ?: return
        resultText.text = ""
        try {
            // With no package given, the capture intent goes to whichever RD service is installed.
            // If none is installed the launch throws, and that is reported in the result text.
            captureLauncher.launch(RdService.captureIntent())
        } catch (e: ActivityNotFoundException) {
            resultText.text = getString(R.string.aeps_no_rd_service)
        }
    }

    private fun onCaptured(result: ActivityResult) {
        val pidData = RdService.pidData(result)
        if (pidData == null) {
            resultText.text = getString(R.string.aeps_capture_failed)
            return
        }
        // The fields keep their text while the RD service runs, so they are read again here.
        readForm()?.also { runAction(it, pidData) }
    }

    /** The form's values, or null after marking the first field that is not valid. */
    private fun readForm(): Form? {
        val aadhaar = aadhaarInput.text.toString().trim()
        val mobile = mobileInput.text.toString().trim()
        val amount = if (action.needsAmount) amountInput.text.toString().trim() else ""
        // With no banks the spinner's position is -1, which getOrNull turns into null and so into
        // the bank error.
        val bank = banks.getOrNull(bankSpinner.selectedItemPosition)
        when {
            // The checks stop at the first failure. matches needs the whole trimmed text to be
            // exactly 12 digits, so "1234 5678 9012" fails because of its inner spaces.
            !AADHAAR.matches(aadhaar) -> aadhaarInput.error = getString(R.string.aeps_error_aadhaar)
            !MOBILE.matches(mobile) -> mobileInput.error = getString(R.string.aeps_error_mobile)
            bank == null -> resultText.text = getString(R.string.aeps_error_bank)
            // An amount that does not parse counts as 0.0, so "abc" and "0" are both rejected and
            // "250" passes.
            action.needsAmount && (amount.toDoubleOrNull() ?: 0.0) <= 0.0 ->
                amountInput.error = getString(R.string.aeps_error_amount)
            else -> return Form(aadhaar, mobile, bank.iin, amount)
        }
        return null
    }

    private fun runAction(form: Form, pidData: String) {
        // Kept disabled until the coroutine finishes, so the button cannot start a second request
        // while this one runs.
        submitButton.isEnabled = false
        resultText.text = getString(R.string.aeps_txn_req_message)
        // Read before the coroutine starts. Without a location, both coordinates are sent as
        // "0.0".
        val location = lastLocation()
        scope.launch {
            resultText.text = try {
                val repository = AepsSdk.dataManager().repository()
                // initiate opens the transaction, and its result becomes the txnid of the process
                // request, so process has to come after it.
                val txnId = repository.initiate(
                    action.type, form.amount, form.aadhaar, form.mobile, form.iin,
                    (location?.latitude ?: 0.0).toString(), (location?.longitude ?: 0.0).toString()
                )
                val request = ProcessAepsRequest().apply {
                    txnid = txnId
                    aadhaar = form.aadhaar
                    iin = form.iin
                    amount = form.amount
                    mobile = form.mobile
                    piddata = pidData
                }
                describe(repository.process(request, action.type))
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from onDestroy is not caught below as a network
                // error. In that case the button is not re-enabled.
                throw e
            } catch (e: AepsException) {
                // Failures the server reports show their own message. Any other exception is
                // logged and shown as the generic network error.
                e.message
            } catch (e: Exception) {
                Log.w(TAG, "AEPS ${action.type} request failed", e)
                getString(R.string.aeps_network_error)
            }
            submitButton.isEnabled = true
        }
    }

    /** The reply's status, then each result field the server sent, one a line. */
    private fun describe(reply: JSONObject): String {
        val lines = mutableListOf(reply.optString("status"))
        // A reply without a data object shows only its status line.
        val data = reply.optJSONObject("data") ?: return lines.joinToString("\n")
        for ((key, label) in RESULT_FIELDS) {
            val value = data.optString(key)
            // Absent or empty fields are skipped. Each present field is formatted into its label
            // string, so "rrn":"123" adds one line built from aeps_result_rrn with 123.
            if (value.isNotEmpty()) lines += getString(label, value)
        }
        data.optJSONArray("ministatement")?.also { rows ->
            for (i in 0 until rows.length()) {
                val row = rows.opt(i)
                // An object row prints its values in key order, two spaces apart, so
                // {"a":"X","b":"Y"} becomes "X  Y". Any other row prints as its text.
                lines += if (row is JSONObject) {
                    row.keys().asSequence().joinToString("  ") { row.optString(it) }
                } else {
                    row.toString()
                }
            }
        }
        return lines.joinToString("\n")
    }

    /** The latest known position, when the app may read it; the server gets 0.0 otherwise. */
    private fun lastLocation(): Location? {
        // Either the fine or the coarse permission is enough to try.
        val granted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
        if (!granted) return null
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            // Of every enabled provider's last fix, the newest by time wins. No fix at all gives
            // null, and so does a SecurityException from a revoked permission.
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }

    private class Form(val aadhaar: String, val mobile: String, val iin: String, val amount: String)

    companion object {
        private const val TAG = "ActionActivity"
        private const val EXTRA_MENU_NAME = "menu_name"
        private val AADHAAR = Regex("\\d{12}")
        private val MOBILE = Regex("\\d{10}")
        private val RESULT_FIELDS = listOf(
            "txnid" to R.string.aeps_result_txnid,
            "rrn" to R.string.aeps_result_rrn,
            "amount" to R.string.aeps_result_amount,
            "balance" to R.string.aeps_result_balance,
            "walletbalance" to R.string.aeps_result_wallet_balance
        )

        /** Opens the service whose menu label is [menuName]. */
        fun launch(context: Context, menuName: String) {
            val intent = Intent(context, ActionActivity::class.java).putExtra(EXTRA_MENU_NAME, menuName)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // Android refuses it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
