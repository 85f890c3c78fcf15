/*
 * Draws the read-receipt strip attached to a sent message and keeps it current. The receipt comes
 * from the binder or is loaded from ReceiptManager, and updateLayoutInternal2 turns its attendee
 * and absentee lists into a read count, a total and two cached text layouts. The view registers as
 * a ReceiptManager observer while bound, so each receipt change reruns that update and requests a
 * relayout. One of three renderer modes then measures, positions and draws either a full-width row
 * with status text and an arrow, or a compact outlined box with an icon and the read count.
 * Tapping a successfully sent message opens the receipt details page.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.zenlenix.database.Receipt2;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.ReceiptActivity;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.receipt.ReceiptManager;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.common.util.ChatViewUtilities;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.Utilities;

import java.util.List;

public class ModelReceiptFlagView extends MessageInnerView implements ReceiptManager.ReceiptListener{
    private static final String TAG = ModelReceiptFlagView.class.getSimpleName();

    @NonNull
    public static ModelReceiptFlagView create(@NonNull ViewBinder binder) {
        return new ModelReceiptFlagView(binder);
    }

    /**
     * Null until a receipt is known; refreshReceipts then loads it from ReceiptManager rather than
     * from the binder.
     */
    private Receipt2 receipt;
    /**
     * -1 marks "no receipt data", so the "all read" text cannot be chosen when both counts would
     * be 0.
     */
    private int totalCount = 0;//回执总数
    private int readCount = 0;//回执已读总数
    /**
     * Send-success state seen at the last update, so the status text is rebuilt when the binder's
     * success flag flips.
     */
    private boolean lastSuccess;
    private Drawable arrowIcon;
    /**
     * Status text for the NORMAL mode and count text for the compact modes; both stay null until
     * the first update, and measure returns (0, 0) until then.
     */
    private Layout statusLayout;
    private Layout countLayout;
    private final Drawable receiptIcon;

    private ModelReceiptFlagView(@NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        this.receipt = binder.getReceipt();

        Drawable d = getDrawable2(R.drawable.discuss_arrow_right);
        arrowIcon = d;
        arrowIcon = ChatViewUtilities.tintDrawable(d, getColor2(R.color.color_ff909399_ffffffff));
        receiptIcon = getDrawable2(R.drawable.icon_receipt);

        lastSuccess = binder.isSuccess();
    }

    /**
     * Passes this view's hashCode together with the message content to the receipt page.
     */
    private void openReceiptPage() {
        ReceiptActivity.launch(getFragmentActivity(), hashCode(), binder.getContent());
    }

    /**
     * Fetches the receipt by server dialog id and message uuid; the result may still be null.
     */
    private void reloadReceipt() {
        this.receipt = ReceiptManager.getInstance(binder.getAccountId())
            .getReceipt2(binder.getServerDialogId(), binder.getUuid());
    }

    private void refreshLayoutWithReceipt() {
        updateLayoutInternal2(receipt);
    }

    private void postUpdateLayout(Receipt2 receipt2) {
        updateLayoutInternal2(receipt2);
    }

    /**
     * Must run on the main thread because it replaces layouts read by draw and measure; calls from
     * other threads are reposted through postUpdateLayout and return at once. Example: 2 attendees
     * and 1 absentee give readCount 2 and totalCount 3, so the "read" text shows 2; 3 attendees
     * and 0 absentees give 3 and 3, so the "read all" text is used.
     */
    private void updateLayoutInternal2(Receipt2 receipt2){
        if (!Utilities.isOnMainThread()) {
            Utilities.ui().post(() -> postUpdateLayout(receipt2));
            return;
        }
        LogUtils.debug(TAG, "updateLayoutInternal(), receipt: " + receipt2);
        boolean changed = false;
        List<Receipt2.Attendee2> attendees;
        List<Integer> absentees;
        if (receipt2 != null) {
            attendees = receipt2.getAttendees();
        } else {
            attendees = null;
        }
        if (receipt2 != null) {
            absentees = receipt2.getAbsentees();
        } else {
            absentees = null;
        }
        // A missing receipt or list resets the counts and always forces a rebuild, so stale
        // numbers from an earlier receipt are never kept.
        if (attendees == null || absentees == null) {
            totalCount = -1;
            readCount = 0;
            changed = true;
        } else {
            if (readCount != attendees.size()) {
                readCount = attendees.size();
                changed = true;
            }
            if (totalCount != absentees.size() + attendees.size()) {
                totalCount = absentees.size() + attendees.size();
                changed = true;
            }

            // Counts may be unchanged while the send state is not; the status text depends on
            // both.
            if (lastSuccess != binder.isSuccess()) {
                changed = true;
            }
        }

        // Recorded after the comparison so the next update compares against this one.
        lastSuccess = binder.isSuccess();
        // A null layout forces a build even when nothing changed, which covers the first update
        // with unchanged counts.
        if (changed || statusLayout == null) {
            statusLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.commonPadding())
                .setTextColor(getColor2(R.color.color_ff909399_99ffffff))
                .setText(binder.isSuccess() ?
                    ((totalCount >= 0 && totalCount == readCount) ?
                        getFormattedString(R.string.receipt_read_all, readCount) :
                        getFormattedString(R.string.receipt_read, readCount)
                    ) :
                    getFormattedString(R.string.receipt_read, readCount)
                )
                .build();
        }

        if (changed || countLayout == null) {
            countLayout = MessageInnerView.newTextLayoutBuilder()
                .setTextSize(BaseLayout.commonPadding())
                .setTextColor(getColor2(R.color.color_ff909399_99ffffff))
                .setText(readCount + "")
                .build();
        }

        // Requested on every update, even when no layout was rebuilt.
        requestRelayout();
    }

    @Override
    @NonNull
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.OuterType.RECEIPT_FLAG;
    }

    @Override
    @NonNull
    protected InnerRenderer<ModelReceiptFlagView> getRenderer(@NonNull UiMode.LayoutMode mode) {
        // In NORMAL layout mode, a message with a back colour gets the full-width row, and one
        // without gets the right-aligned box; every other mode uses SIMPLE.
        if (UiMode.LayoutMode.NORMAL == mode) {
            return binder.hasBackColor() ? InternalMode.NORMAL : InternalMode.NORMAL_RIGHT;
        } else {
            return InternalMode.SIMPLE;
        }
    }

    @Override
    public void onMessageRead() {

    }

    @Override
    public void onReceiptChanged(Receipt2 receipt) {
        LogUtils.debug(TAG, "onReceiptChange()");
        refreshReceipts();
        requestRelayout();
    }

    @Override
    public void onAttendeeAdded(Receipt2 receipt, Receipt2.Attendee2 attendee) {
        LogUtils.debug(TAG, "onReceiptChange()");
        refreshReceipts();
        requestRelayout();
    }

    /**
     * With no receipt yet, loading and layout refresh go through Utilities.exchange; since
     * updateLayoutInternal2 reposts itself to the main thread, the refresh is correct whichever
     * thread it runs on. With a receipt, only the counts and layouts are recomputed, without a
     * reload.
     */
    public void refreshReceipts() {
        if (receipt == null) {
            Utilities.exchange(this::reloadReceipt, this::refreshLayoutWithReceipt);
        } else {
            updateLayoutInternal2(receipt);
        }
    }

    @Override
    public String getKey() {
        return binder.getDialogId() + "-" + binder.getUuid();
    }

    /**
     * Refreshes before subscribing so the strip shows current data at once; the observer is keyed
     * by the message content and must be removed in onUnbindView with the same key.
     */
    @Override
    public void onBindView(@NonNull View convertView) {
        super.onBindView(convertView);
        refreshReceipts();
        ReceiptManager.getInstance(binder.getAccountId()).addObserver(binder.getContent(), this);
    }

    @Override
    public boolean containsTouch(MotionEvent event) {
        // Only a successfully sent message opens the page; the touch is consumed in that case
        // only.
        if(super.containsTouch(event) && getFragmentActivity() != null && binder.isSuccess()) {
            // Waits 200 ms when the input panel is expanded, otherwise opens immediately.
            Utilities.ui().postDelayed(this::openReceiptPage, getMainView2() != null && getMainView2().getInputPanel().isPanelExpanded() ? 200 : 0);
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
     * Keeps the left, top and bottom edges and moves only the right edge, so width becomes
     * maxWidth.
     */
    @Override
    public void updateMaxWidth(int maxWidth) {
        rect.set(rect.left, rect.top, rect.left + maxWidth, rect.bottom);
    }

    public enum InternalMode implements InnerRenderer<ModelReceiptFlagView> {
        /**
         * Full-width row across the bottom of the message bubble: a divider line at the top,
         * status text on the left and an arrow on the right.
         */
        NORMAL{
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                ScalarView.resetPaint();
                ScalarView.getPaint().setColor(0x33909399);
                canvas.drawRect(innerView.offsetX(), innerView.offsetY(), innerView.offsetX() + innerView.width(), innerView.offsetY() + BaseLayout.dividerHeight(), ScalarView.getPaint());
                // The arrow's right edge sits one commonPadding inside the view's right edge.
                int left = innerView.right() - BaseLayout.arrowSize() - BaseLayout.commonPadding();
                // Shift binds looser than subtraction, so this centres the arrow in the row; e.g.
                // row 40 and arrow 16 give an offset of (40 - 16) >> 1 = 12.
                int top = innerView.offsetY() + (BaseLayout.flagRowHeight() - BaseLayout.arrowSize() >> 1);
                innerView.arrowIcon.setBounds(left, top, left + BaseLayout.arrowSize(), top + BaseLayout.arrowSize());
                innerView.arrowIcon.draw(canvas);

                if (innerView.statusLayout != null) {
                    top = innerView.offsetY() + (BaseLayout.flagRowHeight() - innerView.statusLayout.getHeight() >> 1);
                    canvas.save();
                    canvas.translate(innerView.offsetX() + BaseLayout.commonPadding(), top);
                    innerView.statusLayout.draw(canvas);
                    canvas.restore();
                }
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                if (innerView.statusLayout == null){
                    return Pair.create(0, 0);
                }
                // Width is padding, text, spacing, arrow and padding; layout later widens it to
                // the back view, so this value only matters until then.
                innerView.setSize(BaseLayout.commonPadding() + innerView.statusLayout.getWidth() + BaseLayout.iconSpacing() + BaseLayout.arrowSize() + BaseLayout.commonPadding(), BaseLayout.flagRowHeight());
                int width = innerView.width();
                return Pair.create(width, innerView.height());
            }

            @Override
            public int layout(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode, int top) {
                // Stretches the row to the back view's width and aligns it with the back view's
                // left edge.
                innerView.updateMaxWidth(innerView.binder.getBackView().width());
                innerView.offset(innerView.binder.getBackView().offsetX(), top);
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }

            @Override
            public int paddingBottom(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }
        },

        /**
         * Outlined box holding the receipt icon and read count, right-aligned under the back view.
         */
        NORMAL_RIGHT{
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                ScalarView.resetPaint();
                int strokeWidth = BaseLayout.borderWidth();
                ScalarView.getPaint().setStrokeWidth(strokeWidth);
                canvas.save();
                // Everything below is drawn relative to the box's top-left, shifted down by
                // paddingTop; restore undoes this and the text translation together.
                canvas.translate(innerView.offsetX(), innerView.offsetY() + paddingTop(innerView, layoutMode));
                // The night-mode fill uses the paint's style as left by resetPaint and is drawn
                // before the outline, so the stroke stays on top.
                if (ChatThemeUtils.isNightMode(innerView.binder.getAccountId())) {
                    ScalarView.getPaint().setColor(innerView.getColor2(R.color.color_ff212121_ff212121));
                    canvas.drawRoundRect(0, 0, innerView.width(), BaseLayout.iconBoxSize(), BaseLayout.commonPadding(), BaseLayout.commonPadding(), ScalarView.getPaint());
                }
                ScalarView.getPaint().setColor(innerView.getColor2(R.color.color_4dcccccc_4d606266));
                ScalarView.getPaint().setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(0, 0, innerView.width(), BaseLayout.iconBoxSize(), BaseLayout.commonPadding(), BaseLayout.commonPadding(), ScalarView.getPaint());
                // Centres the icon vertically in the box, e.g. box 32 and icon 16 give (32 - 16)
                // >> 1 = 8.
                int top = BaseLayout.iconBoxSize() - BaseLayout.smallIconSize() >> 1;
                innerView.receiptIcon.setBounds(BaseLayout.iconSpacing(), top, BaseLayout.iconSpacing() + BaseLayout.smallIconSize(), top + BaseLayout.smallIconSize());
                innerView.receiptIcon.draw(canvas);

                if (innerView.countLayout != null) {
                    top = BaseLayout.iconBoxSize() - innerView.countLayout.getHeight() >> 1;
                    // The count text starts after the left spacing, the icon and a small gap, in
                    // the same units measure uses for width.
                    canvas.translate(BaseLayout.iconSpacing() + BaseLayout.smallIconSize() + BaseLayout.smallSpacing(), top);
                    innerView.countLayout.draw(canvas);
                }
                canvas.restore();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                if (innerView.countLayout == null){
                    return Pair.create(0, 0);
                }
                // Height includes the top padding, so the box drawn at paddingTop fits inside the
                // measured area.
                innerView.setSize(BaseLayout.iconSpacing() + BaseLayout.smallIconSize() + BaseLayout.smallSpacing() + innerView.countLayout.getWidth() + BaseLayout.iconSpacing(), paddingTop(innerView, layoutMode) + BaseLayout.iconBoxSize() + paddingBottom(innerView, layoutMode));
                int width = innerView.width();
                return Pair.create(width, innerView.height());
            }

            @Override
            public int layout(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode, int top) {
                // Right-aligns the box with the back view; it depends on width() set by measure,
                // so measure must run first.
                innerView.offset(innerView.binder.getBackView().right() - innerView.width(), top);
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.flagTopPadding();
            }

            @Override
            public int paddingBottom(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }
        },

        /**
         * Same box as NORMAL_RIGHT, but shifted down by smallSpacing instead of paddingTop and
         * aligned with the back view's left edge.
         */
        SIMPLE{
            @Override
            public void draw(@NonNull Canvas canvas, @NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                ScalarView.resetPaint();
                int strokeWidth = BaseLayout.borderWidth();
                ScalarView.getPaint().setStrokeWidth(strokeWidth);
                canvas.save();
                canvas.translate(innerView.offsetX(), innerView.offsetY() + BaseLayout.smallSpacing());
                if (ChatThemeUtils.isNightMode(innerView.binder.getAccountId())) {
                    ScalarView.getPaint().setColor(innerView.getColor2(R.color.color_ff212121_ff212121));
                    canvas.drawRoundRect(0, 0, innerView.width(), BaseLayout.iconBoxSize(), BaseLayout.commonPadding(), BaseLayout.commonPadding(), ScalarView.getPaint());
                }
                ScalarView.getPaint().setColor(innerView.getColor2(R.color.color_4dcccccc_4d606266));
                ScalarView.getPaint().setStyle(Paint.Style.STROKE);
                canvas.drawRoundRect(0, 0, innerView.width(), BaseLayout.iconBoxSize(), BaseLayout.commonPadding(), BaseLayout.commonPadding(), ScalarView.getPaint());
                int top = BaseLayout.iconBoxSize() - BaseLayout.smallIconSize() >> 1;
                innerView.receiptIcon.setBounds(BaseLayout.iconSpacing(), top, BaseLayout.iconSpacing() + BaseLayout.smallIconSize(), top + BaseLayout.smallIconSize());
                innerView.receiptIcon.draw(canvas);

                if (innerView.countLayout != null) {
                    top = BaseLayout.iconBoxSize() - innerView.countLayout.getHeight() >> 1;
                    canvas.translate(BaseLayout.iconSpacing() + BaseLayout.smallIconSize() + BaseLayout.smallSpacing(), top);
                    innerView.countLayout.draw(canvas);
                }
                canvas.restore();
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                if (innerView.countLayout == null){
                    return Pair.create(0, 0);
                }
                // Height is smallSpacing plus the box, matching the offset used in draw.
                innerView.setSize(BaseLayout.iconSpacing() + BaseLayout.smallIconSize() + BaseLayout.smallSpacing() + innerView.countLayout.getWidth() + BaseLayout.iconSpacing(), BaseLayout.smallSpacing() + BaseLayout.iconBoxSize());
                int width = innerView.width();
                return Pair.create(width, innerView.height());
            }

            @Override
            public int layout(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode, int top) {
                innerView.offset(innerView.binder.getBackView().offsetX(), top);
                return 0;
            }

            @Override
            public int paddingTop(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                return BaseLayout.flagTopPadding();
            }

            @Override
            public int paddingBottom(@NonNull ModelReceiptFlagView innerView, @NonNull UiMode.LayoutMode layoutMode) {
                return 0;
            }
        };

    }
}
