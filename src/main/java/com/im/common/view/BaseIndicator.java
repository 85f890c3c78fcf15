/*
 * A tab strip built on a horizontal RecyclerView, kept in step with a ViewPager. A tap on a tab
 * calls select, which turns the pager. The pager's callbacks update the selection, scrollPosition
 * and scrollOffset, and then dispatchDraw draws a line that slides between the target views of
 * adjacent tabs. The adapter and holders are inner classes, so they share the indicator's adapter,
 * recyclerView and select. setTabs gives the strip its data, and setViewPager must be called
 * before the pager can drive it.
 */
package com.im.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal strip of tabs over a ViewPager: tapping a tab turns the pager, turning the pager
 * selects the tab, and a line under the selected tab's target view follows the scroll.
 * Subclasses give the tab rows (getDataAdapter) and the id of the view the line sits under.
 */
public abstract class BaseIndicator<T> extends FrameLayout {

    /**
     * Makes an indicator for a context.
     */
    public interface Creator {
        BaseIndicator<?> create(Context context);
    }

    /**
     * Holds the tab rows. Scrolling it moves the views the line is measured from.
     */
    protected final RecyclerView recyclerView;
    protected ItemAdapter<T> adapter;
    protected ViewPager viewPager;
    protected T selectedItem;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorHeight;
    private boolean scrolling;
    private boolean selectDisabled;
    /**
     * This is the page at the pager's left edge, and scrollOffset is the fraction, from 0 to 1, of
     * the way to the next page.
     */
    private int scrollPosition;
    private float scrollOffset;

    public BaseIndicator(Context context) {
        this(context, null);
    }

