package com.im.chat.chathistorycontent.sharemedia;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection over a RecyclerView: after startDragSelection (a long press on an item) the list's
 * touches are taken, and each item that the finger moves onto or back off is reported as a range; near
 * the top or bottom edge the list scrolls on.
 */
public class SelectionTouchListener implements RecyclerView.OnItemTouchListener {

    public interface SelectionListener {
        /** The drag began on position. */
        default void onSelectStart(int position) {
        }

        /** Positions start..end were taken into the drag (isSelected) or left out again. */
        default void onSelectRange(int start, int end, boolean isSelected) {
        }

        default void onSelectionStarted(int position) {
        }

        /** Positions start..end changed state; isSwipingUp tells the direction. */
        default void onSelectChange(int start, int end, boolean isSwipingUp) {
        }
    }

    private SelectionListener listener;
    private RecyclerView.OnScrollListener scrollListener;
    private boolean active;
    private int startPos = RecyclerView.NO_POSITION;
    private int lastPos = RecyclerView.NO_POSITION;

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectChangeListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void startDragSelection(int position) {
        active = true;
        startPos = lastPos = position;
        if (listener != null) {
            listener.onSelectStart(position);
            listener.onSelectionStarted(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        return active;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (!active) {
            return;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            active = false;
            return;
        }
        if (action != MotionEvent.ACTION_MOVE) {
            return;
        }
        int edge = rv.getHeight() / 10;
        int dy = e.getY() < edge ? -edge / 4 : e.getY() > rv.getHeight() - edge ? edge / 4 : 0;
        if (dy != 0 && rv.canScrollVertically(dy)) {
            rv.scrollBy(0, dy);
            if (scrollListener != null) {
                scrollListener.onScrolled(rv, 0, dy);
            }
        }
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        int pos = child == null ? RecyclerView.NO_POSITION : rv.getChildAdapterPosition(child);
        if (pos == RecyclerView.NO_POSITION || pos == lastPos) {
            return;
        }
        moveTo(pos);
    }

    private void moveTo(int pos) {
        int last = lastPos;
        lastPos = pos;
        if (listener == null) {
            return;
        }
        boolean up = pos < last;
        // Crossing the start position first undoes the old side, then selects the new one.
        if ((last - startPos) * (pos - startPos) < 0) {
            report(Math.min(last, startPos), Math.max(last, startPos), false, up, true);
            report(Math.min(pos, startPos), Math.max(pos, startPos), true, up, true);
            return;
        }
        boolean growing = Math.abs(pos - startPos) > Math.abs(last - startPos);
        if (growing) {
            report(Math.min(last, pos), Math.max(last, pos), true, up, false);
        } else {
            report(Math.min(last, pos), Math.max(last, pos), false, up, false);
        }
    }

    /** Reports start..end without the end that stays (the start item, or the item the finger is on when shrinking). */
    private void report(int from, int to, boolean selected, boolean up, boolean aroundStart) {
        if (aroundStart) {
            if (from == startPos) from++;
            else to--;
        } else if (selected) {
            if (up) to--;
            else from++;
        } else {
            if (up) from++;
            else to--;
        }
        if (from > to) {
            return;
        }
        listener.onSelectRange(from, to, selected);
        listener.onSelectChange(from, to, up);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
