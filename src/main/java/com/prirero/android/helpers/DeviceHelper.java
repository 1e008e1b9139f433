/*
 * Static readers of device facts (locale, model, manufacturer, form factor, resolution,
 * orientation and density bucket), returned as strings or an enum. Screen values come from the
 * resources of the PrireRoApplication singleton, so those calls need the application to exist.
 * Nothing is cached, so each call reflects the configuration at that moment.
 */
package com.prirero.android.helpers;

import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.prirero.android.PrireRoApplication;

import java.util.Locale;

public final class DeviceHelper {

    public enum FormFactor {
        PHONE, TABLET
    }

    private DeviceHelper() {}

    private static Configuration getConfiguration() {
        return PrireRoApplication.getInstance().getResources().getConfiguration();
    }

    private static DisplayMetrics getDisplayMetrics() {
        return PrireRoApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static String getSystemDefaultLocaleString() {
        return Locale.getDefault().toString();
    }

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * A smallest screen width of 600dp and up is a tablet.
     */
    public static FormFactor getDeviceFormFactor() {
        // smallestScreenWidthDp does not change with rotation. A 960x600dp screen has a smallest
        // width of 600 and counts as a tablet in either orientation, while 599 is a phone.
        return getConfiguration().smallestScreenWidthDp >= 600 ? FormFactor.TABLET : FormFactor.PHONE;
    }

    public static String getDeviceResolution() {
        DisplayMetrics metrics = getDisplayMetrics();
        // Raw pixel width and height for the current orientation, so 1920 and 1200 give
        // "1920x1200", and the order swaps when the screen rotates.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDeviceOrientationString() {
        // Every orientation other than landscape, including undefined, reads as portrait.
        return getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    /**
     * The name of the density bucket that the screen's dpi falls in.
     */
    public static String getReadableDensity() {
        int densityDpi = getDisplayMetrics().densityDpi;
        // Each bound is inclusive, so a dpi between two buckets rounds up to the next one. For
        // example, 200 is above medium (160) and at most high (240), so it gives hdpi. Anything
        // above extra-extra-high (480) falls through to xxxhdpi.
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
