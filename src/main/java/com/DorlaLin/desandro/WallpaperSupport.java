package com.DorlaLin.desandro;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * Wallpaper handling for devices that need their own path
 */
public final class WallpaperSupport {

    /**
     * @return true on HTC's devices, whose launcher sets wallpapers through its own screen
     */
    public static boolean isSpecialDevice() {
        return "HTC".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * @return true where the system's wallpaper screen is the fallback
     */
    public static boolean hasWallpaperFallback() {
        return isSpecialDevice();
    }

    /**
     * Opens the system's wallpaper screen
     */
    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
