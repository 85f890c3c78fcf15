/*
 * Builds and draws a message's time line (time text, an optional delivery or read icon and an
 * optional extra icon) over or just below the bubble's bottom corner, and handles taps on it.
 * create makes the view and passes it to the last inner view's type, which returns the view to
 * use. updateColor or updateState set timeColor, updateTime builds timeLayout with that color, and
 * onBindView picks the status icon. Every renderer's measure and draw read timeLayout without a
 * null check, so updateTime must run before measuring. NORMAL and CARD report a zero size to the
 * caller; SIMPLE reports its size only when it does not fit beside the media.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.database.Conversation;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.util.ChatViewUtilities;
import com.im.search.chat.calendar.DateUtils2;
import com.lorrotor.components.ClockDrawable;
import com.lorrotor.components.ScalarView;

import java.util.List;

/**
 * 状态View，显示时间
 */
public class ModelStatusView extends MessageInnerView {

    /**
     * Set by updateState when the item is selected in a custom theme and is not a card. It adds a
     * rounded background, widens the view, turns the text white and lightens the icon colors.
     */
    public boolean highlighted;

    /**
     * Rebuilt by updateTime; read directly by all measure and draw paths.
     */
    private Layout timeLayout;

    /**
     * Used when the layout is built and set again on the layout's paint at each draw, so a color
     * change shows on the next draw without rebuilding the text.
     */
    private int timeColor;

    /**
     * Null for incoming (direct-left) messages. While sending it is a ClockDrawable, which makes
     * draw invalidate the view on every frame.
     */
    private Drawable statusIcon;

    /**
     * When non-null it adds 10dp to the measured width, and SIMPLE draws it to the right of the
     * text. updateTime clears it for edited messages.
     */
    private Drawable extraIcon;

    private ModelStatusView(@NonNull ViewBinder binder)
    {
        super(binder, binder.getAccountId());
    }

    private ClockDrawable createClockIcon(int color)
    {
        ClockDrawable clockDrawable = new ClockDrawable();
        clockDrawable.setColor(color);
        return clockDrawable;
    }

    private String formatTime(long timestamp)
    {
        return ChatViewUtilities.formatDateTime(timestamp);
    }

    @NonNull
    public static ModelStatusView create(@NonNull ViewBinder binder)
    {
        ModelStatusView view = new ModelStatusView(binder);
        // The status view is attached through the type of the last inner view, and whatever
        // setStatusView returns is handed back to the caller.
        MessageInnerView last = binder.lastInner();
        return last.getTypeApply().setStatusView(binder, view);
    }

    /**
     * Decides whether the time is forced to white. In a custom theme it is forced only for
     * receipt-target items and for lottery messages that are still available; otherwise it follows
     * night mode for the account.
     */
    private boolean shouldShowStatus()
    {
        if (ChatThemeUtils.isCustomTheme(position))
        {
            if (binder.isTargetType(ViewBinder.InnerType.RECEIPT))
            {
                return true;
            }
            if (binder.isLottery() && !binder.isLotteryUnavailable())
            {
                return true;
            }
        }
        else
        {
            return ChatThemeUtils.isNightMode(binder.getAccountId());
        }
        return false;
    }

