/*
 * Binder for ConfidentialDisconnectedHintView. The constructor looks up root_layout and icon_close
 * in the source view, casts them into the target's fields, and attaches debounced click listeners
 * that forward to onViewClicked. unbind reverses this exactly once, clearing the fields, the
 * listeners and the held views.
 */
package com.im.chat.chatwindow.widgets.panels.input.confidentialchat;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;

public class ConfidentialDisconnectedHintView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a second unbind then throws.
   */
  private ConfidentialDisconnectedHintView target;

  /**
   * Held so that unbind can detach the click listener from this view.
   */
  private View rootLayoutView;

  private View closeIconView;

  @UiThread
  public ConfidentialDisconnectedHintView_ViewBinding(ConfidentialDisconnectedHintView target) {
    // The single-argument form searches the target itself for the ids.
    this(target, target);
  }

  @UiThread
  public ConfidentialDisconnectedHintView_ViewBinding(ConfidentialDisconnectedHintView target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the description names the field and method
    // for that error.
    view = Utils.findRequiredView(source, R.id.root_layout, "field 'mRoot' and method 'onViewClicked'");
    target.mRoot = Utils.castView(view, R.id.root_layout, "field 'mRoot'", RelativeLayout.class);
    rootLayoutView = view;
    // The debouncing listener filters repeat clicks inside its debounce window, so a quick double
    // tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.icon_close, "field 'mClose' and method 'onViewClicked'");
    target.mClose = Utils.castView(view, R.id.icon_close, "field 'mClose'", ImageView.class);
    closeIconView = view;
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
    ConfidentialDisconnectedHintView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mClose = null;

    // Listeners are removed so the views stop calling back into the released target.
    rootLayoutView.setOnClickListener(null);
    rootLayoutView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
  }
}
