package com.im.common.media.file.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.main.MainActivity;
import com.im.model.message.ImContentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import stubs.server.SignedInRule;

/**
 * Send files from the app's own file browser, as a user of Android 10 or older meets it (from
 * Android 11 on, the chat's "Local files" opens the system's picker): in the user's own chat,
 * "more", "File", "Local files" open the browser; internal storage lists its files, a long press
 * shows a file's details, and two files picked and sent reach the server's chat as two files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = NoPdfEngine.class)
public class FileBrowserSendTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void twoFilesPickedInTheBrowserAreSent() throws Exception {
        File storage = internalStorage();
        File notes = new File(storage, "notes.txt");
        Files.write(notes.toPath(), "hello".getBytes());
        File report = new File(storage, "report.pdf");
        Files.write(report.toPath(), new byte[2048]);

        // the home page resumed after the sign-up screens closed (the fixture only hands it the new intent)
        com.zenlenix.BaseActivity.instance = signedIn.home;
        MainActivity home = ChatUploads.openOwnChat(signedIn);
        // The tab takes a click 500 ms after the last click at the soonest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SignedInRule.tap(ChatFixture.onScreen(home.findViewById(R.id.more_click)));
        // the panel slides in: its items show in the window once it has settled
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ChatFixture.onScreen(ChatFixture.withText(home.getWindow().getDecorView(), home.getString(R.string.local_file))).performClick();
        SignedInRule.idle();
        Dialog source = ShadowDialog.getLatestDialog();
        // The device reports Android 10 while "Local files" is tapped. (Robolectric's Android 10
        // itself does not open a chat page: its first frame lays the page out again and again.)
        int release = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        Intent started;
        try {
            SignedInRule.tap(ChatFixture.withText(source.getWindow().getDecorView(), home.getString(R.string.drive_local_files)));
            started = shadowOf(home).getNextStartedActivity();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", release);
        }
        assertEquals(LocalFileBrowseActivity.class.getName(), started.getComponent().getClassName());
        LocalFileBrowseActivity browser = Robolectric.buildActivity(LocalFileBrowseActivity.class, started).setup().get();
        View screen = browser.getWindow().getDecorView();
        SignedInRule.tap(ChatFixture.withText(screen, browser.getString(R.string.local_file_inner_sdcard_name)));
        View[] rows = new View[2];
        SignedInRule.waitFor("the two files listed", () -> (rows[0] = row(screen, "notes.txt")) != null && (rows[1] = row(screen, "report.pdf")) != null);

        // a long press shows a file's details
        rows[0].findViewById(R.id.ll_click_show).performLongClick();
        SignedInRule.idle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof FileDetailDialog && details.isShowing());
        assertEquals("notes.txt", ((TextView) details.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(storage.getPath(), ((TextView) details.findViewById(R.id.tv_path)).getText().toString());
        details.dismiss();
        SignedInRule.idle();

        SignedInRule.tap(row(screen, "notes.txt"));
        // the rows take one tap per half second of wall-clock time
        Thread.sleep(510);
        SignedInRule.tap(row(screen, "report.pdf"));
        SignedInRule.tap(ChatFixture.withText(screen, browser.getString(R.string.send)));
        assertTrue(browser.isFinishing());

        Set<String> names = new HashSet<>();
        for (im.Message message : ChatUploads.sentMessages(signedIn, signedIn.userId, 2)) {
            ImContentData.DataBean.MessagesBean file = ChatUploads.decrypted(signedIn, message);
            assertEquals("file", file.getType());
            assertEquals(file.getSize(), ChatUploads.uploaded(signedIn, file.getFileId()));
            names.add(file.getFileName());
        }
        assertEquals(Set.of("notes.txt", "report.pdf"), names);
    }

    /** The phone's internal storage, mounted, with the app allowed to read and write it (as media from Android 13 on). */
    public static File internalStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        StorageManager storages = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storages).addStorageVolume(new StorageVolumeBuilder("primary", storage, "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        return storage;
    }

    /** The folder's row that shows this file's name, laid out on the screen; null when there is none. */
    public static View row(View screen, String name) {
        View text = ChatFixture.withText(screen, name);
        if (text == null) return null;
        RecyclerView files = screen.findViewById(R.id.rv_file);
        return files.findContainingItemView(text).findViewById(R.id.ll_click_show);
    }
}
