/*
 * Checks under Robolectric that the manifest's Application is PrireRoApplication and has
 * registered itself, and that the launcher intent resolves to PrireRoActivity. It then checks that
 * a full setup() reaches RESUMED and post-resume, after which AppHelper runs a visible-callback at
 * once.
 */
package com.prirero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.prirero.android.helpers.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does: the Application from the manifest, then its launcher
 * activity, created, started, resumed and post-resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherActivityStartsThroughTheApplication() {
        PrireRoApplication app = (PrireRoApplication) RuntimeEnvironment.getApplication();
        // getInstance() returns the same object Robolectric created from the manifest, because
        // onCreate stores it.
        assertSame(app, PrireRoApplication.getInstance());

        // The package name must match the application id. Otherwise getLaunchIntentForPackage
        // returns null and the next line fails with a NullPointerException.
        Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage("com.prirero.icmga15");
        assertEquals(PrireRoActivity.class.getName(), launchIntent.getComponent().getClassName());
        PrireRoActivity activity = Robolectric.buildActivity(PrireRoActivity.class, launchIntent).setup().get();

        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        List<FragmentManager> postResumedWith = new ArrayList<>();
        // Because the activity has post-resumed, onActivityVisible calls the callback
        // synchronously, so the list holds one entry right after registering.
        AppHelper.INSTANCE.onActivityVisible(postResumedWith::add);
        assertEquals(1, postResumedWith.size());
    }
}
