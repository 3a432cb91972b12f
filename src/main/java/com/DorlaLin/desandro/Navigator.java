/*
 * Starts a screen by passing the intent unchanged to the given activity's startActivity.
 */
package com.DorlaLin.desandro;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens
 */
public final class Navigator {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
