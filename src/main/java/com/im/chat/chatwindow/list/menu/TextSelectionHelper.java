/*
 * Adds long-press text selection to one chat message's text layout: start and end handles, a
 * highlight, a magnifier and a popup menu to forward, copy or translate the chosen text. The host
 * calls bind to supply the cell, text view and layout, then passes touch events to handleTouch. A
 * held press selects the word under the finger, and dragging a handle moves that end of the
 * selection. On release, crossed handles are swapped and the menu is handed to onShowMenu.
 * Subclasses supply auto-scrolling, reset, menu placement and post-action behavior through the
 * abstract hooks.
 */
package com.im.chat.chatwindow.list.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Magnifier;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.StatusBarUtil;
import com.im.R;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.span.TextRefreshSpan;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.dialog.ContactListDialog;
import com.im.contact.dialog.ShareDialog;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.search.SelectContactsActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.text.WordIterator;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holds the selection state for one message cell. Touch handling, the handles and the menu all
 * read the same layout, handle offsets and shared Paint, so bind must run before any touch is
 * handled.
 */
public abstract class TextSelectionHelper {
    /**
     * Dark rounded popup with an arrow underneath, holding forward, copy and, where text
     * processing is available, translate buttons. Every action reads the current selection through
     * getText and calls onMenuAction once it has finished.
     */
    public class TextSelectorMenu extends BaseLayout {
        private AppCompatTextView forwardView;
        private AppCompatTextView copyView;
        private AppCompatTextView translateView;
        private Path arrowPath = new Path();

        public TextSelectorMenu(Context context) {
            super(context);

            forwardView = new AppCompatTextView(context);
            forwardView.setTextAppearance(context, R.style.white_final_13);
            forwardView.setText(R.string.forward_to);
            forwardView.setGravity(Gravity.CENTER);
            forwardView.setOnClickListener(this::onForwardClick);
            addView(forwardView);

            copyView = new AppCompatTextView(context);
            copyView.setTextAppearance(context, R.style.white_final_13);
            copyView.setText(R.string.copy_has_blank);
            copyView.setGravity(Gravity.CENTER);
            copyView.setOnClickListener(this::onCopyClick);
            addView(copyView);

            // The translate button exists only when this check passes, so onMeasure, onLayout and
            // onDraw all test translateView for null before sizing or dividing a third cell.
            if (ChatViewUtilities.canProcessText()) {
                translateView = new AppCompatTextView(context);
                translateView.setTextAppearance(context, R.style.white_final_13);
                translateView.setText(R.string.msg_op_translate);
                translateView.setGravity(Gravity.CENTER);
                translateView.setOnClickListener(this::onTranslateClick);
                addView(translateView);
            }

            // A ViewGroup skips onDraw by default; clearing this flag lets the background, arrow
            // and dividers be painted.
            setWillNotDraw(false);
        }

        /**
         * Turns the selection into an outgoing P2P text message and opens a contact picker to
         * share it. Empty selections only produce a toast.
         */
        private void onForwardClick(View view) {
            CharSequence text = this.getText();
            if (TextUtils.isEmpty(text)) {
                PopTipUtils.showShortToastRes(R.string.not_allow_empty);
            } else {

                DefaultImplMessage message = MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4())
                        .createMessage("", null, "", SessionTypeEnum.P2P, "Normal", true);

                // Android spans in the selection are converted to markdown and parsed back into
                // plain text plus entities, so formatting survives forwarding. If the parse
                // returns null, the raw selected text is used with no entities.
                MarkdownResult markdownResult = MessageSender.parseMarkdown(
                        MarkdownSpanUtils.convertFromAndroidSpans(text, CurrentUser.getUserId())
                );

                if (markdownResult != null) {
                    List<ImContentData.InnerTextEntity> entities = markdownResult.entities;
                    if (entities != null) {
                        message.setTextSelectEntityList(entities);
                    }
                    MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildTextMessage(message, markdownResult.text.toString());
                } else {
                    MessageBuilder.getInstance(UserAccountManager2.getInstance().getUserId4()).buildTextMessage(message, text.toString());
                }
                //data of the message to forward
                MsgManager.SendMsgData sendMsgData = ChatMessageUtils.singleSendData(message);
                // The share flow later casts the menu's context to Activity. Without an Activity,
                // the menu just closes and no picker is launched.
                if (!(getContext() instanceof Activity)) {
                    onMenuAction();
                    return;
                }
                // The real work is done by ShareContactSelector once contacts are chosen; the
                // completion callback passed here does nothing.
                SelectContactsActivity.launchWithTitle(getContext(), this.getResources().getString(R.string.share_to), new ShareContactSelector(this, sendMsgData), new CallbackUtils.Callback2<List<IContact>>() {
                    @Override
                    public void onCallBack(List<IContact> iContacts) {

                    }
                });
                onMenuAction();
            }

        }

