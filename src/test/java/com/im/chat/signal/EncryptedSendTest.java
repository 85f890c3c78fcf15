package com.im.chat.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.contact.GroupManager;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;

import im.Device;
import im.DeviceMessage;
import im.Key;
import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Encrypted sending, each job in chats of its own:
 * <ul>
 * <li>run end-to-end encrypted 1:1 sessions: the first text to a contact's device fetches that device's key bundle,
 * builds a signal session from it and hands the device the chat's key as a prekey message that names the contact's
 * signed and one-time prekeys and this user's identity key; the message itself reaches the server encrypted;</li>
 * <li>type and send text in a group chat: typed text and the send button put one message in the group's dialog on the
 * server, from this user and device, its content encrypted with the group key;</li>
 * <li>group keys after a member change: a member added after the group's key was made lacks it, so the server refuses
 * the next message (MEMBERS_KEY_MISSING); the app shares the key with the new member's device and sends again. A member
 * removed expires the key (KEY_EXPIRED): the app makes the next version and sends again.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedSendTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void directGroupAndRotatedKeySends() throws Exception {
        // Run end-to-end encrypted 1:1 sessions (was DirectSessionTest)
        firstTextOpensASessionWithTheContactsDevice();
        // Type and send text in a group chat (was GroupSendTextTest)
        typedTextReachesTheGroupDialogEncrypted();
        // Group keys after a member change, in another group (was GroupKeyRotationTest)
        newMemberGetsTheKeyBeforeTheNextMessage();
    }

    private void firstTextOpensASessionWithTheContactsDevice() throws Exception {
        int bob = GroupFixture.addContact(signedIn, "Bob");
        Store store = signedIn.server.store;
        Store.Dev phone = new Store.Dev();
        synchronized (store) {
            // Bob's phone: an identity key, a signed prekey (version 3) and one one-time prekey (version 7).
            Store.Account account = store.account(bob);
            ECKeyPair identity = Curve.generateKeyPair();
            ECKeyPair signed = Curve.generateKeyPair();
            byte[] signedPk = signed.getPublicKey().serialize();
            account.ikey = Key.newBuilder().setVer(1).setPk(ByteString.copyFrom(identity.getPublicKey().serialize())).build();
            phone.id = account.nextDevice++;
            phone.device = Device.newBuilder().setDeviceId(phone.id).setAvailable(true).build();
            phone.skey = Key.newBuilder().setVer(3).setPk(ByteString.copyFrom(signedPk))
                    .setSign(ByteString.copyFrom(Curve.calculateSignature(identity.getPrivateKey(), signedPk))).build();
            phone.okeys.put(7, Key.newBuilder().setVer(7).setPk(ByteString.copyFrom(Curve.generateKeyPair().getPublicKey().serialize())).build());
            account.devices.put(phone.id, phone);
        }
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(bob, false));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("hello bob");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();

        String dialog = "C-" + Math.min(signedIn.userId, bob) + "-" + Math.max(signedIn.userId, bob);
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (store) {
                return store.chats.containsKey(dialog) && !store.chats.get(dialog).messages.isEmpty() && !phone.inbox.isEmpty();
            }
        });
        DeviceMessage keyMessage;
        Message sent;
        ByteString aliceIdentity;
        synchronized (store) {
            keyMessage = phone.inbox.firstEntry().getValue();
            sent = store.chats.get(dialog).messages.firstEntry().getValue();
            aliceIdentity = store.account(signedIn.userId).ikey.getPk();
            assertFalse("the one-time prekey is spent", phone.okeys.containsKey(7));
        }
        assertEquals(signedIn.userId, keyMessage.getSourceUser());
        assertEquals(1, keyMessage.getSourceDevice());
        assertEquals(phone.id, keyMessage.getTargetDevice());
        assertEquals(1, keyMessage.getTargetIv());
        PreKeySignalMessage prekeyMessage = new PreKeySignalMessage(keyMessage.getContent().toByteArray());
        assertEquals(3, prekeyMessage.getSignedPreKeyId());
        assertEquals(7, prekeyMessage.getPreKeyId().get().intValue());
        assertEquals(aliceIdentity, ByteString.copyFrom(prekeyMessage.getIdentityKey().serialize()));

        assertEquals(signedIn.userId, sent.getSender());
        assertNotEquals("hello bob", sent.getContent().toStringUtf8());
        assertNotEquals(0, sent.getContent().size());
    }

    private void typedTextReachesTheGroupDialogEncrypted() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(gid, true));
        SignedInRule.idle();
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("hello group");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();

        Store.Chat chat = signedIn.server.store.chats.get("G-" + gid);
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return !chat.messages.isEmpty();
            }
        });
        Message sent;
        synchronized (signedIn.server.store) {
            sent = chat.messages.firstEntry().getValue();
        }
        assertEquals(signedIn.userId, sent.getSender());
        assertEquals(1, sent.getSenderDeviceId());
        assertNotEquals(0, sent.getContent().size());
        assertNotEquals("hello group", sent.getContent().toStringUtf8());
        assertEquals(64, sent.getSignature().size());
    }

    private void newMemberGetsTheKeyBeforeTheNextMessage() throws Exception {
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId).getId());
        int bob = GroupFixture.addContact(signedIn, "Bob");
        Store store = signedIn.server.store;
        Store.Dev phone = GroupFixture.addDevice(signedIn, bob);
        Store.Chat chat = store.chats.get("G-" + gid);
        signedIn.openChat(new MessageTarget(gid, true));
        send("hello group", chat, 1);

        GroupFixture.addMembers(signedIn, gid, bob);
        SignedInRule.waitFor("Bob in the group's chat", () -> {
            synchronized (store) {
                return chat.members.contains(bob);
            }
        });
        send("welcome Bob", chat, 2);

        int firstKey;
        synchronized (store) {
            assertTrue(chat.keyHolders.contains(bob));
            firstKey = chat.keyVer;
            assertEquals(firstKey, phone.inbox.lastEntry().getValue().getMetaDialogKeyId().getKeyVer());
            assertEquals(firstKey, chat.messages.lastEntry().getValue().getKeyVer());
        }

        // Bob is removed: his key expires (KEY_EXPIRED), and the next message goes under a new key version.
        GroupManager.getInstance().removeGroupMember(signedIn.userId, gid, bob, false, false, null);
        SignedInRule.waitFor("Bob out of the group's chat", () -> {
            synchronized (store) {
                return !chat.members.contains(bob);
            }
        });
        send("bye Bob", chat, 3);
        synchronized (store) {
            assertEquals(firstKey + 1, chat.keyVer);
            assertEquals(chat.keyVer, chat.messages.lastEntry().getValue().getKeyVer());
        }
    }

    private void send(String text, Store.Chat chat, int count) throws InterruptedException {
        // The app takes in the member change first, and the send button takes no second tap within 700 ms.
        signedIn.settle();
        ((InputPanelEditText) signedIn.home.findViewById(R.id.edit)).setText(text);
        SignedInRule.idle();
        signedIn.home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("message " + count + " on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.size() == count;
            }
        });
    }
}
