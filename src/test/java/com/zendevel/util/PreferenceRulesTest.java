/*
 * Checks under Robolectric that ProviderPreferences returns the caller's default for absent int,
 * string and boolean keys, returns what PrefUtils wrote once set, and shares values across
 * instances on one file name but not another, and that RateUtils.shouldPromptRate is false two
 * days after the faked install time and true just past three.
 */
package com.zendevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zendevel.util.dpreference.ProviderPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The rules the settings jobs rest on: the preference provider's types and defaults, and when a
 * rating prompt is due.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRulesTest {

    @Test
    public void providerStoresEachTypeAndKeepsDefaultsForMissingKeys() {
        // The three reads below need these keys absent in a fresh store, so each one returns the
        // default it is given.
        ProviderPreferences prefs = DeviceUtils.getPreferences(RuntimeEnvironment.getApplication());
        assertEquals(7, PrefUtils.getIntPref(prefs, "int_key", 7));
        assertEquals("dft", PrefUtils.getStringPref(prefs, "string_key", "dft"));
        assertTrue(PrefUtils.getBooleanPref(prefs, "bool_key", true));

        // Each written value differs from its default, so reading it back proves the write took
        // effect rather than a fallback.
        PrefUtils.setIntPref(prefs, "int_key", -1);
        PrefUtils.setStringPref(prefs, "string_key", "1280x720");
        PrefUtils.setBooleanPref(prefs, "bool_key", false);
        assertEquals(-1, PrefUtils.getIntPref(prefs, "int_key", 7));
        assertEquals("1280x720", PrefUtils.getStringPref(prefs, "string_key", "dft"));
        // A stored false wins over a true default.
        assertFalse(PrefUtils.getBooleanPref(prefs, "bool_key", true));
        // The same file is seen by a store built anew, as every process builds its own.
        ProviderPreferences other = new ProviderPreferences(RuntimeEnvironment.getApplication(),
                "researchcenter.newversion.zendevel.easytouch.pref");
        // This name must match the one DeviceUtils.getPreferences opens, or this read falls back
        // to 7.
        assertEquals(-1, PrefUtils.getIntPref(other, "int_key", 7));
        // Another file does not share keys.
        assertNull(PrefUtils.getStringPref(new ProviderPreferences(RuntimeEnvironment.getApplication(), "other"), "string_key", null));
    }

    @Test
    public void ratePromptIsDueThreeDaysAfterInstall() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                now - Duration.ofDays(2).toMillis();
        assertFalse(RateUtils.shouldPromptRate(app));
        // The extra second puts the install age strictly past three days, so the case passes
        // whether the check compares with > or >=.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                now - Duration.ofDays(3).toMillis() - 1000;
        assertTrue(RateUtils.shouldPromptRate(app));
    }
}
