/*
 * A horizontal row with a typing animation and text, shown while someone types in the dialog. On
 * attach it reads the current typing data from TypingManager and registers as an observer for the
 * normalized dialog id; on detach it removes itself. Each change goes through updateTyping. It
 * first calls the provider, which re-picks the visible child using hasTyping, and then updates or
 * clears the text and animation.
 */
package com.im.chat.chatwindow.widgets.title;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlenix.database.Conversation;
import com.im.R;
import com.im.chat.chatwindow.helper.LayoutParamsFactory;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.typing.BaseTypingData;
import com.im.chat.typing.TypingManager;
import com.im.chat.typing.TypingObserver;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.common.view.TypingAnimView;

/**
 * 输入中
 */
public class TitleTypeView extends LinearLayout implements TypingObserver, EmojiUpdateListener {

  private final String TAG = TitleTypeView.class.getSimpleName();
  private EmojiAppCompatTextView typingTextView;
  private TypingAnimView typingAnimView;

  private final Conversation conversation;
  private final PriorityViewProvider callback;

  public TitleTypeView(Context context, Conversation conversation, PriorityViewProvider cb) {
    super(context);
    this.conversation = conversation;
    this.callback = cb;
    initView();
  }

  private void initView() {
    Context ctx = getContext();
    this.setGravity(Gravity.CENTER);
    this.setOrientation(LinearLayout.HORIZONTAL);
    this.setVisibility(View.INVISIBLE);

    typingAnimView = new TypingAnimView(ctx);
    typingAnimView.setCompactMode(true);
    addView(typingAnimView, LayoutParamsFactory.createLinearSizeWithMargins(20, 10f, 0f, 0f, 8f, 0f));

    typingTextView = new EmojiAppCompatTextView(ctx);
    typingTextView.setTextAppearance(ctx, R.style.title_font_prompt_12);
    typingTextView.setSingleLine(true);
    typingTextView.setEllipsize(TextUtils.TruncateAt.END);
    addView(typingTextView);
  }

  private void showTyping(BaseTypingData typingData) {
    // Null data means typing stopped, so the text and animation are cleared.
    if (typingData == null) {
      clearTyping();
    } else {
      typingTextView.setText(typingData.getTypingText());
      typingAnimView.playTypingAnimation(typingData.getTypingType());
    }
  }

  private void clearTyping() {
    typingTextView.setText("");
    typingAnimView.stopTypingAnimation();
    typingAnimView.setTag(null);
  }

  private void updateTyping(BaseTypingData typingData) {
    // The provider runs before the text changes. Its choice depends on hasTyping, which reads
    // TypingManager and not this view's text.
    if (null != callback) {
      callback.getPriorityView();
    }
    showTyping(typingData);
  }

  @Override
  public void onTypingChanged(String typingId, BaseTypingData data) {
    updateTyping(data);
  }

  /**
   * True while TypingManager holds typing data for this dialog.
   */
  public boolean hasTyping() {
    return TypingManager.getInstance(conversation.getUserId()).getDialogTyping(conversation.getNormalizedDialogId()) != null;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // start listening for updates
    updateTyping(TypingManager.getInstance(conversation.getUserId()).getDialogTyping(conversation.getNormalizedDialogId()));
    TypingManager.getNotifier().addObserver(conversation.getNormalizedDialogId(), this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // stop listening for updates
    TypingManager.getNotifier().removeObserver(conversation.getNormalizedDialogId(), this);
  }

  @Override
  public void onUpdate2() {
    // Re-applies the unchanged text so the text view renders it again.
    typingTextView.setText(typingTextView.getText());
  }
}
