package com.im.chat.emot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.emot.widget.emoji.EmojiItem;
import com.im.chat.emot.widget.emoji.holder.EmojiHolder;
import com.im.chat.emot.widget.emoji.views.AutoScrollRecyclerView;
import com.im.chat.emot.widget.emoji.views.EmojiView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Picking an emoji (the shortcut emoji of a favourite sticker): the dialog shows one emoji panel
 * whose grid fills with the emoji categories, and a tap on an emoji hands it over and closes the
 * dialog. (Robolectric's fonts have no emoji glyphs, so the cells are handed to the panel.)
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiDialogTest {

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    @Test
    public void tappingAnEmojiHandsItOver() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> picked = new ArrayList<>();
        EmojiDialog dialog = new EmojiDialog(activity, picked::add);
        dialog.show();
        View root = dialog.getWindow().getDecorView();

        List<View> panels = new ArrayList<>();
        collect(root, EmojiView.class, panels);
        assertEquals(1, panels.size());
        List<View> grids = new ArrayList<>();
        collect(panels.get(0), AutoScrollRecyclerView.class, grids);
        RecyclerView grid = (RecyclerView) grids.get(0);
        for (long end = System.currentTimeMillis() + 10_000; grid.getAdapter().getItemCount() < 9
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();      // the categories load off the main thread
        }
        assertEquals(9, grid.getAdapter().getItemCount());  // search and the 8 category titles: the test fonts draw no emoji
        ((EmojiView) panels.get(0)).setData(List.of(new EmojiItem("\uD83D\uDE00"), new EmojiItem("\uD83D\uDC4D")));
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);

        EmojiHolder cell = null;
        for (int i = 0; cell == null && i < grid.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = grid.getChildViewHolder(grid.getChildAt(i));
            if (holder instanceof EmojiHolder && holder.itemView.getTag() instanceof String) cell = (EmojiHolder) holder;
        }
        String emoji = (String) cell.itemView.getTag();
        cell.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(emoji), picked);
        assertFalse(dialog.isShowing());
    }
}
