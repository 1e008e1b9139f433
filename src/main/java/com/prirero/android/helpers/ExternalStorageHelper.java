package com.prirero.android.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class ExternalStorageHelper {

    private ExternalStorageHelper() {}

    /**
     * The app's external cache dir while external storage is mounted, else its internal one.
     */
    public static File getCacheDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalCacheDir();
        }
        return context.getCacheDir();
    }
}
