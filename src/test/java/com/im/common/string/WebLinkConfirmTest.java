package com.im.common.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.widgets.span.LinkClickSpan;
import com.im.common.activity.WebViewActivity;
import com.im.common.dialog.CommonDialog;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Follow in-app links: a tapped text link to another site (a message's hyperlink) asks first, and
 * "open" shows the page in the chosen browser, by default the app's own web page.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLinkConfirmTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void aWebLinkOpensAfterAConfirm() {
        MainActivity home = signedIn.home;
        TextView message = new TextView(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(message);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // screens opened before

        new LinkClickSpan(signedIn.userId, "https://example.org/a", true).onClick(message);
        SignedInRule.idle();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://example.org/a", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.btn_right).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page opened", page);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.org/a", page.getStringExtra("EXTRA_WEB_URL"));
    }
}
