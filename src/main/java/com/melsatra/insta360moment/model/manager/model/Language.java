/*
 * Lists the languages that settings can offer. Each constant pairs a Locale, a short tag string
 * and a string resource for its display name. getLanguageText looks the name up through the
 * application's resources on every call, so the result follows the app's current resources.
 */
package com.melsatra.insta360moment.model.manager.model;

import com.melsatra.insta360moment.R;
import com.melsatra.insta360moment.model.application.AirApplication;

import java.util.Locale;

public enum Language {

    SIMPLIFIED_CHINESE(Locale.CHINA, "zh-CN", R.string.setting_language_simplified_chinese),
    TRADITIONAL_CHINESE(Locale.TAIWAN, "zh-HK", R.string.setting_language_traditional_chinese),
    ENGLISH(Locale.ENGLISH, "en", R.string.setting_language_english),
    GERMAN(Locale.GERMANY, "de", R.string.setting_language_german),
    FRENCH(Locale.FRANCE, "fr", R.string.setting_language_french),
    /**
     * INDONESIA, SPANISH, PORTUGUESE and RUSSIAN build their Locale from language and country
     * codes, because java.util.Locale has no constant for them.
     */
    INDONESIA(new Locale("id", "ID"), "id", R.string.setting_language_indonesia),
    JAPANESE(Locale.JAPAN, "ja", R.string.setting_language_japanese),
    KOREAN(Locale.KOREA, "ko", R.string.setting_language_korean),
    SPANISH(new Locale("es", "ES"), "es", R.string.setting_language_spanish),
    ITALIAN(Locale.ITALY, "it", R.string.setting_language_italian),
    PORTUGUESE(new Locale("pt", "PT"), "pt", R.string.setting_language_portuguese),
    RUSSIAN(new Locale("ru", "RU"), "ru", R.string.setting_language_russian);

    private Locale mLocale;
    /**
     * The tag is kept apart from the locale and is not derived from it.
     */
    private String mAbbreviation;
    private int mLanguageTextResId;

    Language(Locale locale, String abbreviation, int languageTextResId) {
        mLocale = locale;
        mAbbreviation = abbreviation;
        mLanguageTextResId = languageTextResId;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getAbbreviation() {
        return mAbbreviation;
    }

    public String getLanguageText() {
        return AirApplication.getInstance().getResources().getString(mLanguageTextResId);
    }
}
