/*
 * Tests AppHelper's main-thread utilities with a fully set-up activity. It covers permission
 * checks that follow runtime grants, one-shot layout callbacks, logging on a null view, and
 * posting work from a background thread to the main looper.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirero.android.PrireRoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private PrireRoActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(PrireRoActivity.class).setup().get();
    }

    @Test
    public void hasPermissionFollowsGrants() {
        // CAMERA starts out denied here. Granting it on the application's shadow makes
        // hasPermission return true, with no restart.
        assertFalse(AppHelper.INSTANCE.hasPermission(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(AppHelper.INSTANCE.hasPermission(Manifest.permission.CAMERA));
    }

    @Test
    public void layoutCallbacks() {
        View view = new View(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content))
                .addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        List<View> created = new ArrayList<>();
        List<Integer> heights = new ArrayList<>();
        // waitViewHeight should report the laid-out height, 100 from the layout params, and
        // schedule the view itself. Both wait for a layout pass.
        AppHelper.INSTANCE.waitViewHeight(view, heights::add);
        AppHelper.INSTANCE.schedule(view, created::add);

        // Idling the main looper runs the pending layout pass, which delivers both callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(100), heights);
        assertEquals(List.of(view), created);

        // Both listeners are gone after their one call.
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        shadowOf(Looper.getMainLooper()).idle();
        // The view really laid out again at 50, yet neither list grew, which shows each callback
        // fired once and then detached.
        assertEquals(50, view.getHeight());
        assertEquals(List.of(100), heights);
        assertEquals(List.of(view), created);
    }

    @Test
    public void nullViewIsLogged() {
        // A null view does not throw. AppHelper logs an error under the tag CouchTyper, which the
        // next line checks by message prefix.
        AppHelper.INSTANCE.schedule(null, view -> { });
        assertTrue(ShadowLog.getLogsForTag("CouchTyper").stream()
                .anyMatch(log -> log.msg.startsWith("Unable to perform action after view creation")));
    }

    @Test
    public void runOnUiThreadFromBackgroundPostsToMainLooper() throws Exception {
        List<Thread> ranOn = new ArrayList<>();
        // Called off the main thread, runOnUiThread posts the runnable instead of running it, so
        // after join the list is still empty.
        Thread background = new Thread(() -> AppHelper.INSTANCE.runOnUiThread(() -> ranOn.add(Thread.currentThread())));
        background.start();
        background.join();
        assertEquals(List.of(), ranOn);

        // Idling the main looper drains the post, and the runnable records the main thread as
        // where it ran.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper().getThread()), ranOn);
    }
}
