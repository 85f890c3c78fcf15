/*
 * Connects a BriefInputPanel to its layout. The constructor looks up thirteen views under a source
 * view and stores them in the panel's fields. Seven of them are wired to the panel's onViewClicked
 * through Butter Knife's DebouncingOnClickListener. unbind reverses this once, clearing the
 * panel's fields and detaching the click listeners; a second call throws.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.briefinput.ui.BriefAlsoSend2ChatIcon;
import com.im.common.view.tintview.TintImageView;

public class BriefInputPanel_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind nulls it and uses the null to detect a second call.
   */
  private BriefInputPanel target;

  /**
   * The clickable views are kept here so that unbind can still remove their listeners after the
   * panel's own fields have been cleared.
   */
  private View moreIconView;

  private View threadAlsoSend2ChatIconView;

  private View emojIconView;

  private View scheduleIconView;

  private View sendIconView;

  private View editShrinkView;

  private View emojSizeIconView;

  @UiThread
  public BriefInputPanel_ViewBinding(BriefInputPanel target) {
    // Uses the panel itself as the root of the search, so the panel must be a View whose children
    // carry these ids.
    this(target, target);
  }

  @UiThread
  public BriefInputPanel_ViewBinding(final BriefInputPanel target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException if the id is missing under source, and
    // the quoted description names the field in that message. A view of the wrong class fails the
    // type check in the same way.
    target.mTabContainer = Utils.findRequiredViewAsType(source, R.id.tab_container, "field 'mTabContainer'", ViewGroup.class);
    // Only a plain View is needed here, so there is no type check.
    target.mTabSeparatorLine = Utils.findRequiredView(source, R.id.tab_separator_line, "field 'mTabSeparatorLine'");
    target.mTopCenterContainer = Utils.findRequiredViewAsType(source, R.id.top_center_container, "field 'mTopCenterContainer'", RelativeLayout.class);
    target.mTopRightContainer = Utils.findRequiredViewAsType(source, R.id.top_right_container, "field 'mTopRightContainer'", LinearLayout.class);
    target.mTopLeftContainer = Utils.findRequiredViewAsType(source, R.id.top_left_container, "field 'mTopLeftContainer'", LinearLayout.class);
    target.mTopContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'mTopContainer'", RelativeLayout.class);
    // For clickable views, the lookup and the cast are separate steps: the raw View is kept in a
    // binding field, and castView checks it against the type of the panel's field.
    view = Utils.findRequiredView(source, R.id.brief_input_more_icon, "field 'mMoreIcon' and method 'onViewClicked'");
    target.mMoreIcon = Utils.castView(view, R.id.brief_input_more_icon, "field 'mMoreIcon'", ImageView.class);
    moreIconView = view;
    // Every handler forwards the clicked view to the same onViewClicked, so the panel has to tell
    // the buttons apart from the view it receives. A click is dropped while an earlier debounced
    // click is still pending on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_input_thread_also_send2_chat_icon, "field 'mThreadAlsoSend2ChatIcon' and method 'onViewClicked'");
    // The view under this id must be a BriefAlsoSend2ChatIcon, or the cast check fails.
    target.mThreadAlsoSend2ChatIcon = Utils.castView(view, R.id.brief_input_thread_also_send2_chat_icon, "field 'mThreadAlsoSend2ChatIcon'", BriefAlsoSend2ChatIcon.class);
    threadAlsoSend2ChatIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_input_emoj_icon, "field 'mEmojIcon' and method 'onViewClicked'");
    target.mEmojIcon = Utils.castView(view, R.id.brief_input_emoj_icon, "field 'mEmojIcon'", ImageView.class);
    emojIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_input_schedule_icon, "field 'mScheduleIcon' and method 'onViewClicked'");
    target.mScheduleIcon = Utils.castView(view, R.id.brief_input_schedule_icon, "field 'mScheduleIcon'", ImageView.class);
    scheduleIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_input_send_icon, "field 'mSendIcon' and method 'onViewClicked'");
    // mSendIcon must be a TintImageView, not just any ImageView.
    target.mSendIcon = Utils.castView(view, R.id.brief_input_send_icon, "field 'mSendIcon'", TintImageView.class);
    sendIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_shrink, "field 'mEditShrinkIcon' and method 'onViewClicked'");
    target.mEditShrinkIcon = Utils.castView(view, R.id.edit_shrink, "field 'mEditShrinkIcon'", ImageView.class);
    editShrinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.brief_input_emoj_size_icon, "field 'mEmojSizeIcon' and method 'onViewClicked'");
    target.mEmojSizeIcon = Utils.castView(view, R.id.brief_input_emoj_size_icon, "field 'mEmojSizeIcon'", ImageView.class);
    emojSizeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BriefInputPanel target = this.target;
    // A second call finds target null and throws instead of touching fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The panel's fields are nulled first; the listeners are then removed through the view
    // references stored in this binding.
    target.mTabContainer = null;
    target.mTabSeparatorLine = null;
    target.mTopCenterContainer = null;
    target.mTopRightContainer = null;
    target.mTopLeftContainer = null;
    target.mTopContainer = null;
    target.mMoreIcon = null;
    target.mThreadAlsoSend2ChatIcon = null;
    target.mEmojIcon = null;
    target.mScheduleIcon = null;
    target.mSendIcon = null;
    target.mEditShrinkIcon = null;
    target.mEmojSizeIcon = null;

    // Removing the listeners drops the anonymous handlers, each of which holds the panel as
    // target.
    moreIconView.setOnClickListener(null);
    moreIconView = null;
    threadAlsoSend2ChatIconView.setOnClickListener(null);
    threadAlsoSend2ChatIconView = null;
    emojIconView.setOnClickListener(null);
    emojIconView = null;
    scheduleIconView.setOnClickListener(null);
    scheduleIconView = null;
    sendIconView.setOnClickListener(null);
    sendIconView = null;
    editShrinkView.setOnClickListener(null);
    editShrinkView = null;
    emojSizeIconView.setOnClickListener(null);
    emojSizeIconView = null;
  }
}
