package com.im.chat.message.ttl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.im.R;
import com.im.common.widget.MNewUISwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The self-destruct timer dialog's rules: opened at the chat's time (seconds), it shows the matching
 * preset, so OK unchanged reports nothing (each preset's seconds come back to the same preset); the
 * switch turned off reports 0, and turned on at its first preset reports 10 s.
 */
@RunWith(RobolectricTestRunner.class)
public class TtlConfigDialogTest {

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((android.widget.TextView) root).getText()))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the dialog at secs, sets the switch (when on is not null) and presses OK; returns what it reported. */
    private static List<Long> ok(Activity activity, int secs, Boolean on) {
        List<Long> reported = new ArrayList<>();
        TtlConfigDialog dialog = new TtlConfigDialog(activity, secs, reported::add);
        dialog.show();
        ShadowLooper.idleMainLooper();
        View content = dialog.getWindow().getDecorView();
        if (on != null) find(content, MNewUISwitchButton.class, null).setChecked(on);
        find(content, Button.class, activity.getString(R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
        return reported;
    }

    @Test
    public void reportsOnlyAChangedTime() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        controller.get().setTheme(R.style.AppTheme);
        Activity activity = controller.setup().get();
        for (int secs : new int[] {10, 30, 60, 3600, 86400, 604800, 15 * 60}) {
            assertEquals("opened at " + secs + " s", Collections.emptyList(), ok(activity, secs, null));
        }
        assertEquals(Arrays.asList(0L), ok(activity, 3600, false));
        assertEquals(Arrays.asList(10L), ok(activity, 0, true));
    }
}
