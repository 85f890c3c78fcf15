/*
 * A FrameLayout holding a centered spinning text that shows an updating message. On attach it
 * registers a listener with UpdateStatusManager, and on detach it removes it. Each status change
 * shows or hides the spinner and then calls the provider. isUpdating reports whether the text is
 * spinning, so the container's choice reflects the new state.
 */
package com.im.chat.chatwindow.widgets.title;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.chatwindow.widgets.AnimTextView;
import com.im.common.util.ScreenUtils;
import com.im.status.UpdateStatusManager;

/**
 * 群成员最近更新中
 */
public class TitleUpdatingView extends FrameLayout {

  private AnimTextView updatingTextView;
  private Conversation conversation;
  private PriorityViewProvider callback;

  private UpdateStatusManager.StatusChangeListener updateListener;

  private void onUpdatingChanged(boolean isUpdating) {
    if (isUpdating) {
      showUpdating();
    } else {
      hideUpdating();
    }
    // Runs after show or hide, so isUpdating already returns the new state when the container
    // asks. There is no null check here, unlike the other children.
    callback.getPriorityView();
  }

  public void hideUpdating() {
    if (updatingTextView == null) {
      return;
    }
    updatingTextView.stopSpinning();
    updatingTextView.setVisibility(View.GONE);
  }

  public boolean isUpdating() {
    // Reflects only the spinner, which showUpdating starts and hideUpdating stops.
    return updatingTextView.isSpinning();
  }

  public void showUpdating() {
    // Skips restarting when the text is already spinning.
    if (updatingTextView.isSpinning()) {
      return;
    }
    updatingTextView.setText(getResources().getString(R.string.msg_updating));
    updatingTextView.setVisibility(View.VISIBLE);
    updatingTextView.startSpinning();
  }

  public TitleUpdatingView(Context ctx, Conversation conversation, PriorityViewProvider cb) {
    super(ctx);
    this.conversation = conversation;
    this.callback = cb;
    updatingTextView = new AnimTextView(ctx, R.style.title_font_prompt_12, false);
    ScreenUtils.setDrawablePaddingDp(updatingTextView, 6);
    ScreenUtils.setLeftDrawable(updatingTextView, getResources().getDrawable(R.drawable.chat_msg_load_progress));
    LayoutParams childParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    childParams.gravity = Gravity.CENTER;
    addView(updatingTextView, childParams);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // A new listener is created on each attach and kept, so detach removes the same instance.
    this.updateListener = (isUpdating) -> onUpdatingChanged(isUpdating);
    UpdateStatusManager.addListener(updateListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    UpdateStatusManager.removeListener(updateListener);
  }
}
