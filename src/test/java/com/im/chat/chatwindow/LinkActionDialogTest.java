package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.widgets.span.LinkClickSpan;
import com.im.chat.chatwindow.widgets.span.PhoneSpan;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Tap links and phone numbers: a long press on a link in a message opens the link sheet, whose copy
 * puts the link on the clipboard; on a phone number the sheet's call opens the dialer with it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkActionDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void longPressedLinkIsCopiedAndNumberDialled() {
        MainActivity home = signedIn.home;
        TextView message = new TextView(home);
        ((ViewGroup) home.findViewById(android.R.id.content)).addView(message);

        assertTrue(new LinkClickSpan(signedIn.userId, "https://example.org/page", false).onLongClick(message));
        SignedInRule.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LinkActionDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        new PhoneSpan(signedIn.userId, "Bob", "5550123").onLongClick(message);
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_open).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550123", dial.getDataString());
    }
}
