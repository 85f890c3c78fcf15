package com.im.chat.recent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.im.chat.recent.adapter.ConversationAdapter;
import com.im.chat.recent.folder.FolderMainFragment;
import com.im.common.network.tcp.TcpNotifier;
import com.im.common.pbManageCenter.Packet;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.ExecutorsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Dialog;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Keep the list in sync: a chat that the server announces while a new chat-list page is reading its
 * chats (after the read, before the page shows it) is still in the list. The page's update listener
 * came only with the read's result, so such a chat was missed until the list happened to be read again
 * (after a reconnection, nearly a minute later in the tests).
 */
@RunWith(RobolectricTestRunner.class)
public class PushDuringListReadTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void aChatPushedDuringTheReadShows() throws Exception {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        ChatListFixture.addChat(user, "Bob");
        ChatListFixture.waitForRow(user, "Bob");
        Store store = user.server.store;
        DialogUpdatedNotif created;
        synchronized (store) {
            Store.Account carol = new Store.Account();
            carol.id = store.nextUid++;
            carol.name = "Carol";
            carol.updateTime = store.tick();
            store.accounts.put(carol.id, carol);
            Store.Chat chat = new Store.Chat();
            chat.id = Store.privateDialogId(user.userId, carol.id);
            chat.members.add(user.userId);
            chat.members.add(carol.id);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
            created = DialogUpdatedNotif.newBuilder().setUser(store.user(carol.id))
                    .setDialog(Dialog.newBuilder().setDialogId(chat.id).setTargetId(carol.id).setUpdateTime(chat.updateTime)).build();
        }

        // The folder list changed: the home page makes its pages again, and the new "All" page reads its chats.
        for (Fragment fragment : user.home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderMainFragment) ((FolderMainFragment) fragment).onMenuDismissed();
        }
        View root = user.home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Folder reads run one at a time on their own pool: after this task, the page's read is done.
        ExecutorsManager.submitRunnable("folder_tag", 1, () -> { }).get();

        // The push of Carol's new chat comes before the main thread shows what the page read.
        EventBus.Event push = new EventBus.Event(user.userId);
        push.target = TcpNotifier.ntfKeyFor(67);
        push.payload = new Packet((short) 67, created);
        HomeUiModel.handleDialogEvent(push);
        // The list's update path runs to its end: the updater's thread, the chat store's thread, the main thread.
        shadowOf(ApplicationUtil.getBgHandler().getLooper()).idle();
        shadowOf(ConversationManager.getHandler().getLooper()).idle();
        SignedInRule.idle();
        ExecutorsManager.submitRunnable("folder_tag", 1, () -> { }).get();
        SignedInRule.idle();

        ConversationAdapter rows = (ConversationAdapter) ChatListFixture.chatList(user).getAdapter();
        assertTrue("Carol's chat in the list", rows.findPositionById(created.getDialog().getDialogId()).first >= 0);
    }
}
