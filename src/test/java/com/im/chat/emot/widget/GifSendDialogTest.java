package com.im.chat.emot.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.im.R;
import com.zenlenix.database.RowGifHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Sending a GIF from the history: the sheet offers the send modes the chat allows (no scheduled
 * send here), and "send without sound" hands the GIF on in that mode and closes the sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class GifSendDialogTest {

    @Test
    public void sendWithoutSound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RowGifHistory gif = new RowGifHistory();
        List<String> sent = new ArrayList<>();
        GifSendDialog sheet = new GifSendDialog(activity, gif, new GifSendDialog.GifSendDelegate() {
            public void onSend(RowGifHistory g, boolean withoutSound, boolean withReceipt, boolean withSchedule) {
                sent.add((g == gif) + " " + withoutSound + " " + withReceipt + " " + withSchedule);
            }

            public View getPreviewView() {
                return null;
            }

            public boolean isScheduleEnabled() {
                return false;
            }

            public boolean isReceiptEnabled() {
                return true;
            }
        });
        sheet.show();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.tv_send_receipt).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_send_schedule).getVisibility());

        sheet.findViewById(R.id.tv_send_without_sound).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("true true false false"), sent);
        assertFalse(sheet.isShowing());
    }
}
