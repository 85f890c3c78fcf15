package com.im.setting.reminder.ui;

import static com.im.chat.chatwindow.ChatFixture.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.call.ui.AVCallRecordActivityTest;
import com.im.clouddrive.DriveFixture;
import com.im.common.media.file.browser.FileBrowserSendTest;
import com.im.common.media.file.browser.LocalFileBrowseActivity;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.common.network.tcp.TcpClient;
import com.im.setting.SettingsPagesTest;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderUtils;
import com.im.user.setting.StatusTest;

import im.content.Content;
import im.content.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import stubs.server.SignedInRule;

/**
 * Reminders ("handle later"), in one signed-in session on a phone-sized screen, from the settings tab's Reminders row:
 * <ul>
 * <li>Listing reminders: the empty page's "New reminder" opens the detail screen, a reminder typed there and saved
 * is kept for the user, and the list shows it; the list's own "New reminder" makes a second one.</li>
 * <li>Edit a reminder: that reminder in the list, tapped, opens its detail screen with its text; "remind me"
 * switched on shows the time choices as labelled rows, one under the other; "later today" tapped
 * (at ten in the morning) and saved, the stored reminder is due at six in the evening.</li>
 * <li>Delete reminders: "Edit" shows the edit bar (hidden before), a reminder tapped is selected, the bar's "Delete"
 * confirmed removes it and leaves the other.</li>
 * <li>Attach a file: in the reminder left, "Add attachment", "Files" and a file picked in the file browser upload it
 * while the wait dialog shows its words, and the page shows the file; swiped aside and deleted, a second file takes
 * its place, and "Done" keeps it with the reminder.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RemindersTest {
    @Rule public final SignedInRule user = new SignedInRule();

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    @Test
    public void aReminderIsMadeListedTimedAndDeleted() throws Exception {
        // (for editing the reminder) the app's server clock says ten in the morning (tomorrow's), so that "later today" is offered
        long ten = at(System.currentTimeMillis() + 86_400_000L, 10);
        TcpClient.getInstance(user.userId).setServerTime(ten);

        // Listing reminders: a reminder made by hand is listed.
        Intent open = AVCallRecordActivityTest.tapSettingsRow(user, R.id.reminder_item);
        ReminderAllActivity list = Robolectric.buildActivity(ReminderAllActivity.class, open).setup().get();
        View page = list.getWindow().getDecorView();
        SignedInRule.waitFor("the empty page", () -> shown(page, list.getString(R.string.reminder_new)) != null);
        assertNull("the edit bar before Edit", shown(page, list.getString(R.string.select_all)));
        make(list, "Call the bank");
        RecyclerView rows = list.findViewById(R.id.rv);
        SignedInRule.waitFor("the row", () -> row(list, rows, "Call the bank") != null);
        make(list, "Buy milk");
        SignedInRule.waitFor("the second row", () -> row(list, rows, "Buy milk") != null);
        assertEquals(2, ReminderManager.getInstance().obtainAllReminders(user.userId).size());

        // Edit a reminder: the listed reminder is set to later today.
        SignedInRule.tap(row(list, rows, "Call the bank").findViewById(R.id.tv_content));
        ReminderDetailActivity editor = Robolectric.buildActivity(ReminderDetailActivity.class, DriveFixture.next(list, ReminderDetailActivity.class)).setup().get();
        assertEquals("Call the bank", ((EditText) editor.findViewById(R.id.et_content)).getText().toString());
        layout(editor.getWindow().getDecorView());
        SettingsPagesTest.toggle(editor, editor.getString(R.string.reminder_remind_me));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the switch's toggle animation
        ViewGroup times = editor.findViewById(R.id.vg_remind_me_inner);
        layout(editor.getWindow().getDecorView());
        String laterToday = editor.getString(R.string.later_today);
        View pick = null;
        int bottom = 0;
        for (int i = 1; i < times.getChildCount(); i++) {  // the time choices, each a labelled row below the last
            View row = times.getChildAt(i);
            TextView title = row.findViewById(com.dorlalor.im.R.id.tv_title);
            assertTrue("row " + i + " is no labelled row of its own", title.getText().length() > 0 && title.isShown() && row.getTop() >= bottom && row.getHeight() > 0);
            bottom = row.getBottom();
            if (laterToday.contentEquals(title.getText())) pick = row;
        }
        tap(editor.getWindow().getDecorView(), pick);
        SignedInRule.tap(shown(editor.getWindow().getDecorView(), editor.getString(R.string.done)));
        SignedInRule.waitFor("the edit saved", editor::isFinishing);
        assertEquals(at(ten, 18) / 1000, stored("Call the bank").getRemind_time() / 1000);

        // Delete reminders: "Call the bank" selected in edit mode and deleted from the edit bar.
        SignedInRule.tap(shown(page, list.getString(R.string.common_edit)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // a row takes one tap in 800 ms
        SignedInRule.tap(row(list, rows, "Call the bank").findViewById(R.id.tv_content));
        SignedInRule.waitFor("one selected", () -> shown(page, String.format(list.getString(R.string.media_bottom_select_count), 1)) != null);
        SignedInRule.tap(shown(page, list.getString(R.string.delete)));
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        SignedInRule.tap(shown(confirm, list.getString(R.string.ok)));
        SignedInRule.waitFor("one reminder left", () -> ReminderManager.getInstance().obtainAllReminders(user.userId).size() == 1);
        assertNotNull(stored("Buy milk"));
        SignedInRule.waitFor("its row gone", () -> row(list, rows, "Call the bank") == null && row(list, rows, "Buy milk") != null);

        // Attach a file: "Buy milk" opened, "Add attachment", "Files" and a file picked in the phone's storage upload
        // it under the wait dialog's words, and the page shows it; the file swiped aside and deleted, a second one
        // picked takes its place; "Done" keeps that file with the reminder, uploaded to the server.
        File storage = FileBrowserSendTest.internalStorage();
        Files.write(new File(storage, "notes.txt").toPath(), "hello".getBytes());
        Files.write(new File(storage, "report.pdf").toPath(), new byte[2048]);
        SignedInRule.tap(row(list, rows, "Buy milk").findViewById(R.id.tv_content));
        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class, DriveFixture.next(list, ReminderDetailActivity.class)).setup().get();
        View form = detail.getWindow().getDecorView();
        attach(detail, "notes.txt");
        assertFalse("a play button beside a text file", detail.findViewById(R.id.iv_play).isShown());
        StatusTest.swipeLeft(shown(form, "notes.txt"));
        SignedInRule.tap(shown(form, detail.getString(R.string.delete)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the row takes one tap in 800 ms
        Thread.sleep(510);   // the browser's rows take one tap per half second of wall-clock time, the last pick's too
        attach(detail, "report.pdf");
        assertNull(shown(form, "notes.txt"));
        SignedInRule.tap(shown(form, detail.getString(R.string.done)));
        SignedInRule.waitFor("the reminder saved", detail::isFinishing);
        FileInfo kept = Content.parseFrom(stored("Buy milk").getContent()).getFile().getAttachFile();
        assertEquals("report.pdf", kept.getName());
        assertEquals(2048, ChatUploads.uploaded(user, kept.getId()));
    }

    /**
     * Taps the detail page's "Add attachment", "Files" in the choice that it opens, and this file of the phone's
     * storage in the file browser; the upload shows the wait dialog with its words, then the file on the page.
     */
    private static void attach(ReminderDetailActivity detail, String name) throws InterruptedException {
        View page = detail.getWindow().getDecorView();
        SignedInRule.tap(shown(page, detail.getString(R.string.reminder_add_attach)));
        View choice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        SignedInRule.tap(shown(choice, detail.getString(R.string.history_content_file)));
        LocalFileBrowseActivity browser = Robolectric.buildActivity(LocalFileBrowseActivity.class, DriveFixture.next(detail, LocalFileBrowseActivity.class)).setup().get();
        View files = browser.getWindow().getDecorView();
        SignedInRule.tap(shown(files, browser.getString(R.string.local_file_inner_sdcard_name)));
        SignedInRule.waitFor("the file listed", () -> FileBrowserSendTest.row(files, name) != null);
        SignedInRule.tap(FileBrowserSendTest.row(files, name));   // one file to pick: the browser hands it back
        assertTrue(browser.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));    // the page starts the upload 32 ms later
        Dialog wait = ShadowDialog.getLatestDialog();
        assertNotNull("the wait dialog's words", shown(wait.getWindow().getDecorView(), detail.getString(R.string.upload_log)));
        SignedInRule.waitFor("the file on the page", () -> !wait.isShowing() && shown(page, name) != null);
    }

    /** Taps the shown "New reminder", types the reminder in the detail screen that it opens and taps "Done". */
    private void make(ReminderAllActivity list, String text) throws InterruptedException {
        while (shadowOf(list).getNextStartedActivity() != null) ; // screens opened before
        SignedInRule.tap(shown(list.getWindow().getDecorView(), list.getString(R.string.reminder_new)));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ReminderDetailActivity.class.getName(), next.getComponent().getClassName());
        ReminderDetailActivity detail = Robolectric.buildActivity(ReminderDetailActivity.class, next).setup().get();
        ((EditText) detail.findViewById(R.id.et_content)).setText(text);
        SignedInRule.tap(shown(detail.getWindow().getDecorView(), detail.getString(R.string.done)));
        SignedInRule.waitFor("the reminder saved", detail::isFinishing);
    }

    private ReminderData stored(String text) {
        for (ReminderData data : ReminderManager.getInstance().obtainAllReminders(user.userId)) {
            if (ReminderUtils.buildUIData(user.userId, data).getLabel().contains(text)) return data;
        }
        return null;
    }

    /** This hour of the day of the given time, to the minute. */
    private static long at(long time, int hour) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** A finger's tap at the middle of this view, as the window hands it to the view there. */
    private static void tap(View root, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ReminderAllActivity list, RecyclerView rows, String text) {
        layout(list.getWindow().getDecorView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView content = rows.getChildAt(i).findViewById(R.id.tv_content);
            if (content != null && content.getText().toString().contains(text)) return rows.getChildAt(i);
        }
        return null;
    }
}
