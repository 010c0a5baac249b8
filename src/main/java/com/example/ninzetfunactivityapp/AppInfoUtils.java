/*
 * Reads the app's display label, version name, version code and package name from the Context and
 * its PackageManager. The two version getters share getPackageInfo, which looks up the app's own
 * package with no extra flags.
 */
package com.example.ninzetfunactivityapp;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's name, version and package, as the PackageManager has them.
 */
public class AppInfoUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup gives null, which becomes an empty string here rather than a null.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup gives 0 instead of a version code.
        return info == null ? 0 : info.versionCode;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // NameNotFoundException is caught below, so callers never see it: they get null after
            // the stack trace is printed.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
