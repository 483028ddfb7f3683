/*
 * Takes the retailer's authentication from a scanner tap to a status line. A tap on a device row
 * calls capture, which checks the Aadhaar field and launches that device's RD service. onCaptured
 * builds a request with only the Aadhaar number and the PID block, and sends it through the
 * repository's process with the AUTHENTICATE type on the main scope. While a request runs, the
 * busy flag makes further taps do nothing until the reply is shown.
 */
package com.lordafen.aepssdk.ui.authenticate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.lordafen.aepssdk.R
import com.lordafen.aepssdk.data.AepsException
import com.lordafen.aepssdk.data.Device
import com.lordafen.aepssdk.data.MenuAction
import com.lordafen.aepssdk.data.ProcessAepsRequest
import com.lordafen.aepssdk.util.RdService
import d6.AepsSdk
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The retailer's daily AEPS authentication: the retailer enters an Aadhaar number and taps a
 * fingerprint scanner in the list; that scanner's RD service captures the fingerprint, and the
 * PID block goes to processaepsdynamic with type AUTH. The server's status text is shown.
 */
class AuthenticateActivity : BaseActivity() {

    private val close by lazy { findViewById<ImageView>(R.id.closeButton) }
    private val aadhaarInput by lazy { findViewById<EditText>(R.id.aadhaarInput) }
    private val deviceRecyclerView by lazy { findViewById<RecyclerView>(R.id.deviceRecyclerView) }
    private val resultText by lazy { findViewById<TextView>(R.id.resultText) }

    /**
     * Cancelled in onDestroy, so a reply that arrives after the screen is gone is not written to
     * its views.
     */
    private val scope = MainScope()
    /**
     * Set from the start of a request until its reply. It does not block taps while the RD service
     * itself is open.
     */
    private var busy = false

    private val captureLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onCaptured(it) }

    private val onDeviceClickListener = object : DeviceAdapter.OnDeviceClickListener {
        override fun onDeviceClicked(device: Device) {
            capture(device)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aeps_activity_authenticate)
        deviceRecyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets its own mutable copy of the fixed device list.
        deviceRecyclerView.adapter = DeviceAdapter(this, DEVICES.toMutableList(), onDeviceClickListener)
        close.setOnClickListener { finish() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun capture(device: Device) {
        if (busy) return
        // The same 12-digit rule as the service screen: the trimmed text must match in full.
        if (!AADHAAR.matches(aadhaarInput.text.toString().trim())) {
            aadhaarInput.error = getString(R.string.aeps_error_aadhaar)
            return
        }
        resultText.text = ""
        try {
            // Aimed at the tapped scanner's package, so if that vendor app is not installed the
            // launch throws, and this is reported in the result text.
            captureLauncher.launch(RdService.captureIntent(device.package_name))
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
        val request = ProcessAepsRequest().apply {
            // Read from the field again when the capture returns, so the number sent is whatever
            // the field holds at that moment.
            aadhaar = aadhaarInput.text.toString().trim()
            piddata = pidData
        }
        busy = true
        resultText.text = getString(R.string.aeps_auth_req_message)
        scope.launch {
            // Only the reply's status text is shown, and it is an empty string when the reply has
            // no status.
            resultText.text = try {
                AepsSdk.dataManager().repository()
                    .process(request, MenuAction.AUTHENTICATE.type)
                    .optString("status")
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from onDestroy is not reported as a network error.
                throw e
            } catch (e: AepsException) {
                e.message
            } catch (e: Exception) {
                Log.w(TAG, "AEPS authentication request failed", e)
                getString(R.string.aeps_network_error)
            }
            busy = false
        }
    }

    companion object {
        private const val TAG = "AuthenticateActivity"
        private val AADHAAR = Regex("\\d{12}")

        /** The scanners offered, each with its vendor's RD service package. */
        private val DEVICES = listOf(
            Device("Mantra MFS100", "com.mantra.rdservice"),
            Device("Morpho MSO 1300", "com.scl.rdservice"),
            Device("Startek FM220", "com.acpl.registersdk")
        )

        fun start(context: Context) {
            val intent = Intent(context, AuthenticateActivity::class.java)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
