package com.lordafen.aepssdk.util.config

/**
 * The AEPS server's host (with or without a scheme) and its certificate pins. The host is also
 * where the SDK's requests go (see [AepsConfiguration.baseUrl]).
 */
class SslPinningConfiguration(
    val enabled: Boolean,
    val host: String,
    val pins: List<String>
)
