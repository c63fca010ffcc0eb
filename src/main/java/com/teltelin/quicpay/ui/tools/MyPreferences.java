/*
 * Wraps one private SharedPreferences file, with a read and a write for the live key and only a
 * read for the notification token; both reads give an empty string when the key is absent.
 */
package com.teltelin.quicpay.ui.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The session token ("live key") and the notification token, kept in the app's preferences.
 */
public class MyPreferences {
    private static final String PREF_NAME = "quicpay_pref";
    private static final String LIVE_KEY = "live_key";
    private static final String NOTIFICATION_TOKEN = "notification_token";
    private final SharedPreferences preferences;

    public MyPreferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getLivekey() {
        return preferences.getString(LIVE_KEY, "");
    }

    public void setLivekey(String livekey) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getLivekey sees the new key straight away.
        preferences.edit().putString(LIVE_KEY, livekey).apply();
    }

    public String getnotificatioToken() {
        return preferences.getString(NOTIFICATION_TOKEN, "");
    }
}
