package com.im.common.media.file.fileupdownload;

import static org.robolectric.Shadows.shadowOf;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.connection.ManagerRegistry;
import com.im.search.glob.GlobalSearchActivity;
import org.robolectric.Robolectric;
import com.im.common.filetransfer.manual.ItemMenuDialog;
import com.lorrotor.utilities.NoNativeBlur;
import com.im.common.filetransfer.manual.ManualDownloadView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelFileView;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import im.content.Content;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Files received in a chat, two jobs in one signed-in session:
 * <ul>
 * <li>manage manual downloads: a file of a chat that the user tapped to download is listed on the search screen's
 * downloads page; a long press on its row shows its menu, whose "View in chat" opens the chat at the file's
 * message;</li>
 * <li>download files (a file received in a chat): a contact's file message shows in the chat; a tap on it fetches
 * the file from the server's download URL and decrypts it with the message's key (from Carol here, as Bob's chat
 * holds the first job's file).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = NoNativeBlur.class)
public class ReceiveFileTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void tappedFilesAreListedDownloadedAndDecrypted() throws Exception {
        // Job: a tapped file is listed in the downloads.
        byte[] report = new byte[20_000];
        byte[] key = new byte[16];
        int bob = ChatFixture.addChat(signedIn, "Bob");
        Store.FileEntry stored = ChatUploads.storeFile(signedIn, bob, report, key);
        ChatFixture.arrived(signedIn, ChatFixture.receive(signedIn, bob, Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                .setId(stored.id).setName("report.txt").setSize(report.length).setKey(ByteString.copyFrom(key)).setVersion(1))).build(), m -> m));
        signedIn.openChat(new MessageTarget(bob, false));
        ChatListView list = ChatFixture.find(signedIn.home.getWindow().getDecorView(), ChatListView.class);
        SignedInRule.waitFor("Bob's file in the chat", () -> {
            ChatFixture.layOut(signedIn.home);
            return ChatFixture.rows(list) == 1 && list.getCell(0) != null && list.get(0).getInnerView(ModelFileView.class) != null;
        });
        signedIn.settle();
        ChatFixture.layOut(signedIn.home);
        Rect rect = list.get(0).getInnerView(ModelFileView.class).getRect();
        long now = SystemClock.uptimeMillis();
        list.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        SignedInRule.waitFor("the download listed", () -> ManagerRegistry.getManualDownloadManager(signedIn.userId).isExistDownload());

        GlobalSearchActivity.start(signedIn.home, "");
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        SignedInRule.waitFor("report.txt on the downloads page", () -> {
            SignedInRule.idle();
            ChatFixture.layOut(search);
            ManualDownloadView downloads = ChatFixture.find(search.getWindow().getDecorView(), ManualDownloadView.class);
            return downloads != null && find(downloads, TextView.class, "report.txt") != null;
        });
        // the row's menu, from a finger held on it on the downloads page
        SignedInRule.tap(ChatFixture.withText(search.getWindow().getDecorView(), search.getString(R.string.drive_file_download)));
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888));
        View[] shown = {null};
        Rect at = new Rect();
        SignedInRule.waitFor("the downloads page in view", () -> {
            ChatFixture.layOut(search);
            search.getWindow().getDecorView().draw(screen); // the page slides in as the screen is drawn
            View row = find(ChatFixture.find(search.getWindow().getDecorView(), ManualDownloadView.class), TextView.class, "report.txt");
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            at.set(0, 0, row.getWidth(), row.getHeight());
            ((ViewGroup) row.getRootView()).offsetDescendantRectToMyCoords(row, at);
            shown[0] = row;
            return at.left >= 0 && at.right <= row.getRootView().getWidth();
        });
        ViewGroup window = (ViewGroup) shown[0].getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        SignedInRule.waitFor("the row's menu", () -> ShadowDialog.getLatestDialog() instanceof ItemMenuDialog);
        Dialog menu = ShadowDialog.getLatestDialog();
        SignedInRule.tap(ChatFixture.withText(menu.getWindow().getDecorView(), search.getString(R.string.download_view_in_chat)));
        assertFalse(menu.isShowing());
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertNotNull("the chat did not open", chat);
        // back on the home page, as the next job starts: the search screen closed, Bob's chat left
        search.finish();
        signedIn.home.onBackPressed();
        signedIn.settle();

        // Job: a tapped file is downloaded and decrypted.
        byte[] body = new byte[30_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) ('a' + i % 26);
        int carol = ChatFixture.addChat(signedIn, "Carol");
        File downloaded = receiveAndDownload(signedIn, carol, body).get(0);
        assertArrayEquals(body, Files.readAllBytes(downloaded.toPath()));
    }

    /**
     * Files from this contact, one a body: each uploaded by their device encrypted with its message's key
     * (AES-CTR) and received as a file message in the private chat; the chat opened, a tap on each file's row
     * downloads it. Returns the downloaded files, in the bodies' order.
     */
    public static List<File> receiveAndDownload(SignedInRule signedIn, int from, byte[]... bodies) throws Exception {
        for (int n = 0; n < bodies.length; n++) {
            byte[] key = new byte[16];
            for (int i = 0; i < key.length; i++) key[i] = (byte) (7 * i + 1 + n);
            Store.FileEntry stored = ChatUploads.storeFile(signedIn, from, bodies[n], key);
            Content file = Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                    .setId(stored.id).setName("plan" + n + ".txt").setSize(bodies[n].length).setKey(ByteString.copyFrom(key)).setVersion(1)
                    .setChecksum(ByteString.copyFrom(MessageDigest.getInstance("MD5").digest(stored.data.get(0)))))).build();
            ChatFixture.arrived(signedIn, ChatFixture.receive(signedIn, from, file, (im.Message.Builder m) -> m));
        }

        signedIn.openChat(new MessageTarget(from, false));
        ChatListView list = find(signedIn.home.getWindow().getDecorView());
        SignedInRule.waitFor("the files in the chat", () -> {
            ChatFixture.layOut(signedIn.home);
            if (ChatFixture.rows(list) != bodies.length) return false;
            for (int row = 0; row < bodies.length; row++) if (list.getCell(row) == null || list.get(row).getInnerView(ModelFileView.class) == null) return false;
            return true;
        });
        List<File> files = new ArrayList<>();
        for (int n = 0; n < bodies.length; n++) {
            int row = bodies.length - 1 - n; // the rows are newest first
            // The chat takes no tap within 300 ms of the last one (by the app's clock, which a quick download
            // leaves short of that): the app settles before each tap.
            signedIn.settle();
            ChatFixture.layOut(signedIn.home);
            Rect rect = list.get(row).getInnerView(ModelFileView.class).getRect();
            long now = SystemClock.uptimeMillis();
            list.getCell(row).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
            String[] path = new String[1];
            int length = bodies[n].length;
            SignedInRule.waitFor("the downloaded file", () -> {
                ChatFixture.layOut(signedIn.home);
                ModelFileView cell = list.get(row).getInnerView(ModelFileView.class);
                path[0] = cell == null ? null : cell.getFilePath();
                return path[0] != null && new File(path[0]).length() == length;
            });
            files.add(new File(path[0]));
        }
        return files;
    }

    private static ChatListView find(android.view.View v) {
        if (v instanceof ChatListView) return (ChatListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ChatListView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
