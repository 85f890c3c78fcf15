package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.common.widget.segment.Segmenter;
import com.im.setting.SettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import im.CallRecord;
import im.PrivateCall;
import stubs.server.SignedInRule;

/**
 * Review call history: the settings' call history shows the server's calls with the contact's name;
 * a call's detail shows the contact; the missed segment shows only the
 * missed call, and deleting that one "for Bob too" deletes it on the server for both.
 */
@RunWith(RobolectricTestRunner.class)
public class AVCallRecordActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void listsFiltersAndDeletesForBoth() throws Exception {
        int bob = GroupFixture.addContact(signedIn, "Bob");
        long now = System.currentTimeMillis();
        CallRecord answered = CallRecord.newBuilder().setRecordId("r1").setInitiator(bob).setType(CallRecord.Type.FINISHED)
                .setDuration(65_000).setTimestamp(now - 60_000).setPrivateCall(PrivateCall.newBuilder().setOtherParty(signedIn.userId)).build();
        CallRecord missed = CallRecord.newBuilder().setRecordId("r2").setInitiator(bob).setType(CallRecord.Type.CANCELLED)
                .setTimestamp(now).setPrivateCall(PrivateCall.newBuilder().setOtherParty(signedIn.userId)).build();
        synchronized (signedIn.server.store) {
            for (int uid : new int[]{signedIn.userId, bob}) {
                signedIn.server.store.callRecord(uid, answered);
                signedIn.server.store.callRecord(uid, missed);
            }
        }

        Intent open = tapSettingsRow(signedIn, R.id.call_record_item);
        assertEquals(AVCallRecordActivity.class.getName(), open.getComponent().getClassName());
        AVCallRecordActivity page = Robolectric.buildActivity(AVCallRecordActivity.class, open).setup().get();
        RecyclerView list = page.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("both calls", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
        assertEquals(page.getString(R.string.av_call_canceled), ((TextView) list.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());

        // The answered call's detail.
        list.getChildAt(1).findViewById(R.id.content_container).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(AVCallRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        AVCallRecordDetailActivity card = Robolectric.buildActivity(AVCallRecordDetailActivity.class, detail).setup().get();
        assertEquals("Bob", ((TextView) card.findViewById(com.zenlenix.R.id.tv_name)).getText().toString());

        // The second segment, tapped.
        Segmenter tabs = page.findViewById(R.id.tab_layout);
        View second = tabs.getChildAt(1);
        float x = second.getLeft() + second.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        SignedInRule.idle();
        RecyclerView choices = ShadowDialog.getLatestDialog().findViewById(com.dorlalor.im.R.id.recycler_view);
        assertEquals(2, choices.getChildCount());
        choices.getChildAt(0).performClick(); // also for Bob
        SignedInRule.waitFor("deleted on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.callRecords.get(bob).lastEntry().getValue().getDeleted();
            }
        });
        synchronized (signedIn.server.store) {
            for (int uid : new int[]{signedIn.userId, bob}) {
                CallRecord last = signedIn.server.store.callRecords.get(uid).lastEntry().getValue();
                assertEquals("r2", last.getRecordId());
                assertTrue(last.getDeleted());
            }
        }
        SignedInRule.waitFor("the row removed", () -> list.getAdapter().getItemCount() == 0);
    }

    /** Taps this row of the home page's settings tab, as the user does; returns the screen that it starts. */
    public static Intent tapSettingsRow(SignedInRule signedIn, int row) throws InterruptedException {
        SettingsFragment settings = null;
        for (Fragment fragment : signedIn.home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) settings = (SettingsFragment) fragment;
        }
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Thread.sleep(510); // the tab takes one click per half second
        settings.requireView().findViewById(row).performClick();
        return shadowOf(signedIn.home).getNextStartedActivity();
    }
}
