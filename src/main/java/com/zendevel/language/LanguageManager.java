/*
 * Two static helpers around the stored language: one writes a language name into preferences, and
 * the other builds a context whose locale comes from the stored position.
 */
package com.zendevel.language;

import android.content.Context;
import android.content.res.Configuration;

import com.zendevel.easytouch.EasyTouchApplication;
import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;

/**
 * The stored language: its name under LOCAL_VALUE_LANGUAGE, its position in
 * EasyTouchApplication.locales under LOCAL_POSITION_LANGUAGE.
 */
public class LanguageManager {

    public static void setLanguage(String language) {
        EasyTouchApplication app = EasyTouchApplication.getInstance();
        PrefUtils.setStringPref(DeviceUtils.getPreferences(app), "LOCAL_VALUE_LANGUAGE", language);
    }

    /**
     * Gives a context whose resources use the stored locale.
     */
    public static Context wrapContext(Context base) {
        int position = PrefUtils.getIntPref(DeviceUtils.getPreferences(base), "LOCAL_POSITION_LANGUAGE", 0);
        // Works on a copy, so the base context's own configuration is left unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        // A stored position outside EasyTouchApplication.locales makes get throw
        // IndexOutOfBoundsException; with nothing stored, position 0 picks Locale.ENGLISH.
        config.setLocale(EasyTouchApplication.locales.get(position));
        return base.createConfigurationContext(config);
    }
}
