package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderMainFragment;
import com.im.chat.recent.unread.UnreadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import im.Message;
import im.chat.GetDialogReq;
import im.chat.GetDialogResp;
import im.notif.DialogUpdatedNotif;
import im.notif.MessageCreatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * The home page's bottom bar:
 * <ul>
 * <li>show the home screen with three tabs: a tap on Contacts or Settings in the bottom bar turns the home page to that
 * page, a tap on Chats back to the chat list; the Chats tab shows the unread count of a contact's new message; the
 * Settings tab's "!" alert shows without its dot;</li>
 * <li>folder tab menu: a long press on the Chats tab opens the folder menu; its "read all" marks every chat read, so
 * the tab's unread badge goes; a folder listed in it, tapped, opens in the chat list. A tap on the Chats tab
 * (re-tapping it) then brings back the first folder;</li>
 * <li>bulk-edit chats from the home bar: the chat list's edit button turns the home page's bottom bar into the edit
 * bar; a tapped chat (Dave's) is selected, and "read all" marks only the selected chat read, so the Chats tab's unread
 * count drops by one; "archive" archives the selected chats (Erin's too), and the tab counts their unread no more;</li>
 * <li>the Chats tab shows a chat's unread count as the server gives it with the chat's state, and a message that the
 * server counted already counts once (Frank's).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void tabsFolderMenuAndEditBar() throws Exception {
        // Show the home screen with three tabs (was MainTabLayoutTest)
        tabsTurnThePagesAndChatsShowsTheUnreadCount();
        // Folder tab menu; its "read all" also reads the chat above (was FolderMenuDialog2Test)
        readAllClearsTheBadgeAndAListedFolderOpens();
        // Bulk-edit chats from the home bar, Dave's and Erin's chats (was BulkEditChatsTest)
        readAllAndArchiveActOnTheSelectedChats();
        // The count of a chat whose state the server pushed, Frank's
        aMessageTheServerCountedCountsOnce();
    }

    private void tabsTurnThePagesAndChatsShowsTheUnreadCount() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.received(signedIn, bob, "Bob", "hi Alice");
        signedIn.settle();
        ViewPager pages = home.findViewById(R.id.vp_main);
        View chats = home.findViewById(R.id.nv_menu_session);
        TextView badge = chats.findViewById(R.id.tv_pop);
        SignedInRule.waitFor("the unread badge", () -> badge.getVisibility() == View.VISIBLE && "1".contentEquals(badge.getText()));

        tap(home.findViewById(R.id.nv_menu_contacts));
        SignedInRule.waitFor("the contacts page", () -> pages.getCurrentItem() == 1);
        assertEquals(true, home.findViewById(R.id.nv_menu_contacts).isSelected());
        tap(home.findViewById(R.id.nv_menu_settings));
        SignedInRule.waitFor("the settings page", () -> pages.getCurrentItem() == 2);
        tap(chats);
        SignedInRule.waitFor("the chat list", () -> pages.getCurrentItem() == 0);
        assertEquals(true, chats.isSelected());

        // the Settings tab's dot gives way to its "!" alert, which shows alone
        MainTabLayout bar = (MainTabLayout) chats.getParent();
        View settings = home.findViewById(R.id.nv_menu_settings);
        bar.setBadgeCount(R.id.nv_menu_settings, -1);
        bar.setBadgeCount(R.id.nv_menu_settings, MainTabLayout.BADGE_ALERT);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_pop).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.small_pop_v).getVisibility());
        bar.setBadgeCount(R.id.nv_menu_settings, 0);
    }

    /** One tap: the bar waits a moment for a second tap before it takes a single one. */
    private static void tap(View tab) throws InterruptedException {
        tab.performClick();
        SignedInRule.waitFor("the tap taken", () -> {
            SignedInRule.idle();
            return !((MainTabLayout) tab.getParent()).handler.hasMessages(1);
        });
    }

    private void readAllClearsTheBadgeAndAListedFolderOpens() throws Exception {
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

    private void readAllAndArchiveActOnTheSelectedChats() throws Exception {
        MainActivity home = signedIn.home;
        int bob = ChatFixture.addChat(signedIn, "Dave");
        int carol = ChatFixture.addChat(signedIn, "Erin");
        ChatFixture.received(signedIn, bob, "Dave", "hi Alice");
        ChatFixture.received(signedIn, carol, "Erin", "hello Alice");
        signedIn.settle();
        TextView badge = home.findViewById(R.id.nv_menu_session).findViewById(R.id.tv_pop);
        SignedInRule.waitFor("two unread chats", () -> "2".contentEquals(badge.getText()));

        View chats = chatsPage(home).getView();
        chats.findViewById(R.id.edit_view).performClick();
        SignedInRule.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.edit_mode_v).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.nv_main).getVisibility());
        row(chats, "Dave").findViewById(R.id.content_layout).performClick();
        SignedInRule.idle();
        View readAll = home.findViewById(R.id.read_all_tv);
        assertEquals(true, readAll.isEnabled());
        readAll.performClick();
        SignedInRule.waitFor("one unread chat left", () -> "1".contentEquals(badge.getText()));

        // still editing, Erin is selected too; "archive" moves the selected chats to the archive, on the server too
        Thread.sleep(510); // the rows take one tap per half second of wall-clock time
        row(chats, "Erin").findViewById(R.id.content_layout).performClick();
        SignedInRule.idle();
        home.findViewById(R.id.main_archive_tv).performClick();
        String carolChat = Store.privateDialogId(signedIn.userId, carol);
        SignedInRule.waitFor("Erin archived on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.get(carolChat).seat(signedIn.userId).archived;
            }
        });
        // Erin's unread message is in the archive now: the Chats tab counts it no more
        SignedInRule.waitFor("the Chats tab's count without the archived chats", () -> badge.getVisibility() != View.VISIBLE);
        signedIn.settle();
    }

    /**
     * The server's state of a chat that it pushes after a message came, and before the message's own push is handled,
     * counts the message: the Chats tab shows that count, and the message's push then counts it no more.
     */
    private void aMessageTheServerCountedCountsOnce() throws Exception {
        int frank = ChatFixture.addChat(signedIn, "Frank");
        signedIn.settle();
        TextView badge = signedIn.home.findViewById(R.id.nv_menu_session).findViewById(R.id.tv_pop);
        String counted = String.valueOf(UnreadManager.getInstance(signedIn.userId).getTotalUnread() + 1);
        Message m = ChatFixture.stored(signedIn, frank, "hi Alice", false);
        GetDialogReq ask = GetDialogReq.newBuilder().setDialogId(m.getDialogId()).build();
        im.Dialog state = GetDialogResp.parseFrom(signedIn.server.answer(signedIn.userId, 1, 80, ask)).getDialog();
        signedIn.server.push(signedIn.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(state).build());
        SignedInRule.waitFor("the server's count on the tab", () -> counted.contentEquals(badge.getText()));
        signedIn.server.push(signedIn.userId, -1, 62, MessageCreatedNotif.newBuilder().setMessage(m).build());
        ChatFixture.arrived(signedIn, m);
        signedIn.settle();
        assertEquals(counted, badge.getText().toString());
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
