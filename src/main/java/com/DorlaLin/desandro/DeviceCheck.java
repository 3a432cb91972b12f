package com.DorlaLin.desandro;

import android.os.Build;

/**
 * Device properties that change what the app offers
 */
public final class DeviceCheck {

    /**
     * @return true on Amazon's devices, whose launcher keeps its own wallpaper
     */
    public static boolean isWallpaperBlocked() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
