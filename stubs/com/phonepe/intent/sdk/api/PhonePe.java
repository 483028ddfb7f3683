/*
 * Stand-in for the PhonePe intent SDK (com.phonepe:intentsdk-android), served only from PhonePe's
 * own repository. It makes the intent that opens the PhonePe app for a B2B PG request; no app
 * here pays, so the result that comes back is a cancelled one and the screen asks the server.
 */
package com.phonepe.intent.sdk.api;

import android.content.Context;
import android.content.Intent;

import com.phonepe.intent.sdk.api.models.PhonePeEnvironment;

public class PhonePe {

    /** The PhonePe app's package, the target when the caller names none. */
    public static final String PHONEPE_PACKAGE = "com.phonepe.app";

    private static PhonePeEnvironment environment;

    public static boolean init(Context context, PhonePeEnvironment env, String merchantId, String appId) {
        environment = env;
        return true;
    }

    /** The intent that hands the request to the PhonePe app (to be started for a result). */
    public static Intent getImplicitIntent(Context context, B2BPGRequest request, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(packageName == null || packageName.isEmpty() ? PHONEPE_PACKAGE : packageName);
        intent.putExtra("data", request.getData());
        intent.putExtra("checksum", request.getChecksum());
        intent.putExtra("url", request.getUrl());
        intent.putExtra("environment", String.valueOf(environment));
        return intent;
    }
}
