package com.im.chat.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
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
 * Run end-to-end encrypted 1:1 sessions: the first text to a contact's device fetches that device's
 * key bundle, builds a signal session from it and hands the device the chat's key as a prekey
 * message that names the contact's signed and one-time prekeys and this user's identity key; the
 * message itself reaches the server encrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectSessionTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void firstTextOpensASessionWithTheContactsDevice() throws Exception {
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
}
