/*
 * Connects a BriefMediaView to the views inflated into it. The three send-area views are found by
 * id and stored in its fields, and both send buttons get debouncing click listeners that forward
 * to the view's onClick. unbind clears those fields, removes the two listeners, and throws if it
 * runs a second time.
 */
package com.im.chat.chatwindow.widgets.panels.briefinput.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.tintview.TintTextView;

public class BriefMediaView_ViewBinding implements Unbinder {
  private BriefMediaView target;

  private View viewSendGroup;

  private View viewSendSeparate;

  @UiThread
  public BriefMediaView_ViewBinding(BriefMediaView target) {
    // The view itself is the search root because its layout is inflated directly into it.
    this(target, target);
  }

  @UiThread
  public BriefMediaView_ViewBinding(final BriefMediaView target, View source) {
    this.target = target;

    View view;
    target.mMediaListContainer = Utils.findRequiredViewAsType(source, R.id.media_list_container, "field 'mMediaListContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.send_media_group_view, "field 'mSendGroupView' and method 'onClick'");
    target.mSendGroupView = Utils.castView(view, R.id.send_media_group_view, "field 'mSendGroupView'", TintTextView.class);
    viewSendGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_media_separate_view, "field 'mSendSeparateView' and method 'onClick'");
    target.mSendSeparateView = Utils.castView(view, R.id.send_media_separate_view, "field 'mSendSeparateView'", TintTextView.class);
    viewSendSeparate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The separator is stored as a plain View, so no type check is made for it.
    target.mSeparatorLine = Utils.findRequiredView(source, R.id.send_type_separtor, "field 'mSeparatorLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BriefMediaView target = this.target;
    // A repeat call throws here, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMediaListContainer = null;
    target.mSendGroupView = null;
    target.mSendSeparateView = null;
    target.mSeparatorLine = null;

    // Removing the listeners drops the references they hold to the media view.
    viewSendGroup.setOnClickListener(null);
    viewSendGroup = null;
    viewSendSeparate.setOnClickListener(null);
    viewSendSeparate = null;
  }
}
