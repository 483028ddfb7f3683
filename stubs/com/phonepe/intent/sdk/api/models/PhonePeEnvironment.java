/*
 * Stand-in for the PhonePe intent SDK's environments (com.phonepe:intentsdk-android), served only
 * from PhonePe's own repository.
 */
package com.phonepe.intent.sdk.api.models;

public enum PhonePeEnvironment {
    RELEASE, SANDBOX
}
