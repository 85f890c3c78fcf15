/*
 * Fills the six view fields of an AVCallGroupAdapter.GroupViewHolder when constructed and nulls
 * them again in unbind. The binding keeps its holder in target from construction until unbind, so
 * it must be built before unbind is called, and unbind may run only once.
 */
package com.im.chat.call.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlalor.im.R;

/**
 * Wires GroupViewHolder fields to views by id. Each findRequired call throws if the view is
 * missing or has a different type. The ids come from both com.dorlalor.im.R and com.im.R, matching
 * the field annotations.
 */
public class AVCallGroupAdapter$GroupViewHolder_ViewBinding implements Unbinder {
  private AVCallGroupAdapter.GroupViewHolder target;

  @UiThread
  public AVCallGroupAdapter$GroupViewHolder_ViewBinding(AVCallGroupAdapter.GroupViewHolder target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, com.im.R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    target.mTvMember = Utils.findRequiredViewAsType(source, com.im.R.id.tv_members, "field 'mTvMember'", TextView.class);
    target.mTvJoin = Utils.findRequiredViewAsType(source, com.im.R.id.tv_join, "field 'mTvJoin'", TextView.class);
    // The divider is looked up without a type check because the holder field is a plain View.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AVCallGroupAdapter.GroupViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference first makes any later unbind fail the check above.
    this.target = null;

    target.mRecyclerView = null;
    target.mTvTitle = null;
    target.mTvDuration = null;
    target.mTvMember = null;
    target.mTvJoin = null;
    target.mDivider = null;
  }
}
