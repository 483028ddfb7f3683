package com.lordafen.aepssdk.data

/** The retailer's credentials, sent as userid and userkey with every AEPS request. */
data class RetailerDetail(
    val userId: String,
    val userKey: String
)
