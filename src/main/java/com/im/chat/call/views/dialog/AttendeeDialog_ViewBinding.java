/*
 * Connects an AttendeeDialog to its inflated layout: the constructor looks up ten views by id,
 * stores them in the dialog's fields and gives six of them a click listener that forwards to the
 * dialog's onClick. It keeps its own references to those six clickable views so unbind can detach
 * their listeners after clearing the dialog's fields. unbind may run once; a second call throws.
 */
package com.im.chat.call.views.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.call.views.AVCallVolumeView;
import com.im.chat.call.views.AbsCallView;

public class AttendeeDialog_ViewBinding implements Unbinder {
  /**
   * The dialog being bound; unbind sets it to null, which marks this binding as cleared.
   */
  private AttendeeDialog target;

  /**
   * Clickable views are kept only so unbind can remove their listeners.
   */
  private View viewMuteForMe;

  private View viewSendMsg;

  private View viewAudio;

  private View viewVideo;

  private View viewRemove;

  private View viewMakeHost;

  @UiThread
  public AttendeeDialog_ViewBinding(final AttendeeDialog target, View source) {
    this.target = target;

    View view;
    target.mContainerMenu = Utils.findRequiredViewAsType(source, R.id.container_menu, "field 'mContainerMenu'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_mute_for_me, "field 'mTvMuteForMe' and method 'onClick'");
    target.mTvMuteForMe = Utils.castView(view, R.id.tv_mute_for_me, "field 'mTvMuteForMe'", TextView.class);
    viewMuteForMe = view;
    // The debouncing listener ignores a rapid repeat click, so a double tap runs onClick once, and
    // onClick then dismisses the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send_msg, "field 'mTvMsg' and method 'onClick'");
    target.mTvMsg = Utils.castView(view, R.id.tv_send_msg, "field 'mTvMsg'", TextView.class);
    viewSendMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_audio, "field 'mTvAudio' and method 'onClick'");
    target.mTvAudio = Utils.castView(view, R.id.tv_audio, "field 'mTvAudio'", TextView.class);
    viewAudio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_video, "field 'mTvVideo' and method 'onClick'");
    target.mTvVideo = Utils.castView(view, R.id.tv_video, "field 'mTvVideo'", TextView.class);
    viewVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mCallView = Utils.findRequiredViewAsType(source, R.id.call_view, "field 'mCallView'", AbsCallView.class);
    target.mViewProgress = Utils.findRequiredViewAsType(source, com.dorlalor.im.R.id.progress, "field 'mViewProgress'", AVCallVolumeView.class);
    view = Utils.findRequiredView(source, com.dorlalor.im.R.id.tv_remove, "field 'mRemove' and method 'onClick'");
    // The remove view is stored as a plain View, so it needs no cast.
    target.mRemove = view;
    viewRemove = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // The line view only has its visibility toggled and gets no listener.
    target.mLine = Utils.findRequiredView(source, com.dorlalor.im.R.id.line, "field 'mLine'");
    view = Utils.findRequiredView(source, R.id.tv_make_host, "field 'mMakeHost' and method 'onClick'");
    target.mMakeHost = Utils.castView(view, R.id.tv_make_host, "field 'mMakeHost'", TextView.class);
    viewMakeHost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendeeDialog target = this.target;
    // Clearing target first makes a repeated unbind fail here instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerMenu = null;
    target.mTvMuteForMe = null;
    target.mTvMsg = null;
    target.mTvAudio = null;
    target.mTvVideo = null;
    target.mCallView = null;
    target.mViewProgress = null;
    target.mRemove = null;
    target.mLine = null;
    target.mMakeHost = null;

    // Listeners are removed after the fields are cleared, so the retained views no longer hold the
    // forwarding listeners, which capture the dialog.
    viewMuteForMe.setOnClickListener(null);
    viewMuteForMe = null;
    viewSendMsg.setOnClickListener(null);
    viewSendMsg = null;
    viewAudio.setOnClickListener(null);
    viewAudio = null;
    viewVideo.setOnClickListener(null);
    viewVideo = null;
    viewRemove.setOnClickListener(null);
    viewRemove = null;
    viewMakeHost.setOnClickListener(null);
    viewMakeHost = null;
  }
}
