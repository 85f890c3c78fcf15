/*
 * Starts the app the way the launcher does and follows it to the login screen when no user is
 * signed in. The test fakes one app task rooted at MainActivity, then builds and resumes that
 * activity. It drains the main looper so posted work runs, then reads the next started intent.
 * That intent's class is built as an activity in turn and drained again. Its decor view is drawn
 * into a bitmap that savePng writes to the temp folder.
 */
package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The app's start as Android runs it: the manifest's Application, then the launcher activity set
 * up, resumed and shown. Not logged in, the start leads to the login screen, which is shown and
 * saved as a PNG whose path is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startShowsLoginWhenLoggedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);

        // The launcher starts MainActivity as the root of the app's own task.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, MainActivity.class));
        // A single fake app task whose base activity is MainActivity is handed to the activity
        // manager, so the activity finds itself at the root of the app's task.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.baseActivity = launch.getComponent();
        info.taskId = 0;
        shadowOf(task).setTaskInfo(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Posted work runs only when the paused main looper is idled, so the started intent is
        // read afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the start opens no screen", next);
        assertEquals("com.im.user.sign.LoginActivity", next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Start screen: " + savePng(login.getWindow().getDecorView(), "app-start.png"));
    }

    static File savePng(View root, String name) throws Exception {
        // A view that was never laid out reports 0, so 1080 by 1920 pixels is used instead,
        // because a bitmap needs both sides above zero.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("java.io.tmpdir"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // stream before the file's path is returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
