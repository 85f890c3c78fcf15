package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.R;
import com.im.common.widget.dialog.QrCodeDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * My QR code: on my profile screen, "my QR code" opens the QR card with my name and the code that
 * another user scans to find me. (What the code holds can't be read back here: the card draws it
 * through a Canvas, which Robolectric's portable graphics don't paint.)
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileSettingActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void myQrCardOpensWithMyName() throws Exception {
        UserProfileSettingActivity.start(account.home);
        UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.layout_qr_code).performClick();
        SignedInRule.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof QrCodeDialog && dialog.isShowing());

        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
        assertEquals("Alice", ((TextView) dialog.findViewById(com.dorlalor.im.R.id.name)).getText().toString());
        assertTrue(qr.getWidth() > 0 && qr.getWidth() == qr.getHeight());
    }
}
