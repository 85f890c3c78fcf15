/*
 * Wires a RecordCompleteView to its layout with ButterKnife. The two-argument constructor looks up
 * each required child view in the source view by id and stores it in the matching field of the
 * target. It also attaches click listeners to the mute image and the timer icon, and both forward
 * to target.onViewClicked. unbind later clears every field and both listeners, so the constructor
 * must run before it, and unbind may run only once.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeditviews.MediaCommentInputPanel;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaSelfDestroyTimerView;
import com.im.chat.chathistorycontent.imagebrowse.mediaselfdestroy.ui.MediaTimerIconView;
import com.im.chat.chathistorycontent.imagebrowse.videoeidtviews.VideoEditView;
import com.im.common.view.tintview.TintImageView;

public class RecordCompleteView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the bindings as already
   * released, which unbind uses to reject a second call.
   */
  private RecordCompleteView target;

  /**
   * Kept only so unbind can remove the click listener from the mute image after the target's own
   * field has been nulled.
   */
  private View viewVideoEditMute;

  private View viewVideoEditTimerIcon;

  @UiThread
  public RecordCompleteView_ViewBinding(RecordCompleteView target) {
    // Uses the target itself as the root to search, for when the RecordCompleteView is the view
    // that holds these children.
    this(target, target);
  }

  @UiThread
  public RecordCompleteView_ViewBinding(final RecordCompleteView target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type. The quoted
    // text only names the field in that error message.
    target.mControllerContainer = Utils.findRequiredViewAsType(source, R.id.controller_container, "field 'mControllerContainer'", ViewGroup.class);
    target.mCommentInputPanel = Utils.findRequiredViewAsType(source, R.id.comment_input_panel, "field 'mCommentInputPanel'", MediaCommentInputPanel.class);
    target.mIvSend = Utils.findRequiredViewAsType(source, R.id.iv_send, "field 'mIvSend'", TintImageView.class);
    target.mIvClose = Utils.findRequiredView(source, com.dorlalor.im.R.id.iv_close, "field 'mIvClose'");
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.simple_video_view, "field 'mVideoView'", SimpleVideoView.class);
    target.mBottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'mBottomContainer'", ViewGroup.class);
    // The mute view is looked up once, then cast for the field and also kept in viewVideoEditMute,
    // because both the field and the listener need the same view.
    view = Utils.findRequiredView(source, R.id.iv_video_edit_mute, "field 'mVideoEditMuteImage' and method 'onViewClicked'");
    target.mVideoEditMuteImage = Utils.castView(view, R.id.iv_video_edit_mute, "field 'mVideoEditMuteImage'", ImageView.class);
    viewVideoEditMute = view;
    // The listener is debounced, so a burst of quick taps reaches onViewClicked once. The timer
    // icon below uses the same handler, so onViewClicked must tell the two apart by the view it
    // receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.video_edit_timer_icon, "field 'mTimerIcon' and method 'onViewClicked'");
    target.mTimerIcon = Utils.castView(view, R.id.video_edit_timer_icon, "field 'mTimerIcon'", MediaTimerIconView.class);
    viewVideoEditTimerIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTimerIconLayout = Utils.findRequiredViewAsType(source, R.id.video_edit_timer_icon_layout, "field 'mTimerIconLayout'", RelativeLayout.class);
    target.mResolutionIcon = Utils.findRequiredViewAsType(source, R.id.video_edit_resolution_icon, "field 'mResolutionIcon'", ImageView.class);
    target.mResolutionIconLayout = Utils.findRequiredViewAsType(source, R.id.video_edit_resolution_icon_layout, "field 'mResolutionIconLayout'", RelativeLayout.class);
    target.mVideoEditView = Utils.findRequiredViewAsType(source, R.id.video_edit_view, "field 'mVideoEditView'", VideoEditView.class);
    target.mTimerSettingView = Utils.findRequiredViewAsType(source, R.id.video_timer_setting_view, "field 'mTimerSettingView'", MediaSelfDestroyTimerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordCompleteView target = this.target;
    // A second unbind finds target already null and fails here instead of touching fields that
    // were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mControllerContainer = null;
    target.mCommentInputPanel = null;
    target.mIvSend = null;
    target.mIvClose = null;
    target.mVideoView = null;
    target.mBottomContainer = null;
    target.mVideoEditMuteImage = null;
    target.mTimerIcon = null;
    target.mTimerIconLayout = null;
    target.mResolutionIcon = null;
    target.mResolutionIconLayout = null;
    target.mVideoEditView = null;
    target.mTimerSettingView = null;

    // Listeners are removed through the views saved here, because the target's fields were cleared
    // above.
    viewVideoEditMute.setOnClickListener(null);
    viewVideoEditMute = null;
    viewVideoEditTimerIcon.setOnClickListener(null);
    viewVideoEditTimerIcon = null;
  }
}
