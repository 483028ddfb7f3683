package com.lordafen.aepssdk.data

/**
 * A fingerprint scanner the retailer can pick, with the package of its vendor's RD service app,
 * which does the capture.
 */
data class Device(
    val device_name: String,
    val package_name: String
)
