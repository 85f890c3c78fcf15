package com.im.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;

/**
 * Folder tab menu: a long press on the Chats tab opens the folder menu; its "read all" marks every
 * chat read, so the tab's unread badge goes.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderMenuDialog2Test {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void readAllClearsTheUnreadBadge() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "hi Alice");
        signedIn.settle();
        View chats = home.findViewById(R.id.nv_menu_session);
        TextView badge = chats.findViewById(R.id.tv_pop);
        SignedInRule.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);

        chats.performLongClick();
        SignedInRule.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull("no folder menu", menu);
        View readAll = ChatFixture.withText(menu.getWindow().getDecorView(), home.getString(R.string.folder_read_all));
        assertNotNull("no read all", readAll);
        ((View) readAll.getParent()).performClick();
        SignedInRule.idle();
        assertFalse(menu.isShowing());
        SignedInRule.waitFor("the badge gone", () -> badge.getVisibility() != View.VISIBLE);
        signedIn.settle();
    }
}
