/*
 * Binds the three views of one voter cell (avatar, name and remaining-count text) into an
 * ItemViewHolder by id, failing fast if a view is missing or has the wrong type. unbind then
 * clears them again.
 */
package com.im.chat.vote;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class PollResultAdapter$ItemAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private PollResultAdapter.ItemAdapter.ItemViewHolder target;

  @UiThread
  public PollResultAdapter$ItemAdapter$ItemViewHolder_ViewBinding(
      PollResultAdapter.ItemAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvRemain = Utils.findRequiredViewAsType(source, R.id.tv_remain, "field 'mTvRemain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollResultAdapter.ItemAdapter.ItemViewHolder target = this.target;
    // unbind is one-shot: the stored target is nulled after the first call, so a second call
    // throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvHead = null;
    target.mTvName = null;
    target.mTvRemain = null;
  }
}
