package com.teltelin.quicpay.appUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the index of the chosen language (0 French, 1 English, 2 Arabic); -1 when none was chosen.
 */
public class SPUtil {
    private static final String SP_NAME = "language_setting";
    private static final String TAG_LANGUAGE = "language_select";
    private final SharedPreferences mSharedPreferences;

    public SPUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveLanguage(int select) {
        mSharedPreferences.edit().putInt(TAG_LANGUAGE, select).apply();
    }

    public int getSelectLanguage() {
        return mSharedPreferences.getInt(TAG_LANGUAGE, -1);
    }
}
