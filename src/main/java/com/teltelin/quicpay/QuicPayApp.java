package com.teltelin.quicpay;

import android.app.Application;

import com.teltelin.quicpay.autologout.DefaultApplock;

/**
 * The app's Application: starts the idle auto-logout.
 */
public class QuicPayApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new DefaultApplock(this);
    }
}
