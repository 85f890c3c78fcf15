package com.im.common.filetransfer.manual;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelFileView;
import com.im.chat.recent.MessageTarget;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.search.glob.GlobalSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import im.content.Content;
import im.content.FileInfo;
import app.connection.ManagerRegistry;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Manage manual downloads: a file of a chat that the user tapped to download is listed on the
 * search screen's downloads page.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class ManualDownloadTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aTappedFileIsListedInTheDownloads() throws Exception {
        byte[] body = new byte[20_000];
        byte[] key = new byte[16];
        int bob = ChatFixture.addChat(signedIn, "Bob");
        Store.FileEntry stored = ChatUploads.storeFile(signedIn, bob, body, key);
        ChatFixture.receive(signedIn, bob, Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                .setId(stored.id).setName("report.txt").setSize(body.length).setKey(ByteString.copyFrom(key)).setVersion(1))).build(), m -> m);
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
