/*
 * A horizontal strip of gallery media, optionally led by a camera tile, built from a RecyclerView
 * inside a RelativeLayout. The view connects HoriMediaViewAdapter to the GalleryMediaManager and
 * the host's Callback2. It hands the adapter a DataSource2 backed by the recycler's attached
 * children and its layout manager, so the adapter can resize and scroll visible tiles during its
 * animations. Scroll deltas go to the callback. Attaching and detaching register and unregister
 * the media manager. Callers can rebind the whole list, or only the selection badges around the
 * visible range.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.gallery.GalleryMediaManager;

import java.util.ArrayList;
import java.util.List;

public class HoriMediaView extends RelativeLayout {

    /**
     * Payload sent with partial updates. The adapter compares it with equalsIgnoreCase and then
     * rebinds only the check badge.
     */
    public static final String SELECT_STATE = "selectState";
    /**
     * Number of extra items on each side of the visible range that refreshSelectState also
     * updates.
     */
    private static final int PREFETCH_COUNT = 3;
    private RecyclerView recyclerView;
    private HoriMediaViewAdapter adapter;
    private GalleryMediaManager mediaSelector;
    private Callback2 callback;

    public HoriMediaView(Context context, GalleryMediaManager mediaSelector,
                         Callback2 callback) {
        super(context);

        this.mediaSelector = mediaSelector;
        this.callback = callback;

        setupViews();
    }

    /**
     * Called only after the constructor has stored mediaSelector and callback, because the adapter
     * built here captures both.
     */
    private void setupViews() {
        RelativeLayout.LayoutParams layoutParams;

        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new CenterScrollLinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin =
                ApplicationUtil.getDimensionInt(R.dimen.dp_8);
        addView(recyclerView, layoutParams);

        adapter = new HoriMediaViewAdapter(mediaSelector, callback, new HoriMediaViewAdapter.DataSource2() {
            @Override
            public void scrollToItem(int position) {
                // Jumps without animation. The adapter calls this on every frame of its resize
                // animation to keep the clicked tile on screen.
                recyclerView.scrollToPosition(position);
            }

            @Override
            public List<ViewGroup> getVisibleViews() {
                // Lists the currently attached children in layout order. Each child is cast to
                // ViewGroup, so every item root the adapter inflates must be a ViewGroup.
                List<ViewGroup> list = new ArrayList<>();
                int childCount;

                childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    list.add((ViewGroup) recyclerView.getChildAt(i));
                }

                return list;
            }

            @Override
            public int findLastVisible() {
                // The cast holds because setupViews installs a CenterScrollLinearLayoutManager,
                // which extends LinearLayoutManager.
                return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }

            @Override
            public int findFirstVisible() {
                return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Forwards every scroll delta; in this horizontal list dx carries the movement.
                callback.onScrolled2(dx, dy);
            }
        });
    }

    public RecyclerView.ViewHolder getChildViewHolder(View view) {
        return recyclerView.getChildViewHolder(view);
    }

    /**
     * Adapter notifications must happen on the UI thread, so the full rebind is wrapped in
     * ApplicationUtil.runOnMain.
     */
    public void refreshAdapter() {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void refreshSelectState() {
        LinearLayoutManager linearLayoutManager;
        int start;
        int stop;

        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // start is clamped at 0. With no visible items, both finders return
        // RecyclerView.NO_POSITION (-1), which gives start 0 and count -1 - (-1) + 1 + 6 = 7.
        start = linearLayoutManager.findFirstVisibleItemPosition() - PREFETCH_COUNT >= 0 ?
                linearLayoutManager.findFirstVisibleItemPosition() - PREFETCH_COUNT : 0;
        // This is an item count, not an end position. Example: first 10 and last 14 give start 7
        // and count 14 - 10 + 1 + 6 = 11, covering 7..17.
        stop =
                linearLayoutManager.findLastVisibleItemPosition() - linearLayoutManager.findFirstVisibleItemPosition() + 1 + PREFETCH_COUNT * 2;
        adapter.notifyItemRangeChanged(start, stop, SELECT_STATE);
    }

    /**
     * Returns the window position of the first attached child only when that child is the camera
     * tile. It returns null when the strip is empty or the camera tile has scrolled off or is
     * hidden.
     */
    public Point getFakeCameraViewPos() {
        int[] location;

        if (recyclerView.getChildCount() > 0 && recyclerView.getChildAt(0) instanceof CameraFakeView) {
            location = new int[2];
            recyclerView.getChildAt(0).getLocationInWindow(location);

            return new Point(location[0], location[1]);
        }

        return null;
    }

    /**
     * Returns the measured size of whichever child is attached first, or null when there are none.
     * Before the first measure pass both values are 0.
     */
    public Size getFakeCameraViewSize() {
        if (recyclerView.getChildCount() > 0) {
            return new Size(recyclerView.getChildAt(0).getMeasuredWidth(),
                    recyclerView.getChildAt(0).getMeasuredHeight());
        }

        return null;
    }

    /**
     * Jumps to the position without animation, then refreshes the badges around the visible range.
     */
    public void scrollAndRefresh(int position) {
        recyclerView.scrollToPosition(position);

        refreshSelectState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Paired with unregister in onDetachedFromWindow, so the media manager is registered only
        // while the strip is in a window.
        mediaSelector.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        mediaSelector.unregister();

        // Resets the strip to its first item when it leaves the window, so it starts from the
        // beginning when shown again.
        if (recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setNeedShowCameraItem(boolean need) {
        adapter.setCameraItemVisible(need);
    }

    /**
     * Implemented by the host. The adapter calls onViewLocated with the camera tile's window
     * bounds. It passes onImageClick a bean index that already excludes the camera tile.
     */
    interface Callback2 {
        void onScrolled2(int dx, int dy);

        void onViewLocated(Point point, int w, int h);

        void onCameraClicked();

        boolean isSpoilerEnabled();

        void onImageClick(View imageView, int index);

        void onSelectionChanged();
    }
}
