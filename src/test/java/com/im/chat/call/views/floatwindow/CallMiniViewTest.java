/*
 * Shows a minimised call as an overlay through the shared CallFloatController, with the overlay
 * permission granted. The test finds that window among the views held by the window manager's
 * shadow, taps it, and checks two results: the window is gone, and the next started activity is
 * MainActivity carrying a TargetIntent for CallActivity with the same meeting id.
 */
package com.im.chat.call.views.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.im.chat.call.CallFloatController;
import com.im.chat.call.NoCallEngineLibrary;
import com.im.chat.call.model.CallOptions;
import com.im.main.MainActivity;
import com.im.user.TargetIntent;
import com.im.chat.call.ui.main.CallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/**
 * Keep a call floating: with the overlay permission, a minimised call shows as a small window over
 * other screens; tapping it closes the window and opens that meeting's call screen again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoCallEngineLibrary.class)
public class CallMiniViewTest {

    @Test
    public void tapReopensTheCall() {
        Context app = RuntimeEnvironment.getApplication();
        // The mini window is an overlay, so the shadow settings must grant overlay drawing before
        // it is shown.
        ShadowSettings.setCanDrawOverlays(true);
        // The 88 passed here matches the to-user id that options() sets.
        assertTrue(CallFloatController.getInstance().showMiniFloatWindow(options(), 88));
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow lists every view added to the window manager, which is how the test finds the
        // overlay.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm);
        View mini = null;
        // If several CallMiniViews were present, the last one listed would be kept.
        for (View v : windows.getViews()) if (v instanceof CallMiniView) mini = v;
        assertNotNull("no floating call window", mini);

        mini.performClick();
        // Advances the main looper's clock 100 ms so delayed work from the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse("the window stays", windows.getViews().contains(mini));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no call screen opened", next);
        // The call screen is reached through MainActivity, and CallActivity travels as the
        // TargetIntent extra.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        TargetIntent target = (TargetIntent) next.getSerializableExtra("target_intent");
        assertEquals(CallActivity.class, target.getClazz());
        assertEquals("meeting-5", target.getExtraMap().get("extra_meeting_id"));
    }

    /**
     * The meeting id "meeting-5" set here is the one checked in the reopening intent's extras.
     */
    private static CallOptions options() {
        CallOptions options = new CallOptions(77);
        options.setMeetingId("meeting-5");
        options.setName("Bob");
        options.setPrivate(true);
        options.setToUserId(88);
        return options;
    }
}
