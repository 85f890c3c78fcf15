/*
 * Drives ScanCodeActivity with a synthetic camera frame instead of a real camera. openScanner
 * grants the camera permission and opens the page's camera, then scan reads that camera's preview
 * size, draws the QR code into an NV21 buffer of that size and passes it to onPreviewFrame. Each
 * test then polls the main looper until the routed result appears: a started
 * ParseQrcodeResultActivity for the web code, or a ShowOtherQrcodeDialog for plain text, whose
 * open-link key starts the in-app web page.
 */
package com.im.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.im.R;

import java.lang.reflect.Field;

/**
 * Scan a QR code with the camera: a preview frame that holds a web-login code is decoded by
 * ScanCodeActivity and routed by QrCodeHandler to the confirmation screen as a web code (mode 5).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    @Test
    public void cameraFrameWithWebCodeOpensLoginConfirmation() throws Exception {
        ScanCodeActivity activity = openScanner();
        String code = "{\"type\":\"web\",\"webId\":\"w-17\",\"webKey\":\"k<=>\"}";
        scan(activity, code);

        // Gives the decode up to 200 rounds of 10 ms, about two seconds. Each round idles the main
        // looper so that work posted back to it can start the next screen.
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no screen opened for the scanned code", next);
        assertEquals(ParseQrcodeResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("qrcode_type", 0));
        String json = next.getStringExtra("qrcode_result");
        // The key holds '<', '=' and '>', and they must appear literally in the JSON handed on.
        assertTrue(json, json.contains("\"webId\":\"w-17\"") && json.contains("k<=>"));
        // The scan page also returns the raw scanned text to its caller, under the extra "result".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(code, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void plainTextWithLinkShowsTextAndOpensLink() throws Exception {
        ScanCodeActivity activity = openScanner();
        scan(activity, "Meeting room: https://example.org/room/42");
        Dialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue("no text dialog", dialog instanceof ShowOtherQrcodeDialog && dialog.isShowing());
        assertEquals("Meeting room: https://example.org/room/42",
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // This text contains a URL, so ll_multi must be visible.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_multi).getVisibility());

        dialog.findViewById(R.id.tv_open_url).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("the link was not opened", open);
        // The default browser setting is the in-app one.
        assertEquals("com.im.common.activity.WebViewActivity", open.getComponent().getClassName());
        // Only the URL is passed on, without the "Meeting room: " text before it.
        assertEquals("https://example.org/room/42", open.getStringExtra("EXTRA_WEB_URL"));
        assertTrue("the scan page stays open", activity.isFinishing());
    }

    private static ScanCodeActivity openScanner() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCodeActivity activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // Calling surfaceCreated directly, with no surface, makes the page open its camera.
        // Without it the camera field stays null and scan fails its assertion.
        activity.surfaceCreated(null);
        return activity;
    }

    /** Hands the scan page one camera preview frame showing the code. */
    static void scan(ScanCodeActivity activity, String code) throws Exception {
        // The frame must match the camera's preview size, so the private field is read by
        // reflection to get that camera.
        Field f = ScanCodeActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(activity);
        assertNotNull("the camera is not opened", camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        activity.onPreviewFrame(nv21Frame(code, size.width, size.height), camera);
    }

    /** A grey-scale NV21 preview frame with the code drawn in its luminance plane. */
    private static byte[] nv21Frame(String text, int width, int height) throws Exception {
        // The code is drawn as a square of side min(width, height) in the top-left corner, so it
        // fits either orientation.
        int side = Math.min(width, height);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width*height luminance bytes followed by half as many interleaved chroma
        // bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(data, (byte) 0xff);
        // The luminance plane is all white (0xff), and chroma 128 means no colour. Dark modules
        // then set luminance to 0 at index y*width+x.
        java.util.Arrays.fill(data, width * height, data.length, (byte) 128);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (m.get(x, y)) data[y * width + x] = 0;
        return data;
    }
}
