package com.alvoria.phone.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The app's language. The setting is stored as "sp_language" and "sp_country"; BaseActivity applies
 * it to every screen, so a screen's configuration carries the selected locale.
 */
public class LanguageUtils {

    /**
     * The locale of the context's configuration. For a screen this is the selected language (see
     * BaseActivity.attachBaseContext); for the application context it is the system's.
     */
    public static Locale getCurrentLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /** Same as {@link #getCurrentLocale}. */
    public static Locale getLocale(Context context) {
        return getCurrentLocale(context);
    }

    /**
     * The stored language setting: Locale.US when both stored language and country match it, and
     * Locale.CHINA otherwise, including when nothing is stored. This is the rule BaseActivity
     * applies.
     */
    public static Locale getSelectedLanguage(Context context) {
        String language = MmkvUtils.getString("sp_language", "");
        String country = MmkvUtils.getString("sp_country", "");
        if (language.equals(Locale.US.getLanguage()) && country.equals(Locale.US.getCountry())) {
            return Locale.US;
        }
        return Locale.CHINA;
    }
}
