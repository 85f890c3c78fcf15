package com.im.common.media.file.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.input.BrowserTab;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Browse device files: the file browser opened from a chat lists the storages; internal storage
 * lists its files, a long press shows a file's details, and one picked and sent reaches the chat
 * as one file to send.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileBrowseActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void pickFileFromInternalStorageAndSend() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        android.os.storage.StorageManager sm = (android.os.storage.StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.STORAGE_SERVICE);
        shadowOf(sm).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("primary", storage, "Internal",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        File notes = new File(storage, "notes.txt");
        Files.write(notes.toPath(), "hello".getBytes());
        Files.write(new File(storage, "report.pdf").toPath(), new byte[2048]);

        // The chat's "file" entry: several files, sent as messages (action 1).
        List<List<MessageSender.SendItem>> sent = new ArrayList<>();
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        LocalFileBrowseActivity.startWithMaxCount(chat, false, "chat", null, 1, "", new LocalFileBrowseActivity.BrowseCallback() {
            @Override public void sendMsg(MessageSender.SendItem item) { }
            @Override public void sendMsgList(List<MessageSender.SendItem> items, int sendMode) { sent.add(items); }
            @Override public void onFileSelected(List<String> paths) { }
            @Override public BrowserTab getBrowserTab() { return null; }
            @Override public String getDialogId() { return null; }
            @Override public boolean isEditable() { return true; }
            @Override public void closeTab() { }
        });
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertNotNull("the browser did not open", intent);
        LocalFileBrowseActivity browser = Robolectric.buildActivity(LocalFileBrowseActivity.class, intent).setup().get();
        idle();

        RecyclerView storages = browser.findViewById(R.id.rv_sdcard);
        layout(storages);
        storages.getChildAt(0).performClick();
        idle();
        RecyclerView files = browser.findViewById(R.id.rv_file);
        layout(files);
        View row = null;
        for (int i = 0; i < files.getChildCount(); i++) {
            TextView name = files.getChildAt(i).findViewById(R.id.tv_name);
            if ("notes.txt".contentEquals(name.getText())) row = files.getChildAt(i);
        }
        assertNotNull("notes.txt is not listed", row);
        // a long press shows the file's details
        row.findViewById(R.id.ll_click_show).performLongClick();
        idle();
        android.app.Dialog details = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(details instanceof FileDetailDialog && details.isShowing());
        assertEquals("notes.txt", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(storage.getPath(), ((TextView) details.findViewById(R.id.tv_path)).getText().toString());
        details.dismiss();
        idle();
        row.findViewById(R.id.ll_click_show).performClick();
        idle();

        LocalFileBtmView bottom = browser.findViewById(R.id.btmView);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        TextView send = null;
        for (View v : bottom.getTouchables()) if (v instanceof TextView && browser.getString(R.string.send).contentEquals(((TextView) v).getText())) send = (TextView) v;
        send.performClick();
        idle();
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).size());
        assertEquals(notes.getPath(), ((com.im.chat.chathistorycontent.bean.VideoImageBean) sent.get(0).get(0).payload).getPath());
        assertTrue(browser.isFinishing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
