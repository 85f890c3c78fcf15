/*
 * Draws a card that asks the reader to acknowledge a receipt request, and sends that
 * acknowledgement when the card is tapped. The first tap shows a warning dialog unless the current
 * user has already confirmed it; confirming stores that choice and sends the acknowledgement. For
 * one dialog id pattern the acknowledgement targets the referenced message, which is looked up on
 * a worker thread before markRead runs on the main thread. After the acknowledgement, the content
 * is flagged as sent and the binder is rebuilt. The card's layout has an icon and a message line
 * at the top and a call-to-action line at the bottom.
 */
package com.im.chat.chatwindow.list.modelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.database.Receipt2;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.receipt.ReceiptManager;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.input.ReceiptDialogHelper;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.Utilities;

public class ModelReceiptView extends MessageInnerView implements ReceiptManager.ReceiptListener{
    private final Drawable receiptIcon;

    /**
     * Built once in the constructor, so it does not follow later changes to the width limit.
     */
    @NonNull
    private final Layout messageLayout;
    private Layout clickLayout;
    public ModelReceiptView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        receiptIcon = getDrawable2(R.drawable.receipt_icon);
        messageLayout = MessageInnerView.newTextLayoutBuilder()
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setText(getLocalizedString(R.string.receipt_message))
                .setTextSize(ChatThemeUtils.getThemeBackgroundColor(binder.getAccountId()))
                .setTextColor(-1)
                .setWidth(UiMode.layoutMode(binder).dpTextMax(binder.isForLink()), 2)
                .build();
    }
    @NonNull
    private Layout getClickViewLayout() {
        if (clickLayout == null) {
            clickLayout = MessageInnerView.newTextLayoutBuilder()
                    .setSingleLine(true)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setText(getLocalizedString(R.string.receipt_click_view))
                    .setTextSize((int) (BaseLayout.baseTextSize() * ChatThemeUtils.getFontScale(binder.getAccountId())))
                    .setTextColor(-1)
                    .setWidth(width() - BaseLayout.commonPadding() - (binder.getStatusView() != null ? binder.getStatusView().width() + BaseLayout.commonPadding() : 0), 2)
                    .build();
        }
        return clickLayout;
    }

    private void sendReceiptAck() {
        // in this dialog the receipt belongs to the referenced message, which is loaded off the main thread
        if (binder.getDialogId().equals("C-5-" + binder.getAccountId())){
            // The worker thread is needed only for the message lookup; markRead and onMessageRead
            // are posted back to the UI thread.
            new TaskRunner.ThreadTask(){
                @Override
                public void run() {
                    DefaultImplMessage msg = ImMessageCache.getInstance(binder.getAccountId()).getMsgByServerIdOrDb(binder.getContent().getReferenceDialogId(), binder.getContent().getReferenceMsgId());
                    // If the referenced message cannot be found, nothing is marked read and the
                    // card stays unchanged.
                    if (msg == null){
                        return;
                    }
                    Utilities.ui().post(() -> {
                        ReceiptManager.getInstance(binder.getAccountId()).markRead(msg.getUuid(), msg.getDialogId(), msg.getMsgServerId());
                        ModelReceiptView.this.onMessageRead();
                    });
                }

            }.start();
        }else {
            // Other dialogs mark this message itself as read, and onMessageRead is not called on
            // this path.
            ReceiptManager.getInstance(binder.getAccountId()).markRead(binder.getUuid(), binder.getDialogId(), binder.getContent().getMsgServerId());
        }
    }

    private void onWarningConfirmed() {
        // Stored per current user, so containsTouch skips the dialog for that user from then on.
        SpUtil.setHasReceiptWarnning(CurrentUser.getUserId());
        sendReceiptAck();
    }



    @Override
    public void onMessageRead() {
        // Flags the content so a later bind rebuilds the binder without the card being tapped
        // again.
        binder.getContent().setSentReceipt(true);
        binder.rebuild(true);
    }

    /**
     * Acknowledgement state is driven by onMessageRead, not by receipt updates.
     */
    @Override
    public void onReceiptChanged(Receipt2 receipt) {
        // do nothing
    }

    @Override
    public void onAttendeeAdded(Receipt2 receipt, Receipt2.Attendee2 attendee) {
        // do nothing
    }

    @Override
    public boolean allowsOriginType(@NonNull UiMode.OriginType originType) {
        return true;
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.RECEIPT;
    }

    @NonNull
    @Override
    protected MessageInnerView.InnerRenderer<ModelReceiptView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        return InternalMode.NORMAL;
    }

    @Override
    public String getKey() {
        return binder.getDialogId() + "-" + binder.getUuid();
    }

    /**
     * The observer is keyed by the message content and is removed with the same key in
     * onUnbindView.
     */
    @Override
    public void onBindView(@NonNull View convertView) {
        super.onBindView(convertView);
        ReceiptManager.getInstance(binder.getAccountId()).addObserver(binder.getContent(), this);
        // Content already acknowledged is rebuilt with false here, unlike the true used straight
        // after an acknowledgement.
        if (binder.getContent().sentReceipt()) {
            binder.rebuild(false);
        }
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // The touch is consumed even when no context is available and no dialog is shown.
        if(super.containsTouch(event) && getFragmentActivity() != null) {
            if (SpUtil.getHasReceiptWarnning(CurrentUser.getUserId())){
                sendReceiptAck();
            } else {
                Context context = getContext3();
                if (context != null) {
                    new ReceiptDialogHelper().showReceiptDialog(context, this::onWarningConfirmed, false).show();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onUnbindView(@NonNull View convertView) {
        super.onUnbindView(convertView);
        ReceiptManager.getInstance(binder.getAccountId()).removeObserver(binder.getContent(), this);
    }

    /**
     * Both constants use the shared implementations below; getRenderer only ever returns NORMAL.
     */
    private enum InternalMode implements InnerRenderer<ModelReceiptView> {
        NORMAL{},
        SIMPLE{};

        @Override
        public int paddingTop(@NonNull ModelReceiptView innerView, @NonNull UiMode.LayoutMode layoutMode) {
            return 0;
        }
        @Override
        public int paddingBottom(@NonNull ModelReceiptView innerView, @NonNull UiMode.LayoutMode layoutMode) {
            return BaseLayout.cardBottomPadding();
        }
        @Override
        public void draw(@NonNull Canvas canvas, @NonNull ModelReceiptView innerView, @NonNull UiMode.LayoutMode layoutMode) {
            // The icon's top edge sits one commonPadding below the content top.
            int top = innerView.offsetY() + paddingTop(innerView, layoutMode) + BaseLayout.commonPadding();
            innerView.receiptIcon.setBounds(innerView.offsetX() + BaseLayout.commonPadding(), top, innerView.offsetX() + BaseLayout.commonPadding() + BaseLayout.iconBoxSize(), top + BaseLayout.iconBoxSize());
            innerView.receiptIcon.draw(canvas);

            canvas.save();
            // Centres the message line on the icon box: (box - text height) >> 1 is added to the
            // icon's top.
            top = top + (BaseLayout.iconBoxSize() - innerView.messageLayout.getHeight() >> 1);
            canvas.translate(innerView.offsetX() + BaseLayout.commonPadding() + BaseLayout.iconBoxSize() + BaseLayout.iconSpacing(), top);
            innerView.messageLayout.draw(canvas);
            canvas.restore();

            canvas.save();
            // The call-to-action line is anchored to the card's bottom edge, inside the bottom
            // padding, not placed below the message.
            top = innerView.bottom() - innerView.getClickViewLayout().getHeight() - BaseLayout.cardBottomPadding();
            canvas.translate(innerView.offsetX() + BaseLayout.commonPadding(), top);
            innerView.getClickViewLayout().draw(canvas);
            canvas.restore();

        }
        @Override
        public Pair<Integer, Integer> measure(@NonNull ModelReceiptView innerView, @NonNull UiMode.LayoutMode layoutMode) {
            // Example: paddingTop 0, padding 12, box 32 taller than the text, spacing 8, padding
            // 12 and bottom padding 12 give 76, which is then raised to minCardHeight if smaller.
            int minHeight = paddingTop(innerView, layoutMode) + BaseLayout.commonPadding()
                    + Math.max(innerView.messageLayout.getHeight(), BaseLayout.iconBoxSize())
                    + BaseLayout.iconSpacing()
                    + BaseLayout.commonPadding()
                    + paddingBottom(innerView, layoutMode);
            minHeight = Math.max(minHeight, BaseLayout.minCardHeight());
            if (innerView.receiptIcon != null) {
                // Width uses the icon's intrinsic width plus the message width and the paddings,
                // and is then raised to minCardWidth.
                int minWidth = innerView.messageLayout.getWidth() + innerView.receiptIcon.getIntrinsicWidth() + BaseLayout.commonPadding() + BaseLayout.iconSpacing() + BaseLayout.commonPadding();
                minWidth = Math.max(minWidth, BaseLayout.minCardWidth());
                innerView.setSize(minWidth, minHeight);
            } else {
                innerView.setSize(BaseLayout.minCardWidth(), minHeight);
            }
            int width = innerView.width();
            return Pair.create(width, innerView.height());
        }

        @Override
        public int layout(@NonNull ModelReceiptView innerView, @NonNull UiMode.LayoutMode layoutMode, int top) {
            innerView.offset(innerView.binder.getBackView().offsetX(), top);
            // Returns the card's bottom edge, unlike the receipt flag renderers, which return 0.
            return top + innerView.height();
        }

    }
}
