package com.im.common.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.common.media.picker.activity.PickerPhotoActivity;
import com.im.contact.ContactManager;
import com.im.setting.SettingsPagesTest;
import com.im.user.setting.UserProfileSettingActivity;
import com.zenlenix.utils.NoDoubleClickUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import im.Contact;
import im.notif.ContactUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Load and upload avatars, two jobs in one signed-in session:
 * <ul>
 * <li>loading: a contact's photo, stored encrypted on the server, is fetched, decrypted with the photo's key and
 * cached when the chat list shows the contact;</li>
 * <li>uploading: on my profile, the avatar -> "choose photo" opens the picker; the picked (cropped) photo is
 * uploaded and completed on the server, and my account's photo on the server then names the uploaded file and
 * its key.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class AvatarTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void avatarsLoadAndUpload() throws Exception {
        // Job: a contact's photo is fetched, decrypted and cached.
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
        signedIn.settle();

        // Job: the picked photo becomes my avatar.
        File photo = folder.newFile("me.png");
        Bitmap pixels = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        pixels.eraseColor(0xff884422);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            pixels.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the user let the app read their photos
        shadowOf(signedIn.home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        UserProfileSettingActivity.start(signedIn.home);
        UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        // a tap, not the second half of a double tap (the sign-up's last tap came just before)
        NoDoubleClickUtils.resetClickTime();
        SettingsPagesTest.tapText(profile, profile.getString(R.string.setting_avatar));
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(PickerPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("file_path", photo.getPath()));
        im.Photo[] avatar = new im.Photo[1];
        SignedInRule.waitFor("my photo on the server", () -> {
            synchronized (signedIn.server.store) {
                return (avatar[0] = signedIn.server.store.account(signedIn.userId).photo) != null;
            }
        });
        synchronized (signedIn.server.store) {
            Store.FileEntry file = signedIn.server.store.files.get(avatar[0].getFileId());
            assertTrue("the uploaded avatar", file != null && file.complete);
            assertEquals(signedIn.userId, file.owner);
        }
        assertEquals(16, avatar[0].getKey().size());
    }
}
