/*
 * Drives the history-sync dialog on a plain activity through five fresh dialogs in turn. Each
 * callback is recorded as a string in calls, and the list is cleared before each new dialog.
 * Expected times are computed from the server time given by TcpClient, cut to the start of the
 * day, so they match the times the dialog reports through onSyncFrom.
 */
package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.common.network.tcp.TcpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Let new members see history: the dialog offers today, 3 days, 1 week, 1 month, all and a custom
 * date; "3 days" is chosen at first, "all" syncs from 0, an earlier choice that is a preset comes back
 * selected and any other earlier time comes back as the custom date; "don't sync" reports only that.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMsgDialogTest {
    /**
     * Callbacks in the order they arrived, as strings such as "from <millis>" or "sync 0 All".
     */
    private final List<String> calls = new ArrayList<>();

    private final SyncMsgDialog.SyncCallback callback = new SyncMsgDialog.SyncCallback() {
        @Override
        public void onSync(long selectedTime, String dateRangeStr) {
            calls.add("sync " + selectedTime + " " + dateRangeStr);
        }

        @Override
        public void onNotSync() {
            calls.add("not");
        }

        @Override
        public void onDismissed() {
            calls.add("dismissed");
        }

        @Override
        public void onSyncFrom(long selectedTime) {
            calls.add("from " + selectedTime);
        }
    };

    /**
     * Start of the local day holding the time: hour, minute, second and millisecond are zeroed in
     * the default time zone.
     */
    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Measures the list at 1000 wide and at most 2000 high, then lays it out so getChildAt returns
     * real rows.
     */
    private static void layout(SyncMsgDialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
    }

    @Test
    public void choosesHowFarBackNewMembersSync() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long now = TcpClient.getInstance(0).getServerTime();

        // No earlier choice means "3 days", which counts today as the first day: it syncs from the
        // start of the day two days before now.
        SyncMsgDialog first = new SyncMsgDialog(activity, "G-1", SyncMsgDialog.NO_TIME, callback);
        first.show();
        first.findViewById(R.id.tv_sync).performClick();
        assertEquals("from " + dayStart(now - 2 * 86_400_000L), calls.get(0));

        calls.clear();
        SyncMsgDialog all = new SyncMsgDialog(activity, "G-1", SyncMsgDialog.NO_TIME, callback);
        all.show();
        // Without this layout the list has no children to click.
        layout(all);
        ((RecyclerView) all.findViewById(R.id.rv)).getChildAt(4).performClick();
        all.findViewById(R.id.tv_sync).performClick();
        // "All" reports both callbacks, in this order, with time 0.
        assertEquals("[from 0, sync 0 All]", calls.toString());

        calls.clear();
        // Six days back to the day start is the "1 week" preset (today plus six days), so the
        // custom-date row stays hidden.
        long week = dayStart(now - 6 * 86_400_000L);
        SyncMsgDialog again = new SyncMsgDialog(activity, "G-1", week, callback);
        again.show();
        assertEquals(View.GONE, again.findViewById(R.id.vg_custom).getVisibility());
        again.findViewById(R.id.tv_sync).performClick();
        assertEquals("from " + week, calls.get(0));

        calls.clear();
        // Forty days back plus one hour falls on no preset's day start, so it comes back as the
        // custom date.
        long custom = dayStart(now - 40 * 86_400_000L) + 3_600_000L;
        SyncMsgDialog custom1 = new SyncMsgDialog(activity, "G-1", custom, callback);
        custom1.show();
        assertEquals(View.VISIBLE, custom1.findViewById(R.id.vg_custom).getVisibility());
        custom1.findViewById(R.id.tv_sync).performClick();
        assertEquals("from " + custom, calls.get(0));

        calls.clear();
        SyncMsgDialog none = new SyncMsgDialog(activity, "G-1", SyncMsgDialog.NO_TIME, callback);
        none.show();
        // Declining records only "not" (no "dismissed"), and the dialog is closed afterwards.
        none.findViewById(R.id.tv_not_sync).performClick();
        assertEquals("[not]", calls.toString());
        assertTrue(!none.isShowing());
    }
}
