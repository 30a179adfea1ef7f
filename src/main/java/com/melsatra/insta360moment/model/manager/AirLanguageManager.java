package com.melsatra.insta360moment.model.manager;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melsatra.insta360moment.model.application.AirApplication;
import com.melsatra.insta360moment.model.manager.model.Language;
import com.melsatra.insta360moment.util.Logger;
import com.melsatra.insta360moment.util.SharedPreferenceUtils;

import java.util.Locale;

/**
 * The app's language: the one chosen in the settings (preference "setting_language", holding a
 * Language abbreviation), or else the one that fits the device language, English when none fits.
 * syncLanguage applies it to the application's resources.
 */
public class AirLanguageManager {

    private static final Logger sLogger = Logger.getLogger(AirLanguageManager.class);

    public static final String PREF_LANGUAGE = "setting_language";

    private static AirLanguageManager sInstance;

    public static synchronized AirLanguageManager getInstance() {
        if (sInstance == null) {
            sInstance = new AirLanguageManager();
        }
        return sInstance;
    }

    private AirLanguageManager() {
    }

    public Language getCurrentLanguage() {
        String abbreviation = SharedPreferenceUtils.getString(PREF_LANGUAGE, null);
        if (abbreviation != null) {
            for (Language language : Language.values()) {
                if (language.getAbbreviation().equals(abbreviation)) {
                    return language;
                }
            }
        }
        return fromLocale(getSystemLocale());
    }

    public boolean isCurrentLanguage(Language language) {
        return getCurrentLanguage() == language;
    }

    /**
     * Puts the current language's locale into the application's resource configuration, so
     * strings resolve in it.
     */
    public void syncLanguage() {
        AirApplication application = AirApplication.getInstance();
        if (application == null) {
            return;
        }
        Locale locale = getCurrentLanguage().getLocale();
        Resources res = application.getResources();
        Configuration conf = res.getConfiguration();
        if (!locale.equals(conf.locale)) {
            sLogger.d("sync language to " + locale);
            DisplayMetrics dm = res.getDisplayMetrics();
            conf.setLocale(locale);
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * The device language (the system's, not the app's overridden configuration).
     */
    private static Locale getSystemLocale() {
        Configuration conf = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!conf.getLocales().isEmpty()) {
                return conf.getLocales().get(0);
            }
        } else if (conf.locale != null) {
            return conf.locale;
        }
        return Locale.getDefault();
    }

    /**
     * The Language fitting a locale: Chinese splits by script or region into simplified and
     * traditional; others match on the language code; English when nothing matches.
     */
    static Language fromLocale(Locale locale) {
        if (locale == null) {
            return Language.ENGLISH;
        }
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String script = locale.getScript();
            String country = locale.getCountry();
            if ("Hant".equals(script) || "TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                return Language.TRADITIONAL_CHINESE;
            }
            return Language.SIMPLIFIED_CHINESE;
        }
        if ("in".equals(lang)) {
            // Java's old code for Indonesian
            lang = "id";
        }
        for (Language language : Language.values()) {
            if (language.getLocale().getLanguage().equals(lang)) {
                return language;
            }
        }
        return Language.ENGLISH;
    }
}
