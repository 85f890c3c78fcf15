/*
 * Fills the three bound fields of a PollCreateOptionView by looking them up by resource ID in the
 * given source view. Any missing or wrongly typed view makes the lookup throw. unbind nulls the
 * fields, and because it also clears target, a second call throws.
 */
package com.im.chat.chatwindow.widgets.panels.input.vote.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;

public class PollCreateOptionView_ViewBinding implements Unbinder {
  private PollCreateOptionView target;

  @UiThread
  public PollCreateOptionView_ViewBinding(PollCreateOptionView target) {
    // Used when the view inflates into itself, as PollCreateOptionView does in initView.
    this(target, target);
  }

  @UiThread
  public PollCreateOptionView_ViewBinding(PollCreateOptionView target, View source) {
    this.target = target;

    target.mAddView = Utils.findRequiredViewAsType(source, R.id.vote_create_option_add_option_view, "field 'mAddView'", TextView.class);
    target.mHintView = Utils.findRequiredViewAsType(source, R.id.vote_create_option_hint_view, "field 'mHintView'", TextView.class);
    target.mOptionContainer = Utils.findRequiredViewAsType(source, R.id.vote_create_option_container, "field 'mOptionContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PollCreateOptionView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddView = null;
    target.mHintView = null;
    target.mOptionContainer = null;
  }
}
