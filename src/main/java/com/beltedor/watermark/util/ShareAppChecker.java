/*
 * Reports whether two fixed package names are installed, by asking PackageManager for their
 * package info.
 */
package com.beltedor.watermark.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps that the share board hands on to are installed.
 */
public final class ShareAppChecker {

    private ShareAppChecker() {
    }

    public static boolean isWeixinAvailable(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isQqAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra data, since only the lookup matters; an unknown package
            // throws NameNotFoundException, read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
