/*
 * Looks up the ten row views of a MeetingLinkAdapter.ViewHolder from its inflated layout and
 * stores them in the holder's fields, then in unbind releases the holder and sets each of those
 * fields back to null. The constructor runs once per holder, so a missing or mistyped view in the
 * row layout fails when the holder is built rather than when a row is bound.
 */
package com.im.chat.call.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.SwipeLayout;

/**
 * Wires all ten row views of MeetingLinkAdapter.ViewHolder by id. Each findRequired call throws if
 * a view is missing or has a different type. The name view's id comes from com.zenlenix.R and the
 * rest from com.im.R.
 */
public class MeetingLinkAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MeetingLinkAdapter.ViewHolder target;

  @UiThread
  public MeetingLinkAdapter$ViewHolder_ViewBinding(MeetingLinkAdapter.ViewHolder target, View source) {
    this.target = target;

    // SwipeLayout is the row container that the adapter hands its SwipeManager to on each bind.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_layout, "field 'mSwipeLayout'", SwipeLayout.class);
    target.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvId = Utils.findRequiredViewAsType(source, R.id.tv_id, "field 'mTvId'", TextView.class);
    target.mTvPwd = Utils.findRequiredViewAsType(source, R.id.tv_pwd, "field 'mTvPwd'", TextView.class);
    target.mTvLink = Utils.findRequiredViewAsType(source, R.id.tv_link, "field 'mTvLink'", TextView.class);
    target.mIvEdit = Utils.findRequiredViewAsType(source, R.id.iv_edit, "field 'mIvEdit'", ImageView.class);
    target.mTvShare = Utils.findRequiredViewAsType(source, R.id.tv_share, "field 'mTvShare'", TextView.class);
    target.mTvCopy = Utils.findRequiredViewAsType(source, R.id.tv_copy, "field 'mTvCopy'", TextView.class);
    target.mTvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", TextView.class);
    // The delete button is typed as Button, unlike the text views, so its layout element must be a
    // Button or a subclass of it.
    target.mBtnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mBtnDelete'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetingLinkAdapter.ViewHolder target = this.target;
    // A repeated unbind throws because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeLayout = null;
    target.mTvName = null;
    target.mTvId = null;
    target.mTvPwd = null;
    target.mTvLink = null;
    target.mIvEdit = null;
    target.mTvShare = null;
    target.mTvCopy = null;
    target.mTvStart = null;
    target.mBtnDelete = null;
  }
}
