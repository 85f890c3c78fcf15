/*
 * Checks that choosing an action for one swipe slot rewrites only that slot of the stored list.
 * The test snapshots getSlidingOperations(1) as a copy, then taps the fifth of the six
 * SettingClickable views found by a depth-first walk of the swipe page. It expects an action-list
 * intent carrying type 1 and data 1. After the list's last row is tapped, index 1 must be null
 * while indexes 0 and 2 equal the snapshot.
 */
package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.widget.SettingClickable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Tune swipes: on the swipe page, the second left-swipe slot opens the action list for that slot;
 * picking "none" there empties the slot and leaves the other slots as they were.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeActionTest {

    @Test
    public void pickedActionFillsTheTappedSlot() {
        AppearanceManager manager = AppearanceManager.getInstance(CurrentUser.getUserId());
        // Copied so the comparison below still has the earlier values even if the manager returns
        // the same list and updates it in place.
        List<?> before = new ArrayList<>(manager.getSlidingOperations(1));
        // The slot must start filled, or finding null afterwards would prove nothing.
        assertNotNull(before.get(1));

        SettingChatSlidingOperationActivity page = Robolectric.buildActivity(SettingChatSlidingOperationActivity.class).setup().get();
        List<SettingClickable> slots = new ArrayList<>();
        collect(page.getWindow().getDecorView(), slots);
        // Exactly six slots must be found, so the index used below still points at the same slot
        // in tree order.
        assertEquals(6, slots.size());
        slots.get(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("no action list", next);
        assertEquals(SelectChatSlidingOperationActivity.class.getName(), next.getComponent().getClassName());
        // Both extras must be 1, tying the tapped slot to the list for type 1 and position 1 that
        // is checked afterwards.
        assertEquals(1, next.getIntExtra("type", -1));
        assertEquals(1, next.getIntExtra("data", -1));

        SelectChatSlidingOperationActivity select = Robolectric.buildActivity(SelectChatSlidingOperationActivity.class, next).setup().get();
        RecyclerView list = select.findViewById(R.id.recyclerView);
        // A RecyclerView binds no children until it is measured and laid out; a 20000 px height
        // limit lets every entry be bound, so the last child is the list's last entry.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 20000);
        // "None" is the last entry.
        list.getChildAt(list.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<?> after = manager.getSlidingOperations(1);
        assertNull(after.get(1));
        assertEquals(before.get(0), after.get(0));
        assertEquals(before.get(2), after.get(2));
    }

    /**
     * Walks the tree depth-first in preorder, so the order of the collected slots follows the view
     * hierarchy; the root itself is checked too.
     */
    private static void collect(View view, List<SettingClickable> out) {
        if (view instanceof SettingClickable) out.add((SettingClickable) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
