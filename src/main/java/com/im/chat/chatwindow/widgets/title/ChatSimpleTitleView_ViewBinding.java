/*
 * Binder that looks up the title TextView in a source view and clears the field again on unbind.
 */
package com.im.chat.chatwindow.widgets.title;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class ChatSimpleTitleView_ViewBinding implements Unbinder {
  private ChatSimpleTitleView target;

  @UiThread
  public ChatSimpleTitleView_ViewBinding(ChatSimpleTitleView target) {
    this(target, target);
  }

  @UiThread
  public ChatSimpleTitleView_ViewBinding(ChatSimpleTitleView target, View source) {
    this.target = target;

    // Throws if the layout lacks title_view or that view is not a TextView.
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSimpleTitleView target = this.target;
    // A second unbind fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
  }
}
