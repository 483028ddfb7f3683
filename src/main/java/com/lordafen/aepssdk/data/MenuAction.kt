package com.lordafen.aepssdk.data

import android.content.Context
import androidx.annotation.StringRes
import com.lordafen.aepssdk.R

/**
 * The SDK's services. Each has its menu label, the name of its menu icon drawable, the type code
 * the server knows it by, and whether it moves an amount.
 */
enum class MenuAction(
    @StringRes val label: Int,
    val icon: String,
    val type: String,
    val needsAmount: Boolean
) {
    CASH_WITHDRAWAL(R.string.aeps_menu_withdrawal, "aeps_ic_withdrawal", "CW", true),
    BALANCE_ENQUIRY(R.string.aeps_menu_enquiry, "aeps_ic_enquiry", "BE", false),
    MINI_STATEMENT(R.string.aeps_menu_mini_statement, "aeps_ic_mini_statement", "MS", false),
    AUTHENTICATE(R.string.aeps_menu_authenticate, "aeps_ic_authenticate", "AUTH", false),
    AADHAR_PAY(R.string.aeps_menu_aadhar_pay, "aeps_ic_aadhar_pay", "AP", true);

    companion object {

        /** The action whose label is [name] (the text a menu tap passes on), or null. */
        fun fromLabel(context: Context, name: String?): MenuAction? =
            values().firstOrNull { context.getString(it.label) == name }
    }
}
