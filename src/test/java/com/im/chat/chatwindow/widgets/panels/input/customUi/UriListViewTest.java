/*
 * Checks that tapping a pasted picture while its copy is still queued shows the waiting bar, and
 * that once the copy finishes the media browser is started on the main looper's thread and the bar
 * is hidden. Host records the thread that calls startActivity and launches nothing. runOnCopyPool
 * queues tasks under UriListView.TAG_COPY_URI, so the test can block that queue with a latch. A
 * later task's completion then shows that the copy has run.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.ClipboardHelper;
import com.zenlenix.utils.TaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Paste or drop media and files: a pasted picture tapped while its copy still runs opens in the
 * media browser once the copy is done, from the main thread, and the waiting bar goes.
 */
@RunWith(RobolectricTestRunner.class)
public class UriListViewTest {

    /** Records the thread that opens the media browser. */
    public static class Host extends Activity {
        /**
         * Written on whichever thread calls startActivity and read on the test thread, hence
         * volatile; it stays null if the browser never opens.
         */
        volatile Thread browserOpenedOn;

        @Override
        public void startActivity(Intent intent, Bundle options) {
            browserOpenedOn = Thread.currentThread();
        }
    }

    /**
     * Queues a task under the copy tag. With await true, the task blocks for up to 10 seconds
     * until the latch opens, holding the pool; with await false, it only counts the latch down, so
     * the test can tell when it has run.
     */
    private static void runOnCopyPool(CountDownLatch latch, boolean await) {
        TaskRunner.execute(UriListView.TAG_COPY_URI, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                if (!await) {
                    latch.countDown();
                    return;
                }
                try {
                    latch.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
    }

    @Test
    public void tapDuringTheCopyOpensTheBrowserOnTheMainThread() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        UriListView list = new UriListView(host);
        host.setContentView(list);
        File picture = new File(host.getFilesDir(), "pasted.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ClipboardHelper.ClipItem item = new ClipboardHelper.ClipItem();
        item.uri = Uri.fromFile(picture);
        item.filePath = picture.getPath();
        item.mimeType = "image/png";
        ClipboardHelper.ClipResult clip = new ClipboardHelper.ClipResult();
        clip.type = 2;
        clip.items.add(item);

        // The copy waits on its one-thread pool behind a held task until the picture is tapped.
        CountDownLatch hold = new CountDownLatch(1);
        runOnCopyPool(hold, true);
        // The copy started by setData queues behind the held task, so the tap below lands before
        // it can finish.
        list.setData(clip);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = list.findViewById(R.id.media_recycler_view);
        // Row 0 is the single pasted item, bound once the main looper has idled.
        recycler.getChildAt(0).findViewById(com.dorlalor.im.R.id.iv_preview).performClick();
        View waitingBar = list.findViewById(R.id.copy_uri_progressbar_container);
        assertEquals(View.VISIBLE, waitingBar.getVisibility());

        // Releasing the hold lets the copy run, and the no-wait task queued next runs only after
        // it, so waiting on that task means the copy is done.
        hold.countDown();
        CountDownLatch copied = new CountDownLatch(1);
        runOnCopyPool(copied, false);
        assertTrue(copied.await(10, TimeUnit.SECONDS));
        // Runs what the copy posted back to the main looper, where the browser is expected to open
        // and the bar to be hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), host.browserOpenedOn);
        assertEquals(View.GONE, waitingBar.getVisibility());
    }
}
