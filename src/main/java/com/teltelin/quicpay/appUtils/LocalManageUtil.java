package com.teltelin.quicpay.appUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Saves the chosen language index and applies its locale to the app's resources.
 */
public class LocalManageUtil {
    private static final String[] LANGUAGES = {"fr", "en", "ar"};

    public static void saveSelectLanguage(Context context, int select) {
        new SPUtil(context).saveLanguage(select);
        Locale locale = new Locale(LANGUAGES[select]);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
