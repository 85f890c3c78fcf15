package com.im.chat.typing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.recent.MessageTarget;
import com.im.contact.ContactManager;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import im.Contact;
import im.Dialog;
import im.GlobalEnums;
import im.notif.ContactUpdatedNotif;
import im.notif.DialogUpdatedNotif;
import im.notif.TypingUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * See who is typing: while a contact's chat is open, the server's typing push (66) from the contact
 * shows "typing" in the chat's title; their cancel clears it again. Recording a voice message shows
 * as such and clears by itself 5.5 s after the last push.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingTitleTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void contactsTypingShowsInTheTitle() throws Exception {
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
}
