package com.im.setting.dataManager.indexman;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.zenlenix.utils.TaskRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The index page is laid out before its worker has read the stored lists (a slow device): it
 * shows its four categories and the "add chats" row all the same.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class IndexPageLoadingTest {

    @Test
    public void rowsShowWhileTheListsLoad() throws Exception {
        CountDownLatch slow = new CountDownLatch(1);
        TaskRunner.setPoolSize("INDEX_MAN_TP", 1);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try { slow.await(5, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
            }
        }.setTag("INDEX_MAN_TP").start();
        try {
            IndexManRootActivity page = Robolectric.buildActivity(IndexManRootActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = page.findViewById(R.id.index_man_rv);
            // row 6 is "add chats", below the four categories and the clear-all header
            assertNotNull("the add-chats row is not shown", list.findViewHolderForAdapterPosition(6));
        } finally {
            slow.countDown();
            CountDownLatch loaded = new CountDownLatch(1);
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    loaded.countDown();
                }
            }.setTag("INDEX_MAN_TP").start();
            assertTrue(loaded.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