    @Override
    public boolean supportsOriginType(@NonNull UiMode.OriginType type)
    {
        // Group-origin items get no status view.
        return type != UiMode.OriginType.GROUP;
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply()
    {
        return ViewBinder.OuterType.STATUS;
    }

    @Override
    @NonNull
    protected MessageInnerView.InnerRenderer<ModelStatusView> getRenderer(@NonNull UiMode.LayoutMode mode)
    {
        // NORMAL and CARD have their own renderers; every other mode uses SIMPLE.
        if (UiMode.LayoutMode.NORMAL == mode)
        {
            return InternalMode.NORMAL;
        }
        else
        if (UiMode.LayoutMode.CARD == mode)
        {
            return InternalMode.CARD;
        }
        else
        {
            return InternalMode.SIMPLE;
        }
    }

    /**
     * Picks the time source in order: quick replies show hour and minute of the model time, cards
     * use their preformatted time, and all other messages use the scheduled time if scheduled,
     * else the message time. Edited messages get a prefix. Cards use 14dp upright text; all others
     * use italic 12sp text, wrapped at 230dp. It ends with a relayout, because the text width may
     * change.
     */
    public void updateTime(@NonNull MessageItemModel msgModel)
    {
        // Only the last branch uses this item.
        DefaultImplMessage item = ChatMessageUtils.getItemMessage(msgModel);
        String timeText;
        if (msgModel.isForQuickReply())
        {
            timeText = DateUtils2.formatHourMinute(msgModel.getTime());
        }
        else
        if (msgModel.isForCard())
        {
            timeText = msgModel.getCardFormatTime();
        }
        else
        {
            timeText = formatTime(msgModel.isForScheduled()?item.getScheduleTime():item.getTime());
        }

        if (msgModel.isEdited())
        {
            // The prefix lengthens the text, so it can now wrap within the 230dp width.
            timeText = "Edited " + timeText;
            extraIcon = null;
        }
        TextLayoutBuilder builder = newTextLayoutBuilder()
                .setTextSize(msgModel.isForCard() ? BaseLayout.getDp14() : BaseLayout.getSp12())
                .setTextColor(timeColor)
                .setText(timeText)
                .setWidth(BaseLayout.getDp230(), 2);
        if (!msgModel.isForCard())
        {
            builder.setTypeface(ChatViewUtilities.getItalicTypeface());
        }
        timeLayout = builder.build();
        requestRelayout();
    }

    /**
     * Pressed state only affects the normal prompt color; highlighted or forced-status items are
     * white regardless. The layout is not rebuilt here, because draw re-applies timeColor.
     */
    public void updateColor(boolean pressed)
    {
        if (!highlighted && !shouldShowStatus())
        {
            this.timeColor = ChatThemeUtils.getPromptColor(pressed);
        }
        else
        {
            this.timeColor = getColor2(R.color.white_final);
        }
    }

    public void updateState(boolean itemSelected, boolean pressed)
    {
        // Example: a selected non-card item in a custom theme becomes highlighted; the same item
        // in the default theme or as a card does not.
        highlighted = itemSelected && ChatThemeUtils.isCustomTheme(position) && !binder.isForCard();
        updateColor(pressed);
        // Relayout only once text exists, because measure dereferences timeLayout.
        if (timeLayout != null)
        {
            requestRelayout();
        }
    }

    /**
     * The parameter supplies isDirectLeft, isMsgReaded and isToOtherDevice, while the send-state
     * checks use the field binder. Checks run in order: incoming, failed, sending, success. If
     * none match, the previous icon is kept.
     */
    public void updateStatusIcon(ViewBinder binder)
    {
        if (binder.isDirectLeft())
        {
            statusIcon = null;
        }
        else
        if (this.binder.isFailed())
        {
            statusIcon = getDrawable2(R.drawable.send_fail);
        }
        else
        if (this.binder.isSending())
        {
            statusIcon = createClockIcon(highlighted ?
                    getColor2(R.color.color_day_99_ffffff) : getColor2(R.color.color_ff909399_99ffffff));
        }
        else
        if (this.binder.isSuccess())
        {
            int color;
            Conversation conversation = getConversation3();
            // With no conversation, 0 is passed as the last read-out id.
            long lastReadedId = (conversation == null ? 0 : conversation.getLastReadOutMessageId());
            // Read and to-other-device messages use white (when highlighted or in night mode) or
            // the conversation color; other sent messages use the muted send color. Read messages
            // use the read icon; the other two cases use the send icon.
            if (binder.isMsgReaded(lastReadedId))
            {
                color = highlighted || ChatThemeUtils.isNightMode(this.binder.getAccountId()) ? Color.WHITE : ChatThemeUtils.getConversationColor(this.binder.getAccountId());
                statusIcon = getDrawable2(R.drawable.common_msg_read);
            }
            else
            if (binder.isToOtherDevice())
            {
                color = highlighted || ChatThemeUtils.isNightMode(this.binder.getAccountId()) ? Color.WHITE : ChatThemeUtils.getConversationColor(this.binder.getAccountId());
                statusIcon = getDrawable2(R.drawable.common_msg_send);
            }
            else
            {
                color = highlighted ? getColor2(R.color.color_day_99_ffffff) : getColor2(R.color.color_ff909399_99ffffff);
                statusIcon = getDrawable2(R.drawable.common_msg_send);
            }
            // Only success icons are tinted; the failed icon keeps its own colors.
            statusIcon = ChatViewUtilities.tintDrawable(statusIcon, color);
        }
    }

    @Override
    public void onBindView(@NonNull View view)
    {
        super.onBindView(view);
        // Rebinding refreshes the icon, so its colors reflect highlighted as it stands at bind
        // time.
        updateStatusIcon(binder);
    }

    /**
     * Returns false only when the touch is outside this view; every touch inside it is consumed.
     */
    @Override
    public boolean containsTouch(MotionEvent event)
    {
        if (!super.containsTouch(event))
        {
            return false;
        }
        // The first attachment view whose handleStateTap returns true ends handling at once.
        for (int i = 0; i < binder.getInners().size(); i++) {
            MessageInnerView innerView = binder.getInners().get(i);
            if (innerView instanceof ModelAttachmentView)
            {
                if (((ModelAttachmentView) innerView).handleStateTap())
                {
                    return true;
                }
            }
        }
        if (binder.getMediaGroupView() == null)
        {
            // break leaves only the inner loop. So a single message notifies its first video view,
            // and in a media group each item's first video view is notified.
            for (MessageInnerView iv:binder.getInners())
            {
                if (iv instanceof ModelVideoView)
                {
                    ((ModelVideoView) iv).onStatusClick();
                    break;
                }
            }
        }
        else
        {
            List<MessageItemModel> itemModels = binder.getMediaGroupView().getBinders();
            for (MessageItemModel mi:itemModels)
            {
                List<MessageInnerView> innerViews = mi.getInners();
                for (MessageInnerView miiv:innerViews)
                {
                    if (miiv instanceof ModelVideoView)
                    {
                        ((ModelVideoView) miiv).onStatusClick();
                        break;
                    }
                }
            }

        }
        // Scheduled messages are opened through the cell's delegate instead of raising the media
        // group event; both paths cast the binder to MessageItemModel.
        if (binder.isForScheduled() && getMessageCell() != null)
        {
            getMessageCell().getDelegate().didClick(getMessageCell(), (MessageItemModel) binder, false);
            return true;
        }
        ((MessageItemModel) binder).sendMediaGroupEvent((MessageItemModel) binder);
        return true;
    }

    private enum InternalMode implements MessageInnerView.InnerRenderer<ModelStatusView> {
        NORMAL {

            // Dice items never get the extra bottom gap; text-only items get it unless the text is
            // emoji-only; everything else gets it.
            private boolean hasExtraPadding(@NonNull ModelStatusView view)
            {
                if (view.binder.isTargetType(ViewBinder.InnerType.DICE))
                {
                    return false;
                }
                if (view.binder.isOnly(ViewBinder.InnerType.TEXT))
                {
                    ModelTextView innerView = (ModelTextView) view.binder.lastInner();
                    return !innerView.isEmojiOnly();
                }
                return true;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                // Example: time width 40, a status icon adds 4 + 12 for 56, highlighting adds 12
                // for 68 and 2 to the height. The view keeps this size, but (0, 0) is returned, so
                // it overlays the bubble instead of taking space.
                int width = view.timeLayout.getWidth();
                int height = view.timeLayout.getHeight();
                if (view.statusIcon != null)
                {
                    width += BaseLayout.getDp4() + BaseLayout.getDp12();
                }
                if (view.highlighted)
                {
                    width += BaseLayout.getDp12();
                    height += BaseLayout.getDp2();
                }
                if (view.extraIcon != null)
                {
                    width += BaseLayout.getDp2() + BaseLayout.getDp8();
                }
                view.setSize(width, height);
                return Pair.create(0, 0);
            }

            @Override
            public int layout(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode, int y)
            {
                ScalarView discussView = view.binder.getDiscussView();
                // Right-aligned inside the back view with a 12dp margin, or 6dp when highlighted,
                // because the background pill supplies its own inset.
                int x = view.binder.getBackView().right() - view.width() - (view.highlighted ? BaseLayout.getDp6() : BaseLayout.getDp12());
                // Starts at the bubble bottom and moves up past each element drawn below the
                // content: discussion bar (except inside a media group or a normally drawn
                // lottery), quote, the extra gap, receipt flag, reactions and inline keyboard.
                int offsetY = view.binder.getBackView().bottom() - view.height();
                if (discussView != null && !view.binder.isInMediaGroup() && !view.binder.canDrawNormalLottery())
                {
                    offsetY -= discussView.height();
                }
                ScalarView quoteView = view.binder.getQuoteView();
                if (quoteView != null)
                {
                    offsetY -= quoteView.height();
                }
                if (hasExtraPadding(view))
                {
                    offsetY -= (view.highlighted ? BaseLayout.getDp8() : BaseLayout.getDp6());
                }
                ScalarView receiptFlagView = view.binder.getReceiptFlagView();
                if (receiptFlagView != null)
                {
                    offsetY -= receiptFlagView.height();
                }
                ModelReactionView reactionView = view.binder.getReactionView();
                if (reactionView != null)
                {
                    // Reaction height is subtracted when reactions sit outside the bubble or a
                    // receipt flag is present, except for lottery targets.
                    if (!reactionView.shouldDrawInsideBubble() || receiptFlagView != null)
                    {
                        if (!view.binder.isTargetType(ViewBinder.InnerType.LOTTERY))
                        {
                            offsetY -= reactionView.height();
                        }
                    }
                    // Incoming emoji-only text has no bubble to sit in, so the time moves to the
                    // back view's left edge.
                    if (view.binder.isDirectLeft() && view.binder.isOnly(ViewBinder.InnerType.TEXT))
                    {
                        ModelTextView textView = view.binder.getInnerView(ModelTextView.class);
                        if (textView.isEmojiOnly())
                        {
                            x = view.binder.getBackView().offsetX();
                        }
                    }
                }
                ScalarView inineKeyboardView = view.binder.getInineKeyboardView();
                if (inineKeyboardView != null)
                {
                    offsetY -= inineKeyboardView.height();
                }
                view.offset(x, offsetY);
                // Returns 0 rather than y plus height, so this view does not advance the caller's
                // stacking.
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                // Nothing is drawn for link items, or while the cell's pinch gesture has taken
                // this message.
                if (view.binder.isForLink())
                {
                    return;
                }
                if (view.getMessageCell() != null && view.getMessageCell().isPinchConsumed(view.binder))
                {
                    return;
                }
                int width = view.width();
                int height = view.height();
                if (view.highlighted)
                {
                    ScalarView.resetPaint();
                    ScalarView.getPaint().setColor(view.getColor2(R.color.color_30_transparent));
                    // The background covers exactly the measured bounds, with 10dp corners.
                    float roundRadius = BaseLayout.getDp10();
                    canvas.drawRoundRect(view.offsetX(), view.offsetY(),
                            view.offsetX() + width, view.offsetY() + height,
                            roundRadius, roundRadius, ScalarView.getPaint());
                }
                if (view.statusIcon != null)
                {
                    // Places the 12dp icon at the bubble's right side, inset 12dp, or 6 + 6dp when
                    // highlighted. It is centered vertically: with height 20 and dp12 = 12 the top
                    // offset is 4.
                    int left = view.binder.getBackView().right() - BaseLayout.getDp12() - (view.highlighted ? BaseLayout.getDp6() + BaseLayout.getDp6() : BaseLayout.getDp12());
                    int top = view.offsetY() + ((height - BaseLayout.getDp12()) >> 1);

                    view.statusIcon.setBounds(left, top, left + BaseLayout.getDp12(), top + BaseLayout.getDp12());
                    view.statusIcon.draw(canvas);
                }
                canvas.save();
                // When highlighted the text moves 6dp right to sit inside the pill; it is centered
                // vertically within the view height.
                canvas.translate(view.offsetX() + (view.highlighted ? BaseLayout.getDp6() : 0), view.offsetY() + ((view.height() - view.timeLayout.getHeight()) >> 1));
                view.timeLayout.getPaint().setColor(view.timeColor);
                view.timeLayout.draw(canvas);
                canvas.restore();
                // A sending clock asks for another frame after each draw, which keeps it
                // animating.
                if (view.statusIcon instanceof ClockDrawable)
                {
                    view.invalidateView();
                }
            }

            @Override
            public int paddingTop(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                return 0;
            }
        },

        SIMPLE {

            // True when the status would not fit beside the content within SIMPLE's maximum width
            // minus the status width and 22 + 18dp. The content checked is a media group that is
            // not file or music, or a last inner image, video or location. Example: dpMax 300 and
            // width 60 give a limit of 300 − 60 − 40 = 200, so a 220-wide image overflows. Media
            // with a discussion bar and visible reactions never overflows.
            private boolean isOverflowing(@NonNull ViewBinder binder, int width)
            {
                ScalarView discussView = binder.getMediaGroupView();
                if (discussView != null && !(binder.getMediaBiv() instanceof ModelFileView) && !(binder.getMediaBiv() instanceof ModelMusicView))
                {
                    if (discussView.width() > UiMode.LayoutMode.SIMPLE.dpMax(binder.isForLink()) - width - BaseLayout.getDp22() - BaseLayout.getDp18())
                    {
                        return true;
                    }
                }
                if (binder.lastInner() instanceof ModelImageView ||
                        binder.lastInner() instanceof ModelVideoView ||
                                binder.lastInner() instanceof ModelLocationView)
                {
                    if (binder.getDiscussView() != null && binder.hasReaction() && binder.canShowReaction())
                    {
                        return false;
                    }
                    else
                    {
                        if (binder.lastInner().width() > UiMode.LayoutMode.SIMPLE.dpMax(binder.isForLink()) - width - BaseLayout.getDp22() - BaseLayout.getDp18())
                        {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                int width = view.timeLayout.getWidth();
                int height = view.timeLayout.getHeight();
                if (view.statusIcon != null)
                {
                    width += BaseLayout.getDp4() + BaseLayout.getDp12();
                }
                if (view.extraIcon != null)
                {
                    width += BaseLayout.getDp2() + BaseLayout.getDp8();
                }
                // On overflow the view grows 4dp and reports its size, so the caller reserves a
                // row; otherwise it reports (0, 0) and overlays the content.
                if (isOverflowing(view.binder, width))
                {
                    view.setSize(width, height + BaseLayout.getDp4());
                    return Pair.create(view.width(), view.height());
                }
                else
                {
                    view.setSize(width, height);
                    return Pair.create(0, 0);
                }
            }

            @Override
            public int layout(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode, int y)
            {
                // Anchored to the bubble bottom and right-aligned to the top view's measured width
                // minus 15dp, moving left by the goto view's width plus 4dp when one exists.
                int y2 = view.binder.getBackView().bottom() - view.height();
                int x = view.getTopView().getMeasuredWidth() - view.width() - BaseLayout.getDp15();
                if (view.binder.getGotoView() != null)
                {
                    x -= view.binder.getGotoView().width();
                    x -= BaseLayout.getDp4();
                }
                ScalarView reactionView = view.binder.getReactionView();
                // Reactions lift the status only when present and no discussion bar is shown.
                if (reactionView != null && view.binder.hasReaction() && view.binder.getDiscussView() == null)
                {
                    y2 -= reactionView.height();
                }
                ScalarView inineKeyboardView = view.binder.getInineKeyboardView();
                if (inineKeyboardView != null)
                {
                    y2 -= inineKeyboardView.height();
                }
                view.offset(x, y2);
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                if (view.getMessageCell() != null && view.getMessageCell().isPinchConsumed(view.binder))
                {
                    return;
                }
                if (view.binder.isForLink())
                {
                    return;
                }
                // In multi-select mode the status slides left in step with the selection
                // translation, capped at 24dp. Example: 12dp translation gives scale 0.5, shifting
                // left by 0.5 × 20dp = 10dp.
                float scale = 0;
                if (view.getMessageCell() != null && view.getMessageCell().isMultiSelectMode() && !view.getMessageCell().isRendering())
                {
                   scale = Math.min(1, Math.abs(view.getMessageCell().getSelectTranslationX()) / BaseLayout.getDp24());
                }
                int left = view.offsetX() -(int)((BaseLayout.getDp4() + BaseLayout.getDp16()) * scale);
                // Includes the 4dp overflow padding, so the text sits below the reserved gap.
                int top = view.offsetY() + paddingTop(view, mode);
                if (view.statusIcon != null)
                {
                    int iconTop = top + ((view.timeLayout.getHeight() - BaseLayout.getDp12()) >> 1);
                    view.statusIcon.setBounds(left, iconTop, left + BaseLayout.getDp12(), iconTop + BaseLayout.getDp12());
                    view.statusIcon.draw(canvas);
                    // The text starts after the 12dp icon and a 2dp gap.
                    left += BaseLayout.getDp12() + BaseLayout.getDp2();
                }
                canvas.save();
                canvas.translate(left, top);

                view.timeLayout.getPaint().setColor(view.timeColor);
                view.timeLayout.draw(canvas);
                if (view.extraIcon != null)
                {
                    // Shift binds looser than subtraction, so the icon's vertical offset is
                    // (height − 10dp) / 2, but never less than 2dp; horizontally it sits 2dp past
                    // the text.
                    canvas.translate(view.timeLayout.getWidth() + BaseLayout.getDp2(), Math.max(view.height() - BaseLayout.getDp10() >> 1, BaseLayout.getDp2()));
                    view.extraIcon.setBounds(0, 0, BaseLayout.getDp10(), BaseLayout.getDp10());
                    view.extraIcon.draw(canvas);
                }

                canvas.restore();
                if (view.statusIcon instanceof ClockDrawable)
                {
                    view.invalidateView();
                }
            }

            @Override
            public int paddingTop(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                // Recomputed from the current width, which after measure equals the width tested
                // there, so this matches the 4dp added in measure.
                return isOverflowing(view.binder, view.width()) ? BaseLayout.getDp4() : 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelStatusView scalarView, @NonNull UiMode.LayoutMode mode)
            {
                return 0;
            }
        },

        CARD {

            @Override
            public int layout(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode, int y)
            {
                // Cards do not position this view; draw uses fixed canvas coordinates instead of
                // the offset.
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                int width = view.timeLayout.getWidth();
                int height = view.timeLayout.getHeight();
                if (view.statusIcon != null)
                {
                    width += BaseLayout.getDp4() + BaseLayout.getDp12();
                }
                if (view.highlighted)
                {
                    width += BaseLayout.getDp12();
                    height += BaseLayout.getDp2();
                }
                if (view.extraIcon != null)
                {
                    width += BaseLayout.getDp2() + BaseLayout.getDp8();
                }
                view.setSize(width, height);
                return Pair.create(0, 0);
            }

            @Override
            public int paddingTop(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode)
            {
                return 0;
            }

            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelStatusView view, @NonNull UiMode.LayoutMode mode) {
                // The text starts 15 + 32 + 16dp from the left, and its bottom edge lands 32 + 12
                // + 2dp from the top, whatever its height.
                int left = BaseLayout.getDp15() + BaseLayout.getDp32() + BaseLayout.getDp16();
                int top = BaseLayout.getDp32() + BaseLayout.getDp12() + BaseLayout.getDp2() - view.timeLayout.getHeight();
                canvas.save();
                canvas.translate(left, top);
                view.timeLayout.getPaint().setColor(view.timeColor);
                view.timeLayout.draw(canvas);
                canvas.restore();
            }
        };
    }
}
