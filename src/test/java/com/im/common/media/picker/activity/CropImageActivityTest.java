package com.im.common.media.picker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crop a single image: the crop screen opened for bytes (as an avatar pick does) shows the image;
 * "done" crops it and returns the bytes to the caller, "cancel" returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void doneReturnsCroppedBytesAndCancelReturnsNothing() throws Exception {
        File photo = dir.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        CropImageActivity crop = open(caller, photo);
        crop.findViewById(R.id.btn_complete).performClick();
        for (int i = 0; i < 200 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the crop screen stays open", crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        byte[] data = shadowOf(crop).getResultIntent().getByteArrayExtra("data");
        assertNotNull(data);
        assertTrue(data.length > 0);

        CropImageActivity again = open(caller, photo);
        again.findViewById(R.id.btn_cancel).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    private static CropImageActivity open(Activity caller, File photo) {
        CropImageActivity.startReturnData(caller, photo.getPath(), 720, 720, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return crop;
    }
}
