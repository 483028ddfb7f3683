package com.lordafen.aepssdk.data

/** The AEPS provider the retailer works through. */
enum class Provider {
    EKO
}
