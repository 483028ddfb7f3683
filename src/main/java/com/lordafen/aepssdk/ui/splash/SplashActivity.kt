package com.lordafen.aepssdk.ui.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import base.BaseActivity
import com.lordafen.aepssdk.ui.main.MainActivity
import com.lordafen.aepssdk.util.config.AepsConfiguration
import d6.AepsSdk

/**
 * The SDK's entry screen: it opens the menu and closes. The root, test-device and version checks
 * the configuration can ask for are not run.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    companion object {

        /** Starts the SDK with [config], which the SDK's screens read from AepsSdk. */
        fun start(context: Context, config: AepsConfiguration) {
            AepsSdk.dataManager().setConfig(config)
            val intent = Intent(context, SplashActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
