/*
 * Looks up the avatar, name, last-seen and host-badge views of an attendee row by id, and clears
 * them on unbind. A second unbind fails because the first one drops the holder reference.
 */
package com.im.chat.call.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.call.views.UserNameTextView;
import com.im.common.widget.imageview.HeadImageView;

public class RecordAttendeeAdapter$ViewHolder_ViewBinding implements Unbinder {
    private RecordAttendeeAdapter.ViewHolder target;

    @UiThread
    public RecordAttendeeAdapter$ViewHolder_ViewBinding(RecordAttendeeAdapter.ViewHolder holder, View source) {
        this.target = holder;
        holder.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", HeadImageView.class);
        // The name view must be a UserNameTextView. A plain TextView with this id fails the
        // lookup.
        holder.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", UserNameTextView.class);
        holder.mTvSeen = Utils.findRequiredViewAsType(source, R.id.tv_seen, "field 'mTvSeen'", TextView.class);
        // The host badge is kept as a plain View, since only its visibility and background are
        // set.
        holder.mTvHost = Utils.findRequiredView(source, R.id.tv_host, "field 'mTvHost'");
    }

    @Override
    @CallSuper
    public void unbind() {
        RecordAttendeeAdapter.ViewHolder holder = this.target;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        holder.mIvHead = null;
        holder.mTvName = null;
        holder.mTvSeen = null;
        holder.mTvHost = null;
    }
}
