/*
 * Holds one installed app's display data: label, icon, package name, size in MB, the PackageInfo
 * it came from, version name and a system-app flag. The constructor sets every field, and the
 * fields are public for direct reads.
 */
package com.mobile.appshare;

import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

public class EachAppItem {

    public String version;
    public String name;

    public Drawable icon;
    public String packages;
    /**
     * Megabytes cut to one decimal digit by the activity's scan, for example 5.0.
     */
    public float size;

    public PackageInfo packageInfo;


    /**
     * True for system apps and for updated system apps.
     */
    public boolean isSystemApp;


    public EachAppItem(String name, Drawable icon, String packages,float size,PackageInfo packageInfo,String version,boolean isSystemApp) {
        this.name = name;
        this.icon = icon;
        this.packages = packages;
        this.size=size;
        this.packageInfo = packageInfo;
        this.version =version;
        this.isSystemApp=isSystemApp;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackages() {
        return packages;
    }

}
