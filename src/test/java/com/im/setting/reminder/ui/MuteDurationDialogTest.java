/*
 * Opens the mute-duration dialog three times, each on a new host activity with a starting value: a
 * preset, a custom slider time and the disabled value. Every OK appends the dialog's answer to one
 * shared list, so the asserts check the whole history in order.
 */
package com.im.setting.reminder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Muting a reminder for a while: a preset is picked from the grid, or a custom time on the slider;
 * OK hands the minutes to the caller, and "disabled" hands back -1.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteDurationDialogTest {
    /**
     * Filled by each dialog's callback and never cleared, so it grows by one on every OK in the
     * test.
     */
    private final List<Integer> chosen = new ArrayList<>();

    private MuteDurationDialog open(int minutes) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MuteDurationDialog dialog = new MuteDurationDialog(activity, minutes, chosen::add);
        dialog.show();
        // Runs the work the dialog posts on showing before any of its views is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void layout(View root) {
        // Without a measure and layout pass the grid makes no view holders, and
        // findViewHolderForAdapterPosition would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    @Test
    public void presetCustomAndDisabled() {
        MuteDurationDialog dialog = open(0);
        RecyclerView grid = dialog.findViewById(R.id.rv);
        layout(grid.getRootView());
        assertEquals(5, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();     // 30 minutes
        assertEquals(View.GONE, dialog.findViewById(R.id.vg_custom).getVisibility());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(List.of(30), chosen);

        // 45 matches no preset in the grid, so the dialog opens with the custom slider group
        // shown.
        dialog = open(45);                                                   // a custom time
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.vg_custom).getVisibility());
        ((SeekBar) dialog.findViewById(R.id.sb_custom)).setProgress(20);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(List.of(30, 20), chosen);

        dialog = open(-1);
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(List.of(30, 20, -1), chosen);
    }
}
