/*
 * Sets up a group chat on the stub server with the signed-in user and a contact, Bob, and stores a
 * message from Bob there. The test then pushes that message to the device, opens the group chat,
 * and long-presses the avatar of the first row. It clicks the "@Bob" entry in the dialog that
 * opens and checks that the input holds the mention.
 */
package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Member avatars: in a group chat, a long press on a member's avatar opens the avatar menu; its
 * "@name" entry puts a mention of that member in the input.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarDialogTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void avatarMenuMentionsTheMember() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        // The group's id comes back as a string and is parsed, because the group chat key and the
        // chat target both use the number.
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        // postInGroup stores the message on the server without a push, so the push below is what
        // tells the device.
        ChatFixture.postInGroup(signedIn, bob, gid, "hello all");
        // The server tells the signed-in member of Bob's message.
        im.Message posted;
        synchronized (signedIn.server.store) {
            // The store is read under its lock, as the fixture writes it; the group chat is keyed
            // "G-" plus the id, and lastEntry is its newest message.
            posted = signedIn.server.store.chats.get("G-" + gid).messages.lastEntry().getValue();
        }
        signedIn.server.push(signedIn.userId, -1, 62, im.notif.MessageCreatedNotif.newBuilder().setMessage(posted).build());
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(gid, true));
        signedIn.settle();
        ChatListView list = ChatFixture.list(home);
        // Each poll lays the page out again, because list cells and their user views exist only
        // after layout; row 0 must be Bob's message with both in place.
        SignedInRule.waitFor("Bob's message", () -> {
            ChatFixture.layOut(home);
            return list.size() > 0 && "hello all".equals(list.get(0).getContent().getRealShowText()) && list.getCell(0) != null && list.get(0).getUserView() != null;
        });

        // The avatar sits at the row's left edge.
        long now = SystemClock.uptimeMillis();
        // The gesture handler acts only for the activity held here, so the home page is set as
        // that activity before the press.
        com.zenlenix.BaseActivity.instance = home;
        list.getCell(0).getGestureDetector().onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                BaseLayout.getDp7() + BaseLayout.getDp15(), BaseLayout.getDp15(), 0));
        SignedInRule.waitFor("the avatar menu", () -> ShadowDialog.getLatestDialog() instanceof AvatarDialog);
        View mention = ChatFixture.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "@Bob");
        assertNotNull("no mention entry", mention);
        while (!mention.hasOnClickListeners()) mention = (View) mention.getParent();
        mention.performClick();
        SignedInRule.idle();
        // The mention is inserted as "@Bob" followed by one space.
        assertEquals("@Bob ", ((InputPanelEditText) home.findViewById(com.im.R.id.edit)).getText().toString());
    }
}
