/*
 * Builds a HoriMediaViewAdapter over a GalleryMediaManager whose listener does nothing, and
 * records each range notice the adapter sends as text. It then checks that hiding and then showing
 * the camera item sends exactly one removal and one insertion, both at position 0.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The media strip's camera item: hiding it and showing it again tells the list that its first
 * item went away and came back, so the media after it keep their places.
 */
@RunWith(RobolectricTestRunner.class)
public class HoriMediaViewAdapterTest {

    @Test
    public void hidingAndShowingTheCameraItemRemovesAndInsertsTheFirstItem() {
        // Every listener method is empty and getCurrentBeans returns an empty list, so the manager
        // feeds nothing back during the test.
        GalleryMediaManager media = new GalleryMediaManager(0, false, "strip", null, new GalleryMediaManager.GalleryListener() {
            @Override public void onDataChanged() { }
            @Override public void onSelectionChanged(int index, boolean checked) { }
            @Override public List<VideoImageBean> getCurrentBeans() { return new ArrayList<>(); }
            @Override public void onMediaReady() { }
            @Override public void updateEdit() { }
        });
        HoriMediaViewAdapter adapter = new HoriMediaViewAdapter(media, null, null);
        // Each notice is kept as its kind plus start "+" count, in the order received. Overriding
        // the payload form of onItemRangeChanged catches plain change notices too, since the
        // default form forwards to it. A full notifyDataSetChanged would reach onChanged, which is
        // not recorded.
        List<String> told = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeChanged(int start, int count, Object payload) { told.add("changed " + start + "+" + count); }
            @Override public void onItemRangeInserted(int start, int count) { told.add("inserted " + start + "+" + count); }
            @Override public void onItemRangeRemoved(int start, int count) { told.add("removed " + start + "+" + count); }
        });

        adapter.setCameraItemVisible(false);
        adapter.setCameraItemVisible(true);

        // The list comparison is element by element, so an extra notice or a different order
        // fails.
        assertEquals(List.of("removed 0+1", "inserted 0+1"), told);
    }
}
