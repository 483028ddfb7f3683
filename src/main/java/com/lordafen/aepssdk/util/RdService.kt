package com.lordafen.aepssdk.util

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult

/**
 * The fingerprint capture, done by the scanner vendor's RD service app: the SDK asks it with
 * [captureIntent] for a result and reads the PID block from that result with [pidData].
 */
object RdService {

    const val ACTION_CAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE"
    const val EXTRA_PID_OPTIONS = "PID_OPTIONS"
    const val EXTRA_PID_DATA = "PID_DATA"

    /** One finger, FMR and FIR, PID version 2.0, 10 s. */
    private const val PID_OPTIONS = "<PidOptions ver=\"1.0\"><Opts fCount=\"1\" fType=\"2\" " +
        "iCount=\"0\" pCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"10000\" posh=\"UNKNOWN\" " +
        "env=\"P\"/></PidOptions>"

    private val ERROR_CODE = Regex("errCode=\"(\\d+)\"")

    /**
     * The capture request; with [packageName] it goes to that RD service, without it to any
     * installed one.
     */
    fun captureIntent(packageName: String? = null): Intent =
        Intent(ACTION_CAPTURE).putExtra(EXTRA_PID_OPTIONS, PID_OPTIONS).also {
            if (packageName != null) it.setPackage(packageName)
        }

    /** The PID_DATA XML of a successful capture, or null when the capture failed. */
    fun pidData(result: ActivityResult): String? {
        if (result.resultCode != Activity.RESULT_OK) return null
        val pidData = result.data?.getStringExtra(EXTRA_PID_DATA)
        if (pidData.isNullOrBlank()) return null
        val errorCode = ERROR_CODE.find(pidData)?.groupValues?.get(1)
        return if (errorCode == null || errorCode == "0") pidData else null
    }
}
