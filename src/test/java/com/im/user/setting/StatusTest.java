package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.emot.widget.emoji.holder.EmojiHolder;
import com.im.chat.emot.widget.emoji.views.AutoScrollRecyclerView;
import com.im.common.dialog.EmojiPickerDialog;
import com.im.common.widget.SwipeLayout;
import com.im.contact.ContactFixture;
import com.im.setting.SettingsPagesTest;
import com.im.user.uinfo.UserAccountManager2;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import im.UserStatus;
import im.notif.UserUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * Set a personal status, in one signed-in session:
 * <ul>
 * <li>The status list: the profile's "Status" row opens the status screen, whose "More" opens the status list. A
 * listed status swiped open shows "Edit", which opens the status editor, where an emoji picked, other words and "Save"
 * change the row; then an emoji and words written at the top and "Save" make them the user's status, which the
 * profile's row shows.</li>
 * <li>A custom status: the home page's avatar opens the status sheet, whose "Custom" opens the custom status screen;
 * an emoji, words and "Clear after" one hour saved, the account's status on the server has them.</li>
 * <li>The status screen itself: an emoji picked, "busy" turned on and saved, the account's status on the server has
 * that emoji and the busy flag, and the screen closes with RESULT_OK.</li>
 * <li>Its expiry: a status with an end time (set on another of the user's devices) arms an exact alarm for
 * that time; when it goes off, the status is cleared on the server and in the app.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the emoji picker lays out its emoji as the native graphics draw them
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StatusTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    /** Taps the view that shows this text on the activity's phone-sized screen. */
    private static void tapText(Activity screen, String text) {
        ChatFixture.tapText(screen.getWindow().getDecorView(), text);
    }

    /** The activity that the screen started, built and shown. */
    private static <T extends Activity> T opened(Intent intent, Class<T> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ChatFixture.layOut(screen);
        return screen;
    }

    /** Taps the emoji box of a status screen, then the index-th emoji of the picker that it opens; returns that emoji. */
    private static String pickEmoji(Activity screen, int index) throws InterruptedException {
        ChatFixture.layOut(screen);
        SignedInRule.tap(screen.findViewById(R.id.background_emoji));
        SignedInRule.waitFor("the emoji picker", () -> ShadowDialog.getLatestDialog() instanceof EmojiPickerDialog && ShadowDialog.getLatestDialog().isShowing());
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View[] emoji = {null};
        SignedInRule.waitFor("the emoji", () -> {
            ChatFixture.layOut(picker);
            RecyclerView grid = ChatFixture.find(picker, AutoScrollRecyclerView.class);
            for (int i = 0, found = 0; emoji[0] == null && grid != null && i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (grid.getChildViewHolder(cell) instanceof EmojiHolder && cell.getTag() instanceof String && found++ == index) emoji[0] = cell;
            }
            return emoji[0] != null;
        });
        SignedInRule.tap(emoji[0]);
        return (String) emoji[0].getTag();
    }

    /** A finger's swipe to the left across the view, as a user opens the buttons of its row, which it returns. */
    public static ViewGroup swipeLeft(View view) {
        return sweepLeft(view, view.getWidth() / 2, view.getWidth() / 2 - 250);
    }

    /** A finger's sweep to the left across the view, from x = from to x = to within it; the row, which must be open. */
    private static ViewGroup sweepLeft(View view, int from, int to) {
        ViewGroup root = (ViewGroup) view.getRootView();
        Rect at = new Rect(0, 0, view.getWidth(), view.getHeight());
        root.offsetDescendantRectToMyCoords(view, at);
        long now = SystemClock.uptimeMillis();
        int x = at.left + from, y = at.centerY();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, x - i * (from - to) / 10, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, at.left + to, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = view;
        while (!(row instanceof SwipeLayout)) row = (View) row.getParent();
        assertTrue("the row stays closed", ((SwipeLayout) row).isOpened());
        return (ViewGroup) row;
    }

    /** The view in the row that shows this text. */
    private static View inRow(ViewGroup row, String text) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) return child;
        }
        throw new AssertionError("no \"" + text + "\" in the row");
    }

    private static UserStatus serverStatus(SignedInRule account) {
        synchronized (account.server.store) {
            return ContactFixture.account(account, account.userId).status;
        }
    }

    @Test
    public void statusIsSavedAndClearedWhenItExpires() throws Exception {
        SignedInRule.waitFor("the preset statuses", () -> UserAccountManager2.getInstance().getUserInfo().getStatusEntities() != null);

        // The status list: a listed status edited there, then another one written and saved, which the profile shows.
        {
            UserProfileSettingActivity.start(account.home);
            UserProfileSettingActivity profile = opened(shadowOf(account.home).getNextStartedActivity(), UserProfileSettingActivity.class);
            tapText(profile, profile.getString(R.string.status));
            ShadowActivity.IntentForResult toStatus = shadowOf(profile).getNextStartedActivityForResult();
            StatusActivity status = opened(toStatus.intent, StatusActivity.class);
            tapText(status, status.getString(R.string.more));
            ShadowActivity.IntentForResult toList = shadowOf(status).getNextStartedActivityForResult();
            StatusListActivity list = opened(toList.intent, StatusListActivity.class);

            // A listed status swiped open, its "Edit": the editor's emoji, words and "Save" change the row.
            SignedInRule.waitFor("the statuses listed", () -> ChatFixture.withText(list.getWindow().getDecorView(), "At the gym") != null);

            // A finger swept across another row, from its right edge to its left edge, further than its buttons reach: it stays open.
            View swept = ChatFixture.withText(list.getWindow().getDecorView(), "Working");
            while (!(swept instanceof SwipeLayout)) swept = (View) swept.getParent();
            sweepLeft(swept, swept.getWidth() - 10, 10);

            ViewGroup row = swipeLeft(ChatFixture.withText(list.getWindow().getDecorView(), "At the gym"));
            SignedInRule.tap(inRow(row, list.getString(R.string.common_edit)));
            ShadowActivity.IntentForResult toEdit = shadowOf(list).getNextStartedActivityForResult();
            StatusEditActivity edit = opened(toEdit.intent, StatusEditActivity.class);
            pickEmoji(edit, 0);
            ((EditText) edit.findViewById(R.id.input)).setText("Reading");
            tapText(edit, edit.getString(R.string.common_save));
            assertTrue(edit.isFinishing());
            shadowOf(list).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            SignedInRule.waitFor("the edited status in the list", () -> ChatFixture.withText(list.getWindow().getDecorView(), "Reading") != null);
            assertNull(ChatFixture.withText(list.getWindow().getDecorView(), "At the gym"));

            // Another emoji and words at the top, saved, are the user's status.
            String emoji = pickEmoji(list, 1);
            ((EditText) list.findViewById(R.id.input)).setText("Cooking");
            tapText(list, list.getString(R.string.common_save));
            SignedInRule.waitFor("the status list closing", list::isFinishing);
            assertEquals("Cooking", serverStatus(account).getDesc());
            assertEquals(emoji, serverStatus(account).getEmoji());
            SignedInRule.waitFor("the profile showing the status", () -> ChatFixture.withText(profile.getWindow().getDecorView(), profile.getString(R.string.str_connect, emoji, "Cooking")) != null);
        }

        // A custom status: from the home page's avatar, an emoji, words and an end in one hour saved.
        String holiday;
        {
            SignedInRule.tap(account.home.findViewById(R.id.main_head));
            SignedInRule.waitFor("the status sheet", () -> ShadowDialog.getLatestDialog() instanceof StatusDialog);
            Dialog sheet = ShadowDialog.getLatestDialog();
            View custom = ChatFixture.withText(sheet.getWindow().getDecorView(), account.home.getString(R.string.setting_data_custom));
            assertNotNull("no \"Custom\" in the status sheet", custom);
            SignedInRule.tap(custom);
            StatusCustomActivity screen = opened(shadowOf(account.home).getNextStartedActivity(), StatusCustomActivity.class);
            String emoji = pickEmoji(screen, 2);
            ((EditText) screen.findViewById(R.id.input)).setText("On holiday");
            holiday = screen.getString(R.string.str_connect, emoji, "On holiday");
            tapText(screen, screen.getString(R.string.status_time));
            SignedInRule.waitFor("the time choices", () -> ShadowDialog.getLatestDialog() instanceof StatusTimeDialog);
            Dialog times = ShadowDialog.getLatestDialog();
            SignedInRule.tap(ChatFixture.withText(times.getWindow().getDecorView(), screen.getString(R.string.one_hour)));
            SignedInRule.tap(ChatFixture.withText(times.getWindow().getDecorView(), screen.getString(R.string.common_confirm)));
            long hourFromNow;
            synchronized (account.server.store) {
                hourFromNow = account.server.store.tick() + 3_600_000;
            }
            tapText(screen, screen.getString(R.string.common_save));
            SignedInRule.waitFor("the custom status saved", () -> "On holiday".equals(serverStatus(account).getDesc()));
            assertEquals(emoji, serverStatus(account).getEmoji());
            assertTrue("it ends in an hour: " + serverStatus(account).getExpire(), Math.abs(serverStatus(account).getExpire() - hourFromNow) < 120_000);
            SignedInRule.waitFor("the screen closing", screen::isFinishing);
        }

        // Set a personal status: emoji and busy.
        {
            UserProfileSettingActivity.start(account.home);
            UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                    shadowOf(account.home).getNextStartedActivity()).setup().get();
            SignedInRule.waitFor("the profile showing the status", () -> ChatFixture.withText(profile.getWindow().getDecorView(), holiday) != null);
            tapText(profile, holiday);
            ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
            assertEquals(StatusActivity.class.getName(), open.intent.getComponent().getClassName());
            StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, open.intent).setup().get();

            RecyclerView statuses = screen.findViewById(R.id.status_content);
            statuses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            statuses.layout(0, 0, 1080, 2000);
            assertTrue(statuses.getChildCount() > 1);
            statuses.getChildAt(0).performClick();
            SettingsPagesTest.toggle(screen, screen.getString(R.string.busy));
            tapText(screen, screen.getString(R.string.common_save));

            SignedInRule.waitFor("the screen closing", screen::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            UserStatus status = serverStatus(account);
            assertFalse(status.getEmoji().isEmpty());
            assertTrue(status.getBusy());
        }

        // Set a personal status, its expiry: the alarm clears it.
        {
            ShadowAlarmManager.setCanScheduleExactAlarms(true); // the user allows the app exact alarms
            long expire;
            synchronized (account.server.store) {
                expire = account.server.store.tick() + 20_000;
                account.server.store.account(account.userId).status = UserStatus.newBuilder().setDesc("In a meeting").setEmoji("📅").setExpire(expire).build();
                account.server.store.account(account.userId).updateTime = account.server.store.tick();
            }
            account.server.push(account.userId, -1, 41, UserUpdatedNotif.newBuilder().setUser(account.server.store.user(account.userId)).build());
            ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
            SignedInRule.waitFor("the status", () -> "In a meeting".equals(UserAccountManager2.getInstance().getUserInfo().getStatusDesc()));
            // the alarm of the status before is replaced once the app has read the new one
            SignedInRule.waitFor("its alarm", () -> alarms.peekNextScheduledAlarm() != null && alarms.peekNextScheduledAlarm().getTriggerAtMs() == expire);
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(expire, alarm.getTriggerAtMs());

            alarm.operation.send();
            SignedInRule.waitFor("the status cleared on the server", () -> {
                synchronized (account.server.store) {
                    return account.server.store.account(account.userId).status.getDesc().isEmpty();
                }
            });
            SignedInRule.waitFor("the status cleared in the app", () -> TextUtils.isEmpty(UserAccountManager2.getInstance().getUserInfo().getStatusDesc()));
        }
    }

}
