package com.lordafen.aepssdk.util.config

import com.lordafen.aepssdk.data.MenuAction
import com.lordafen.aepssdk.data.Provider
import com.lordafen.aepssdk.data.RetailerDetail

/**
 * What the host hands to the SDK when it starts it: the retailer, the server, the menu entries
 * and an optional action to open at once. Built through [Builder].
 */
class AepsConfiguration private constructor(
    val rootCheck: Boolean,
    val testDeviceCheck: Boolean,
    val versionCheck: Boolean,
    val provider: Provider,
    val sslPinning: SslPinningConfiguration,
    val retailerDetail: RetailerDetail,
    val menus: List<MenuAction>,
    val directLaunch: DirectLaunch?
) {

    /**
     * The Retrofit base URL of the AEPS endpoints: the pinned host, with "http://" in front when
     * it carries no scheme, followed by "/api/aeps/".
     */
    fun baseUrl(): String {
        val host = sslPinning.host.trim().trimEnd('/')
        val root = if (host.contains("://")) host else "http://$host"
        return "$root/api/aeps/"
    }

    class Builder {
        private var rootCheck = false
        private var testDeviceCheck = false
        private var versionCheck = false
        private var provider = Provider.EKO
        private var sslPinning: SslPinningConfiguration? = null
        private var retailerDetail: RetailerDetail? = null
        private var menus: List<MenuAction> = emptyList()
        private var directLaunch: DirectLaunch? = null

        fun doRootCheck(check: Boolean) = apply { rootCheck = check }

        fun doTestDeviceCheck(check: Boolean) = apply { testDeviceCheck = check }

        fun doVersionCheck(check: Boolean) = apply { versionCheck = check }

        fun provider(provider: Provider) = apply { this.provider = provider }

        fun sslPinning(sslPinning: SslPinningConfiguration) = apply { this.sslPinning = sslPinning }

        fun retailerDetail(retailerDetail: RetailerDetail) = apply { this.retailerDetail = retailerDetail }

        /** The menu entries, in the order the menu shows them. */
        fun menus(menus: List<MenuAction>) = apply { this.menus = ArrayList(menus) }

        fun directLaunch(directLaunch: DirectLaunch?) = apply { this.directLaunch = directLaunch }

        fun build(): AepsConfiguration = AepsConfiguration(
            rootCheck,
            testDeviceCheck,
            versionCheck,
            provider,
            checkNotNull(sslPinning) { "sslPinning (the server host) is required" },
            checkNotNull(retailerDetail) { "retailerDetail is required" },
            menus,
            directLaunch
        )
    }
}
