/*
 * Traces AppHelper.onActivityVisible through one activity's life. A callback registered before
 * resume waits and then gets the activity's FragmentManager on post-resume. One registered while
 * resumed runs at once with a null manager. One registered after stop never runs, neither at
 * destroy nor at a new activity's post-resume.
 */
package com.prirero.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import androidx.fragment.app.FragmentManager;

import com.prirero.android.PrireRoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHelperVisibleCallbackTest {

    @Test
    public void callbacksWaitForPostResumeAndAreDroppedOnDestroy() {
        List<String> calls = new ArrayList<>();
        List<FragmentManager> managers = new ArrayList<>();
        ActivityController<PrireRoActivity> controller = Robolectric.buildActivity(PrireRoActivity.class).create();

        AppHelper.INSTANCE.onActivityVisible(manager -> { calls.add("queued"); managers.add(manager); });
        // The activity is only created, not post-resumed, so the callback is held.
        assertEquals(List.of(), calls);
        // Resuming drives onPostResume, which hands the held callback this activity's support
        // FragmentManager.
        controller.start().postCreate(null).resume();
        assertEquals(List.of("queued"), calls);
        assertSame(controller.get().getSupportFragmentManager(), managers.get(0));

        AppHelper.INSTANCE.onActivityVisible(manager -> { calls.add("at once"); managers.add(manager); });
        assertEquals(List.of("queued", "at once"), calls);
        // Immediate calls pass null, not the current manager, so callers must handle a null
        // argument.
        assertNull(managers.get(1));

        controller.pause().stop();
        AppHelper.INSTANCE.onActivityVisible(manager -> calls.add("after stop"));
        assertEquals(List.of("queued", "at once"), calls);
        controller.destroy();
        // A fresh activity reaching post-resume shows that the callback registered after stop was
        // dropped at destroy, not kept for the next activity.
        Robolectric.buildActivity(PrireRoActivity.class).setup();
        assertEquals(List.of("queued", "at once"), calls);
    }
}
