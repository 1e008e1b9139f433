/*
 * Checks AppHelper's app id, version and version name, and that isVisible follows activity start
 * and stop. Visibility is false after create, true after start, and false again after stop.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirero.android.PrireRoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppHelperFactsTest {

    @Test
    public void appFactsAndVisibility() {
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).create();

        assertEquals("com.prirero.icmga15", AppHelper.INSTANCE.getAppId());
        assertEquals("1.46.1+2", AppHelper.INSTANCE.getAppVersion());
        // The version name is the version with a leading colon.
        assertEquals(":1.46.1+2", AppHelper.INSTANCE.getAppVersionName());
        assertFalse(AppHelper.INSTANCE.isVisible());
        // Visibility turns on at onStart, not at create or resume, which matches the
        // started-activity count in PrireRoApplication.
        controller.start();
        assertTrue(AppHelper.INSTANCE.isVisible());
        controller.resume().pause().stop();
        assertFalse(AppHelper.INSTANCE.isVisible());
    }
}
