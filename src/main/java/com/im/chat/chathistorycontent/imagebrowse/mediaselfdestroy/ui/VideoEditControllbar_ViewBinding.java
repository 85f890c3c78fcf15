/*
 * Wires a VideoEditControllbar to its layout. It finds the resolution switch, the timer icon and
 * the timer layout inside a source view, stores them in the target's fields, and sends clicks on
 * the first two to target.onViewClicked through debouncing listeners. unbind clears the three
 * fields and detaches both listeners, and may run only once per binding.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;

public class VideoEditControllbar_ViewBinding implements Unbinder {
  private VideoEditControllbar target;

  private View resolutionSwitchView;

  private View timerView;

  @UiThread
  public VideoEditControllbar_ViewBinding(VideoEditControllbar target) {
    // The control bar is itself a View, so it is also the root searched for its children.
    this(target, target);
  }

  @UiThread
  public VideoEditControllbar_ViewBinding(final VideoEditControllbar target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iv_video_resolution_switch, "field 'mResolutionSwitch' and method 'onViewClicked'");
    target.mResolutionSwitch = Utils.castView(view, R.id.iv_video_resolution_switch, "field 'mResolutionSwitch'", ImageView.class);
    // Kept so unbind can detach this listener after the target's field has been cleared.
    resolutionSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_timer, "field 'mTimerIcon' and method 'onViewClicked'");
    target.mTimerIcon = Utils.castView(view, R.id.iv_timer, "field 'mTimerIcon'", MediaTimerIconView.class);
    timerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The timer layout is only stored; it gets no click listener, so no view reference is kept for
    // it.
    target.mTimerIconLayout = Utils.findRequiredViewAsType(source, R.id.timer_layout, "field 'mTimerIconLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoEditControllbar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind call hits the check above and throws instead of
    // touching views that were already released.
    this.target = null;

    target.mResolutionSwitch = null;
    target.mTimerIcon = null;
    target.mTimerIconLayout = null;

    resolutionSwitchView.setOnClickListener(null);
    resolutionSwitchView = null;
    timerView.setOnClickListener(null);
    timerView = null;
  }
}
