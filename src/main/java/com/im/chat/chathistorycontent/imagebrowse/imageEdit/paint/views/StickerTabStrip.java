/*
 * Holds the tabs in a horizontal linear layout inside the scroll view. Each tab gets a click
 * listener bound to its index at the time it was added. A click clears the selected state on every
 * other tab, marks the clicked one selected, then tells the listener.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontally scrolling row of tab views. Tapping a tab marks it selected and reports its
 * position (in the order the tabs were added) to the listener.
 */
public class StickerTabStrip extends HorizontalScrollView {

    public interface TabSelectListener {
        void onPageSelected(int position);
    }

    private final LinearLayout tabsContainer;
    private TabSelectListener listener;

    public StickerTabStrip(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setListener(TabSelectListener listener) {
        this.listener = listener;
    }

    public void clearTabs() {
        tabsContainer.removeAllViews();
    }

    public void addTab(View tab) {
        // The index is the child count before adding, so after clearTabs the numbering starts at 0
        // again.
        final int position = tabsContainer.getChildCount();
        tab.setOnClickListener(v -> selectTab(position));
        tabsContainer.addView(tab);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // Clearing every other tab's state keeps at most one tab selected.
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        // With no listener, the selection still changes visually.
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
