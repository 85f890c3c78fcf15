/*
 * RecyclerView for a grid that converts between scroll position and a 0-to-1 fraction of the
 * scrollable range. Each scroll event is reported to an optional ScrollListener as a fraction, and
 * scrollToFraction moves the list to a given fraction. findPositionForFraction maps a point in the
 * visible height to an adapter position. The layout manager must be a GridLayoutManager, since the
 * position and span helpers cast to it.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class ERecyclerView extends RecyclerView {
    private ScrollListener scrollListener;
    public ERecyclerView(@NonNull Context context) {
        super(context);
        initScrollListener();
    }

    private void initScrollListener() {
        this.addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The fraction is computed in a runnable handed to a UI-thread helper. The
                // listener is read when the runnable runs, so setting it to null stops later
                // reports.
                BaseAndroidUtilities.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(scrollListener != null){
                            float fraction;
                            // Scrollable distance is range minus extent, e.g. range 3000 and
                            // extent 1000 at offset 500 give 0.25; content that fits gives 0.
                            int scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
                            fraction = scrollable > 0
                                    ? ((float) recyclerView.computeVerticalScrollOffset() * 1f) / scrollable
                                    : 0f;
                            scrollListener.onScroll(fraction);
                        }
                    }
                });

            }
        });
    }

    // Returns the last adapter position of the row shown at the given fraction of the view height, or -1.
    public int findPositionForFraction(float f){
        GridLayoutManager lm = (GridLayoutManager) this.getLayoutManager();
        View item = lm.getChildAt(0);
        if(item == null)
            return -1;

        Rect rect = new Rect();
        this.getDecoratedBoundsWithMargins(item,rect);

        // Row height comes from the first child, including decorations and margins, so every row
        // is taken to be that tall.
        int rowHeight = rect.height();
        if(rowHeight == 0)
            return -1;

        // Finds the row under the point and takes the item count through the end of that row. E.g.
        // offset 400, height 1000, f 0.5, row 200 and span 4 give 900/200 = 4, then (4+1)*4 = 20,
        // returning 19 after clamping to the item count.
        int fakePosition = ((int)((this.computeVerticalScrollOffset() + f * this.getHeight()) / rowHeight) + 1) * lm.getSpanCount();

        if(fakePosition > getAdapter().getItemCount()){
            fakePosition = getAdapter().getItemCount();
        }

        return fakePosition - 1;
    }

    public int getSpanCount(){
        return ((GridLayoutManager)this.getLayoutManager()).getSpanCount();
    }

    public void scrollToFraction(float fraction){
        // Written as a positive range check so that NaN is rejected too.
        if(!(fraction >= 0 && fraction <= 1))
            return;
        // Target offset is measured against the view height, e.g. range 3000, height 1000 and
        // fraction 0.5 give 1000; from offset 400 the list scrolls by 600.
        int distance = Math.round((this.computeVerticalScrollRange() - this.getHeight()) * fraction);
        this.scrollBy(0, distance - this.computeVerticalScrollOffset());
        LogUtils.debug("medialist", "Rv force scroll distance is: " + distance);
    }

    public void setStateListener(ScrollListener stateListener) {
        this.scrollListener = stateListener;
    }

    public ERecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public ERecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }
    public interface ScrollListener{
        void onScroll(float fraction);
    }
}
