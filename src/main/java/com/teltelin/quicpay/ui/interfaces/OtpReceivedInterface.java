/*
 * Callback contract with two methods: one hands over a received otp string, the other reports that
 * waiting ran out.
 */
package com.teltelin.quicpay.ui.interfaces;

public interface OtpReceivedInterface {
    void onOtpReceived(String otp);
    void onOtpTimeout();
}
