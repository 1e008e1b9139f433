/*
 * Logs an error message under a given tag through Timber.
 */
package com.prirero.android.utils;

import timber.log.Timber;

public final class PrireRoLog {

    private PrireRoLog() {}

    public static void e(String tag, String message) {
        Timber.tag(tag).e(message);
    }
}
