package com.im.chat.chatwindow.widgets.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.notif.FocusStatusUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * See context banners, focus mode: in the open chat with a contact (Bob), no focus tip shows; once
 * Bob turns focus mode on (the server tells his contacts), the chat shows the tip with his name.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusModeTipViewTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void contactsFocusModeShowsTheTip() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.openChat(new MessageTarget(bob, false));
        View root = signedIn.home.getWindow().getDecorView();
        FocusModeTipView tip = find(root, FocusModeTipView.class);
        assertNotNull("no focus tip in the chat", tip);
        assertEquals(View.GONE, tip.getVisibility());

        synchronized (signedIn.server.store) {
            signedIn.server.store.focusUntil.put(bob, Long.MAX_VALUE);
        }
        signedIn.server.push(signedIn.userId, -1, 46, FocusStatusUpdatedNotif.newBuilder().setUserId(bob).setFocusUntil(Long.MAX_VALUE).build());
        SignedInRule.waitFor("the focus tip", () -> tip.getVisibility() == View.VISIBLE);
        SignedInRule.waitFor("Bob in the tip", () -> tip.getText().toString().contains("Bob"));
        signedIn.settle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
