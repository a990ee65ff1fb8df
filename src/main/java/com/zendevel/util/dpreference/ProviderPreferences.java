/*
 * Public entry point that binds a Context and a preference file name once. It then forwards each
 * string, boolean and int get or set to PreferenceProviderClient with that name, so every read and
 * write goes through the ContentResolver. Float and long values are not offered here.
 */
package com.zendevel.util.dpreference;

import android.content.Context;

public class ProviderPreferences {

    Context context;
    String prefName;

    /**
     * Private, so outside code can only build an instance with a context and a name; this
     * constructor would leave both fields null.
     */
    private ProviderPreferences() {
    }

    public ProviderPreferences(Context context, String prefName) {
        this.context = context;
        this.prefName = prefName;
    }

    public String getPrefString(String key, String dft) {
        return PreferenceProviderClient.queryString(context, prefName, key, dft);
    }

    public void setPrefString(String key, String value) {
        PreferenceProviderClient.updateString(context, prefName, key, value);
    }

    public boolean getPrefBoolean(String key, boolean dft) {
        return PreferenceProviderClient.queryBoolean(context, prefName, key, dft);
    }

    public void setPrefBoolean(String key, boolean value) {
        PreferenceProviderClient.updateBoolean(context, prefName, key, value);
    }

    public void setPrefInt(String key, int value) {
        PreferenceProviderClient.updateInt(context, prefName, key, value);
    }

    public int getPrefInt(String key, int defaultValue) {
        return PreferenceProviderClient.queryInt(context, prefName, key, defaultValue);
    }
}
