/*
 * Sets up a RecyclerView of three text rows in a Robolectric activity, with MessageItemAnimator as
 * its item animator. It then removes the middle row and checks that, once the main looper has run,
 * the list holds two children.
 */
package com.im.chat.chatwindow.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A message row removed from the chat list leaves the list: its view is no longer a child.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageItemAnimatorTest {

    @Test
    public void aRemovedRowLeavesTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is a mutable copy, since the list from Arrays.asList alone can't shrink. The
        // adapter reads this list for both its count and its texts.
        List<String> rows = new ArrayList<>(Arrays.asList("one", "two", "three"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setItemAnimator(new MessageItemAnimator(null, null));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(rows.get(position));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        activity.setContentView(list);
        // Runs the pending layout so the three rows are attached before the removal.
        ShadowLooper.idleMainLooper();

        // The data changes first and the adapter is told afterwards, with the same position 1, so
        // the count the list reads agrees with the notice.
        rows.remove(1);
        list.getAdapter().notifyItemRemoved(1);
        // Idling runs the layout pass and the animator's removal. RecyclerView keeps a
        // disappearing view as a child while it animates, so the count stays at three until the
        // animator reports the removal done.
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
    }
}
