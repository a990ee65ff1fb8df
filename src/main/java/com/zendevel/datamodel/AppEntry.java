/*
 * Holds one app's id, title, package name, an optional extra string and a level, which stays -1
 * when the three-argument constructor is used. Equality and hashing both use only the id, so two
 * entries with the same id but different titles count as the same entry in sets and maps.
 */
package com.zendevel.datamodel;

public class AppEntry {
    private int appId;
    private String title;
    private String packageName;
    private String extra;
    /**
     * -1 means no level was given; only the four-argument constructor or setLevel changes it.
     */
    private int level = -1;

    public AppEntry(int appId, String title, String packageName) {
        this.appId = appId;
        this.title = title;
        this.packageName = packageName;

    }
    public AppEntry(int appId, String title, String packageName, int level) {
        this.appId = appId;
        this.title = title;
        this.packageName = packageName;
        this.level = level;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids only, which keeps it consistent with hashCode returning the id.
        return this.appId == ((AppEntry)obj).getAppId();
    }

    public int getAppId() {
        return appId;
    }
    public String getPackageName() {
        return packageName;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public int hashCode() {
        return this.appId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
