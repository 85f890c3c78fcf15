package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.call.CallFixture;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.setting.SettingsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.CallRecord;
import im.PrivateCall;
import stubs.server.SignedInRule;

/**
 * Review call history, on a phone's screen: the settings tab's "Call records" opens the page with its title and
 * back, the server's three calls with the contacts' names, and "Edit" (edit mode's "Select all" and "Delete" hidden);
 * a call's detail shows the contact; "Edit" shows "Select all" and "Delete", the two answered calls tapped are
 * selected (checked) and deleted on the server, and edit mode ends; "Missed" shows only the missed call, and
 * that one, swiped and deleted "for Bob too", is deleted on the server for both; the emptied page shows its empty
 * view and no "Edit".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AVCallRecordActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void listsFiltersAndDeletesForBoth() throws Exception {
        int bob = GroupFixture.addContact(signedIn, "Bob");
        int carol = GroupFixture.addContact(signedIn, "Carol");
        long now = System.currentTimeMillis();
        CallRecord answered = CallRecord.newBuilder().setRecordId("r1").setInitiator(bob).setType(CallRecord.Type.FINISHED)
                .setDuration(65_000).setTimestamp(now - 120_000).setPrivateCall(PrivateCall.newBuilder().setOtherParty(signedIn.userId)).build();
        CallRecord toCarol = CallRecord.newBuilder().setRecordId("r3").setInitiator(signedIn.userId).setType(CallRecord.Type.FINISHED)
                .setDuration(30_000).setTimestamp(now - 60_000).setPrivateCall(PrivateCall.newBuilder().setOtherParty(carol)).build();
        CallRecord missed = CallRecord.newBuilder().setRecordId("r2").setInitiator(bob).setType(CallRecord.Type.CANCELLED)
                .setTimestamp(now).setPrivateCall(PrivateCall.newBuilder().setOtherParty(signedIn.userId)).build();
        synchronized (signedIn.server.store) {
            for (int uid : new int[]{signedIn.userId, bob}) {
                signedIn.server.store.callRecord(uid, answered);
                signedIn.server.store.callRecord(uid, missed);
            }
            signedIn.server.store.callRecord(signedIn.userId, toCarol);
            signedIn.server.store.callRecord(carol, toCarol);
        }

        Intent open = tapSettingsRow(signedIn, signedIn.home.getString(R.string.settings_tab_call_records));
        assertEquals(AVCallRecordActivity.class.getName(), open.getComponent().getClassName());
        AVCallRecordActivity page = Robolectric.buildActivity(AVCallRecordActivity.class, open).setup().get();
        View root = page.getWindow().getDecorView();
        RecyclerView list = page.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("the three calls", () -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertNotNull("the title", CallFixture.shown(root, page.getString(R.string.settings_tab_call_records)));
        assertNotNull("back", ChatFixture.onScreen(CallFixture.described(root, page.getString(R.string.back))));
        View edit = ChatFixture.onScreen(CallFixture.shown(root, page.getString(R.string.common_edit)));
        assertNull("no edit bar before Edit", CallFixture.shown(root, page.getString(R.string.select_all)));
        assertNull(CallFixture.shown(root, page.getString(R.string.delete)));
        View bobsCall = row(list, "Bob", "1:05");
        row(list, "Bob", page.getString(R.string.av_call_canceled));
        row(list, "Carol", "0:30");

        // The answered call's detail.
        SignedInRule.tap(CallFixture.shown(bobsCall, "Bob"));
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(AVCallRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        AVCallRecordDetailActivity card = Robolectric.buildActivity(AVCallRecordDetailActivity.class, detail).setup().get();
        assertNotNull(ChatFixture.onScreen(CallFixture.shown(card.getWindow().getDecorView(), "Bob")));
        card.finish();

        // "Edit": the two answered calls selected and deleted from the edit bar.
        SignedInRule.tap(edit);
        assertEquals(page.getString(R.string.done), ((TextView) edit).getText().toString());
        View selectAll = ChatFixture.onScreen(CallFixture.shown(root, page.getString(R.string.select_all)));
        SignedInRule.tap(CallFixture.shown(row(list, "Bob", "1:05"), "Bob"));
        SignedInRule.tap(CallFixture.shown(row(list, "Carol", "0:30"), "Carol"));
        assertTrue("both selected", checked(row(list, "Bob", "1:05")) && checked(row(list, "Carol", "0:30")));
        assertFalse(checked(row(list, "Bob", page.getString(R.string.av_call_canceled))));
        SignedInRule.tap(CallFixture.shown(root, page.getString(R.string.delete)));
        Dialog confirm = ShadowDialog.getLatestDialog();
        SignedInRule.tap(ChatFixture.withText(confirm.getWindow().getDecorView(), page.getString(R.string.ok)));
        SignedInRule.waitFor("both deleted on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.callRecords.get(signedIn.userId).values().stream().filter(CallRecord::getDeleted).count() == 2;
            }
        });
        synchronized (signedIn.server.store) {
            for (CallRecord record : signedIn.server.store.callRecords.get(signedIn.userId).values()) {
                assertEquals(record.getRecordId(), !record.getRecordId().equals("r2"), record.getDeleted());
            }
        }
        SignedInRule.waitFor("the missed call left", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("edit mode ended", page.getString(R.string.common_edit), ((TextView) edit).getText().toString());
        assertEquals(View.GONE, selectAll.getVisibility());
        assertNull(CallFixture.shown(root, page.getString(R.string.delete)));

        // "Missed": the missed call alone, swiped and deleted for Bob too; the page is left empty.
        SignedInRule.tap(CallFixture.shown(root, page.getString(R.string.av_call_record_missed)));
        SignedInRule.waitFor("the missed call alone", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        row(list, "Bob", page.getString(R.string.av_call_canceled));
        SignedInRule.tap(CallFixture.swipeOpen(list, list.getChildAt(0), page.getString(R.string.delete)));
        Dialog choices = ShadowDialog.getLatestDialog();
        SignedInRule.tap(ChatFixture.withText(choices.getWindow().getDecorView(), page.getString(R.string.privacy_delete_private, "Bob")));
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
        SignedInRule.waitFor("the empty page", () -> list.getAdapter().getItemCount() == 0
                && CallFixture.shown(root, page.getString(R.string.av_call_records_empty)) != null);
        assertEquals(View.GONE, edit.getVisibility());
    }

    private static boolean checked(View row) {
        return ((CompoundButton) ChatFixture.onScreen(ChatFixture.find(row, CompoundButton.class))).isChecked();
    }

    /** The list's row that shows this name and this call length (or what became of the call). */
    private static View row(RecyclerView list, String name, String length) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (CallFixture.shown(row, name) != null && CallFixture.shown(row, length) != null) return row;
        }
        throw new AssertionError("no row of " + name + " lasting " + length);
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

    /** Taps the settings tab, then its row with these words, as the user does; returns the screen that it starts. */
    public static Intent tapSettingsRow(SignedInRule signedIn, String row) throws InterruptedException {
        ViewPager pages = signedIn.home.findViewById(R.id.vp_main);
        signedIn.home.findViewById(R.id.nv_menu_settings).performClick();
        SignedInRule.waitFor("the settings page", () -> pages.getCurrentItem() == 2);
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Thread.sleep(510); // the tab takes one click per half second
        SignedInRule.tap(ChatFixture.withText(signedIn.home.getWindow().getDecorView(), row));
        return shadowOf(signedIn.home).getNextStartedActivity();
    }
}
