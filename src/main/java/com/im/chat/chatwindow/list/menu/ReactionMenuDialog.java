/*
 * Extends the list menu dialog to show the reactions left with one emoji on a message. The
 * constructor keeps a ReactionParams object that both nested parts read. createCenterProxy
 * supplies a transparent widget that draws the selected reaction over the message bubble, and
 * setupContent puts a ReactionDetailView at the top of the menu. When fewer reactions are known
 * than minCount, setupContent also asks the server for the message's reactions. It then refills
 * the shared list with those that match the emoji and pushes the list to the detail view.
 */
package com.im.chat.chatwindow.list.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.ModelReactionView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUtils;
import com.im.common.network.tcp.ProtoTcpReqObserver2;
import com.im.common.network.tcp.ReqManager;

import im.MessageReaction;
import im.chat.GetMessageReactionResp;

import java.util.List;

public class ReactionMenuDialog extends ListMenuDialog {

    /**
     * Shared with the center widget and the server callback; the callback clears and refills its
     * reactions list in place.
     */
    private final ReactionParams params;
    private ReactionDetailView detailView;

    public ReactionMenuDialog(@NonNull Context context, @NonNull View anchor, @NonNull MenuItemArgs args, long dialogId, boolean isPin, ReactionParams params) {
        super(context, anchor, args, dialogId, isPin);
        this.params = params;
    }

    @Override
    @NonNull
    protected BlurMenuDialog.CenterProxy<?> createCenterProxy() {
        return new ReactionCenterWidget(getContext(), menuInfo.messageCell);
    }

    @Override
    protected void setupContent() {
        MessageItemModel listContext = menuInfo.listContext;
        // The detail view starts from the locally known reactions and receives minCount along with
        // them.
        detailView = new ReactionDetailView(getActivity(), listContext, params.reactions, params.minCount);
        addMenuView(0, detailView);
        setScrollable(false);
        // Only part of the reactions is known locally; load the full list from the server
        if (params.fewReactions) {
            ReqManager.getInstance(listContext.getAccountId())
                    .getMessageReaction(listContext.getDialogId(), (int) listContext.getContent().getMsgServerId(), new ProtoTcpReqObserver2<GetMessageReactionResp>() {
                        @Override
                        public void onSuccess(GetMessageReactionResp resp) {
                            // A response that arrives after the dialog has closed, or that carries
                            // no reaction payload, changes nothing.
                            if (ReactionMenuDialog.this.isShowing() && resp != null && resp.hasMessageReaction()) {
                                // Clears the same list object the detail view received, then keeps
                                // only reactions whose emoji, with its skin tone stripped, equals
                                // params.emoji. For example, a toned thumbs-up from the server
                                // matches a plain one in params; only the server value is
                                // stripped.
                                params.reactions.clear();
                                for (MessageReaction.Reaction reaction : resp.getMessageReaction().getReactionsList()) {
                                    if (TextUtils.equals(EmojiUtils.stripSkinTone(reaction.getEmoji()), params.emoji)) {
                                        params.reactions.add(reaction);
                                    }
                                }
                                detailView.setReactions(params.reactions);
                            }
                        }
                    });
        }
    }

    public static class ReactionParams {
        public List<MessageReaction.Reaction> reactions;
        public String emoji;
        public int height;
        public int minCount;
        public boolean fewReactions;

        public ReactionParams(String emoji, List<MessageReaction.Reaction> reactions, int height, int minCount) {
            this.emoji = emoji;
            this.reactions = reactions;
            this.height = height;
            this.minCount = minCount;

            // Decided once, here. For example, 3 local reactions with minCount 10 gives true, so
            // setupContent fetches the full list; 10 or more gives false and sends no request.
            fewReactions = reactions.size() < minCount;
        }
    }

    /**
     * Transparent overlay anchored at the bubble background's left edge and at y 0, with its width
     * taken from that background; any touch closes the whole dialog.
     */
    private class ReactionCenterWidget extends CenterWidget {

        public ReactionCenterWidget(Context context, @NonNull ChatMessageCell cell) {
            super(context, cell);
            setBackgroundColor(Color.TRANSPARENT);
        }

        private void drawReaction(Canvas canvas) {
            ModelReactionView modelReactionView = menuInfo.listContext.getReactionView();
            // Without a reaction view on the item there is nothing to draw.
            if (modelReactionView == null) {
                return;
            }

            canvas.save();
            // Moves the origin down by params.height minus dp30 (for example 120 - 30 = 90); save
            // and restore keep this offset out of later drawing.
            canvas.translate(0, params.height - BaseLayout.getDp30());
            modelReactionView.drawSelectedReaction(canvas, params.emoji);
            canvas.restore();
        }

        @Override
        public int getAnimHeight() {
            // The animation uses the same clamped height as measurement.
            return getRealHeight();
        }

        @Override
        public int getAnchorX() {
            return menuInfo.listContext.getBackView().left();
        }

        @Override
        public int getAnchorY() {
            return 0;
        }

        @Override
        public int getRealHeight() {
            // Never less than dp30; for example, a params.height of 20 with dp30 of 30 yields 30.
            return Math.max(params.height, BaseLayout.getDp30());
        }

        @Override
        public int getRealWidth() {
            return menuInfo.listContext.getBackView().width();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawReaction(canvas);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width follows the message cell, and height follows the clamped value from
            // getRealHeight.
            setMeasuredDimension(cell.getMeasuredWidth(), getRealHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Consumes every touch event, so the first touch, even a down, dismisses the dialog.
            ReactionMenuDialog.this.dismiss();
            return true;
        }
    }
}
