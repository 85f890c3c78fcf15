/*
 * Checks two behaviours of the meeting password dialog. The title shows the meeting link's id
 * regrouped into dashed runs of three digits, for ids with or without dashes. Tapping OK with an
 * empty password closes the dialog and calls neither listener method. The helper builds, shows,
 * reads and dismisses a separate dialog for each id, so the title cases do not interfere with each
 * other.
 */
package com.im.chat.call.views.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.MeetingLink;

/**
 * Join a meeting with a password: the password dialog shows the meeting's link id in groups of
 * three digits, whether or not the id already carries dashes; OK with no password entered just
 * closes it, without telling the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest {

    @Test
    public void showsGroupedIdAndEmptyPasswordCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plain id "123456789" is split from its start into runs of three: "123-456-789".
        assertEquals("123-456-789", title(activity, "123456789"));
        assertEquals("123-456-789", title(activity, "123-456-789"));
        // The dashes in "12-345" are dropped and the five digits regrouped from the left, so the
        // short group comes last: "123-45".
        assertEquals("123-45", title(activity, "12-345"));

        // A one-slot array so the anonymous listener can count calls; both callbacks increment it,
        // so 0 proves neither fired.
        int[] calls = {0};
        PasswordDialog dialog = new PasswordDialog(activity, MeetingLink.newBuilder().setId("987654321").build(),
                new PasswordDialog.PasswordJoinListener() {
                    @Override public void onJoinSucceeded(MeetingLink meetingLink) { calls[0]++; }
                    @Override public void onJoinFailed(int code) { calls[0]++; }
                });
        dialog.show();
        assertTrue(dialog.isShowing());
        stubs.server.SignedInRule.tap(com.im.chat.chatwindow.ChatFixture.withText(dialog.getWindow().getDecorView(), activity.getString(com.im.R.string.ok)));
        // Runs whatever the click queued on the main looper before the dialog's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, calls[0]);
    }

    private static String title(Activity activity, String id) {
        PasswordDialog dialog = new PasswordDialog(activity, MeetingLink.newBuilder().setId(id).build(), null);
        dialog.show();
        String text = ((TextView) dialog.findViewById(com.dorlalor.im.R.id.tv_title)).getText().toString();
        // Dismissed before returning so the next call's dialog is the only one shown.
        dialog.dismiss();
        return text;
    }
}
