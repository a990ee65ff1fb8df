/*
 * A plain value holder: the constructor sets the label, icon and package once, and with no setters
 * an instance never changes after it is built.
 */
package com.zendevel.datamodel;

import android.graphics.drawable.Drawable;

/**
 * A launchable installed app as AppAdapter lists it: its label, icon and package.
 */
public class AppInfo {
    private String name;
    private Drawable icon;
    private String packageName;

    public AppInfo(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
