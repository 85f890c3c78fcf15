/*
 * Drives the crop screen as a caller would: open() asks CropImageActivity to start for a result,
 * then builds the activity from the intent the caller's shadow recorded, and tap() presses
 * whichever view shows a given string. A 400x300 PNG is cropped once through Ok, then a fresh
 * screen is opened on the same file to check Cancel, since the first one has finished by then.
 */
package com.im.common.media.picker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.widget.imageview.CropImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.SignedInRule;

/**
 * Crop a single image: the crop screen opened for bytes (as an avatar pick does) shows the image,
 * which its tools turn, set back and mirror; "Ok" crops it and returns the bytes to the caller,
 * "Cancel" returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CropImageActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void doneReturnsCroppedBytesAndCancelReturnsNothing() throws Exception {
        File photo = dir.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A plain Activity serves as the caller; its only role is to start the crop screen for a
        // result.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        CropImageActivity crop = open(caller, photo);
        // the image's tools: a quarter turn, undone by "Reset", and a mirrored copy
        CropImageView image = crop.findViewById(R.id.cropable_image_view);
        tap(crop, R.string.crop_rotate);
        // A quarter turn of the 400x300 image swaps its sides, so the shown width becomes 300.
        assertEquals(300, image.getImageBitmap().getWidth());
        tap(crop, R.string.common_reset);
        assertEquals(400, image.getImageBitmap().getWidth());
        Bitmap shown = image.getImageBitmap();
        tap(crop, R.string.crop_mirror);
        // Mirroring replaces the shown bitmap with a different object, which is what assertNotSame
        // checks.
        assertNotSame(shown, image.getImageBitmap());
        tap(crop, R.string.ok);
        // Up to 200 rounds of a 10 ms sleep and a drained main looper, about two seconds in all,
        // give Ok time to finish the screen; the assert below fails if it never does.
        for (int i = 0; i < 200 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the crop screen stays open", crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The cropped image comes back as bytes under the "data" extra of the result intent.
        byte[] data = shadowOf(crop).getResultIntent().getByteArrayExtra("data");
        assertNotNull(data);
        assertTrue(data.length > 0);

        CropImageActivity again = open(caller, photo);
        tap(again, R.string.cancel);
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    /** A tap on the crop screen's key that shows these words. */
    private static void tap(CropImageActivity crop, int words) {
        SignedInRule.tap(ChatFixture.withText(crop.getWindow().getDecorView(), crop.getString(words)));
    }

    private static CropImageActivity open(Activity caller, File photo) {
        CropImageActivity.startReturnData(caller, photo.getPath(), 720, 720, 7);
        // Robolectric records the started activity instead of launching it, so the intent is read
        // back from the caller's shadow.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Running the tasks queued during setup lets the screen finish preparing before the test
        // taps its tools.
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }
}
