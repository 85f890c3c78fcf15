/*
 * Binds the six views of UriSendView's layout to its fields by id and routes clicks on cancel,
 * send and the group icon to onViewClicked. The lookups search the given source view, which
 * defaults to the target. A missing or wrongly typed view throws with a message naming the field
 * and method. The three clickable views are kept so that unbind can detach their listeners after
 * clearing the fields. unbind may run only once; a second call throws IllegalStateException.
 */
package com.im.chat.chatwindow.widgets.panels.input.customUi;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorlalor.im.R;
import com.im.common.view.tintview.TintImageView;
import com.im.common.view.tintview.TintTextView;

public class UriSendView_ViewBinding implements Unbinder {
  private UriSendView target;

  private View cancelView;

  private View sendView;

  private View groupIconView;

  @UiThread
  public UriSendView_ViewBinding(UriSendView target) {
    this(target, target);
  }

  @UiThread
  public UriSendView_ViewBinding(final UriSendView target, View source) {
    this.target = target;

    // Reused for each clickable view: found once, cast into the field, then given a listener.
    View view;
    cancelView = view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mCancelView' and method 'onViewClicked'");
    target.mCancelView = Utils.castView(view, R.id.tv_cancel, "field 'mCancelView'", TextView.class);
    // ButterKnife's debouncing listener ignores clicks that arrive right after one it has just
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    sendView = view = Utils.findRequiredView(source, R.id.tv_send, "field 'mSendView' and method 'onViewClicked'");
    target.mSendView = Utils.castView(view, R.id.tv_send, "field 'mSendView'", TintTextView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The list, separator and title have no click handling, so only their fields are set.
    target.mListView = Utils.findRequiredViewAsType(source, com.im.R.id.files_container, "field 'mListView'", UriListView.class);
    target.mSeparateLine = Utils.findRequiredView(source, com.im.R.id.separate_line, "field 'mSeparateLine'");
    target.mTitleLayout = Utils.findRequiredViewAsType(source, com.im.R.id.title_for_file, "field 'mTitleLayout'", RelativeLayout.class);
    groupIconView = view = Utils.findRequiredView(source, com.im.R.id.send_as_group_image, "field 'mSendAsGroupIcon' and method 'onViewClicked'");
    target.mSendAsGroupIcon = Utils.castView(view, com.im.R.id.send_as_group_image, "field 'mSendAsGroupIcon'", TintImageView.class);
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UriSendView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind hits the check above.
    this.target = null;

    target.mCancelView = null;
    target.mSendView = null;
    target.mListView = null;
    target.mSeparateLine = null;
    target.mTitleLayout = null;
    target.mSendAsGroupIcon = null;

    // The listeners are removed as well as the field references, so the views no longer call into
    // the target after unbinding.
    cancelView.setOnClickListener(null);
    cancelView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    groupIconView.setOnClickListener(null);
    groupIconView = null;
  }
}
