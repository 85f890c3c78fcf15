package com.im.search;

import com.google.protobuf.ByteString;
import com.im.contact.ContactManager;

import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;

import im.Contact;
import im.Dialog;
import im.Key;
import im.Message;
import im.content.Content;
import im.content.Text;
import im.notif.ContactUpdatedNotif;
import im.notif.DialogUpdatedNotif;
import im.notif.MessageCreatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/** Test helper for the search tests: another user on the IM server replacement, a contact with a private chat, and their messages. */
public final class SearchFixture {
    private SearchFixture() {
    }

    /** A new user who is a contact of the signed-in user, with a private chat that the server announces; returns the user's id. */
    public static int addContact(SignedInRule rule, String name) throws InterruptedException {
        Store store = rule.server.store;
        Dialog dialog;
        Contact contact;
        int other;
        synchronized (store) {
            Store.Account a = new Store.Account();
            a.id = other = store.nextUid++;
            a.name = name;
            a.updateTime = store.tick();
            store.accounts.put(a.id, a);
            contact = Contact.newBuilder().setUser(store.user(a.id)).setUpdateTime(store.tick()).build();
            store.account(rule.userId).contacts.put(a.id, contact);
            Store.Chat chat = new Store.Chat();
            chat.id = Store.privateDialogId(rule.userId, a.id);
            chat.members.add(rule.userId);
            chat.members.add(a.id);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
            dialog = Dialog.newBuilder().setDialogId(chat.id).setTargetId(a.id).setUpdateTime(chat.updateTime).build();
        }
        SignedInRule.waitFor("online", () -> rule.server.online(rule.userId));
        rule.server.push(rule.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        rule.server.push(rule.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(dialog).build());
        SignedInRule.waitFor("contact " + name, () -> ContactManager.getInstance(rule.userId).getAnyContact(other) != null);
        return other;
    }

    /** A text message from the other user in the private chat, signed with their identity key, pushed to the signed-in user. */
    public static void receive(SignedInRule rule, int from, String text) throws Exception {
        Store store = rule.server.store;
        Message m;
        synchronized (store) {
            ECKeyPair key = Curve.generateKeyPair();
            store.account(from).ikey = Key.newBuilder().setPk(ByteString.copyFrom(key.getPublicKey().serialize())).setVer(1).build();
            byte[] content = Content.newBuilder().setText(Text.newBuilder().setText(text)).build().toByteArray();
            Store.Chat chat = store.chats.get(Store.privateDialogId(rule.userId, from));
            m = Message.newBuilder().setDialogId(chat.id).setMessageId(++chat.lastId).setClientMessageId("c" + from + "-" + chat.lastId)
                    .setSender(from).setSenderDeviceId(1).setSenderIkeyVer(1).setTimestamp(store.tick())
                    .setContent(ByteString.copyFrom(content)).setSignature(ByteString.copyFrom(Curve.calculateSignature(key.getPrivateKey(), content)))
                    .build();
            chat.messages.put(m.getMessageId(), m);
            chat.updateTime = m.getTimestamp();
        }
        rule.server.push(rule.userId, -1, 62, MessageCreatedNotif.newBuilder().setMessage(m).build());
    }
}
