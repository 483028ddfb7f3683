/*
 * Turns one SMS Retriever broadcast into at most one listener call. onReceive ignores other
 * actions, missing extras, an unset listener and a missing status. On SUCCESS it passes on the
 * first run of four to eight digits in the message, and on TIMEOUT it reports the timeout. A
 * broadcast that arrives before setOTPListener runs is dropped, not kept.
 */
package com.norbemex.manrecharge.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever broadcast and tells its listener the OTP digits of the message, or
 * that the retriever timed out.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * find() returns the first qualifying run: in "pin 12, code 482913" it skips 12 and yields
     * 482913; a ten-digit run yields only its first eight digits.
     */
    private static final Pattern OTP = Pattern.compile("\\d{4,8}");

    /** Told the OTP of a retrieved message, or the timeout. */
    public interface OTPReceiveListener {

        void onOTPTimeOut();

        void onOTPReceived(String otp);
    }

    private OTPReceiveListener otpListener;

    public void setOTPListener(OTPReceiveListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null || otpListener == null) {
            return;
        }
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // String.valueOf turns a missing message into "null", which has no digits, so no
            // callback fires; any other status code is ignored as well.
            Matcher otp = OTP.matcher(String.valueOf(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
            if (otp.find()) {
                otpListener.onOTPReceived(otp.group());
            }
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            otpListener.onOTPTimeOut();
        }
    }
}