        /**
         * Copies the selection to the clipboard together with a custom-emoji entity for each
         * EmojiSpan. Entity offsets come from the selected subsequence, so they are relative to
         * the copied text: an emoji at character 3 of the selection gets offset 3, whatever its
         * position in the full message.
         */
        private void onCopyClick(View view) {
            CharSequence text = this.getText();
            List<ImContentData.InnerTextEntity> entities = new ArrayList<>();
            if (TextUtils.isEmpty(text)) {
                PopTipUtils.showShortToastRes(R.string.not_allow_empty);
            } else {
                if (text instanceof Spannable) {
                    Spannable spannable = (Spannable) text;
                    EmojiSpan[] emojiSpans = spannable.getSpans(0, text.length(), EmojiSpan.class);
                    if (emojiSpans != null && emojiSpans.length > 0) {
                        for (EmojiSpan span : emojiSpans) {
                            ImContentData.InnerTextEntity entity = new ImContentData.InnerTextEntity();

                            entity.type = im.content.TextEntity.Type.CUSTOM_EMOJI;
                            entity.custom_emoji_pack_id = (int) span.getPackId();
                            entity.custom_emoji_id = span.getEmojiId();
                            // The entity length is the length of the emoji's own string, not the
                            // span's range in the text.
                            entity.length = span.getEmoji().length();
                            entity.offset = spannable.getSpanStart(span);

                            entities.add(entity);
                        }
                    }
                }
                ChatViewUtilities.copyToClipboard(text, entities);
                PopTipUtils.showShortToast(this.getContext().getResources().getString(R.string.msg_op_copy_success));
                onMenuAction();
            }
        }

        /**
         * Hands the selected text to the platform's process-text handling, for example a
         * translator, then closes the menu.
         */
        private void onTranslateClick(View view) {
            CharSequence text = this.getText();
            if (TextUtils.isEmpty(text)) {
                PopTipUtils.showShortToastRes(R.string.not_allow_empty);
            } else {
                ChatViewUtilities.processTextAction(text);
                onMenuAction();
            }
        }

        /**
         * Returns the characters between the start and end handle offsets, or null with a toast if
         * there is no handle pair, no layout or no text. subSequence needs start <= end;
         * handleTouch swaps crossed handles on ACTION_UP before the menu is shown, which keeps
         * this order.
         */
        @Nullable
        public CharSequence getText() {
            if (startHandle != null && endHandle != null && layout != null) {
                if (!TextUtils.isEmpty(layout.getText())) {
                    CharSequence charSequence = layout.getText().subSequence(startHandle.offset, endHandle.offset);
                    if (charSequence instanceof Spannable) {
                        Spannable spannable = (Spannable) charSequence;
                        // The query uses the empty range at index 0, so only BackgroundColorSpan
                        // instances that reach the first character of the copy are found and
                        // removed.
                        BackgroundColorSpan[] spans = spannable.getSpans(0, 0, BackgroundColorSpan.class);
                        if (spans != null && spans.length > 0) {
                            for (BackgroundColorSpan span : spans) {
                                spannable.removeSpan(span);
                            }
                        }
                    }
                    return charSequence;
                }
            }
            PopTipUtils.showShortToastRes(R.string.not_allow_empty);
            return null;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // highlightPaint is shared with the selection handles, so its color and stroke are set
            // again on every draw.
            highlightPaint.setColor(0xB81C1C1C);

            // The bar is getDp35() tall, with corner radius getDp8(). The remaining height up to
            // getDp42() set in onMeasure holds the arrow.
            canvas.drawRoundRect(0, 0, this.getMeasuredWidth(), BaseLayout.getDp35(), BaseLayout.getDp8(), BaseLayout.getDp8(), highlightPaint);

            canvas.drawPath(arrowPath, highlightPaint);
            //分割线
            int padding = (BaseLayout.getDp35() - BaseLayout.getDp19()) / 2;
            // The first divider sits one side padding after the forward text. With getDp15() at 15
            // and forward 60 wide, the text occupies 15 to 75 and the line is drawn at 90, inside
            // the gap before copy starts at 106.
            int lineLeft = BaseLayout.getDp15() * 2 + forwardView.getMeasuredWidth();
            highlightPaint.setColor(0xFF808080);
            highlightPaint.setStrokeWidth(BaseLayout.getDp1());
            canvas.drawLine(lineLeft, padding, lineLeft, padding + BaseLayout.getDp19(), highlightPaint);
            if (translateView != null) {
                lineLeft += BaseLayout.getDp15() * 2 + copyView.getMeasuredWidth();
                canvas.drawLine(lineLeft, padding, lineLeft, padding + BaseLayout.getDp19(), highlightPaint);
            }
        }