    public BaseIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // The line is 2dp converted to pixels, for example 6 pixels at density 3.
        indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF2F7BF5);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // The tab views move as the strip scrolls, so the line has to be placed again.
                invalidate();
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // This runs inside the superclass constructor, so a subclass's own field initializers have
        // not run yet when getDataAdapter is called.
        adapter = getDataAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The id, inside a tab row, of the view the selection line is drawn under.
     */
    public abstract int getIndicatorTarget();

    public abstract ItemAdapter<T> getDataAdapter();

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public List<T> getData() {
        return adapter.getData();
    }

    public T getSelect() {
        return selectedItem;
    }

    /**
     * True while the line is drawn, that is while a tab is selected and selection is on.
     */
    public boolean isIndicatorShown() {
        return selectedItem != null && !selectDisabled;
    }

    public boolean isSelectDisabled() {
        return selectDisabled;
    }

    public void setSelectDisabled(boolean disabled) {
        this.selectDisabled = disabled;
        // The rows are rebound so they can show the new state. isIndicatorShown hides the line
        // while selection is off.
        adapter.notifyDataSetChanged();
    }

    /**
     * True while the pager is being dragged or settling.
     */
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Shows the tabs and selects the one at position.
     */
    public void setTabs(int position, List<T> tabs) {
        // The list is kept as given, not copied. An out-of-range position leaves the previous
        // selection in place.
        adapter.setData(tabs);
        select(position, false);
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                adapter.dispatchProgress(position, positionOffset);
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                select(position, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every row is rebound so it can read isScrolling.
                scrolling = state != ViewPager.SCROLL_STATE_IDLE;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Selects the tab, turning the pager to it when asked.
     */
    protected void select(int position, boolean movePager) {
        // An out-of-range position, including -1, gives null, and nothing changes.
        T item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        selectedItem = item;
        scrollPosition = position;
        scrollOffset = 0;
        // When the pager turns, its onPageSelected calls select again with movePager false, so the
        // calls do not loop.
        if (movePager && viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        recyclerView.smoothScrollToPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isIndicatorShown()) {
            return;
        }
        View from = targetOf(scrollPosition);
        if (from == null) {
            // The selected row is off screen or not laid out yet, so there is no place to draw the
            // line.
            return;
        }
        View to = targetOf(scrollPosition + 1);
        float left = leftOf(from);
        float right = left + from.getWidth();
        if (to != null && scrollOffset > 0) {
            // With from at left 0 and width 100, to at left 120 and width 60, and an offset of
            // 0.5, the line runs from 60 to 140.
            left += (leftOf(to) - left) * scrollOffset;
            right += (leftOf(to) + to.getWidth() - right) * scrollOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    private View targetOf(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return null;
        }
        // When a row has no view with the target id, the line is drawn under the whole row.
        View target = holder.itemView.findViewById(getIndicatorTarget());
        return target != null ? target : holder.itemView;
    }

    private float leftOf(View view) {
        float left = 0;
        // Adds the left edges and translations from the view up to the strip, giving an x position
        // in this layout's coordinates.
        for (View v = view; v != null && v != recyclerView; v = (View) v.getParent()) {
            left += v.getLeft() + v.getTranslationX();
        }
        return left + recyclerView.getLeft();
    }

    /**
     * The tab rows.
     */
    public abstract class ItemAdapter<D> extends RecyclerView.Adapter<ItemHolder<D>> {

        private List<D> data = new ArrayList<>();

        public void setData(List<D> data) {
            // A null list becomes an empty one, so getItemCount and getItem never see null.
            this.data = data == null ? new ArrayList<>() : data;
            notifyDataSetChanged();
        }

        public List<D> getData() {
            return data;
        }

        public D getItem(int position) {
            return position >= 0 && position < data.size() ? data.get(position) : null;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder<D> holder, int position) {
            // data and selectedValue both get the item, and then bindData and bind are called with
            // it, in that order.
            holder.data = getItem(position);
            holder.selectedValue = holder.data;
            holder.bindData(position, holder.data);
            holder.bind(position, holder.data);
        }

        /**
         * A tap on a tab selects it and turns the pager.
         */
        public void onItemClick(int position, View itemView, D data) {
            select(position, true);
        }

        public void onItemLongClick(int position, View itemView, D data) {
        }

        public View createView(int layoutId, ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }

        public View createItemView(int layoutId, ViewGroup parent) {
            return createView(layoutId, parent);
        }

        public View inflate(int layoutId, ViewGroup parent) {
            return createView(layoutId, parent);
        }

        void dispatchProgress(int position, float offset) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                int p = vh.getAdapterPosition();
                // With position 2 and an offset of 0.25, row 2 gets 0.75, row 3 gets 0.25, and
                // every other row gets 0.
                float progress = p == position ? 1 - offset : p == position + 1 ? offset : 0;
                ((ItemHolder<?>) vh).onSelectProgress(progress);
                ((ItemHolder<?>) vh).applyProgress(progress);
            }
        }
    }

    /**
     * A tab row. Subclasses fill in the hooks they use; the holder is its views' click listener.
     */
    public abstract class ItemHolder<D> extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected D data;
        protected D selectedValue;

        public ItemHolder(View itemView) {
            super(itemView);
            // The view hooks run in this order, from the ViewHolder constructor.
            itemView.setOnClickListener(this);
            findViews(itemView);
            initView(itemView);
            initViews(itemView);
        }

        public D getBoundData() {
            return data;
        }

        /**
         * A holder that is not bound reports position -1, and select ignores it.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            ((ItemAdapter<D>) adapter).onItemClick(getAdapterPosition(), v, data);
        }

        public void findViews(View itemView) {
        }

        public void initView(View itemView) {
        }

        public void initViews(View itemView) {
        }

        public void bindData(int position, D item) {
        }

        public void bind(int position, D item) {
        }

        public void refresh() {
        }

        public void refreshSelectState() {
        }

        public void updateSelection() {
        }

        public void updateSelectState() {
        }

        /**
         * dispatchProgress calls this and then applyProgress with the same value.
         */
        public void onSelectProgress(float progress) {
        }

        public void applyProgress(float progress) {
        }
    }
}
