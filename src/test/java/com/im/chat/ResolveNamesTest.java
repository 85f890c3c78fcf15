package com.im.chat;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Resolve names for chats: the names that chat screens ask for (a group member's in the group, the peer's in a
 * private chat) come from what the app holds of the group and the contacts, or else from the server, and reach the
 * screens' listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolveNamesTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void memberAndPeerNamesReachTheListeners() throws Exception {
        Names names = new Names();
        int carol = GroupFixture.addUser(signedIn.server, "Carol");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, carol).getId());
        int bob = ChatFixture.addChat(signedIn, "Bob");
        // Dave is neither a contact nor in a shared group: his name comes from the server
        int dave = GroupFixture.addUser(signedIn.server, "Dave");
        String daveChat = Store.privateDialogId(signedIn.userId, dave);
        ChatInfoManager.getInstance().getSingleNameFromSingleChatAsync(signedIn.userId, daveChat, dave, names);
        ChatInfoManager.getInstance().getSingleNameFromGroupAsync(signedIn.userId, gid, carol, names);
        String chat = Store.privateDialogId(signedIn.userId, bob);
        ChatInfoManager.getInstance().getSingleNameFromSingleChatAsync(signedIn.userId, chat, bob, names);

        SignedInRule.waitFor("the names", () -> names.got.containsKey("G-" + gid + "/" + carol) && names.got.containsKey(chat + "/" + bob)
                && names.got.containsKey(daveChat + "/" + dave));
        assertEquals("Dave", names.got.get(daveChat + "/" + dave));
        assertEquals("Carol", names.got.get("G-" + gid + "/" + carol));
        assertEquals("Bob", names.got.get(chat + "/" + bob));
        assertEquals("Bob", ChatInfoManager.getInstance().getSingleNameFromSingleChat(signedIn.userId, chat, bob, false));
    }

    /** A screen's listener: each name it is told, by "chat/user". */
    private static final class Names implements ChatInfoManager.ChatInfoListener {
        final Map<String, String> got = new ConcurrentHashMap<>();

        @Override
        public void onNameMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, String> nameMap) {
            for (Map.Entry<Integer, String> e : nameMap.entrySet()) got.put(dialogOrGroupId + "/" + e.getKey(), e.getValue());
        }

        @Override
        public void onUserTypeMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Integer> usertypeMap) {
        }

        @Override
        public void onCertifiedMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Boolean> certifiedMap) {
        }

        @Override
        public void onSuspiciousMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, Long> suspiciousMap) {
        }

        @Override
        public void onAppLogicIdMapChanged(@NonNull String dialogOrGroupId, @NonNull Map<Integer, String> appLogicIdMap) {
        }
    }
}
