package com.im.chat.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.adapter.ConversationAdapter;
import com.im.chat.recent.bubble.DragFrameLayout;
import com.im.chat.recent.folder.FolderMainFragment;
import com.im.common.network.tcp.TcpNotifier;
import com.im.common.pbManageCenter.Packet;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.ExecutorsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.Dialog;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * The chat list on the home page, each job with chats of its own:
 * <ul>
 * <li>seeing the chat list: a chat that the server announces shows as a row with the other user's name (the contact's
 * name, not the bare user id); when he writes twice, the row previews his latest message, with 2 unread;</li>
 * <li>clear unread by dragging the badge: a chat with an unread message shows the unread badge; the badge dragged far
 * away and let go bursts, and the chat is read here and on the server;</li>
 * <li>keep the list in sync: a chat that the server announces while a new chat-list page is reading its chats (after
 * the read, before the page shows it) is still in the list (the page's update listener came only with the read's
 * result, so such a chat was missed until the list happened to be read again);</li>
 * <li>the chat list's order: the pinned chats come first, the latest pinned first, all others follow, the latest
 * activity first.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void rowsUnreadBadgeSyncAndOrder() throws Exception {
        // Seeing the chat list (was ConversationFragmentTest)
        aChatThatTheServerAnnouncesShowsUnderTheContactsName();
        // Clear unread by dragging the badge, in Dave's chat (was ClearUnreadByDragTest)
        draggingTheBadgeAwayMarksTheChatRead();
        // Keep the list in sync, Erin's chat already listed (was PushDuringListReadTest)
        aChatPushedDuringTheReadShows();
        // The chat list's order (was PinnedFirstSortTest)
        pinnedFirstThenLatest();
    }

    private void aChatThatTheServerAnnouncesShowsUnderTheContactsName() throws Exception {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatListFixture.waitForRow(signedIn, "Bob");
        assertEquals(Store.privateDialogId(signedIn.userId, bob), ConversationRouter.getInstance(signedIn.userId).getAllConversations().get(0).getDialogId());

        ChatFixture.receive(signedIn, bob, "Kettle is on");
        ChatFixture.receive(signedIn, bob, "Come over at four");
        View[] row = new View[1];
        SignedInRule.waitFor("2 unread and a preview in Bob's row", () -> (row[0] = ChatListFixture.row(ChatListFixture.chatList(signedIn), "Bob")) != null
                && "2".contentEquals(((TextView) row[0].findViewById(R.id.unread_number_tip)).getText())
                && ((TextView) row[0].findViewById(R.id.tv_message)).getText().length() > 0);
        signedIn.settle();
        String preview = ((TextView) ChatListFixture.row(ChatListFixture.chatList(signedIn), "Bob").findViewById(R.id.tv_message)).getText().toString();
        assertTrue(preview, preview.contains("Come over at four"));
    }

    private void draggingTheBadgeAwayMarksTheChatRead() throws Exception {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        int bob = ChatFixture.addChat(signedIn, "Dave");
        int message = ChatFixture.receive(signedIn, bob, "Hello");
        SignedInRule.waitFor("the unread badge", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = ChatListFixture.row(ChatListFixture.chatList(signedIn), "Dave");
            return row != null && row.findViewById(R.id.unread_number_tip).getVisibility() == View.VISIBLE;
        });

        View badge = ChatListFixture.row(ChatListFixture.chatList(signedIn), "Dave").findViewById(R.id.unread_number_tip);
        DragFrameLayout layer = badge.getRootView().findViewById(R.id.drag_bubble_Layout);
        long now = SystemClock.uptimeMillis();
        badge.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSame("the badge is dragged", badge, layer.getDragView());
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 500, 1500, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 500, 1500, 0));

        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the chat read on the server", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            synchronized (signedIn.server.store) {
                return chat.seat(signedIn.userId).maxRead >= message;
            }
        });
        SignedInRule.waitFor("the badge gone", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ChatListFixture.row(ChatListFixture.chatList(signedIn), "Dave").findViewById(R.id.unread_number_tip).getVisibility() != View.VISIBLE;
        });
    }

    private void aChatPushedDuringTheReadShows() throws Exception {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        ChatListFixture.addChat(signedIn, "Erin");
        ChatListFixture.waitForRow(signedIn, "Erin");
        Store store = signedIn.server.store;
        DialogUpdatedNotif created;
        synchronized (store) {
            Store.Account carol = new Store.Account();
            carol.id = store.nextUid++;
            carol.name = "Carol";
            carol.updateTime = store.tick();
            store.accounts.put(carol.id, carol);
            Store.Chat chat = new Store.Chat();
            chat.id = Store.privateDialogId(signedIn.userId, carol.id);
            chat.members.add(signedIn.userId);
            chat.members.add(carol.id);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
            created = DialogUpdatedNotif.newBuilder().setUser(store.user(carol.id))
                    .setDialog(Dialog.newBuilder().setDialogId(chat.id).setTargetId(carol.id).setUpdateTime(chat.updateTime)).build();
        }

        // The folder list changed: the home page makes its pages again, and the new "All" page reads its chats.
        for (Fragment fragment : signedIn.home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderMainFragment) ((FolderMainFragment) fragment).onMenuDismissed();
        }
        View root = signedIn.home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Folder reads run one at a time on their own pool: after this task, the page's read is done.
        ExecutorsManager.submitRunnable("folder_tag", 1, () -> { }).get();

        // The push of Carol's new chat comes before the main thread shows what the page read.
        EventBus.Event push = new EventBus.Event(signedIn.userId);
        push.target = TcpNotifier.ntfKeyFor(67);
        push.payload = new Packet((short) 67, created);
        HomeUiModel.handleDialogEvent(push);
        // The list's update path runs to its end: the updater's thread, the chat store's thread, the main thread.
        shadowOf(ApplicationUtil.getBgHandler().getLooper()).idle();
        shadowOf(ConversationManager.getHandler().getLooper()).idle();
        SignedInRule.idle();
        ExecutorsManager.submitRunnable("folder_tag", 1, () -> { }).get();
        SignedInRule.idle();

        ConversationAdapter rows = (ConversationAdapter) ChatListFixture.chatList(signedIn).getAdapter();
        assertTrue("Carol's chat in the list", rows.findPositionById(created.getDialog().getDialogId()).first >= 0);
    }

    private Conversation chat(String id, long lastMessageTime) {
        Conversation c = new Conversation();
        c.setUserId(signedIn.userId);
        c.setDialogId(id);
        c.setLastMessageTime(lastMessageTime);
        return c;
    }

    private List<String> sorted(String folderId, Conversation... chats) {
        List<Conversation> list = new ArrayList<>(Arrays.asList(chats));
        ConversationManager.sortConversations(folderId, list);
        List<String> ids = new ArrayList<>();
        for (Conversation c : list) ids.add(c.getNormalizedDialogId());
        return ids;
    }

    private void pinnedFirstThenLatest() {
        Conversation a = chat("C-1-2", 100), b = chat("C-1-3", 400), c = chat("C-1-4", 300), d = chat("C-1-5", 200);
        ConversationRouter.getConversationStore(signedIn.userId).getPinManager().setPinDialog("C-1-2", true);
        ConversationRouter.getConversationStore(signedIn.userId).getPinManager().setPinDialog("C-1-5", true);
        assertEquals(Arrays.asList("C-1-5", "C-1-2", "C-1-3", "C-1-4"), sorted("All", a, b, c, d));

    }
}
