package com.lordafen.aepssdk.data

/** A bank the customer's Aadhaar can be linked to, known to the server by its [iin]. */
data class AepsBank(
    val bankname: String,
    val iin: String
)
