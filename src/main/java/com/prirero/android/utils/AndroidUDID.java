/*
 * Reads Settings.Secure.ANDROID_ID through the application's ContentResolver, so the
 * PrireRoApplication singleton must be created first.
 */
package com.prirero.android.utils;

import android.provider.Settings;

import com.prirero.android.PrireRoApplication;

public final class AndroidUDID {

    private AndroidUDID() {}

    public static String getUdid() {
        return Settings.Secure.getString(PrireRoApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
