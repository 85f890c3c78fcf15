package com.im.chat.chathistorycontent.stickyhead;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the section header of the first visible row drawn at the top of the list. Rows whose view
 * type is the header type are the section headers; the next header pushes the pinned one up.
 */
public class StickyHeadDecorations extends RecyclerView.ItemDecoration {

    private final int headerViewType;
    @Nullable
    private RecyclerView.ViewHolder headerHolder;
    private int headerPosition = RecyclerView.NO_POSITION;

    private StickyHeadDecorations(int headerViewType) {
        this.headerViewType = headerViewType;
    }

    /**
     * The view drawn as the pinned header, or null before the first draw.
     */
    @Nullable
    public View getHeaderView() {
        return headerHolder == null ? null : headerHolder.itemView;
    }

    /**
     * Forgets the pinned header, so the next draw binds it again from the adapter.
     */
    public void reset() {
        headerPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            return;
        }
        int firstPosition = parent.getChildAdapterPosition(parent.getChildAt(0));
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }
        int position = firstPosition;
        while (position >= 0 && adapter.getItemViewType(position) != headerViewType) {
            position--;
        }
        if (position < 0) {
            return;
        }
        View header = bindHeader(parent, adapter, position);
        int offset = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int childPosition = parent.getChildAdapterPosition(child);
            if (childPosition != RecyclerView.NO_POSITION && adapter.getItemViewType(childPosition) == headerViewType) {
                // The next section's header pushes the pinned one up as it arrives.
                if (child.getTop() < header.getHeight()) {
                    offset = child.getTop() - header.getHeight();
                }
                break;
            }
        }
        int save = c.save();
        c.translate(parent.getPaddingLeft(), offset);
        header.draw(c);
        c.restoreToCount(save);
    }

    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, RecyclerView.Adapter adapter, int position) {
        if (headerHolder == null) {
            headerHolder = adapter.createViewHolder(parent, headerViewType);
        }
        View header = headerHolder.itemView;
        if (headerPosition != position) {
            adapter.bindViewHolder(headerHolder, position);
            headerPosition = position;
        }
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    public static class DecorationBuilder {
        private final int headerViewType;

        public DecorationBuilder(int headerViewType) {
            this.headerViewType = headerViewType;
        }

        public StickyHeadDecorations build() {
            return new StickyHeadDecorations(headerViewType);
        }
    }
}
