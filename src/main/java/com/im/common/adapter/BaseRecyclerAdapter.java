/*
 * Keeps items in its own list, binds each one to a BaseViewHolder2, and sends holder clicks back
 * to the item listeners with the item's current index. The RecyclerView is captured on attach and
 * used for deferred refreshes, for walking the visible holders and for measuring text. setData2,
 * appendData and clearData replace or extend the list and refresh everything, while
 * setDataWithDiff dispatches DiffUtil updates. refreshSafely waits while the RecyclerView is
 * computing a layout, because RecyclerView rejects change notifications at that time.
 */
package com.im.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.util.TraceUtils;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder2> {
    /**
     * View type for every item that does not implement MultiItem.
     */
    public static final int DEFAULT_VIEW_TYPE = 0;
    protected List<T> data = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected CallbackUtils.TriConsumer<Integer, View, T> itemClickListener;
    protected CallbackUtils.TriConsumer<Integer, View, T> itemLongClickListener;
    /**
     * Set from CurrentUser when the adapter is constructed; setStamp replaces it.
     */
    public long stamp = CurrentUser.getUserId();

    /**
     * 执行回调；若RecyclerView正在计算布局，则post后再次尝试。
     */
    public void runAfterLayout(CallbackUtils.VoidCallback callback) {
        // Before onAttachedToRecyclerView runs, the callback is silently dropped.
        if (recyclerView == null) {
            return;
        }
        if (!recyclerView.isComputingLayout()) {
            callback.call();
        } else {
            // The posted task re-enters runAfterLayout, so it retries on later frames until the
            // layout pass is over.
            recyclerView.post(() -> runDeferred(callback));
        }
    }

    // --------------------------------------------------------------------------------
    private void runDeferred(CallbackUtils.VoidCallback callback) {
        runAfterLayout(callback);
    }

    // --------------------------------------------------------------------------------
    public void refreshSafely() {
        runAfterLayout(this::notifyChanged);
    }

    private void notifyChanged() {
        notifyDataSetChanged();
    }

    // --------------------------------------------------------------------------------
    @CallSuper
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        TraceUtils.beginTrace(getClass().getSimpleName() + "-onBind");
        // Positions past the data get a null item, which happens when subclasses report extra rows
        // such as headers or a load-more row.
        holder.bind(position, data.size() > position ? data.get(position) : null);
        // Listeners are set again on every bind because holders are recycled; the casts pick the
        // BiCallback overloads.
        holder.setClickListener((CallbackUtils.BiCallback<View, Object>) this::handleItemClick);
        holder.setLongClickListener((CallbackUtils.BiCallback<View, Object>) this::handleItemLongClick);
        TraceUtils.endTrace();
    }

    // --------------------------------------------------------------------------------
    private void handleItemClick(View v, Object obj) {
        // The index is looked up at click time rather than bind time, so it reflects inserts and
        // removals made since binding; for [a, b, c], a click on b passes 1.
        int position = indexOfItem((T) obj);
        invokeItemClick(position, v, currentItem(position, (T) obj));
    }

    private void handleItemLongClick(View v, Object obj) {
        int position = indexOfItem((T) obj);
        invokeItemLongClick(position, v, currentItem(position, (T) obj));
    }

    // Returns the list's own element at position when it equals obj, otherwise obj.
    private T currentItem(int position, T obj) {
        T t = getItem(position);
        return t != null && t.equals(obj) ? t : obj;
    }

    // 先按引用比较查找位置，再按 equals 查找，未找到时返回 0
    private int indexOfItem(T obj) {
        // Identity is checked first, so when two elements are equal the clicked instance resolves
        // to its own slot.
        int index = 0;
        for (int i = 0, len = data.size(); i < len; i++) {
            T t = data.get(i);
            if (t == obj) {
                return i;
            }
        }
        if (obj != null) {
            for (int i = 0, len = data.size(); i < len; i++) {
                if (obj.equals(data.get(i))) {
                    return i;
                }
            }
        }
        return index;
    }

    public void invokeItemClick(int position, View v, T obj) {
        CallbackUtils.call(itemClickListener, position, v, obj);
    }

    public void invokeItemLongClick(int position, View v, T obj) {
        CallbackUtils.call(itemLongClickListener, position, v, obj);
    }

    // --------------------------------------------------------------------------------
    @CallSuper
    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder2 holder) {
        holder.onAttached();
    }

    @CallSuper
    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder2 holder) {
        holder.onDetached();
    }

    /**
     * recyclerView绑定时执行
     * onAttachedToRecyclerView 把recyclerView写到成员变量里，onDetachedFrom时执行super.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept in the field; onDetachedFromRecyclerView below does not clear it.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    // --------------------------------------------------------------------------------
    @Override
    public int getItemViewType(int position) {
        // MultiItem elements choose their own type; all other elements share DEFAULT_VIEW_TYPE.
        if (data.get(position) instanceof MultiItem) {
            return ((MultiItem) data.get(position)).getItemType();
        } else {
            return DEFAULT_VIEW_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        // Returns null past the end instead of throwing.
        return position < data.size() ? data.get(position) : null;
    }

    public List<T> getData() {
        return data;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    // --------------------------------------------------------------------------------
    public View createView(int layoutId, ViewGroup parent) {
        TraceUtils.beginTrace(getClass().getSimpleName() + "-createView");
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        TraceUtils.endTrace();
        return view;
    }

    // --------------------------------------------------------------------------------

    public void detachAllHolders() {
        // Visits only the child views currently laid out, not recycled or cached holders, and
        // needs an attached RecyclerView.
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // The cast holds because this adapter only produces BaseViewHolder2 holders.
            BaseViewHolder2 childViewHolder = (BaseViewHolder2) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            childViewHolder.onDetached();
        }
    }

    public void forEachHolder(CallbackUtils.Callback2<BaseViewHolder2> onCall) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            BaseViewHolder2 childViewHolder = (BaseViewHolder2) recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            CallbackUtils.call(onCall, childViewHolder);
        }
    }
    // --------------------------------------------------------------------------------

    public int measureTextWidth(View view, int textId) {
        // Measures the row at exactly the RecyclerView's measured width and a fixed dp_1 height,
        // so the RecyclerView must already be measured.
        view.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ApplicationUtil.getDimensionInt(R.dimen.dp_1), View.MeasureSpec.EXACTLY));
        TextView textV = view.findViewById(textId);
        int compoundPaddingLeft = textV.getCompoundPaddingLeft();
        int compoundPaddingRight = textV.getCompoundPaddingRight();
        // The width left for text after drawables and padding; for example, a 300 wide TextView
        // with compound padding of 20 on each side gives 260.
        int textWidth = textV.getMeasuredWidth() - compoundPaddingLeft - compoundPaddingRight;
        return textWidth;
    }

    // --------------------------------------------------------------------------------
    public void setData2(List<T> newData) {
        // The list is cleared in place, so the list object returned by getData stays the same;
        // null or empty input leaves it empty.
        data.clear();
        if (newData != null && !newData.isEmpty()) {
            data.addAll(newData);
        }
        refreshSafely();
    }

    public void setDataWithDiff(List<T> newData) {
        // Null input leaves the list unchanged and dispatches nothing.
        if (newData == null) {
            return;
        }

        // Store the old data for comparison
        List<T> oldData = new ArrayList<>(data);

        // Update the data list with the new data
        data.clear();
        // The snapshot above has to be taken before this point because data is the same list
        // object that is being refilled.
        data.addAll(newData);

        // Use DiffUtil to calculate the difference between the old and new data
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldData.size();
            }

            @Override
            public int getNewListSize() {
                return data.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Determine if the two items are the same by equals
                return oldData.get(oldItemPosition).equals(data.get(newItemPosition));
            }

            // Both checks use equals, so an element that changed but still equals its old version
            // is not rebound, and elements of the old list must not be null.
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                // Determine if the contents of the two items are the same
                return oldData.get(oldItemPosition).equals(data.get(newItemPosition));
            }
        });

        // Dispatch the changes to the adapter
        diffResult.dispatchUpdatesTo(this);
    }

    // --------------------------------------------------------------------------------
    public void appendData(List<T> newData) {
        // addAll throws on a null list; the notify happens at once and is not deferred the way
        // refreshSafely defers it.
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void setItemClickListener(CallbackUtils.TriConsumer<Integer, View, T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(CallbackUtils.TriConsumer<Integer, View, T> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void clearData() {
        // Notifies at once, even during a layout pass, unlike refreshSafely.
        data.clear();
        notifyDataSetChanged();
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }
}
