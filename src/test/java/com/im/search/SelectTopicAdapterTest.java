package com.im.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.chatwindow.ChatFixture;
import com.im.search.SelectTopicView.TopicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The topic picker's category titles: a tap on a title hides its topics, and a second tap shows
 * them again; the list shows one row per item each time.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectTopicAdapterTest {

    @Test
    public void tappingATitleHidesAndShowsItsTopics() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        TopicItem first = new TopicItem(1, null, null, new ArrayList<>(), true, false);
        TopicItem second = new TopicItem(1, null, null, new ArrayList<>(), true, false);
        first.getSubData().addAll(List.of(new TopicItem(0, null, null, null, true, false), new TopicItem(0, null, null, null, true, false)));
        second.getSubData().add(new TopicItem(0, null, null, null, true, false));
        ArrayList<TopicItem> rows = new ArrayList<>(List.of(first, first.getSubData().get(0), first.getSubData().get(1), second, second.getSubData().get(0)));
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(new SelectTopicAdapter(screen, rows));
        screen.setContentView(list);
        ChatFixture.layOut(list);

        assertEquals(3, tapTitle(list));
        assertEquals(5, tapTitle(list));
    }

    /** Taps the first title; returns the rows shown once the list has settled. */
    private static int tapTitle(RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ChatFixture.layOut(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ChatFixture.layOut(list);
        return list.getChildCount();
    }
}
