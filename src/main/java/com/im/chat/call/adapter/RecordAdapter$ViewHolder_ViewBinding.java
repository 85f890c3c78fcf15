/*
 * Looks up each view of a call record row by id and stores it in the matching holder field, then
 * clears those fields again on unbind. The constructor fills every field once per holder. unbind
 * may run only once, because it drops the holder reference and a second call fails.
 */
package com.im.chat.call.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.imageview.HeadImageView;

public class RecordAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being filled. The constructor sets it and unbind nulls it, which is how a repeated
     * unbind is detected.
     */
    private RecordAdapter.ViewHolder target;

    @UiThread
    public RecordAdapter$ViewHolder_ViewBinding(RecordAdapter.ViewHolder holder, View source) {
        this.target = holder;
        // Each required lookup fails at bind time if the id is missing from the row or the view
        // has a different type, so a layout change shows up here rather than as a later null
        // field.
        holder.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", HeadImageView.class);
        // The name and checkbox ids come from com.zenlenix.R, so the item layout must use those
        // ids.
        holder.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", TextView.class);
        holder.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
        holder.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
        holder.mCheckBox = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
        // The delete button is kept as a plain View, so any view type with this id passes the
        // lookup.
        holder.mBtnDelete = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete'");
        holder.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeLayout.class);
        holder.contentContainer = Utils.findRequiredView(source, R.id.content_container, "field 'contentContainer'");
    }

    @Override
    @CallSuper
    public void unbind() {
        RecordAdapter.ViewHolder holder = this.target;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so the null check above rejects any second call.
        this.target = null;
        holder.mIvHead = null;
        holder.mTvName = null;
        holder.mTvDesc = null;
        holder.mTvDate = null;
        holder.mCheckBox = null;
        holder.mBtnDelete = null;
        holder.mSwipeLayout = null;
        holder.contentContainer = null;
    }
}
