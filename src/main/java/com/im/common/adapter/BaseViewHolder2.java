/*
 * Holds the bound item and turns view clicks into callbacks that carry that item. The constructor
 * runs initView and then, by default, attaches click and long-click handlers to the item view;
 * bind stores the item before calling bindData. Clicks and long clicks share one throttle keyed on
 * the binding adapter, so a second event inside the 500 window passed to NoDoubleClickUtils is
 * dropped unless throttling is disabled.
 */
package com.im.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.main.CurrentUser;

// * 1. 不用再每次重写；
// * 2. 不用再每次去获取getAdapterPosition和item；
// * 3. 轻松解决快速点击的BUG；
public abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected T data;
    protected CallbackUtils.BiCallback<View, T> clickListener;
    private CallbackUtils.BiCallback<View, T> longClickListener;
    private String clickKey = "";
    protected long stamp = CurrentUser.getUserId();
    private boolean throttleDisabled;

    public BaseViewHolder2(View itemView) {
        this(itemView, true);
    }

    public BaseViewHolder2(View itemView, boolean attachClick) {
        this(itemView, attachClick, true);
    }

    public BaseViewHolder2(View itemView, boolean attachClick, boolean attachLongClick) {
        super(itemView);
        // Runs during the superclass constructor, before the subclass's own field initializers, so
        // it must not depend on them.
        initView(itemView);
        if (attachClick) {
            attachClickListener(this.itemView);
        }
        if (attachLongClick) {
            attachLongClickListener(this.itemView);
        }
    }

    public abstract void initView(View view);

    public abstract void bindData(int position, T item);

    protected void bind(int position, T item) {
        // Stored first, so getItemData inside bindData already returns the new item.
        this.data = item;
        bindData(position, item);
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    private String getClickKey() {
        if (TextUtils.isEmpty(clickKey)) {
            // The key comes from the adapter's hashCode, so every holder of one adapter shares a
            // throttle and a tap on another row within the window is dropped as well; it needs the
            // holder to be bound to an adapter.
            clickKey = getBindingAdapter().hashCode() + "-" + "item_click";
        }
        return clickKey;
    }

    private void handleItemClick(View v) {
        dispatchClick(v, data);
    }
    
    public void dispatchClick(View v, T item) {
        if (throttleDisabled || !NoDoubleClickUtils.isDoubleClickTag(getClickKey(), 500)) {
            CallbackUtils.call(clickListener, v, item);
            // Recorded after the callback, even when no listener is set; long clicks record the
            // same key, so a click right after a long press is throttled.
            NoDoubleClickUtils.recordClick(getClickKey());
        }
    }

    private boolean onLongClick(View v) {
        dispatchLongClick(v, data);
        // The long press is consumed only when a long-click listener is set; otherwise Android
        // still delivers the click when the finger lifts.
        return longClickListener != null;
    }
    
    public void dispatchLongClick(View v, T item) {
        if (throttleDisabled || !NoDoubleClickUtils.isDoubleClickTag(getClickKey(), 500)) {
            CallbackUtils.call(longClickListener, v, item);
            NoDoubleClickUtils.recordClick(getClickKey());
        }
    }

    public void setThrottleDisabled(boolean throttleDisabled) {
        this.throttleDisabled = throttleDisabled;
    }

    public void setClickListener(CallbackUtils.BiCallback<View, T> clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(CallbackUtils.BiCallback<View, T> longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void attachClickListener(View view) {
        view.setOnClickListener(this::handleItemClick);
    }

    public void attachLongClickListener(View view) {
        view.setOnLongClickListener(this::onLongClick);
    }

    /**
     * @link (@Link attachClickListener、setClickListener)
     */
    @Override
    public void onClick(View v) {
        // Takes the same throttled path as an item-view click, for views that use this holder
        // itself as their OnClickListener.
        dispatchClick(v, getItemData());
    }

    public Context getContext4() {
        return itemView.getContext();
    }

    public T getItemData() {
        return data;
    }
}
