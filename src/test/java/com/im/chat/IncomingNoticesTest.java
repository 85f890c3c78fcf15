package com.im.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.chat.typing.TypingManager;
import com.im.contact.ContactManager;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import im.Contact;
import im.Dialog;
import im.GlobalEnums;
import im.notif.ContactUpdatedNotif;
import im.notif.DialogUpdatedNotif;
import im.notif.TypingUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * What the user sees of other users' doings, each job with chats of its own:
 * <ul>
 * <li>see in-app message banners: while the app is open on the chat list, a message from Bob shows as a banner over
 * the app, with his chat's name and the text;</li>
 * <li>see who is typing: while a contact's chat is open, the server's typing push (66) from the contact shows "typing"
 * in the chat's title; their cancel clears it again. Recording a voice message shows as such and clears by itself
 * 5.5 s after the last push;</li>
 * <li>resolve names for chats: the names that chat screens ask for (a group member's in the group, the peer's in a
 * private chat) come from what the app holds of the group and the contacts, or else from the server, and reach the
 * screens' listeners.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingNoticesTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void bannerTypingAndNames() throws Exception {
        // See in-app message banners, on the chat list (was InAppBannerTest)
        aMessageWhileTheAppIsOpenShowsABanner();
        // See who is typing (was TypingTitleTest)
        contactsTypingShowsInTheTitle();
        // Resolve names for chats (was ResolveNamesTest)
        memberAndPeerNamesReachTheListeners();
    }

    private void aMessageWhileTheAppIsOpenShowsABanner() throws Exception {
        // The user has allowed notifications and drawing over other apps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowSettings.setCanDrawOverlays(true);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        signedIn.settle();
        ChatFixture.receive(signedIn, bob, "see you at noon");

        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View[] banner = new View[1];
        SignedInRule.waitFor("the banner", () -> {
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
                View content = view.findViewById(R.id.content);
                if (content instanceof TextView && "see you at noon".contentEquals(((TextView) content).getText())) banner[0] = view;
            }
            return banner[0] != null;
        });
        assertEquals(View.VISIBLE, banner[0].getVisibility());
        assertEquals("Bob", String.valueOf(((TextView) find(banner[0], "Bob")).getText()));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void contactsTypingShowsInTheTitle() throws Exception {
        Store store = signedIn.server.store;
        int bob;
        Contact contact;
        Dialog dialog;
        synchronized (store) {
            Store.Account a = new Store.Account();
            a.id = bob = store.nextUid++;
            a.name = "Bob";
            a.updateTime = store.tick();
            store.accounts.put(a.id, a);
            contact = Contact.newBuilder().setUser(store.user(a.id)).setUpdateTime(store.tick()).build();
            store.account(signedIn.userId).contacts.put(a.id, contact);
            Store.Chat chat = new Store.Chat();
            chat.id = Store.privateDialogId(signedIn.userId, a.id);
            chat.members.add(signedIn.userId);
            chat.members.add(a.id);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
            dialog = Dialog.newBuilder().setDialogId(chat.id).setTargetId(a.id).setUpdateTime(chat.updateTime).build();
        }
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        signedIn.server.push(signedIn.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        signedIn.server.push(signedIn.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(dialog).build());
        SignedInRule.waitFor("contact Bob", () -> ContactManager.getInstance(signedIn.userId).getAnyContact(bob) != null);

        MainActivity home = signedIn.home;
        home.openChatActivity(signedIn.userId, MainActivity.class, new MessageTarget(bob, false), true);
        SignedInRule.waitFor("Bob's chat", () -> home.getVFragment() instanceof ChatWindowFragment);
        SignedInRule.idle();
        View page = home.getWindow().getDecorView();
        String typing = home.getString(R.string.chat_user_typing);
        assertFalse(shows(page, typing));

        signedIn.server.push(signedIn.userId, -1, 66, TypingUpdatedNotif.newBuilder().setDialogId(dialog.getDialogId()).setUserId(bob)
                .setAction(GlobalEnums.TypingAction.TYPING).setTimestamp(System.currentTimeMillis()).build());
        SignedInRule.waitFor("typing in the title", () -> shows(page, typing));

        signedIn.server.push(signedIn.userId, -1, 66, TypingUpdatedNotif.newBuilder().setDialogId(dialog.getDialogId()).setUserId(bob)
                .setAction(GlobalEnums.TypingAction.CANCEL).setTimestamp(System.currentTimeMillis()).build());
        SignedInRule.waitFor("typing gone", () -> !shows(page, typing));
        assertTrue(TypingManager.getInstance(signedIn.userId).getTypingUsers(dialog.getDialogId()).isEmpty());

        // Recording a voice message shows as such, and ends by itself 5.5 s after the last push.
        String recording = home.getString(R.string.chat_user_recording_audio);
        signedIn.server.push(signedIn.userId, -1, 66, TypingUpdatedNotif.newBuilder().setDialogId(dialog.getDialogId()).setUserId(bob)
                .setAction(GlobalEnums.TypingAction.RECORD_AUDIO).setTimestamp(System.currentTimeMillis()).build());
        SignedInRule.waitFor("recording in the title", () -> shows(page, recording));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        SignedInRule.idle();
        assertTrue(shows(page, recording));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        SignedInRule.waitFor("recording gone", () -> !shows(page, recording));
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void memberAndPeerNamesReachTheListeners() throws Exception {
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
