package com.im.chat.recent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderMenu;
import com.im.contact.ContactManager;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import im.SharedPreference;
import stubs.server.SignedInRule;

/**
 * Folders of chats:
 * <ul>
 * <li>switch between folders, synced: a folder saved the way the folder editor saves it ("Work") goes to the server
 * with the user's folder config (a DIALOG_FOLDER shared preference), for the user's other devices;</li>
 * <li>switch between folders: a folder saved the way the folder editor saves it ("Team") shows as a tab next to "All";
 * tapping it shows only the chats that the folder includes;</li>
 * <li>the rules that put a chat into a custom folder: chat kinds (a contact's chat is in "contacts", not in
 * "non-contacts"), the explicit include and exclude lists (exclude wins), and archived chats left out unless included
 * by name.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void syncedFolderTabAndRules() throws Exception {
        // Switch between folders, synced: the "Work" folder on the server (was FolderServerSyncTest)
        aSavedFolderReachesTheServer();
        // Switch between folders: the "Team" folder's tab (was FolderSwitchTest)
        theFolderTabShowsOnlyItsChats();
        // The rules that put a chat into a custom folder (was FolderRulesTest)
        kindsListsAndArchive();
    }

    private void aSavedFolderReachesTheServer() throws InterruptedException {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        FolderData work = new FolderData();
        work.setTitle("Work");
        work.setIncludeList(Collections.singletonList("C-1-2"));
        ConversationHelper.getFolderManager(signedIn.userId).saveFolder(work);

        SignedInRule.waitFor("the Work folder on the server", () -> {
            synchronized (signedIn.server.store) {
                for (SharedPreference pref : signedIn.server.store.account(signedIn.userId).prefs.values()) {
                    if (pref.getType() == SharedPreference.Type.DIALOG_FOLDER && pref.getValue().contains("Work")) return true;
                }
                return false;
            }
        });
    }

    private void theFolderTabShowsOnlyItsChats() throws InterruptedException {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        String bob = ChatListFixture.addChat(signedIn, "Bob");
        ChatListFixture.addChat(signedIn, "Carol");
        ChatListFixture.waitForRow(signedIn, "Carol");

        FolderData work = new FolderData();
        work.setTitle("Team");
        work.setIncludeList(Collections.singletonList(bob));
        ConversationHelper.getFolderManager(signedIn.userId).saveFolder(work);
        View indicator = signedIn.home.findViewById(R.id.indicator_layout);
        SignedInRule.waitFor("the Team tab", () -> tab(indicator, "Team") != null);
        tab(indicator, "Team").performClick();

        ChatListFixture.waitForRow(signedIn, "Bob");
        RecyclerView list = ChatListFixture.chatList(signedIn);
        assertNull(ChatListFixture.row(list, "Carol"));
    }

    /** The indicator's tab item that shows this title, laid out; null when there is none. */
    private static View tab(View indicator, String title) {
        View root = indicator.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(indicator, title);
    }

    private static View find(View view, String title) {
        if (view instanceof RecyclerView) {
            RecyclerView tabs = (RecyclerView) view;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                TextView name = tabs.getChildAt(i).findViewById(R.id.tv_name);
                if (name != null && title.contentEquals(name.getText())) return tabs.getChildAt(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void kindsListsAndArchive() throws InterruptedException {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        String bob = ChatListFixture.addChat(signedIn, "Bob");
        ConversationRouter router = ConversationRouter.getInstance(signedIn.userId);
        SignedInRule.waitFor("Bob's chat as a contact's", () -> router.getConversation(bob, true) != null
                && ContactManager.getInstance(signedIn.userId).isFriend(router.getConversation(bob, true).getReadTime()));
        Conversation chat = router.getConversation(bob, true);

        assertTrue(menu(new FolderData("f", "Friends").setIncludedContacts(true)).matchesFolder(chat));
        assertFalse(menu(new FolderData("f", "Others").setIncludedNonContacts(true)).matchesFolder(chat));

        FolderData excluded = new FolderData("f", "Friends").setIncludedContacts(true);
        excluded.setIncludeList(Collections.singletonList(bob));
        excluded.setExcludeList(Collections.singletonList(bob));
        assertFalse(menu(excluded).matchesFolder(chat));

        chat.setArchived(true);
        assertFalse(menu(new FolderData("f", "Friends").setIncludedContacts(true).setExcludedArchived(true)).matchesFolder(chat));
        FolderData named = new FolderData("f", "Named").setExcludedArchived(true);
        named.setIncludeList(Collections.singletonList(bob));
        assertTrue(menu(named).matchesFolder(chat));
        chat.setArchived(false);
    }

    private FolderMenu menu(FolderData data) {
        return new FolderMenu(signedIn.userId, data, null);
    }
}
