/*
 * Each test opens a fresh dialog on a new FragmentActivity through open, then taps options, OK or
 * cancel. It reads results, where the listener records each chosen value in seconds as an Integer
 * and each cancel as the string cancel. Preset rows are reached by adapter position, so the list
 * must be laid out before any tap.
 */
package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.util.GroupUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Limit message life in the group: the auto-delete dialog opens on the current time (a preset, or a
 * custom value on the slider) and hands back the chosen seconds; closing it any other way cancels.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDeleteTimeDialogTest {
    /**
     * Filled in call order by the listener of every dialog a test opens, so its indices count
     * calls across the several dialogs of one test. JUnit makes a new instance, and with it an
     * empty list, for each test method.
     */
    private final List<Object> results = new ArrayList<>();

    private AutoDeleteTimeDialog open(int seconds) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AutoDeleteTimeDialog dialog = new AutoDeleteTimeDialog(host, seconds, new AutoDeleteTimeDialog.OnAutoDeleteTimeListener() {
            @Override
            public void onSelected(int chosen) {
                results.add(chosen);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView options = dialog.findViewById(R.id.rv);
        // After the looper has let the dialog finish showing, the options list is measured at 1000
        // px wide and up to 2000 px tall, then laid out. A RecyclerView that has not been laid out
        // has no view holders for choose to click.
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1000, options.getMeasuredHeight());
        return dialog;
    }

    private static void choose(AutoDeleteTimeDialog dialog, int index) {
        // Fails at once if the position has no bound holder, as happens when it lies outside the
        // laid-out area.
        RecyclerView.ViewHolder holder = ((RecyclerView) dialog.findViewById(R.id.rv)).findViewHolderForAdapterPosition(index);
        assertNotNull(holder);
        holder.itemView.performClick();
    }

    @Test
    public void presetAndCustomTimes() {
        AutoDeleteTimeDialog dialog = open(0);
        // A time of 0 opens with the custom area hidden; position 3 of the list is expected to
        // send 3600.
        assertEquals(View.GONE, dialog.findViewById(R.id.vg_custom).getVisibility());
        choose(dialog, 3);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(3600, results.get(0));

        // 90 s is no preset: the custom slider opens on it; dragging it to 7 hours sends that.
        dialog = open(90);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.vg_custom).getVisibility());
        SeekBar slider = dialog.findViewById(R.id.sb_custom);
        // These pairs pin the slider: 90 s sits at progress 60, progress 125 shows and sends seven
        // hours, and progress 148 sends 604800, one week.
        assertEquals(60, slider.getProgress());
        slider.setProgress(125);
        assertEquals(GroupUtils.formatDuration(7 * 3600), ((TextView) dialog.findViewById(R.id.tv_custom)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(7 * 3600, results.get(1));
        // The top of the slider is a week.
        dialog = open(604800);
        // 604800 opens as a preset, so the custom area starts hidden and appears only once
        // position 6, the custom entry, is chosen.
        assertEquals(View.GONE, dialog.findViewById(R.id.vg_custom).getVisibility());
        choose(dialog, 6);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.vg_custom).getVisibility());
        ((SeekBar) dialog.findViewById(R.id.sb_custom)).setProgress(148);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(604800, results.get(2));
    }

    @Test
    public void customTimeShowsWhatOkSends() {
        // Two weeks (set on another device) lies past the slider's week: after a look at a preset,
        // the custom entry still shows the time that OK sends.
        AutoDeleteTimeDialog dialog = open(14 * 86400);
        choose(dialog, 2);
        // Choosing preset 2 may rebind the list, so it is measured and laid out again before
        // position 6 is looked up.
        RecyclerView options = dialog.findViewById(R.id.rv);
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1000, options.getMeasuredHeight());
        choose(dialog, 6);
        // The custom text is read before OK is tapped, then compared with the value OK actually
        // sent.
        String shown = ((TextView) dialog.findViewById(R.id.tv_custom)).getText().toString();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(14 * 86400, results.get(0));
        assertEquals(GroupUtils.formatDuration(14 * 86400), shown);
    }

    @Test
    public void closingWithoutOkCancelsOnce() {
        AutoDeleteTimeDialog dialog = open(30);
        dialog.findViewById(com.dorlalor.im.R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = open(30);
        // The second dialog is closed through Dialog.cancel rather than a button. Each route must
        // add exactly one cancel, which the size check of 2 proves.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, results.size());
        assertEquals("cancel", results.get(0));
        assertEquals("cancel", results.get(1));
    }
}
