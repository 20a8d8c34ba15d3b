package com.tencent.thumbplayer.config;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Stand-in for the video-player library's TPPlayerConfig (a library that can't be had here): the
 * player's guid, the app's version name and the platform.
 */
public final class TPPlayerConfig {
    /** Made once per process, on first use; it is not kept across runs. */
    private static volatile String guid;

    private TPPlayerConfig() {
    }

    public static String getGuid() {
        if (guid == null) {
            synchronized (TPPlayerConfig.class) {
                if (guid == null) {
                    guid = UUID.randomUUID().toString().replace("-", "");
                }
            }
        }
        return guid;
    }

    /** The versionName of the app's package, or "" when the package manager does not know it. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPlatform() {
        return "android";
    }
}
