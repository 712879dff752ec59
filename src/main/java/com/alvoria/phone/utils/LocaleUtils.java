package com.alvoria.phone.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies a language to a context.
 */
public class LocaleUtils {

    /**
     * A context whose resources use locale; it also becomes the default locale, so text formatted
     * with the default (such as Locale.getDisplayName()) follows the same language.
     */
    public static Context wrapContext(Context context, Locale locale) {
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
