package com.im.common.media;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.contact.ContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import im.Contact;
import im.notif.ContactUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Load and upload avatars (loading): a contact's photo, stored encrypted on the server, is fetched,
 * decrypted with the photo's key and cached when the chat list shows the contact.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class AvatarLoadTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aContactsPhotoIsFetchedDecryptedAndCached() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) key[i] = (byte) (3 * i + 5);
        Store.FileEntry stored = ChatUploads.storeFile(signedIn, bob, png.toByteArray(), key);
        Contact contact;
        synchronized (signedIn.server.store) {
            Store.Account account = signedIn.server.store.account(bob);
            account.photo = im.Photo.newBuilder().setType("png").setFileId(stored.id).setKey(ByteString.copyFrom(key)).build();
            account.updateTime = signedIn.server.store.tick();
            contact = Contact.newBuilder().setUser(signedIn.server.store.user(bob))
                    .setUpdateTime(signedIn.server.store.tick()).build();
            signedIn.server.store.account(signedIn.userId).contacts.put(bob, contact);
        }
        signedIn.server.push(signedIn.userId, -1, 51, ContactUpdatedNotif.newBuilder().setContact(contact).build());
        SignedInRule.waitFor("Bob's photo on his contact", () -> stored.id.equals(ContactManager.getInstance(signedIn.userId).getAnyContact(bob).getPhotoFileId()));

        SignedInRule.waitFor("Bob's photo in the cache", () -> {
            ChatFixture.layOut(signedIn.home);
            return HeadImageManager.getInstance().getUserHeadDrawableInCache(signedIn.userId, bob, stored.id) != null;
        });
    }
}
