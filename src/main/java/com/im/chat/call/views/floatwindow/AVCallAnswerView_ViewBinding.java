/*
 * Binds AVCallAnswerView's views by resource id. It fills the title, invite text, avatar, mic and
 * camera fields, and sends taps on mic, camera, decline and answer to the view's onClick through
 * debouncing listeners. unbind undoes all of this and may be called only once.
 */
package com.im.chat.call.views.floatwindow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlalor.im.R;

/**
 * Keeps each clicked view so that unbind can clear its listener.
 */
public class AVCallAnswerView_ViewBinding implements Unbinder {
  private AVCallAnswerView target;

  private View micView;

  private View cameraView;

  private View declineView;

  private View answerView;

  @UiThread
  public AVCallAnswerView_ViewBinding(AVCallAnswerView target) {
    // Uses the target view itself as the root that is searched.
    this(target, target);
  }

  @UiThread
  public AVCallAnswerView_ViewBinding(final AVCallAnswerView target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has the wrong type. The quoted text names the field
    // in that error.
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvInvite = Utils.findRequiredViewAsType(source, com.im.R.id.tv_invite, "field 'mTvInvite'", TextView.class);
    target.mIvHead = Utils.findRequiredViewAsType(source, com.im.R.id.iv_head, "field 'mIvHead'", ImageView.class);
    view = Utils.findRequiredView(source, com.im.R.id.iv_mic, "field 'mIvMic' and method 'onClick'");
    target.mIvMic = Utils.castView(view, com.im.R.id.iv_mic, "field 'mIvMic'", ImageView.class);
    micView = view;
    // The debouncing listener suppresses quick repeat taps before calling onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.iv_camera, "field 'mIvCamera' and method 'onClick'");
    target.mIvCamera = Utils.castView(view, com.im.R.id.iv_camera, "field 'mIvCamera'", ImageView.class);
    cameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Decline and answer are wired only for clicks; they get no field on the target.
    view = Utils.findRequiredView(source, com.im.R.id.iv_decline, "method 'onClick'");
    declineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, com.im.R.id.iv_answer, "method 'onClick'");
    answerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AVCallAnswerView target = this.target;
    // A second call throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTitle = null;
    target.mTvInvite = null;
    target.mIvHead = null;
    target.mIvMic = null;
    target.mIvCamera = null;

    // Clearing the listeners stops the views from calling into the released target.
    micView.setOnClickListener(null);
    micView = null;
    cameraView.setOnClickListener(null);
    cameraView = null;
    declineView.setOnClickListener(null);
    declineView = null;
    answerView.setOnClickListener(null);
    answerView = null;
  }
}
