/*
 * Application singleton for app-wide state: the static preference store created in onCreate, the
 * language names and locales on offer, and the floating button's look settings. Each look getter
 * reads its own int key through getLook with -1 as the unset default, and each setter writes that
 * same key through setLook, so a getter and its setter must share one key string. getInstance
 * returns null until onCreate has run.
 */
package com.zendevel.easytouch;

import android.app.Application;

import com.zendevel.util.DeviceUtils;
import com.zendevel.util.PrefUtils;
import com.zendevel.util.dpreference.ProviderPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import researchcenter.newversion.zendevel.easytouch.R;

/**
 * Holds the shared preference store, the languages offered and the floating button's look. Every
 * look value is an int in preferences, -1 while unset.
 */
public class EasyTouchApplication extends Application {
    /**
     * Assigned only in onCreate; LanguageManager.setLanguage reaches preferences through it, so
     * that call needs onCreate to have run.
     */
    private static EasyTouchApplication instance;
    /**
     * Public and static, assigned in onCreate, so it is null for any code that runs before the
     * application is created.
     */
    public static ProviderPreferences preferences;
    // Index-aligned: languageList.get(i) is the name shown for locales.get(i).
    public static ArrayList<String> languageList = new ArrayList<>(Arrays.asList(
            "English", "Español", "Français", "Deutsch", "Português", "Tiếng Việt"));
    public static ArrayList<Locale> locales = new ArrayList<>(Arrays.asList(
            Locale.ENGLISH, new Locale("es"), Locale.FRENCH, Locale.GERMAN, new Locale("pt"), new Locale("vi")));

    public static EasyTouchApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created once per process, at application start.
        preferences = new ProviderPreferences(this, "researchcenter.newversion.zendevel.easytouch.pref");
    }

    public ArrayList<Integer> getThemeList() {
        // Builds a new list on every call, so a caller may change it without affecting later
        // results.
        return new ArrayList<>(Arrays.asList(R.drawable.img_theme_0, R.drawable.img_theme_1,
                R.drawable.img_theme_2, R.drawable.img_theme_3, R.drawable.img_theme_4, R.drawable.img_theme_5));
    }

    public Integer[] getColorList() {
        // Eight opaque ARGB colours, in a fresh array on each call.
        return new Integer[]{0xFF000000, 0xFF424242, 0xFF1565C0, 0xFF2E7D32, 0xFFC62828, 0xFF6A1B9A,
                0xFFEF6C00, 0xFF00838F};
    }

    private int getLook(String key) {
        return PrefUtils.getIntPref(DeviceUtils.getPreferences(this), key, -1);
    }

    private void setLook(String key, int value) {
        PrefUtils.setIntPref(DeviceUtils.getPreferences(this), key, value);
    }

    public int getButtonIcon() {
        return getLook("BUTTON_ICON_THEME");
    }

    public void setButtonIcon(int theme) {
        setLook("BUTTON_ICON_THEME", theme);
    }

    /**
     * Reads the same key that setButtonBackground writes.
     */
    public int getSelectedColorIndex() {
        return getLook("BUTTON_BACKGROUND_COLOR");
    }

    public void setButtonBackground(int color) {
        setLook("BUTTON_BACKGROUND_COLOR", color);
    }

    public int getAnimSpeed() {
        return getLook("BUTTON_ANIM_SPEED");
    }

    public void setAnimSpeed(int speed) {
        setLook("BUTTON_ANIM_SPEED", speed);
    }

    public int getButtonSize() {
        return getLook("BUTTON_SIZE");
    }

    public void setButtonSize(int size) {
        setLook("BUTTON_SIZE", size);
    }

    public int getButtonAlpha() {
        return getLook("BUTTON_ALPHA");
    }

    public void setButtonAlpha(int alpha) {
        setLook("BUTTON_ALPHA", alpha);
    }
}
