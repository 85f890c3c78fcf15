/*
 * Connects the activity's view fields and its click handler to views found under a root view. The
 * constructor fills each field and attaches debounced listeners to the three action views, all
 * calling target.onClick, and keeps those views so unbind can detach them. unbind clears every
 * field and listener and can run only once; a second call throws IllegalStateException because
 * target is already null.
 */
package com.im.chat.call.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.widget.imageview.HeadImageView;

public class AVCallRecordDetailActivity_ViewBinding implements Unbinder {
  private AVCallRecordDetailActivity target;

  private View sendMsgView;

  private View voiceView;

  private View sendCardView;

  @UiThread
  public AVCallRecordDetailActivity_ViewBinding(AVCallRecordDetailActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AVCallRecordDetailActivity_ViewBinding(final AVCallRecordDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, naming the field in
    // the message.
    target.mIvHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mIvHead'", HeadImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, com.zenlenix.R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'mTvDesc'", TextView.class);
    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    target.mTvDirection = Utils.findRequiredViewAsType(source, R.id.tv_direction, "field 'mTvDirection'", TextView.class);
    target.mTvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mTvDuration'", TextView.class);
    target.mTvParticipant = Utils.findRequiredViewAsType(source, R.id.tv_participant, "field 'mTvParticipant'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mPrivateCall = Utils.findRequiredView(source, R.id.group_private_call, "field 'mPrivateCall'");
    view = Utils.findRequiredView(source, R.id.tv_send_msg, "method 'onClick'");
    sendMsgView = view;
    // DebouncingOnClickListener ignores clicks that come too close after an earlier one, so quick
    // repeated taps run the action only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_voice, "method 'onClick'");
    voiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send_card, "method 'onClick'");
    sendCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AVCallRecordDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind fail the check above.
    this.target = null;

    target.mIvHead = null;
    target.mTvName = null;
    target.mTvDesc = null;
    target.mTvDate = null;
    target.mTvTime = null;
    target.mTvDirection = null;
    target.mTvDuration = null;
    target.mTvParticipant = null;
    target.mRecyclerView = null;
    target.mPrivateCall = null;

    // Removing the listeners stops these views from holding a reference to the activity through
    // target.
    sendMsgView.setOnClickListener(null);
    sendMsgView = null;
    voiceView.setOnClickListener(null);
    voiceView = null;
    sendCardView.setOnClickListener(null);
    sendCardView = null;
  }
}
