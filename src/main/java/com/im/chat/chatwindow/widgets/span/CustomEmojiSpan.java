/*
 * Marks a custom emoji inside a message. A tap on a chat message cell loads the emoji's pack
 * asynchronously. If the pack and the emoji both exist and neither is removed, a preview dialog
 * opens, and choosing the emoji in it inserts it into the input through the cell's delegate.
 * Otherwise the tap is passed to the delegate as an ordinary cell click. Drawing makes the span's
 * own characters transparent.
 */
package com.im.chat.chatwindow.widgets.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.RowCustomEmojiPack;
import com.im.chat.chatwindow.list.ChatCellDelegate;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.widget.AbsShowDialog;
import com.im.chat.emot.widget.ShowCustomEmojiDialog;
import com.im.chat.emot.widget.StickerDialogParams;
import com.im.common.ktx.ViewUtils;

public class CustomEmojiSpan extends ClickableSpan {

    /**
     * packId drives the asynchronous pack load, and emojiId the lookup inside the loaded pack.
     */
    private final int packId;
    private final int emojiId;

    public CustomEmojiSpan(int packId, int emojiId) {
        this.packId = packId;
        this.emojiId = emojiId;
    }

    private void showEmojiDialog(ChatCellDelegate delegate, ChatMessageCell cell, View widget, String dialogId, RowCustomEmojiPack pack) {
        // A null pack leaves rowCustomEmoji null as well, which sends control to the fallback
        // branch.
        RowCustomEmojiPack.RowCustomEmoji rowCustomEmoji = pack != null ? pack.getRowCustomEmojiById(emojiId) : null;
        if (pack != null && !pack.getRemove() && rowCustomEmoji != null && !rowCustomEmoji.isRemove()) {
            ShowCustomEmojiDialog dialog = new ShowCustomEmojiDialog(widget.getContext(), pack, dialogId);
            dialog.showForEmoji(rowCustomEmoji, new StickerDialogParams(true, true, true, false, false),
                    new AbsShowDialog.SendListener<RowCustomEmojiPack.RowCustomEmoji>() {
                        @Nullable
                        @Override
                        public View getAnchorView() {
                            // The dialog anchors to the decor view of the widget's context, that
                            // is, the whole window.
                            return ViewUtils.getDecorView(widget.getContext());
                        }

                        @Override
                        public void onSend(RowCustomEmojiPack.RowCustomEmoji item, boolean isGif, boolean notify, boolean sendNow) {
                        }

                        @Override
                        public void onSelected(RowCustomEmojiPack.RowCustomEmoji item) {
                            if (delegate != null) {
                                // Selecting inserts the emoji through the delegate, then closes
                                // the dialog. With no delegate the dialog still closes.
                                delegate.didInputCustomEmoji(null, item.getPackId(), item.getEmojiId(), item.getEmoji());
                            }
                            dialog.dismiss();
                        }
                    });
        } else if (delegate != null) {
            // If the emoji cannot be shown, the tap counts as a normal click on the cell, with
            // false as the third argument.
            delegate.didClick(cell, cell.getModel(), false);
        }
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Taps from any other view are ignored, because the delegate, the model and the dialog id
        // all come from the cell.
        if (!(widget instanceof ChatMessageCell)) return;

        ChatMessageCell cell = (ChatMessageCell) widget;
        ChatCellDelegate delegate = cell.getDelegate();
        // delegate and dialogId are read at tap time and captured by the load callback, so the
        // result is applied with those values.
        String dialogId = cell.getModel().getDialogId();

        GlobalStickerLoader.getCustomEmojiPackAsync(packId, true, pack ->
                showEmojiDialog(delegate, cell, widget, dialogId, pack));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
        // Color 0 is fully transparent ARGB, so the span's characters are not visibly painted and
        // have no underline.
        ds.setColor(0);
    }
}
