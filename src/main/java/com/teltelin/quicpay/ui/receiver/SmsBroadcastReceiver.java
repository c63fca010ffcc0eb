/*
 * Acts only on the SMS Retriever action and then reads the Status extra. On success it passes the
 * message text to the listener, on a time-out it signals that, and any other status code is
 * dropped. Nothing is delivered until setOnOtpListeners has been called, and each later call
 * replaces the listener.
 */
package com.teltelin.quicpay.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.teltelin.quicpay.ui.interfaces.OtpReceivedInterface;

/**
 * Receives the SMS Retriever broadcast and hands the message (or the time-out) to the listener.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
    private OtpReceivedInterface otpReceiveInterface = null;

    public void setOnOtpListeners(OtpReceivedInterface otpReceiveInterface) {
        this.otpReceiveInterface = otpReceiveInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with another action, and any that arrive before a listener is set, are
        // ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) && otpReceiveInterface != null) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                otpReceiveInterface.onOtpReceived((String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE));
            } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
                otpReceiveInterface.onOtpTimeout();
            }
        }
    }
}
