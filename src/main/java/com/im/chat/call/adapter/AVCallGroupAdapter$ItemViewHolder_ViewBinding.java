/*
 * Fills the three view fields of an AVCallGroupAdapter.ItemViewHolder from its row view and nulls
 * them in unbind; unbind may run only once per binding.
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

public class AVCallGroupAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private AVCallGroupAdapter.ItemViewHolder target;

  @UiThread
  public AVCallGroupAdapter$ItemViewHolder_ViewBinding(AVCallGroupAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", HeadImageView.class);
    // The name view's id comes from com.zenlenix.R while the other two come from com.im.R,
    // matching the holder's annotations.
    target.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", UserNameTextView.class);
    target.mTvRemain = Utils.findRequiredViewAsType(source, R.id.tv_remain, "field 'mTvRemain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AVCallGroupAdapter.ItemViewHolder target = this.target;
    // Calling unbind twice throws here, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvHead = null;
    target.mTvName = null;
    target.mTvRemain = null;
  }
}
