/*
 * Binds the views of a CreateRedEnvView to its fields by resource id, using ButterKnife's lookup
 * helpers. The constructor casts each required view to its field's type and sends clicks from the
 * mode-switch text and the done button to the same target onClick, which tells them apart by view
 * id. unbind clears every field and both listeners, and it may run only once.
 */
package com.im.chat.lottery.customui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.common.view.EmojiAppCompatEditText;

/**
 * Besides the target, it keeps the two views that carry click listeners so unbind can detach them.
 */
public class CreateRedEnvView_ViewBinding implements Unbinder {
  private CreateRedEnvView target;

  private View switchModeBottomView;

  private View doneView;

  @UiThread
  public CreateRedEnvView_ViewBinding(CreateRedEnvView target) {
    // Passing the target as the source makes the lookups search the view's own inflated children.
    this(target, target);
  }

  @UiThread
  public CreateRedEnvView_ViewBinding(final CreateRedEnvView target, View source) {
    this.target = target;

    target.mTitleEdit = Utils.findRequiredViewAsType(source, R.id.red_env_title_edittext, "field 'mTitleEdit'", EmojiAppCompatEditText.class);
    target.mRedEnvNumberEdit = Utils.findRequiredViewAsType(source, R.id.red_env_number_edittext, "field 'mRedEnvNumberEdit'", EmojiAppCompatEditText.class);
    target.mAmountEditTitleView = Utils.findRequiredViewAsType(source, R.id.amount_edit_title_view, "field 'mAmountEditTitleView'", TextView.class);
    target.mAmountEdit = Utils.findRequiredViewAsType(source, R.id.red_env_amount_edittext, "field 'mAmountEdit'", EmojiAppCompatEditText.class);
    target.mTotalAmount = Utils.findRequiredViewAsType(source, R.id.red_env_amount_total_textview, "field 'mTotalAmount'", TextView.class);
    target.mSwitchModeTopView = Utils.findRequiredViewAsType(source, R.id.red_env_change_mode_layout_top_text, "field 'mSwitchModeTopView'", TextView.class);
    View view;
    // The quoted text names the field and the method that need this id, and it appears in the
    // error raised when the view is absent.
    view = Utils.findRequiredView(source, R.id.red_env_change_mode_layout_bottom_text, "field 'mSwitchModeBottomView' and method 'onClick'");
    target.mSwitchModeBottomView = Utils.castView(view, R.id.red_env_change_mode_layout_bottom_text, "field 'mSwitchModeBottomView'", TextView.class);
    switchModeBottomView = view;
    // The debounced listener ignores a click that comes right after another one, so a double tap
    // cannot submit twice or toggle the mode back at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The same view variable is reused for the done button; the switch view was already saved to
    // its own field above.
    view = Utils.findRequiredView(source, R.id.red_env_done_view, "field 'mDoneView' and method 'onClick'");
    target.mDoneView = Utils.castView(view, R.id.red_env_done_view, "field 'mDoneView'", Button.class);
    doneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTipView = Utils.findRequiredViewAsType(source, R.id.red_env_tipview, "field 'mTipView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target before clearing means a second call hits the IllegalStateException instead of
    // dereferencing null views.
    CreateRedEnvView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleEdit = null;
    target.mRedEnvNumberEdit = null;
    target.mAmountEditTitleView = null;
    target.mAmountEdit = null;
    target.mTotalAmount = null;
    target.mSwitchModeTopView = null;
    target.mSwitchModeBottomView = null;
    target.mDoneView = null;
    target.mTipView = null;

    // Removing the listeners drops the anonymous classes that hold the target, so the views no
    // longer reference the form.
    switchModeBottomView.setOnClickListener(null);
    switchModeBottomView = null;
    doneView.setOnClickListener(null);
    doneView = null;

  }
}
