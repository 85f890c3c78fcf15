package com.im.chat.call.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.MeetingLink;
import stubs.server.SignedInRule;

/**
 * Manage meeting links: on the meeting-links page a new link, named in the create dialog, is made on
 * the server (a 9-digit id with a password) and listed; renamed, it changes on the server; copied,
 * the clipboard holds its id and password; deleted, it is gone from the page and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLinkActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void createRenameCopyDelete() throws Exception {
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        CallLinkActivity.start(signedIn.home);
        Intent open = shadowOf(signedIn.home).getNextStartedActivity();
        CallLinkActivity page = Robolectric.buildActivity(CallLinkActivity.class, open).setup().get();
        RecyclerView list = page.findViewById(com.dorlalor.im.R.id.recycler_view);
        View placeholder = page.findViewById(R.id.place_holder);
        SignedInRule.waitFor("the empty list", () -> placeholder.getVisibility() == View.VISIBLE);

        page.findViewById(R.id.tv_new).performClick();
        save("Standup");
        SignedInRule.waitFor("the new link", () -> list.getChildCount() == 1);
        MeetingLink link;
        synchronized (signedIn.server.store) {
            assertEquals(1, signedIn.server.store.meetingLinks.size());
            link = signedIn.server.store.meetingLinks.values().iterator().next();
        }
        assertEquals("Standup", link.getName());
        assertTrue(link.getId(), link.getId().matches("\\d{9}"));
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals("Standup", ((TextView) list.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        save("Weekly");
        SignedInRule.waitFor("the new name", () -> "Weekly".contentEquals(((TextView) list.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name)).getText()));
        synchronized (signedIn.server.store) {
            assertEquals("Weekly", signedIn.server.store.meetingLinks.get(link.getId()).getName());
        }

        list.getChildAt(0).findViewById(R.id.tv_copy).performClick();
        String copied = ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(copied, copied.contains(link.getId()) && copied.contains(link.getPassword()) && copied.contains(link.getToken()));

        list.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        SignedInRule.waitFor("the link deleted", () -> placeholder.getVisibility() == View.VISIBLE);
        synchronized (signedIn.server.store) {
            assertTrue(signedIn.server.store.meetingLinks.isEmpty());
        }
    }

    /** Types the name into the open create/rename dialog and confirms. */
    private static void save(String name) {
        SignedInRule.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        dialog.findViewById(R.id.tv_ok).performClick();
    }
}
