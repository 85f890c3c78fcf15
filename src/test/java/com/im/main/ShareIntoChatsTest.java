package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.contact.dialog.ContactListDialog;
import com.im.model.message.ImContentData;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import javax.imageio.ImageIO;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Into a chat from outside the app, each job with a chat of its own:
 * <ul>
 * <li>receive shares from other apps: text and a file that another app shares (ACTION_SEND) reach
 * ExtShareBridgeActivity, which, the home page running, opens the "share to" picker and closes; the picked contact
 * (Bob), confirmed, gets the text and the uploaded file as messages from this user;</li>
 * <li>receive shares from other apps, several pictures at once (ACTION_SEND_MULTIPLE): each goes to the picked chat
 * (Dave's) as a photo of its own size, not as a file;</li>
 * <li>open a chat from an intent or notification: the intent that a message notice's reply builds
 * (MainActivity.createNotificationIntent, with its dialog_id and a typed reply) brings the home page up with that chat
 * (Erin's) open, and the reply is sent into it first.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ShareIntoChatsTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sharedTextFilePicturesAndANoticesReply() throws Exception {
        // Receive shares from other apps, text and a file, to Bob (was ExtShareBridgeActivityTest)
        sharedTextAndFileGoToThePickedChat();
        // Receive shares from other apps, several pictures, to Dave (was ShareMultipleImagesTest)
        sharedPicturesArriveAsPhotos();
        // Open a chat from an intent or notification, Erin's (was OpenChatFromIntentTest)
        dialogIdOpensTheChatAndSendsTheReply();
    }

    private void sharedTextAndFileGoToThePickedChat() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        File notes = folder.newFile("notes.txt");
        Files.write(notes.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(notes)).setClass(signedIn.home, ExtShareBridgeActivity.class);
        ExtShareBridgeActivity bridge = Robolectric.buildActivity(ExtShareBridgeActivity.class, share).setup().get();
        assertTrue("the bridge stays open", bridge.isFinishing());
        pick(bridge, "Bob");

        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the shared text and file in Bob's chat", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.size() == 2;
            }
        });
        synchronized (signedIn.server.store) {
            for (im.Message m : chat.messages.values()) assertEquals(signedIn.userId, m.getSender());
            assertTrue("the file is not uploaded", signedIn.server.store.files.values().stream().anyMatch(f -> f.complete && f.size == notes.length()));
        }
        signedIn.settle();
    }

    /** The contact picker that the share bridge opens: the name searched in lower case ("bob"), its row tapped and the confirm's OK. */
    private static void pick(ExtShareBridgeActivity bridge, String name) throws InterruptedException {
        SignedInRule.waitFor("the picker", () -> shadowOf(bridge).peekNextStartedActivity() != null);
        Intent open = shadowOf(bridge).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), open.getComponent().getClassName());

        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, open).setup().get();
        ((EditText) picker.findViewById(R.id.searchView)).setText(name.toLowerCase(java.util.Locale.ROOT));
        // the picker searches once the typing has paused for half a second
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView results = picker.findViewById(R.id.rv_result);
        View[] row = new View[1];
        SignedInRule.waitFor(name + " in the results", () -> {
            for (int i = 0; i < results.getChildCount(); i++) {
                if (ChatFixture.withText(results.getChildAt(i), name) != null) row[0] = results.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        SignedInRule.idle();
        SignedInRule.waitFor("the confirm", () -> ShadowDialog.getLatestDialog() instanceof ContactListDialog);
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok);
        assertNotNull(ok);
        ok.performClick();
    }

    private void sharedPicturesArriveAsPhotos() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Dave");
        ArrayList<Uri> pictures = new ArrayList<>();
        for (int width : new int[]{320, 640}) {
            File picture = new File(signedIn.home.getFilesDir(), "shot" + width + ".png");
            ImageIO.write(new BufferedImage(width, 240, BufferedImage.TYPE_INT_RGB), "png", picture);
            pictures.add(Uri.fromFile(picture));
        }
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures).setClass(signedIn.home, ExtShareBridgeActivity.class);
        ExtShareBridgeActivity bridge = Robolectric.buildActivity(ExtShareBridgeActivity.class, share).setup().get();
        pick(bridge, "Dave");

        int widths = 0;
        for (im.Message m : ChatUploads.sentMessages(signedIn, bob, 2)) {
            ImContentData.DataBean.MessagesBean photo = ChatUploads.decrypted(signedIn, m);
            assertEquals("image", photo.getType());
            widths += photo.getW();
        }
        assertEquals(320 + 640, widths);
        signedIn.settle();
    }

    private void dialogIdOpensTheChatAndSendsTheReply() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Erin");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        MainActivity home = signedIn.home;

        signedIn.newIntent(MainActivity.createNotificationIntent(home, signedIn.userId, dialogId, "on my way"));
        SignedInRule.waitFor("Bob's chat", () -> home.getVFragment() instanceof ChatWindowFragment
                && dialogId.equals(((ChatWindowFragment) home.getVFragment()).getDialogId()));
        SignedInRule.waitFor("the reply on the server", () -> {
            synchronized (signedIn.server.store) {
                return !signedIn.server.store.chats.get(dialogId).messages.isEmpty();
            }
        });
        Message sent = signedIn.server.store.chats.get(dialogId).messages.firstEntry().getValue();
        assertEquals(signedIn.userId, sent.getSender());
        signedIn.settle();
    }
}
