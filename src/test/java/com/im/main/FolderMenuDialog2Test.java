package com.im.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Folder tab menu: a long press on the Chats tab opens the folder menu; its "read all" marks every
 * chat read, so the tab's unread badge goes; a folder listed in it, tapped, opens in the chat list.
 * A tap on the Chats tab (re-tapping it) then brings back the first folder.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderMenuDialog2Test {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void readAllClearsTheBadgeAndAListedFolderOpens() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "hi Alice");
        FolderData work = new FolderData();
        work.setTitle("Work");
        work.setIncludeList(Collections.singletonList(Store.privateDialogId(signedIn.userId, bob)));
        ConversationHelper.getFolderManager(signedIn.userId).saveFolder(work);
        signedIn.settle();
        View chats = home.findViewById(R.id.nv_menu_session);
        TextView badge = chats.findViewById(R.id.tv_pop);
        SignedInRule.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE);

        menuRow(chats, home.getString(R.string.folder_read_all)).performClick();
        SignedInRule.idle();
        SignedInRule.waitFor("the badge gone", () -> badge.getVisibility() != View.VISIBLE);

        menuRow(chats, "Work").performClick();
        SignedInRule.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        FolderMainFragment chatList = (FolderMainFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FolderMainFragment).findFirst().get();
        SignedInRule.waitFor("the Work folder open", () -> work.getFolderId().equals(chatList.getSelectedItemId()));

        // a tap on the Chats tab, the list showing another folder, brings back the first one
        chats.performClick();
        SignedInRule.waitFor("the first folder again", () -> "All".equals(chatList.getSelectedItemId()));
        signedIn.settle();
    }

    /** Opens the folder menu with a long press on the Chats tab and returns its row that shows this text. */
    private static View menuRow(View chatsTab, String text) {
        chatsTab.performLongClick();
        SignedInRule.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("no folder menu", menu instanceof FolderMenuDialog2 && menu.isShowing());
        View row = ChatFixture.withText(menu.getWindow().getDecorView(), text);
        assertNotNull(text + " is not in the menu", row);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        return row;
    }
}
