package com.im.chat.emot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.im.R;
import com.im.chat.emot.UploadSticker;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Upload your own stickers: a picked image, converted for upload (the converter is the native cwebp/ffmpeg, so
 * the test hands on the file as it leaves it), goes to the upload screen, which uploads it to the file server;
 * "add", enabled once the upload is done, then saves it among the user's favourite stickers on the server,
 * under the uploaded file's id. (The button was enabled from the start, and a tap before the upload ended
 * closed the screen and saved nothing.)
 */
@RunWith(RobolectricTestRunner.class)
public class UploadStickerActivityTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void anUploadedStickerIsAddedToTheFavourites() throws Exception {
        File png = new File(signedIn.home.getFilesDir(), "smile.png");
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        UploadSticker sticker = new UploadSticker(png.getPath(), 1, true, false);
        sticker.setStaticPath(png.getPath());
        sticker.setStaticWidth(200);
        sticker.setStaticHeight(200);
        sticker.setStaticSize(png.length());
        sticker.setStaticFileType("png");
        ArrayList<UploadSticker> picked = new ArrayList<>();
        picked.add(sticker);

        UploadStickerLauncher.start(signedIn.home, picked, false, true);
        UploadStickerActivity screen;
        synchronized (signedIn.server.store) { // the server holds the upload back meanwhile
            screen = Robolectric.buildActivity(UploadStickerActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
            assertFalse("add before the upload", screen.findViewById(R.id.tv_add).isEnabled());
        }
        SignedInRule.waitFor("the upload", () -> screen.findViewById(R.id.tv_add).isEnabled());
        screen.findViewById(R.id.tv_add).performClick();

        String[] saved = {null};
        SignedInRule.waitFor("the favourite on the server", () -> {
            synchronized (signedIn.server.store) {
                SharedPreference pref = signedIn.server.store.account(signedIn.userId).prefs.values().stream()
                        .filter(p -> p.getType() == SharedPreference.Type.STICKER).findFirst().orElse(null);
                return pref != null && (saved[0] = pref.getValue()).length() > 2;
            }
        });
        String fileId = new org.json.JSONArray(saved[0]).getJSONObject(0).getString("fileId");
        assertEquals(png.length(), ChatUploads.uploaded(signedIn, fileId));
        assertEquals(true, screen.isFinishing());
    }
}
