package com.im.chat.recent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.recent.folder.FolderMainFragment;

import im.Contact;
import im.Dialog;
import im.notif.ContactUpdatedNotif;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/** Test helper for the chat-list tests: a private chat with another user on the IM server replacement, pushed to the signed-in app. */
final class ChatListFixture {
    private ChatListFixture() {
    }

    /** A new user who is a contact of the signed-in user, and a private chat with them that the server announces; returns the chat's id. */
    static String addChat(SignedInRule rule, String name) {
        Store store = rule.server.store;
        Dialog dialog;
        Contact contact;
        synchronized (store) {
            Store.Account other = new Store.Account();
            other.id = store.nextUid++;
            other.name = name;
            other.updateTime = store.tick();
            store.accounts.put(other.id, other);
            contact = Contact.newBuilder().setUser(store.user(other.id)).setUpdateTime(store.tick()).build();
            store.account(rule.userId).contacts.put(other.id, contact);
            Store.Chat chat = new Store.Chat();
            chat.id = Store.privateDialogId(rule.userId, other.id);
            chat.members.add(rule.userId);
            chat.members.add(other.id);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
            dialog = Dialog.newBuilder().setDialogId(chat.id).setTargetId(other.id).setUpdateTime(chat.updateTime).build();
        }
        rule.server.push(rule.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        rule.server.push(rule.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(dialog).build());
        return dialog.getDialogId();
    }

    /** The chat list of the home page's current folder. */
    static RecyclerView chatList(SignedInRule rule) {
        for (Fragment fragment : rule.home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FolderMainFragment) {
                for (Fragment page : fragment.getChildFragmentManager().getFragments()) {
                    if (page instanceof ConversationFragment && page.isResumed()) {
                        return page.getView().findViewById(com.dorlalor.im.R.id.recycler_view);
                    }
                }
            }
        }
        throw new AssertionError("no chat list on the home page");
    }

    /** The row that shows this name, laid out on a phone-sized screen; null when there is none. */
    static View row(RecyclerView list, String name) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(com.im.R.id.tv_nickname);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
