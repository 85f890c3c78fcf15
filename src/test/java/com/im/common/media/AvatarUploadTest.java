package com.im.common.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.im.R;
import com.im.common.media.picker.activity.PickerPhotoActivity;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.user.setting.UserProfileSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Load and upload avatars: on my profile, the avatar -> "choose photo" opens the picker; the picked
 * (cropped) photo is uploaded and completed on the server, and my account's photo on the server then
 * names the uploaded file and its key.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {
    @Rule public SignedInRule signedIn = new SignedInRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedPhotoBecomesMyAvatar() throws Exception {
        File photo = folder.newFile("me.png");
        Bitmap pixels = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(0xff884422);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the user let the app read their photos
        shadowOf(signedIn.home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        UserProfileSettingActivity.start(signedIn.home);
        UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        // a tap, not the second half of a double tap (the sign-up's last tap came just before)
        NoDoubleClickUtils.resetClickTime();
        profile.findViewById(R.id.head_layout).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PickerPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", photo.getPath()));

        im.Photo[] avatar = new im.Photo[1];
        SignedInRule.waitFor("my photo on the server", () -> {
            synchronized (signedIn.server.store) {
                return (avatar[0] = signedIn.server.store.account(signedIn.userId).photo) != null;
            }
        });
        synchronized (signedIn.server.store) {
            Store.FileEntry file = signedIn.server.store.files.get(avatar[0].getFileId());
            assertTrue("the uploaded avatar", file != null && file.complete);
            assertEquals(signedIn.userId, file.owner);
        }
        assertEquals(16, avatar[0].getKey().size());
    }
}
