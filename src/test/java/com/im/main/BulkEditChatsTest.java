package com.im.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.folder.FolderMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Bulk-edit chats from the home bar: the chat list's edit button turns the home page's bottom bar into
 * the edit bar; a tapped chat is selected, and "read all" marks only the selected chat read, so the
 * Chats tab's unread count drops by one; "archive" archives the selected chats.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkEditChatsTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void readAllAndArchiveActOnTheSelectedChats() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int carol = ChatFixture.addChat(signedIn, "Carol");
        ChatFixture.received(signedIn, bob, "Bob", "hi Alice");
        ChatFixture.received(signedIn, carol, "Carol", "hello Alice");
        signedIn.settle();
        TextView badge = home.findViewById(R.id.nv_menu_session).findViewById(R.id.tv_pop);
        SignedInRule.waitFor("two unread chats", () -> "2".contentEquals(badge.getText()));

        View chats = chatsPage(home).getView();
        chats.findViewById(R.id.edit_view).performClick();
        SignedInRule.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.edit_mode_v).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nv_main).getVisibility());
        row(chats, "Bob").findViewById(R.id.content_layout).performClick();
        SignedInRule.idle();
        View readAll = home.findViewById(R.id.read_all_tv);
        assertEquals(true, readAll.isEnabled());
        readAll.performClick();
        SignedInRule.waitFor("one unread chat left", () -> "1".contentEquals(badge.getText()));

        // still editing, Carol is selected too; "archive" moves the selected chats to the archive, on the server too
        Thread.sleep(510); // the rows take one tap per half second of wall-clock time
        row(chats, "Carol").findViewById(R.id.content_layout).performClick();
        SignedInRule.idle();
        home.findViewById(R.id.main_archive_tv).performClick();
        String carolChat = Store.privateDialogId(signedIn.userId, carol);
        SignedInRule.waitFor("Carol archived on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.get(carolChat).seat(signedIn.userId).archived;
            }
        });
        signedIn.settle();
    }

    private static FolderMainFragment chatsPage(MainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderMainFragment) return (FolderMainFragment) fragment;
        }
        throw new AssertionError("no chat list");
    }

    /** The chat list's row that shows this name. */
    private static View row(View chats, String name) {
        View view = ChatFixture.withText(chats, name);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }
}
