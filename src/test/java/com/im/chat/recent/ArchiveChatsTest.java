package com.im.chat.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.archive.ArchiveConversationActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.SignedInRule;

/**
 * Archive chats: the swipe action "Archive" moves two chats off the main list into the archive (on the server
 * too); the archive entry above the list (a long press on the title "All chats" shows it) opens the archived chats,
 * where the title bar's edit icon shows the edit bar (hidden before), and Bob's row selected and the bar's
 * "Unarchive" bring that one chat back and leave the other archived.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ArchiveChatsTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void archiveChatsAndBringOneBack() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        String bob = ChatListFixture.addChat(user, "Bob");
        String carol = ChatListFixture.addChat(user, "Carol");
        for (String name : new String[]{"Bob", "Carol"}) {
            ChatListFixture.waitForRow(user, name);
            ChatListFixture.option(ChatListFixture.row(ChatListFixture.chatList(user), name), user.home.getString(R.string.str_archive)).performClick();
            SignedInRule.waitFor(name + " off the main list", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return ChatListFixture.row(ChatListFixture.chatList(user), name) == null;
            });
        }
        SignedInRule.waitFor("both archived on the server", () -> archived(bob) && archived(carol));

        // the chats tab's title, long pressed, shows the archive row
        TextView title = user.home.findViewById(R.id.main_title_tv);
        assertEquals(user.home.getString(R.string.folder_all), title.getText().toString());
        assertTrue(title.getGlobalVisibleRect(new Rect()) && title.performLongClick());
        View archiveRow = user.home.findViewById(R.id.archive_item);
        SignedInRule.waitFor("the archive row", () -> archiveRow.getGlobalVisibleRect(new Rect()));
        SignedInRule.tap(archiveRow);
        Intent open = shadowOf(user.home).getNextStartedActivity();
        assertEquals(ArchiveConversationActivity.class.getName(), open.getComponent().getClassName());
        ArchiveConversationActivity archive = Robolectric.buildActivity(ArchiveConversationActivity.class, open).setup().get();
        View page = archive.getWindow().getDecorView();
        RecyclerView list = archive.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("both in the archive", () -> ChatListFixture.row(list, "Bob") != null && ChatListFixture.row(list, "Carol") != null);
        String unarchive = archive.getString(R.string.str_unarchive);
        assertNull("the edit bar before edit", ChatFixture.shown(page, unarchive));

        // the title bar's first icon on the right is "edit"
        SignedInRule.tap(((ViewGroup) archive.findViewById(R.id.common_toolbar_right)).getChildAt(0));
        SignedInRule.tap(ChatListFixture.row(list, "Bob").findViewById(R.id.tv_nickname));
        SignedInRule.tap(ChatFixture.shown(page, unarchive));
        SignedInRule.waitFor("Bob back from the archive on the server", () -> !archived(bob));
        SignedInRule.idle();
        assertTrue("Carol stays archived", archived(carol));
    }

    private boolean archived(String dialogId) {
        synchronized (user.server.store) {
            return user.server.store.chats.get(dialogId).seat(user.userId).archived;
        }
    }
}
