/*
 * Shows recent hash tags in a list that peeks up from the bottom of this frame and can be dragged
 * higher. As a nested-scrolling parent, the frame moves its own scrollY between the limits
 * computed in updateScrollLimits. Drags go to the list while the list is scrolled away from its
 * top or the frame has hit a limit. setItems fills the list, then a posted refresh measures the
 * rows, sets the limits and scrolls to the peek position. Tapping a row reports its tag through
 * the delegate, and long-pressing opens a popup that deletes the tag from RecentHashTags.
 */
package com.im.chat.chatwindow.helper.input.hashtag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HashTagView extends FrameLayout implements NestedScrollingParent2 {

    private final List<HashTagItem> items = new ArrayList<>();
    /**
     * Row height used by the scroll-limit math, independent of the rows' measured heights.
     */
    private static final int itemHeight = BaseLayout.getDp44();
    /**
     * scrollY is kept between -bottomScrollLimit, where only the peek shows, and -topScrollLimit,
     * where the frame is lifted as far as it goes.
     */
    private int topScrollLimit;
    private int bottomScrollLimit;
    private TagRecyclerView list;
    private TagAdapter adapter;
    private HashTagViewDelegate delegate;
    private PopupWindow popup;

    private int getContentHeight() {
        int height = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            height += list.getChildAt(i).getMeasuredHeight();
        }
        return height;
    }

    /**
     * Uses the frame height, the item count and up to five laid-out rows, counting the last of
     * those rows at half height. Example: with itemHeight and rows of 100, 10 items and a 1000
     * frame, the visible height is 450 (at least 4.5 rows). Assuming the delegate allows 450,
     * bottomScrollLimit is 550 and topScrollLimit is 0. The list first shows 4.5 rows and can be
     * lifted to fill the frame.
     */
    private void updateScrollLimits() {
        final int size = items.size();
        if (size <= 0) return;

        final int height = getMeasuredHeight();

        final int contentHeight = size * itemHeight;
        int visibleHeight = 0;

        final int childCount = Math.min(list.getChildCount(), 5);

        for (int i = 0; i < childCount; i++) {
            int h = list.getChildAt(i).getMeasuredHeight();
            if (i == childCount - 1) { // 如果是最后一个元素，只算可见高度
                h = h / 2;
            }
            visibleHeight += h;
        }

        visibleHeight = Math.max((int) (itemHeight * 4.5f), visibleHeight);
        // The peek never exceeds all rows. With 3 items of 100 the peek is 300 and both limits are
        // 700, so the frame stays put.
        visibleHeight = visibleHeight <= contentHeight ? visibleHeight : contentHeight;
        int maxHeight = visibleHeight;
        if (delegate != null) {
            int listMaxHeight = delegate.getMaxHeight();
            if (maxHeight > listMaxHeight) {
                maxHeight = listMaxHeight;
            }
        }

        this.bottomScrollLimit = height - maxHeight;
        this.topScrollLimit = Math.max(height - contentHeight, 0);

    }

    private class TagRecyclerView extends RecyclerView {
        public TagRecyclerView(Context context) {
            super(context);
            setup(context);
        }

        public TagRecyclerView(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            setup(context);
        }

        public TagRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            setup(context);
        }

        /**
         * Creating the list also creates the adapter, so setItems and hasItems work as soon as
         * initViews has run.
         */
        private void setup(Context context) {
            setLayoutManager(new LinearLayoutManager(context));
            HashTagView.this.adapter = new TagAdapter();
            setAdapter(HashTagView.this.adapter);
        }

    }

    private class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TagViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hash_tag, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagText;
        View divider;

        TagViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tagText = itemView.findViewById(R.id.tv_content);
            this.divider = itemView.findViewById(com.dorlalor.im.R.id.divider);
        }

        /**
         * Keeps at most one delete popup. It is measured unspecified before showing so its size is
         * known. The x offset centers it over the row, and the y offset of minus row height minus
         * popup height moves it from below the row to just above it.
         */
        private void showDeletePopup(final int index, final HashTagItem item) {
            if (popup != null) {
                popup.dismiss();
            }

            final View content = LayoutInflater.from(getContext()).inflate(R.layout.popup_hashtag_delete, null);
            popup = new PopupWindow(getContext());
            popup.setContentView(content);
            popup.setBackgroundDrawable(null);
            popup.setOnDismissListener(this::onPopupDismissed);
            content.setOnClickListener(v -> deleteTag(item, index, v));
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popup.showAsDropDown(itemView, (itemView.getMeasuredWidth() - content.getMeasuredWidth()) / 2,
                    -itemView.getMeasuredHeight() - content.getMeasuredHeight());
        }

        private void onTagClicked(final HashTagItem item, View view) {
            if (delegate != null) {
                delegate.onTagSelected(item.getTag());
            }
        }

        private boolean onTagLongClicked(final int index, final HashTagItem item, View view) {
            showDeletePopup(index, item);
            return true;
        }

        private void onPopupDismissed() {
            popup = null;
        }

        /**
         * When a deletion leaves a gap under the rows, scrolls the frame down to close it.
         * Example: a 1000 frame at scrollY -200 with 600 of rows has a gap of 200, so scrollY
         * becomes -400 and the rows end at the frame's bottom.
         */
        private void fixScrollPosition() {
            int scrollY = getScrollY();

            if (scrollY <= 0) { // 向上滚动
                int delta = getMeasuredHeight() - Math.abs(scrollY) - getContentHeight();
                if (delta > 0) { // 如果删除了一些元素，如果高度不够往下移动
                    scrollBy(0, -delta);
                }
            }
        }

        /**
         * The store is updated first, and the local list changes only if that succeeds. index is
         * the position captured when the row was bound. Emptying the list hides the view through
         * setItems(null).
         */
        private void deleteTag(final HashTagItem item, final int index, View view) {
            if (RecentHashTags.removeTag(item.getTag())) {
                items.remove(index);
                if (items.isEmpty()) {
                    setItems(null);
                } else {
                    updateScrollLimits();
                    // The full rebind gives every row its new index. The gap fix is posted so it
                    // measures the rows after the list has had a chance to lay them out again.
                    adapter.notifyDataSetChanged();

                    // 如果底部撕裂了，往下滚到对其底部
                    list.postDelayed(this::fixScrollPosition, 1);
                }

                if (popup != null) popup.dismiss();
            }
        }

        /**
         * Builds a fresh pressed and default background on every bind. The pressed state is added
         * first because the empty state set matches any state. Text and divider colors are changed
         * only in dark mode, and the stored tag gets its '#' back for display.
         */
        void bindItem(int index) {
            final HashTagItem item = items.get(index);
            StateListDrawable background = new StateListDrawable();
            GradientDrawable presseDrawable = new GradientDrawable();
            final boolean isdDarkMode = (delegate != null && delegate.isDarkMode());
            if (!isdDarkMode) {
                presseDrawable.setColor(getResources().getColor(R.color.hash_tag_press_color));
            } else {
                presseDrawable.setColor(Color.parseColor("#121212"));
            }

            GradientDrawable normalDrawable = new GradientDrawable();
            if (!isdDarkMode) {
                normalDrawable.setColor(getResources().getColor(R.color.white));
            } else {
                normalDrawable.setColor(Color.parseColor("#333333"));
            }

            if (isdDarkMode) {
                tagText.setTextColor(Color.WHITE);
                divider.setBackgroundColor(Color.parseColor("#606266"));
            }

            background.addState(new int[]{android.R.attr.state_pressed}, presseDrawable);
            background.addState(new int[]{}, normalDrawable);

            itemView.setOnClickListener(v -> onTagClicked(item, v));
            itemView.setOnLongClickListener(v -> onTagLongClicked(index, item, v));

            itemView.setBackground(background);

            tagText.setText("#" + item.getTag());
        }
    }

    public HashTagView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public HashTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HashTagView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Keeps only items whose tag contains mention. An empty mention changes nothing.
     */
    private void filterItems(String mention) {
        if (items == null || items.isEmpty() || TextUtils.isEmpty(mention)) return;

        final Iterator<HashTagItem> iter = items.iterator();
        while (iter.hasNext()) {
            if (!iter.next().getTag().contains(mention)) {
                iter.remove();
            }
        }
    }

    /**
     * The view stays invisible until setItems gives it rows. The background is chosen once, in a
     * posted step, so it can read the delegate that HashTagHelper sets right after construction.
     */
    private void initViews(Context context) {
        this.list = new TagRecyclerView(context);
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(list, lp);
        setVisibility(View.INVISIBLE);

        this.postDelayed(this::updateBackground, 50);
    }

    private void updateBackground() {
        final boolean isdDarkMode = (delegate != null && delegate.isDarkMode());
        if (!isdDarkMode) {
            list.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            list.setBackgroundColor(Color.parseColor("#333333"));//深色
        }
    }

    /**
     * Order matters: the limits need the laid-out rows, and the scroll to -bottomScrollLimit then
     * shows just the peek.
     */
    private void refresh() {
        updateVisibility();
        updateScrollLimits();
        scrollTo(0, -bottomScrollLimit);
    }

    /**
     * INVISIBLE keeps the frame laid out, so its measured height stays available to
     * updateScrollLimits.
     */
    private void updateVisibility() {
        if (items == null || items.isEmpty()) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    // 数据条数大于0
    public boolean hasItems() {
        return (adapter != null && adapter.getItemCount() > 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Closes any delete popup so it does not outlive the view.
        if (popup != null) {
            popup.dismiss();
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {

        // Any drag closes the delete popup, and every nested scroll is accepted.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }

        return true;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {

    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {

    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {

        // RV滚动到顶部，继续滚动自己去消耗事件
        // consumed参数要给dy

        final boolean listCanScroll = list.canScrollVertically(-1);
        // While the list can still scroll toward its top, the list handles the drag itself.
        if (listCanScroll) return;

        final int scrollY = getScrollY();
        // Dragging up lifts the frame up to -topScrollLimit, and dragging down lowers it to
        // -bottomScrollLimit. The whole dy is reported consumed even when the clamp moves less, so
        // the list does not scroll in the same pass.
        if (dy > 0 && scrollY != topScrollLimit) {
            consumed[1] = dy;
            int dest = scrollY + dy;
            if (dest >= -topScrollLimit) {
                dest = -topScrollLimit;
            }
            scrollTo(0, dest);
        } else if (dy < 0 && scrollY >= -bottomScrollLimit) {
            consumed[1] = dy;
            int dest = scrollY + dy;
            if (dest < -bottomScrollLimit) {
                dest = -bottomScrollLimit;
            }
            scrollTo(0, dest);
        }
    }

    /**
     * Always closes the delete popup. An empty or null list just hides the view. Otherwise refresh
     * is posted 50 ms later, so the new rows can be laid out before refresh measures them.
     */
    public void setItems(@Nullable List<HashTagItem> items) {
        if (popup != null) popup.dismiss();

        if (this.adapter == null) return;

        this.items.clear();

        if (items == null || items.isEmpty()) {
            list.getAdapter().notifyDataSetChanged();
            updateVisibility();
        } else {
            this.items.addAll(items);
            adapter.notifyDataSetChanged();
            list.postDelayed(this::refresh, 50);
        }
    }

    /**
     * getMaxHeight caps the peek height, onTagSelected receives a tapped tag, and isDarkMode picks
     * the colors.
     */
    public interface HashTagViewDelegate {
        int getMaxHeight();

        void onTagSelected(String tag);

        boolean isDarkMode();
    }

    public void setDelegate(HashTagViewDelegate delegate) {
        this.delegate = delegate;
    }
}
