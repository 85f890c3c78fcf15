package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.swipeItem.BrowseLinkActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;

/**
 * Watch in a floating window: a video handed to the floating player shows in an overlay window
 * over other screens; dragged to the right it snaps to the right edge and the place is kept for
 * next time, pushed past the edge it is tucked away; leaving the app and coming back leaves it
 * shown; closing removes the window.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatVideoManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void showDragToRightEdgeAndClose() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Another screen of the app is in front.
        ActivityController<BrowseLinkActivity> other = Robolectric.buildActivity(BrowseLinkActivity.class,
                new Intent(app, BrowseLinkActivity.class).putExtra(BrowseLinkActivity.EXTRA_URL, "https://example.org")).setup();
        File file = dir.newFile("clip.mp4");
        VideoImageBean video = new VideoImageBean();
        video.setFileType(1);
        video.setFilePath(file.getPath());
        video.setWidth(1280);
        video.setHeight(720);
        PlayConfig config = new PlayConfig();
        config.autoPlay = false;
        config.speed = 1f;

        FloatVideoManager.getInstance().show(video, config);
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl windows = Shadow.extract(wm);
        View window = overlay(windows);
        assertNotNull("no floating window", window);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();

        int screen = com.zenlenix.utils.StatusBarUtil.screenWidth;
        // A short drag to the right: the window snaps to the right edge, and the place is kept.
        drag(window, 100);
        params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(screen - params.width, params.x);
        assertFalse("the right side is not kept", PipPrefs.getLayoutOrientation());
        assertEquals(params.x, PipPrefs.getLayoutX());

        // Pushed past the edge: it is tucked away with a strip left on screen.
        drag(window, screen);
        params = (WindowManager.LayoutParams) window.getLayoutParams();
        assertTrue(params.x > screen - params.width && params.x < screen);

        // The user leaves the app and comes back to it: the window is still shown.
        other.pause().stop();
        other.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, window.getVisibility());

        FloatVideoManager.getInstance().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, overlay(windows));
    }

    private static void drag(View window, int dx) {
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10 + dx, 20, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10 + dx, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static View overlay(ShadowWindowManagerImpl windows) {
        for (View v : windows.getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) return v;
        }
        return null;
    }
}
