/*
 * Drives AndroidMPermissionHelper through one grant and one denial. Each request starts
 * AndroidMPermissionActivity from the caller. The test rebuilds that activity from the started
 * intent and feeds it onRequestPermissionsResult by hand. It then checks the callback, whether the
 * activity finishes and, on denial, the dialog and the settings intent it starts.
 */
package com.im.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Ask for runtime permissions: a missing permission is asked for on the transparent
 * AndroidMPermissionActivity; granted, the caller hears so. Denied, the page offers "go to settings",
 * which opens the app's system settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidMPermissionActivityTest {

    @Test
    public void grantReachesTheCallerAndDenialOffersSettings() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        // Records each answer in order, so heard.get(0) is the first callback given.
        AndroidMPermissionHelper.PermissionCallback callback = new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean allGranted) {
                heard.add("granted");
            }

            @Override
            public void onDenied() {
                heard.add("denied");
            }
        };

        AndroidMPermissionHelper.requestPermissions(caller, callback, AndroidMPermissionHelper.PERMISSION_CAMERA);
        AndroidMPermissionActivity ask = open(caller);
        // The shadow application gets the permission too, so any check the activity makes after
        // the result agrees with the granted result passed in.
        shadowOf(caller.getApplication()).grantPermissions(AndroidMPermissionHelper.PERMISSION_CAMERA);
        ask.onRequestPermissionsResult(AndroidMPermissionHelper.REQUEST_CODE,
                new String[]{AndroidMPermissionHelper.PERMISSION_CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the tasks posted to the main looper, so the callback and the finish have happened
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ask.isFinishing());
        assertEquals("granted", heard.get(0));

        Thread.sleep(510); // a second request right after the first is taken as a double tap
        // A different permission, never granted on the shadow application, so the denied result
        // below matches the app's state.
        AndroidMPermissionHelper.requestPermissions(caller, callback, AndroidMPermissionHelper.PERMISSION_RECORD_AUDIO);
        AndroidMPermissionActivity again = open(caller);
        again.onRequestPermissionsResult(AndroidMPermissionHelper.REQUEST_CODE,
                new String[]{AndroidMPermissionHelper.PERMISSION_RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // On denial the activity stays open behind the dialog instead of finishing.
        assertFalse(again.isFinishing());
        // btn_right is the dialog's settings button; its click starts the intent from the ask
        // activity, which is why it is read from again rather than caller.
        offer.findViewById(R.id.btn_right).performClick();
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + caller.getPackageName(), settings.getData().toString());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call takes the next screen the
     * caller started. Building the activity from that intent passes on whatever the helper put in
     * it.
     */
    private static AndroidMPermissionActivity open(Activity caller) {
        Intent ask = shadowOf(caller).getNextStartedActivity();
        assertNotNull("nothing asked", ask);
        assertEquals(AndroidMPermissionActivity.class.getName(), ask.getComponent().getClassName());
        return Robolectric.buildActivity(AndroidMPermissionActivity.class, ask).setup().get();
    }
}
