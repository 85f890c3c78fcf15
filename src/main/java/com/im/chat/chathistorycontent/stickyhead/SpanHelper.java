/*
 * Makes chosen view types take a whole row. For GridLayoutManager it wraps the span size lookup;
 * for StaggeredGridLayoutManager it flags each attached holder's layout params. Other layout
 * managers are left alone.
 */
package com.im.chat.chathistorycontent.stickyhead;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 让指定类型的 item 在网格布局中占满整行
 */
public class SpanHelper {
    public static void applyFullSpanToTypes(
        RecyclerView recyclerView,
        RecyclerView.Adapter adapter,
        int firstFullSpanType,
        int secondFullSpanType) {

        // Nothing is installed when this is null or of another type, so a layout manager set later
        // is not affected.
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) lm;
            // The previous lookup is kept and consulted for all other types, so repeated calls
            // chain wrappers instead of replacing them.
            final GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (adapter.getItemViewType(position)==firstFullSpanType || adapter.getItemViewType(position)==secondFullSpanType) {
                        // Example: with span count 4, a matching type returns 4 and fills the row.
                        return manager.getSpanCount();
                    }
                    return lookup != null ? lookup.getSpanSize(position) : 1;
                }
            });
        }
    }

    public static void setFullSpanForType(
        RecyclerView.ViewHolder holder,
        RecyclerView.Adapter adapter,
        int fullSpanType) {

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Written on every attach as either true or false, so a flag left from an earlier
            // binding is overwritten.
            sglp.setFullSpan(adapter.getItemViewType(holder.getLayoutPosition())==fullSpanType);
        }
    }
}
