package com.im.common.qrcode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Approve another device's login by QR, with a code that is no longer valid: the confirmation
 * screen asks the server about the code's token, shows the bind failure, and OK closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseQrcodeResultActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void expiredCodeShowsTheError() throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // screens opened before
        ParseQrcodeResultActivity.start(signedIn.home, 2, "{\"type\":\"mobile\",\"uuid\":\"u-gone\",\"key\":\"k\"}", "scan");
        ParseQrcodeResultActivity page = Robolectric.buildActivity(ParseQrcodeResultActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        String failure = page.getString(R.string.bind_fail);
        SignedInRule.waitFor("the bind failure", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), failure);
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(page.isFinishing());
    }
}
