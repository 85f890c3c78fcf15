/*
 * Binds the status sticker view and status text view of TitleConversationStatusView from a source
 * view, and nulls both on unbind.
 */
package com.im.chat.chatwindow.widgets.title;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.im.R;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.common.view.tintview.TintSelectTextView;

public class TitleConversationStatusView_ViewBinding implements Unbinder {
  private TitleConversationStatusView target;

  @UiThread
  public TitleConversationStatusView_ViewBinding(TitleConversationStatusView target) {
    this(target, target);
  }

  @UiThread
  public TitleConversationStatusView_ViewBinding(TitleConversationStatusView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type; the
    // one-argument constructor uses the target itself as the source.
    target.mUserStatusStickerView = Utils.findRequiredViewAsType(source, R.id.user_status_sticker_view, "field 'mUserStatusStickerView'", StickerCustomEmojiView.class);
    target.mConversationStatusTextview = Utils.findRequiredViewAsType(source, R.id.conversation_status_textview, "field 'mConversationStatusTextview'", TintSelectTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleConversationStatusView target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserStatusStickerView = null;
    target.mConversationStatusTextview = null;
  }
}
