package com.im.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import stubs.server.SignedInRule;

/**
 * The routing rules of scanned codes (QrCodeHandler.parseContent): web, mobile and PC login codes
 * go to the confirmation screen with their mode, a PC bind code seen from the login page goes to
 * the reverse-bind screen, and text that is none of these is shown as text, or, from the login
 * page, reported as an expired login code (a dialog, closed by its "Ok").
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class QrCodeHandlerTest {

    @Test
    public void codesRouteByTypeAndPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();

        // Web login: mode 5.
        assertEquals(1, parse(scan, "{\"type\":\"WEB\",\"webId\":\"w1\",\"webKey\":\"k\"}", false));
        assertEquals(5, confirmation(scan).getIntExtra("qrcode_type", 0));
        // Mobile login with a uuid: mode 2, the uuid passed on.
        assertEquals(1, parse(scan, "{\"type\":\"mobile\",\"uuid\":\"u-2\",\"key\":\"k2\",\"account\":\"a\"}", false));
        Intent mobile = confirmation(scan);
        assertEquals(2, mobile.getIntExtra("qrcode_type", 0));
        assertTrue(mobile.getStringExtra("qrcode_result").contains("\"uuid\":\"u-2\""));
        // A PC login code, percent-encoded: mode 4.
        assertEquals(1, parse(scan, URLEncoder.encode("{\"uuid\":\"u-4\",\"key\":\"k4\"}", "UTF-8"), false));
        assertEquals(4, confirmation(scan).getIntExtra("qrcode_type", 0));

        // From the login page (checkOnly): a PC bind code opens the reverse-bind login.
        assertEquals(1, parse(scan, "{\"type\":\"PC\",\"uuid\":\"u-9\",\"key\":\"k9\"}", true));
        assertEquals("com.im.user.login.PCReverseBindLoginActivity",
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        // ... a mobile code or any other text there counts as an expired login code.
        assertEquals(3, parse(scan, "{\"type\":\"mobile\",\"uuid\":\"u-2\"}", true));
        assertEquals(3, parse(scan, "hello there", true));
        // ... which the scan page tells in a dialog that its "Ok" closes.
        QrCodeHandler.handleResult(scan, "hello there", false, true);
        SignedInRule.idle();
        Dialog expired = ShadowDialog.getLatestDialog();
        assertTrue(expired instanceof LoginErrorDialog);
        SignedInRule.tap(ChatFixture.withText(expired.getWindow().getDecorView(), scan.getString(R.string.ok)));
        assertFalse(expired.isShowing());

        // Anything else is shown as text; nothing opens.
        assertEquals(2, parse(scan, "hello there", false));
        assertEquals(2, parse(scan, "{\"type\":\"mobile\",\"key\":\"no uuid\"}", false));
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    private static int parse(ScanCodeActivity scan, String code, boolean checkOnly) {
        int[] result = {0};
        QrCodeHandler.parseContent(scan, code, null, (resultCode, errorText) -> result[0] = resultCode, checkOnly);
        return result[0];
    }

    private static Intent confirmation(ScanCodeActivity scan) {
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(ParseQrcodeResultActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
