/*
 * Builds a GIF send sheet on a bare activity with a delegate that records each onSend call as one
 * string. It then checks which send-mode rows the delegate's answers leave visible, taps the
 * silent-send text, and checks both the recorded call and that the sheet closed.
 */
package com.im.chat.emot.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.zenlenix.database.RowGifHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Sending a GIF from the history: the sheet offers the send modes the chat allows (no scheduled
 * send here), and "send without sound" hands the GIF on in that mode and closes the sheet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GifSendDialogTest {

    @Test
    public void sendWithoutSound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty row is enough, since the delegate checks the GIF by identity, not by its
        // fields.
        RowGifHistory gif = new RowGifHistory();
        List<String> sent = new ArrayList<>();
        GifSendDialog sheet = new GifSendDialog(activity, gif, new GifSendDialog.GifSendDelegate() {
            public void onSend(RowGifHistory g, boolean withoutSound, boolean withReceipt, boolean withSchedule) {
                // The entry is the identity match, then the three flags: "true true false false"
                // means the same GIF, sent without sound, with no receipt and no schedule.
                sent.add((g == gif) + " " + withoutSound + " " + withReceipt + " " + withSchedule);
            }

            public View getPreviewView() {
                return null;
            }

            // Returning false here is why the schedule row is expected to be GONE, while the
            // receipt row stays visible.
            public boolean isScheduleEnabled() {
                return false;
            }

            public boolean isReceiptEnabled() {
                return true;
            }
        });
        sheet.show();
        SignedInRule.idle();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_send_receipt).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_send_schedule).getVisibility());

        SignedInRule.tap(ChatFixture.withText(sheet.getWindow().getDecorView(), activity.getString(R.string.bubble_send_silent)));
        // Runs the main looper's pending tasks so that work posted by the tap has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("true true false false"), sent);
        assertFalse(sheet.isShowing());
    }
}