        @Override
        protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
            // Places the buttons left to right. Each child has getDp15() of padding on both sides
            // plus a getDp1() gap for the divider, matching the widths summed in onMeasure.
            int left = BaseLayout.getDp15();
            forwardView.layout(left, 0, left + forwardView.getMeasuredWidth(), BaseLayout.getDp35());
            left += BaseLayout.getDp15() * 2 + forwardView.getMeasuredWidth() + BaseLayout.getDp1();
            copyView.layout(left, 0, left + copyView.getMeasuredWidth(), BaseLayout.getDp35());
            left += BaseLayout.getDp15() * 2 + copyView.getMeasuredWidth() + BaseLayout.getDp1();
            if (translateView != null) {
                translateView.layout(left, 0, left + translateView.getMeasuredWidth(), BaseLayout.getDp35());
            }
        }

        @Override
        protected void onMeasure(int i, int i1) {
            // Width is four side paddings (two per button for forward and copy), both text widths
            // and one divider. A translate button adds its own width, a divider and two more
            // paddings. Each label is capped at getDp160() wide and the bar is exactly getDp35()
            // tall.
            int width = BaseLayout.getDp15() * 4;
            forwardView.measure(BaseLayout.makeAtMostSpec(BaseLayout.getDp160()), BaseLayout.makeExactSpec(BaseLayout.getDp35()));
            width += forwardView.getMeasuredWidth();
            copyView.measure(BaseLayout.makeAtMostSpec(BaseLayout.getDp160()), BaseLayout.makeExactSpec(BaseLayout.getDp35()));
            width += copyView.getMeasuredWidth() + BaseLayout.getDp1();
            if (translateView != null) {
                translateView.measure(BaseLayout.makeAtMostSpec(BaseLayout.getDp160()), BaseLayout.makeExactSpec(BaseLayout.getDp35()));
                width += translateView.getMeasuredWidth() + BaseLayout.getDp1() + BaseLayout.getDp15() * 2;
            }

            //构建箭头
            int start = width / 2 - BaseLayout.getDp8();
            arrowPath.reset();
            arrowPath.moveTo(start, BaseLayout.getDp35());
            arrowPath.lineTo(start + BaseLayout.getDp8(), BaseLayout.getDp42());
            arrowPath.lineTo(start + BaseLayout.getDp8() * 2, BaseLayout.getDp35());
            arrowPath.close();

            setMeasuredSizeFromSpecs(width, BaseLayout.getDp42());
        }

        /**
         * Lays the menu out directly above the start handle, in the coordinates of the containing
         * view whose origin is (viewLeft, viewTop). The top is clamped to the status bar height.
         * For example, a handle top of 100, viewTop 200, a 42-high menu and getDp8() of 8 give
         * 250; a handle top of 10 with viewTop 20 would give -20, which is raised to the status
         * bar height.
         */
        public void positionAboveSelection(int viewLeft, int viewTop) {
            if (startHandle != null && startHandle.bounds != null) {
                int top = Math.max(startHandle.bounds.top - BaseLayout.getDp8() - this.getMeasuredHeight() + viewTop, ChatViewUtilities.getStatusBarHeight(this.getContext()));
                int right = this.getMeasuredWidth() + viewLeft;
                int bottom = top + this.getMeasuredHeight();
                this.layout(viewLeft, top, right, bottom);
            }
        }

        /**
         * Receives the contacts chosen in SelectContactsActivity and shows a ContactListDialog for
         * them. The dialog is kept in a field so the confirm step can read any message typed into
         * it.
         */
        class ShareContactSelector implements CallbackUtils.TriConsumer<Context, List<IContact>, CallbackUtils.Callback2<Boolean>> {
            final TextSelectorMenu menu;

            ShareDialog dialog;

            final MsgManager.SendMsgData data;

            ShareContactSelector(final TextSelectorMenu menu, final MsgManager.SendMsgData data) {
                this.menu = menu;
                this.data = data;
            }

            @Override
            public void accept(
                    final Context context,
                    final List<IContact> selections,
                    final CallbackUtils.Callback2<Boolean> callback) {
                dialog = new ContactListDialog(context, selections).setActionListener(
                        new ShareConfirmCallback(this, selections, callback)
                );
                dialog.show();
            }

            /**
             * Runs when the share dialog is confirmed. It sends the prepared message to the chosen
             * contacts, then reports success through the picker's callback.
             */
            class ShareConfirmCallback implements ShareDialog.ShareActionListener {
                final ShareContactSelector selector;
                final List contacts;
                final CallbackUtils.Callback2 callback;

                ShareConfirmCallback(
                        final ShareContactSelector selector,
                        final List contacts,
                        final CallbackUtils.Callback2 callback) {
                    this.selector = selector;
                    this.contacts = contacts;
                    this.callback = callback;
                }

                @Override
                public void onConfirm() {
                    CharSequence chars = null;
                    // The typed message is optional; an empty input is passed on as null.
                    if (selector.dialog != null && !TextUtils.isEmpty(selector.dialog.getInputChars())) {
                        chars = selector.dialog.getInputChars();
                    }
                    // The cast to Activity holds because onForwardClick only launches the picker
                    // when the menu's context is an Activity.
                    Depot.getFreStorage((int) CurrentUser.getUserId()).sendShareMsg(
                            (Activity) selector.menu.getContext(),
                            Collections.singletonList(selector.data),
                            chars,
                            this.contacts
                    );
                    callback.onCallBack(Boolean.TRUE);
                }

                @Override
                public void onSilence() {
                    ShareDialog.ShareActionListener.super.onSilence();
                }
            }
        }
    }

    /**
     * Set by bind. clearSelection and getOffsetAt call this text view, and release nulls it.
     */
    private ModelTextView textView;
    /**
     * The text view's display layout. Every offset, line and coordinate in this helper is measured
     * against it, and handleTouch ignores events while it is null or empty.
     */
    private Layout layout;
    /**
     * Assigned only in bind, not in the constructor, so autoScrollIfNeeded, getOffsetAt and
     * SelectionHandle.setOffset depend on bind having run.
     */
    private ChatMessageCell messageCell;
    private SelectionHandle startHandle;
    private SelectionHandle endHandle;
    private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Character offset recorded at ACTION_DOWN; the delayed long-press action expands it to a
     * word.
     */
    private int pressOffset;
    /**
     * Vertical shift from layout coordinates to the host's drawing coordinates, refreshed on every
     * handleTouch call. Touch y is reduced by it before a layout lookup, and handle bounds are
     * raised by it when positioned.
     */
    private int verticalOffset;
    /**
     * Written by getOffsetAt as a side effect and read by SelectionHandle.setOffset to decide the
     * end-of-line case. Offsets should therefore be computed with getOffsetAt just before a handle
     * is moved.
     */
    private int lineIndex;
    private View primaryView;
    private View secondaryView;
    private Magnifier magnifier;
    private TextSelectorMenu menu;
    /**
     * Average line height from bind: a 300-pixel layout with 5 lines gives 60. It sizes the handle
     * stems, their hit areas and their bounds.
     */
    private int lineHeight;

    private WordIterator wordIterator;

    /**
     * Only MSG_AUTO_SCROLL is acted on: its arg1 carries the signed scroll distance passed to
     * onAutoScroll.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_SCROLL) {
                onAutoScroll(msg.arg1);
            }

        }
    };
    /**
     * True from the moment a long press selects a word until the selection is cleared. Handle
     * dragging, drawing and the menu only work while it is set.
     */
    private boolean hasSelection;
    /**
     * Y of the previous touch event, used to measure how far the finger moved before auto-scroll
     * is considered.
     */
    private float lastTouchY;
    private float touchSlop;

    /**
     * Posted after the long-press timeout on ACTION_DOWN and cancelled by any later move, up,
     * cancel or release. It therefore fires only when the finger stays down.
     */
    private final Runnable longPressAction = this::selectWordAtPress;
    private final int accountId;

    /**
     * Creates the menu and, on Android P and above, a Magnifier on the primary view. It then scans
     * the message for animated images, checking a grouped message item by item and stopping at the
     * first hit.
     */
    public TextSelectionHelper(View primaryView, View secondaryView, ChatMessageCell messageCell) {
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        menu = new TextSelectorMenu(primaryView.getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.magnifier = new Magnifier(primaryView);
        }

        MessageItemModel model = messageCell.getModel();
        if (model.isGrouped()) {
            List<MessageItemModel> group = model.getMediaGroupView().getBinders();
            for (MessageItemModel item : group) {
                //check image
                if (containsImage(item)) break;
            }
        } else {
            containsImage(model);
        }


        accountId = model.getAccountId();

        // The minimum vertical movement, 2 dp, before a handle drag can trigger auto-scroll.
        this.touchSlop = BaseAndroidUtilities.dp(2);
    }

    private static final int MSG_AUTO_SCROLL = 0;
    private static final int MSG_IMAGE_DETECTED = 1;
    private static final int AUTO_SCROLL_DELAY_MS = 200;
    private static final int IMAGE_DETECT_DELAY_MS = 10;

    /**
     * Schedules a one-line scroll when a dragged handle nears the top or bottom of the screen.
     * With a 40-pixel line, raw y below 80 scrolls by -40 if the touched line is above 1. Within
     * 80 of the real screen height it scrolls by +40 if the touched line is not the last. Pending
     * scroll messages are removed first so at most one is queued, and it fires after 200 ms.
     */
    private boolean autoScrollIfNeeded(MotionEvent event) {
        if (layout == null || TextUtils.isEmpty(layout.getText())) return false;

        int delta = (int) (event.getY() - lastTouchY);
        int line = layout.getLineForVertical((int) event.getY());

        int lineHeight = layout.getLineBottom(line) - layout.getLineTop(line);

        if (Math.abs(delta) >= touchSlop && isDraggingHandle()) {
            //touch distance show top 1 line
            if (event.getRawY() < (lineHeight * 2) && line > 1) {
                handler.removeMessages(MSG_AUTO_SCROLL);

                Message message = handler.obtainMessage(MSG_AUTO_SCROLL, -lineHeight, 0);
                handler.sendMessageDelayed(message, AUTO_SCROLL_DELAY_MS);
                return true;
            } else if (event.getRawY() > StatusBarUtil.getRealScreenHeight(messageCell.getContext()) - (lineHeight * 2) && line < layout.getLineCount() - 1) {
                handler.removeMessages(MSG_AUTO_SCROLL);

                Message message = handler.obtainMessage(MSG_AUTO_SCROLL, lineHeight, 0);
                handler.sendMessageDelayed(message, AUTO_SCROLL_DELAY_MS);
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the signed pixel distance from a queued MSG_AUTO_SCROLL: negative when the drag is
     * near the top, positive near the bottom.
     */
    protected abstract void onAutoScroll(int delta);

    /**
     * Plays the long-press haptic on the primary view, or the secondary view if the primary is
     * null, regardless of the user's global haptic setting.
     */
    private void performHaptic() {
        if (primaryView != null) {
            primaryView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } else if (secondaryView != null) {
            secondaryView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
    }

    /**
     * Class representing a draggable selection handle with positioning and drawing logic.
     */
    private class SelectionHandle {
        /**
         * Character offset in the layout text; it may equal the text length for an end position.
         */
        public int offset;
        /**
         * Set by hitTest when a touch lands on this handle. ACTION_MOVE uses it to decide which
         * handle follows the finger, and ACTION_UP clears it.
         */
        public boolean selected;
        /**
         * Drawing rectangle built by setOffset, in the host's coordinates: getDp8() wide and
         * lineHeight plus getDp8() tall, starting getDp8() above the line's top.
         */
        public Rect bounds;
        private Bitmap previewBitmap;
        private BitmapShader previewShader;
        /**
         * Whether the knob is drawn at the top of the stem (start handle) or at the bottom (end
         * handle). It also decides which end of the stem hitTest checks.
         */
        public boolean isStart;
        private Path clipPath = new Path();

        SelectionHandle(int offset) {
            setOffset(offset);
        }

        /**
         * Tests the touch against a square, lineHeight plus getDp8() on each side, around the knob
         * rather than the thin stem. The square starts at the top for a start handle and near the
         * bottom for an end handle. It records the result in selected.
         */
        public boolean hitTest(int x, int y) {
            int l = bounds.left + BaseLayout.getDp4() - BaseLayout.getDp13();
            int r = l + lineHeight + BaseLayout.getDp8();

            int t = isStart ? bounds.top : bounds.bottom + BaseLayout.getDp4() - BaseLayout.getDp13();
            int b = t + lineHeight + BaseLayout.getDp8();
            if (bounds != null && x >= l && x < r && y >= t && y < b) {
                selected = true;
                return true;
            }
            selected = false;
            return false;
        }

        /**
         * Draws a getDp2() stem lineHeight long with a getDp4() knob. The color is white for a
         * message that is direct-right in night mode, otherwise the account's conversation color.
         */
        public void draw(Canvas canvas) {
            if (messageCell.getModel() != null && messageCell.getModel().isDirectRight()
                    && ChatThemeUtils.isNightMode(messageCell.getModel().getAccountId())) {
                highlightPaint.setColor(Color.WHITE);
            } else {
                highlightPaint.setColor(ChatThemeUtils.getConversationColor(accountId));
            }
            highlightPaint.setStrokeWidth(BaseLayout.getDp2());
            canvas.drawLine(bounds.left + BaseLayout.getDp4(), bounds.top + BaseLayout.getDp8(), bounds.left + BaseLayout.getDp4(), bounds.top + BaseLayout.getDp8() + lineHeight, highlightPaint);
            canvas.drawCircle(bounds.left + BaseLayout.getDp4(), (isStart ? bounds.top : bounds.bottom) + BaseLayout.getDp4(), BaseLayout.getDp4(), highlightPaint);

            //draw preview while the handle is dragged
            if (selected && previewBitmap != null && !previewBitmap.isRecycled()) {
                // Places the round preview three times getDp48() above the handle when there is
                // room for four, and the same distance below otherwise.
                int cy;
                if (bounds.top - BaseLayout.getDp48() * 4 > 0) {
                    cy = bounds.top - BaseLayout.getDp48() * 3;
                } else {
                    cy = bounds.bottom + BaseLayout.getDp48() * 3;
                }
                float cx = bounds.left + BaseLayout.getDp4();
                highlightPaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, BaseLayout.getDp48() + BaseLayout.getDp2(), highlightPaint);
                // Draws a white disc slightly larger than the preview first, then clips the bitmap
                // to a circle of radius getDp48() so the disc shows as a border.
                clipPath.rewind();
                clipPath.addCircle(cx, cy, BaseLayout.getDp48(), Path.Direction.CW);
                canvas.save();
                canvas.clipPath(clipPath);
                canvas.drawBitmap(previewBitmap, cx - BaseLayout.getDp48(), cy - BaseLayout.getDp48(), bitmapPaint);
                canvas.restore();
            }
        }

        /**
         * Moves the handle and rebuilds its bounds from the layout's horizontal position of the
         * offset, shifted by the cell's draw-left offset.
         */
        public void setOffset(int offset) {
            this.offset = offset;
            float v = 0f;
            if (offset == layout.getLineEnd(TextSelectionHelper.this.lineIndex) && TextSelectionHelper.this.lineIndex < layout.getLineCount() - 1) {
                offset -= 1;
                v = layout.getPaint().measureText("" + layout.getText().charAt(offset));
            }
            float x = v + (messageCell.getDrawLeftOffset() + layout.getPrimaryHorizontal(offset) - BaseLayout.getDp4());
            int y;
            int line = layout.getLineForOffset(offset);
            y = verticalOffset + layout.getLineTop(line) - BaseLayout.getDp8();
            bounds = new Rect((int) x, y, (int) x + BaseLayout.getDp8(), y + lineHeight + BaseLayout.getDp8());
        }

        public void setStart(boolean start) {
            this.isStart = start;
        }
    }

    /**
     * Returns true at the first inner view that is an animated image, after posting a delayed
     * MSG_IMAGE_DETECTED. Otherwise it returns false without posting.
     */
    private boolean containsImage(MessageItemModel model) {
        List<MessageInnerView> innerViews = model.getInners();
        for (MessageInnerView innerView : innerViews) {
            if (innerView instanceof ModelImageView) {
                if (((ModelImageView) innerView).isAnimatedImage()) {
                    handler.sendEmptyMessageDelayed(MSG_IMAGE_DETECTED, IMAGE_DETECT_DELAY_MS);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets which handle is drawn as the start handle.
     */
    private void updateHandleDirection(boolean swapped) {
        startHandle.setStart(!swapped);
        endHandle.setStart(swapped);
    }

    /**
     * Magnifier exists only on Android P and above, so this call and dismissMagnifier do nothing
     * on older versions.
     */
    public void showMagnifier(float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && magnifier != null) {
            magnifier.show(x, y);
        }
    }

    /**
     * Handles touch events for text selection.
     * @return true if the event was handled
     */
    public boolean handleTouch(MotionEvent event, int verticalOffset) {
        if (layout == null || TextUtils.isEmpty(layout.getText()) || event.getPointerCount() > 1) {
            return false;
        }
        this.verticalOffset = verticalOffset;
        CharSequence text = layout.getText();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                lastTouchY = y;
                // Each new press clears the host's transient selection state before deciding what
                // the press means.
                onSelectionReset();
                //check if is close to handle
                if (isOverStartHandle(x, y) || isOverEndHandle(x, y)) {
                    return true;
                }

                //check if in text
                int offset = getOffsetAt(x, y - verticalOffset);
                // Presses past the text, on a newline or on a blocked span (getOffsetAt returns
                // -1) end any selection, and the event is not consumed.
                if (offset < 0 || offset >= text.length() || text.charAt(offset) == '\n') {
                    clearSelection();
                    return false;
                }

                pressOffset = offset;//position offset

                //clear the selection when pressed outside the selected area
                if (hasSelection && (pressOffset > endHandle.offset || pressOffset < startHandle.offset)) {
                    clearSelection();
                    return false;
                }

                BaseAndroidUtilities.cancelRunOnUiThread(longPressAction);
                //检测到长按，进行选区操作
                BaseAndroidUtilities.runOnUiThread(longPressAction, ViewConfiguration.getLongPressTimeout());
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (!hasSelection)
                    return false;

                if (autoScrollIfNeeded(event)) {
                    BaseAndroidUtilities.cancelRunOnUiThread(longPressAction);
                    lastTouchY = event.getY();
                    return true;
                }
                lastTouchY = event.getY();

                // 拖动end handle的场景
                if (endHandle != null && endHandle.selected) {
                    BaseAndroidUtilities.cancelRunOnUiThread(longPressAction);
                    int offset = getOffsetAt(x, y - verticalOffset);
                    if (offset >= 0 && offset <= text.length()) {
                        if (endHandle.offset != offset) {//prevent repeat
                            performHaptic();
                        }
                        endHandle.setOffset(offset);

                        if (endHandle.selected) {
                            showMagnifier(event.getX(), event.getY());
                        } else {
                            dismissMagnifier();
                        }
                        // Handles may cross while dragging; applySelection highlights the range
                        // between them in either order.
                        applySelection();
                        return true;
                    }
                }

                //拖动start handle的场景
                if (startHandle != null && startHandle.selected) {
                    BaseAndroidUtilities.cancelRunOnUiThread(longPressAction);
                    int offset = getOffsetAt(x, y - verticalOffset);
                    if (offset >= 0 && offset <= text.length()) {
                        if (startHandle.offset != offset) {
                            performHaptic();
                        }
                        startHandle.setOffset(offset);

                        if (startHandle.selected) {
                            showMagnifier(event.getX(), event.getY());
                        } else {
                            dismissMagnifier();
                        }
                        applySelection();
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                BaseAndroidUtilities.cancelRunOnUiThread(longPressAction);
                if (startHandle != null) {
                    startHandle.selected = false;
                }

                if (endHandle != null) {
                    endHandle.selected = false;
                }

                // If a drag carried one handle past the other, the two are swapped so startHandle
                // again holds the smaller offset. getText depends on this before the menu is
                // shown.
                if (hasSelection && startHandle != null && endHandle != null) {
                    //如果拖起了end和start，进行交换
                    if (startHandle.offset > endHandle.offset) {
                        SelectionHandle tmp = endHandle;
                        endHandle = startHandle;
                        startHandle = tmp;

                        startHandle.setStart(true);
                        endHandle.setStart(false);
                        applySelection();
                    }
                    onShowMenu(menu);
                }
                dismissMagnifier();
                break;
            }
            // A cancelled gesture drops the whole selection, unlike ACTION_UP, which keeps it.
            case MotionEvent.ACTION_CANCEL: {
                BaseAndroidUtilities.cancelRunOnUiThread(longPressAction);
                clearSelection();
                dismissMagnifier();
                break;
            }
        }
        // Returns true for every action reaching this point, including unhandled ones and moves
        // that fell through.
        return true;
    }

    private boolean isOverEndHandle(int x, int y) {
        return endHandle != null && endHandle.hitTest(x, y);
    }

    private boolean isOverStartHandle(int x, int y) {
        return startHandle != null && startHandle.hitTest(x, y);
    }

    private void clearSelection() {
        startHandle = null;
        endHandle = null;
        hasSelection = false;
        textView.highlightRange(0, 0);
        invalidateViews();
    }

    /**
     * Converts touch coordinates to character offset in the text.
     */
    private int getOffsetAt(int x, int y) {
        lineIndex = layout.getLineForVertical(y);
        int leftPadding = messageCell.getLeftOffset() + (ChatThemeUtils.isCustomTheme(accountId) ? BaseLayout.getDp12() : BaseLayout.getDp8());
        x -= leftPadding;
        int offset = layout.getOffsetForHorizontal(lineIndex, x);
        // On the last character of a non-final line, a touch past 60% of that character's width
        // snaps to the line end. Example: a character at x 200 that is 10 wide sets a threshold of
        // 206, so x 207 gives the offset after it.
        if (lineIndex < layout.getLineCount() - 1 && offset + 1 == layout.getLineEnd(lineIndex)) {
            //不是最后一行并且当前字的offset是行尾
            String len = "" + layout.getText().charAt(offset);
            double charW = layout.getPaint().measureText(len) * 0.6 + layout.getPrimaryHorizontal(offset);

            if (x >= charW) {
                offset++;
            }
        }
        // When the content's uuid needs cutting and the text has exactly one TextRefreshSpan,
        // offsets inside that span, including both ends, return -1 and cannot be selected or
        // dragged into.
        if (!Depot.getPs(accountId).noNeedCut(textView.getBinder().getContent().getUuid())) {
            Spannable spannable = (Spannable) layout.getText();
            if (null != spannable) {
                TextRefreshSpan[] spans = spannable.getSpans(0, layout.getText().length(), TextRefreshSpan.class);
                if (null != spans && spans.length == 1) {
                    int itemStart = spannable.getSpanStart(spans[0]);
                    int itemEnd = spannable.getSpanEnd(spans[0]);
                    if (offset >= itemStart && offset <= itemEnd) {
                        return -1;
                    }
                }
            }
        }


        return offset;
    }

    /**
     * Uses the layout paint's locale for word breaking, falling back to the device default when no
     * layout or paint is present.
     */
    private Locale getTextLocale2() {
        if (layout != null && layout.getPaint() != null) {
            return layout.getPaint().getTextLocale();
        }
        return Locale.getDefault();
    }

    /**
     * Highlights the smaller-to-larger offset range, so crossed handles still mark the right text.
     */
    private void applySelection() {
        if (startHandle != null && endHandle != null) {
            int start = Math.min(startHandle.offset, endHandle.offset);
            int end = Math.max(startHandle.offset, endHandle.offset);
            textView.highlightRange(start, end);
            invalidateViews();
        }
    }

    /**
     * Expands selection to the full word around the pressed position.
     */
    private void selectWordAtPress() {
        WordIterator wi = getWordIterator();
        int wordBounds = pressOffset;

        // With an int, >>> 32 shifts by zero because shift counts are masked to five bits. So left
        // and right both equal pressOffset, and the iterator is given an empty range at the press.
        int left = wordBounds >>> 32;
        int right = (int) (wordBounds & 0xFFFFFFFFL);

        wi.setCharSequence(layout.getText(), left, right);
        int start = wi.getBeginning(left);
        int end = wi.getEnd(right);

        // If no word boundary is found, the selection falls back to the single position from
        // pressOffset to the next offset to its right.
        if (start == BreakIterator.DONE || end == BreakIterator.DONE) {
            start = pressOffset;
            end = layout.getOffsetToRightOf(start);
        }

        // An empty range is widened to one character: toward the left when it sits at the text end
        // (10 and 10 in a 10-character text become 9 and 10), otherwise toward the right.
        if (start == end) {
            if (end == layout.getText().length()) {
                start -= 1;
            } else {
                end += 1;
            }
        }

        hasSelection = true;

        // SelectionHandle positions use lineIndex, which still holds the line found at
        // ACTION_DOWN.
        startHandle = new SelectionHandle(start);
        endHandle = new SelectionHandle(end);
        updateHandleDirection(false);
        applySelection();

        performHaptic();

        if (primaryView != null) {
            primaryView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
    }

    /**
     * Binds the helper to a specific message cell and text view.
     */
    public void bind(ChatMessageCell messageCell, ModelTextView textView) {
        this.messageCell = messageCell;
        this.textView = textView;
        this.layout = textView.getDisplayLayout();
        lineHeight = layout.getHeight() / layout.getLineCount();
    }

    /**
     * Drops the selection, cancels the pending long press, resets the text view and removes every
     * queued handler message, including pending auto-scroll and image-detect messages. After this,
     * textView is null until the next bind.
     */
    protected void release() {
        startHandle = null;
        endHandle = null;
        hasSelection = false;

        onSelectionReset();

        BaseAndroidUtilities.cancelRunOnUiThread(longPressAction);

        if (textView != null) {
            clearSelection();
            textView.resetState();
        }
        textView = null;
        invalidateViews();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Called at the start of every ACTION_DOWN and during release.
     */
    protected abstract void onSelectionReset();

    public void dismissMagnifier() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && magnifier != null) {
            magnifier.dismiss();
        }
    }

    /**
     * True while either handle is marked selected by hitTest, meaning a drag is in progress;
     * auto-scroll is allowed only then.
     */
    public boolean isDraggingHandle() {
        return (startHandle != null && startHandle.selected) || (endHandle != null && endHandle.selected);
    }

    /**
     * Draws start/end selection handles on canvas.
     */
    protected void drawHandles(Canvas canvas, Rect modelBounds) {
        if (hasSelection) {
            if (startHandle != null) {
                startHandle.draw(canvas);
            }

            if (endHandle != null) {
                endHandle.draw(canvas);
            }
        }
    }

    /**
     * Called after a menu action has been handled.
     */
    protected abstract void onMenuAction();

    /**
     * Called on ACTION_UP when a selection exists, after any handle swap, so the subclass can
     * place and show the menu.
     */
    protected abstract void onShowMenu(TextSelectorMenu menu);

    protected abstract Window getHostWindow();

    /**
     * Created once, on first use, so the locale read at that time stays in use for later
     * selections.
     */
    public WordIterator getWordIterator() {
        if (wordIterator == null) {
            wordIterator = new WordIterator(getTextLocale2());
        }
        return wordIterator;
    }

    /**
     * Redraws every view that shows part of the selection: the primary and secondary views and the
     * message cell, skipping any that are null.
     */
    public void invalidateViews() {
        if (primaryView != null) {
            primaryView.invalidate();
        }

        if (secondaryView != null) {
            secondaryView.invalidate();
        }

        if (messageCell != null) {
            messageCell.invalidate();
        }
    }

    /**
     * Reports whether a word or range is currently selected.
     */
    boolean isSelecting() {
        return hasSelection;
    }
}
