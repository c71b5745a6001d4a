package com.evribex.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's resources between the language chosen in the settings and the device's own
 * language. Both the given screen and the application are switched, so later screens follow.
 */
public class LocaleHelper {

    /**
     * Applies the language setting ("esp" gives Spanish, anything else US English).
     */
    public static void updateLocaleFromLanguage(Context context) {
        applyLocale(context, EvriBexHelper.getLocaleFromLanguageSetting());
    }

    /**
     * Goes back to the device's language, e.g. on logout.
     */
    public static void resetLocaleToDefault(Context context) {
        applyLocale(context, Resources.getSystem().getConfiguration().locale);
    }

    @SuppressWarnings("deprecation")
    private static void applyLocale(Context context, Locale locale) {
        for (Resources resources : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
