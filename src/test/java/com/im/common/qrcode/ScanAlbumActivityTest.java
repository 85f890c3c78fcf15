package com.im.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryPanelTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import stubs.server.SignedInRule;

/**
 * Scan a QR code from the album: the album page lists the device's pictures; a tapped picture is decoded and its
 * text, which is no code of the app, is shown in the text dialog.
 */
@RunWith(RobolectricTestRunner.class)
// the picture is read from its file, which the native graphics' decoder can't do on this JVM (java.io is not opened to it)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ScanAlbumActivityTest {
    @Test
    public void aPictureOfACodeShowsItsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BitMatrix m = new QRCodeWriter().encode("Room 42, second floor", BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) image.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        GalleryPanelTest.Pictures.hold(image, new File(app.getCacheDir(), "code.png"));

        // the scan page's album entry
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ScanCodeActivity scanPage = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        scanPage.findViewById(R.id.album).performClick();
        Intent open = shadowOf(scanPage).getNextStartedActivity();
        assertEquals(ScanAlbumActivity.class.getName(), open.getComponent().getClassName());
        ScanAlbumActivity album = Robolectric.buildActivity(ScanAlbumActivity.class, open).setup().get();
        RecyclerView grid = ChatFixture.find(album.findViewById(R.id.content), RecyclerView.class);
        SignedInRule.waitFor("the picture listed", () -> {
            ChatFixture.layOut(grid);
            return grid.getChildCount() > 0;
        });
        grid.getChildAt(0).findViewById(R.id.item).performClick();
        SignedInRule.waitFor("the text dialog", () -> ShadowDialog.getLatestDialog() instanceof ShowOtherQrcodeDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Room 42, second floor", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }
}
