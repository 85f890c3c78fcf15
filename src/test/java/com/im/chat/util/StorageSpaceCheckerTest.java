package com.im.chat.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.im.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.Collections;

/**
 * Warn about low storage: 500 ms after the home screen's first creation the free space of the
 * data partition is measured; 100 MiB or less shows the warning dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageSpaceCheckerTest {

    private static Dialog startHomeWithFreeBlocks(int freeBlocks) throws Exception {
        ShadowStatFs.reset();
        // 4 KiB blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, freeBlocks, freeBlocks);
        // The launcher starts the home screen as the root of the app's own task.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, MainActivity.class));
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = launch.getComponent();
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull("checked before 500 ms", ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The space is measured on a worker thread; its answer comes back to the main thread.
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void lowSpaceWarns() throws Exception {
        Dialog dialog = startHomeWithFreeBlocks(1000); // about 4 MB
        assertNotNull("no low storage warning", dialog);
    }
}
