/*
 * Connects a PendingAdapter.ViewHolder's five view fields to the views in its item layout by id,
 * and releases them on unbind. Each lookup is required, so a missing id, or a mismatched type for
 * a typed field, fails while the holder is being constructed. The delete button is found with
 * findRequiredView as a plain View, with no type check.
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
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.imageview.HeadImageView;

public class PendingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PendingAdapter.ViewHolder target;

  @UiThread
  public PendingAdapter$ViewHolder_ViewBinding(PendingAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", HeadImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", UserNameTextView.class);
    target.mTvAllow = Utils.findRequiredViewAsType(source, R.id.tv_allow, "field 'mTvAllow'", TextView.class);
    target.mBtnDelete = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete'");
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PendingAdapter.ViewHolder target = this.target;
    // A second unbind throws, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the holder's references to its views.
    target.mIvHead = null;
    target.mTvName = null;
    target.mTvAllow = null;
    target.mBtnDelete = null;
    target.mSwipeLayout = null;
  }
}
