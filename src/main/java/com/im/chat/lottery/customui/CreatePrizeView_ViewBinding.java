/*
 * Binds the views of a CreatePrizeView form to its fields by resource id, using ButterKnife's
 * helpers. The constructor looks up each required view, casts it to the field's type and routes
 * clicks on the add-level view to the target's onClick. unbind reverses this: it clears the
 * target's fields and the click listener, and it may run only once per binding.
 */
package com.im.chat.lottery.customui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.lottery.customui.numberpicker.NumberPicker;
import com.im.common.view.EmojiAppCompatEditText;

/**
 * Holds the bound target and the one view that has a click listener, so unbind can reach both
 * later.
 */
public class CreatePrizeView_ViewBinding implements Unbinder {
  private CreatePrizeView target;

  /**
   * Kept separately from target.mAddView because unbind nulls that field before it detaches the
   * listener.
   */
  private View addLevelView;

  @UiThread
  public CreatePrizeView_ViewBinding(CreatePrizeView target) {
    // Uses the view itself as the root for the id lookups, since CreatePrizeView is the container
    // of its own layout.
    this(target, target);
  }

  @UiThread
  public CreatePrizeView_ViewBinding(final CreatePrizeView target, View source) {
    this.target = target;

    target.mTitleEditText = Utils.findRequiredViewAsType(source, R.id.prize_title_edittext, "field 'mTitleEditText'", EmojiAppCompatEditText.class);
    View view;
    // The quoted text names the field and the method that need this view, and it appears in the
    // error raised when the id is missing from the source.
    view = Utils.findRequiredView(source, R.id.prize_add_level_view, "field 'mAddView' and method 'onClick'");
    target.mAddView = Utils.castView(view, R.id.prize_add_level_view, "field 'mAddView'", TextView.class);
    addLevelView = view;
    // The debouncing listener drops a click that arrives too soon after the previous one, so a
    // rapid double tap calls target.onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mMaxPeopleEdit = Utils.findRequiredViewAsType(source, R.id.prize_max_people_edittext, "field 'mMaxPeopleEdit'", EmojiAppCompatEditText.class);
    target.mWinRateView = Utils.findRequiredViewAsType(source, R.id.prize_win_rate_textview, "field 'mWinRateView'", TextView.class);
    target.mDeadLinePicker = Utils.findRequiredViewAsType(source, R.id.prize_deadline_view, "field 'mDeadLinePicker'", NumberPicker.class);
    target.mAllAwardContainer = Utils.findRequiredViewAsType(source, R.id.prize_level_container, "field 'mAllAwardContainer'", LinearLayout.class);
    target.mDoneButton = Utils.findRequiredViewAsType(source, R.id.red_env_done_view, "field 'mDoneButton'", Button.class);
    target.mTipView = Utils.findRequiredViewAsType(source, R.id.prize_tipview, "field 'mTipView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field first turns a second unbind call into the
    // IllegalStateException below, instead of a silent repeat.
    CreatePrizeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleEditText = null;
    target.mAddView = null;
    target.mMaxPeopleEdit = null;
    target.mWinRateView = null;
    target.mDeadLinePicker = null;
    target.mAllAwardContainer = null;
    target.mDoneButton = null;
    target.mTipView = null;

    // Detaching the listener drops the anonymous class's reference to the target, so the view no
    // longer keeps the form alive.
    addLevelView.setOnClickListener(null);
    addLevelView = null;

  }
}
