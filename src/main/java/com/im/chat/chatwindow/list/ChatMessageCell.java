/*
 * Draws one chat message row inside a RecyclerView and handles its touch feedback: swipe-to-reply,
 * pinch-to-zoom and a fading highlight. Each touch goes first to the delegate's pinch helper.
 * Release or cancel finishes any reply drag before the base view handles the event. Horizontal
 * movement lives in dragTranslationX and animationOffsetX and is applied by translating the canvas
 * in onDraw, because setTranslationX is overridden to ignore calls. The highlight is a full-cell
 * rectangle whose alpha steps down by 5 per frame until zero. Whether the parent is a ChatListView
 * or a ChatCenterPanel decides which host answers the cell's queries.
 */
package com.im.chat.chatwindow.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.chatwindow.DiscussionActivity;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.image.PinchToZoomHelper;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.ModelVideoView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.drawable.ReplyDrawable;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.chatwindow.widgets.span.IndexSpan;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.search.chat.ChatSearchManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Implements PositionListener so that a selected position seeks the animation of the cell's video
 * inner view.
 */
public class ChatMessageCell extends MsgCell implements IndexSpan.PositionListener {
    /**
     * Its dragging and swipe-triggered flags drive the reply drag handling and block pinch
     * handling during a drag.
     */
    private final ChatCellGestureHandler gestureDetector;
    /**
     * Starts with colour 0, fully transparent. highlight sets the theme overlay colour at alpha
     * 51, and fadeHighlight and onDraw lower the alpha from there.
     */
    private Paint highlightPaint;
    /**
     * Extra horizontal shift, added to dragTranslationX when onDraw translates the canvas.
     */
    private float animationOffsetX;
    private ChatCellDelegate delegate;
    /**
     * Created lazily by scheduleFade. Set back to null after it runs or when highlight cancels it.
     */
    private Runnable fadeRunnable;

    /**
     * Built on the first drag update and cleared when the drag offset is reset.
     */
    private ReplyDrawable replyDrawable;
    /**
     * Makes the haptic tick fire only once per drag, when the reply threshold is first crossed.
     */
    private boolean replyTriggered;

    public ChatMessageCell(Context context) {
        this(context, null);
    }

    public ChatMessageCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMessageCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        if (highlightPaint == null) {
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint.setColor(0);
        }

        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        setLongClickable(true);
        gestureDetector = new ChatCellGestureHandler(context, this);
    }

    /**
     * Returns true only when the pinch helper consumed the event, and is skipped while a reply
     * drag is in progress. If the touch hits no zoomable model and the helper is not already
     * tracking this cell, it returns false so normal touch handling goes on.
     */
    private boolean handlePinchToZoom(MotionEvent event) {
        ChatCellDelegate delegate = this.delegate;
        final PinchToZoomHelper pinchHelper = delegate == null ? null : delegate.getPinchToZoomHelper();

        if (model != null && pinchHelper != null && !gestureDetector.isDragging()) {
            MessageItemModel pinchModel = model.getPinchToZoomModel(event);
            if (pinchModel == null && !pinchHelper.isActiveFor(this)) {
                return false;
            }
            return pinchHelper.handleTouch(event, pinchModel, this);
        }
        return false;
    }

    /**
     * Reports a reply to the delegate if the swipe reached its trigger, then clears the trigger
     * flag.
     */
    private void finishDragReply() {
        if (gestureDetector.isSwipeTriggered()) {
            delegate.didReply(this, model);
        }

        gestureDetector.setSwipeTriggered(false);

        // While the reply icon is still animating, the reset waits for its progress listener
        // instead of happening here.
        if (replyDrawable != null && replyDrawable.isAnimating()) {
            replyDrawable.setProgressListener(value -> animateReplyDrawable(value));
            return;
        }

        setDragTranslationX(0);
        replyDrawable = null;
        replyTriggered = false;
    }

    /**
     * Builds the reply icon on first use and then feeds it the current drag distance.
     */
    private void updateReplyDrawable() {
        if (replyDrawable == null) {
            replyDrawable = getReplyDrawable();
            Rect bounds = replyDrawable.getBounds();

            // Forwards invalidations so the drawable's animation repaints this cell; scheduling
            // requests are ignored.
            replyDrawable.setCallback(new Drawable.Callback() {
                @Override
                public void invalidateDrawable(@NonNull Drawable who) {
                    invalidate();
                }

                @Override
                public void scheduleDrawable(@NonNull Drawable who,
                                             @NonNull Runnable what,
                                             long when) {
                    /* no-op */
                }

                @Override
                public void unscheduleDrawable(@NonNull Drawable who,
                                               @NonNull Runnable what) {
                    /* no-op */
                }
            });

            Rect rect = model.getBackView().getRect();
            // Custom themes place the icon just past the bubble's right edge, others near the
            // cell's right edge. The extra dp20 pushes it further right.
            int left = ChatThemeUtils.isCustomTheme(model.getAccountId())
                    ? (rect.right + BaseLayout.getDp4())
                    : (getMeasuredWidth() - BaseLayout.getDp12());
            // onDraw draws the icon in the canvas shifted by dragTranslationX, so a negative
            // offset slides it left into view along with the bubble.
            left += BaseLayout.getDp20();

            bounds.left = left;
            // A dp28 square centred vertically on the bubble, e.g. bubble top 100, height 200 and
            // a dp28 of 84 pixels give top 158 and bottom 242.
            bounds.top = rect.top + (rect.height() - BaseLayout.getDp28()) / 2;
            bounds.right = bounds.left + BaseLayout.getDp28();
            bounds.bottom = bounds.top + BaseLayout.getDp28();
            replyDrawable.setBounds(bounds);
        }

        // updateOffset receives the absolute drag distance. The first time it returns true during
        // a drag, a keyboard-tap haptic plays even if the user turned haptics off globally.
        if (replyDrawable.updateOffset(Math.abs(dragTranslationX)) && !replyTriggered) {
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                                  HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            replyTriggered = true;
        }
    }

    /**
     * Progress callback from the reply drawable. Each value below 1 scales the remaining offset by
     * (1 - value), e.g. -60 at 0.25 becomes -45, compounding across calls. At 1 or above, the
     * offset and reply state are reset.
     */
    private void animateReplyDrawable(float value) {
        if (value < 1.0f) {
            dragTranslationX *= (1 - value);
        } else {
            setDragTranslationX(0);
            replyDrawable = null;
            replyTriggered = false;
        }

        // Invalidates the parent, since the write above goes straight to the field and does not
        // redraw this cell.
        if (getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
    }

    /**
     * Runs one second after scheduleFade and drops the alpha by 5, e.g. from 51 to 46. That puts
     * it inside onDraw's range between 0 and 51, so onDraw keeps fading it each frame.
     */
    private void fadeHighlight() {
        removeCallbacks(fadeRunnable);
        highlightPaint.setAlpha(Math.max(0, highlightPaint.getAlpha() - 5));
        invalidate();
        fadeRunnable = null;
    }

    private ReplyDrawable getReplyDrawable() {
        return new ReplyDrawable(getContext(), model.getAccountId());
    }

    /**
     * Marks the model for self-destruction when shouldSelfDestroy holds, otherwise clears the
     * mark. Info is hidden only when both isInfoVisible and isTimeVisible are true.
     */
    @Override
    protected void updateMessageState() {
        if (shouldSelfDestroy()) {
            model.addSelfDestroy();
        } else {
            model.clearSelfDestroy();
        }

        model.setHideInfo(isInfoVisible() && isTimeVisible());
    }

    /**
     * False without a model or for an unknown parent; otherwise the parent decides from the model
     * and the cell's top and bottom.
     */
    public boolean isVisibleInList() {
        if (model == null) {
            return false;
        }

        int top = getTop();
        int bottom = getBottom();
        if (getParent() instanceof ChatListView) {
            return ((ChatListView) getParent()).handleGroupTap(model, top, bottom);
        }
        if (getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) getParent()).isClosestToCenter(model, top, bottom);
        }
        return false;
    }

    public void scheduleFade() {
        if (fadeRunnable == null) {
            fadeRunnable = () -> fadeHighlight();
        }
        postDelayed(fadeRunnable, 1000);
    }

    /**
     * Casts the binder to MessageItemModel; returns false when there is no delegate or no pinch
     * helper.
     */
    public boolean isPinchConsumed(@NonNull ViewBinder holder) {
        ChatCellDelegate delegate = this.delegate;
        PinchToZoomHelper pinchToZoomHelper = delegate == null ? null : delegate.getPinchToZoomHelper();
        return pinchToZoomHelper != null && pinchToZoomHelper.isZooming(this,
                                                                              (MessageItemModel) holder);
    }

    public void notifyItemSelected() {
        if (model == null) {
            return;
        }
        if (getParent() instanceof ChatListView) {
            ((ChatListView) getParent()).onMsgSelected(model);
        } else if (getParent() instanceof ChatCenterPanel) {
            ((ChatCenterPanel) getParent()).removeDistanceEntry(model);
        }
    }

    /**
     * Ignored in multi-select mode. Non-animated offsets are clamped to no further left than
     * -dp60; animated offsets pass unclamped. The reply icon updates only while the gesture
     * handler reports a drag.
     */
    public void setDragOffset(float dx, boolean animated) {
        if (isMultiSelectMode()) {
            return;
        }
        dragTranslationX = animated ? dx : Math.max(dx, -BaseLayout.getDp60());
        if (gestureDetector.isDragging()) {
            updateReplyDrawable();

            if (getParent() instanceof View) {
                ((View) getParent()).postInvalidate();
            }
        }

        invalidate();
    }

    /**
     * Cancels any pending fade and paints the theme overlay at alpha 51, which is 20% of 255. With
     * autoFade, fading starts after one second; otherwise the highlight holds until a later fade
     * or attach.
     */
    public void highlight(boolean autoFade) {
        if (fadeRunnable != null) {
            removeCallbacks(fadeRunnable);
            fadeRunnable = null;
        }

        highlightPaint.setColor(ChatThemeUtils.getOverlayColor(getContext(), model.getAccountId()));
        highlightPaint.setAlpha(51);

        invalidate();

        if (autoFade) {
            scheduleFade();
        }
    }

    /**
     * Does nothing without a conversation or a discussion. The cast needs the cell's context to be
     * an Activity.
     */
    public final void openDiscussion() {
        if (getConversation() == null || model.getDiscussion() == null) {
            return;
        }

        DiscussionActivity.launch((Activity) getContext(),
                                          hashCode(),
                                          getConversation(),
                                          model.getDiscussion());
    }

    public void onGroupItemClick(@NonNull MessageItemModel model) {
        delegate.didClickGroupItem(this, model);
    }

    public void onModelClick() {
        onItemClick(model);
    }

    public void onItemClick(@NonNull MessageItemModel model) {
        ChatCellDelegate delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.didClick(this, model, false);
    }

    /**
     * Skipped when detached, when there is no model, or for secure messages; null inner views are
     * passed over.
     */
    public void refreshInnerViews(boolean byWord) {
        if (!isAttachedToWindow() || model == null || model.isSecureMessage()) {
            return;
        }

        for (int i = 0; i < model.getInners().size(); i++) {
            MessageInnerView view = (MessageInnerView) model.getInners().get(i);
            if (view == null) {
                continue;
            }
            view.highlightSearchResult(model.getContent(), byWord);
        }
    }

    @Override
    public void onPositionSelected(int position) {
        if (model == null || !isAttachedToWindow()) {
            return;
        }

        ModelVideoView mediaView = model.getInnerView(ModelVideoView.class);
        if (mediaView == null) {
            return;
        }
        mediaView.seekAnimation(position);
    }

    public float getAnimationOffsetX() {
        return animationOffsetX;
    }

    public ChatCellDelegate getDelegate() {
        return delegate;
    }

    public ChatCellGestureHandler getGestureDetector() {
        return gestureDetector;
    }

    /**
     * For a cell in a file or media group, returns the content of every binder in the group view.
     * Otherwise it returns a one-element list, or an empty list when there is no model.
     */
    @NonNull
    public List<DefaultImplMessage> getMessageList() {
        List<DefaultImplMessage> msgs = new ArrayList<>();
        if (getModel() == null) {
            return msgs;
        }
        if (getModel().isInFileGroup() || getModel().isInMediaGroup()) {
            for (MessageItemModel obj : getModel().getMediaGroupView().getBinders()) {
                msgs.add(obj.getContent());
            }
        } else {
            msgs.add(getModel().getContent());
        }
        return msgs;
    }

    @Nullable
    public ChatSearchManager getSearchHelper() {
        if (getParent() instanceof ChatListView) {
            return ((ChatListView) getParent()).getSearchHelper();
        }
        return null;
    }

    public final float getSelectTranslationX() {
        return selectTranslationX;
    }

    /**
     * Reports the drag offset rather than a framework translation, matching how onDraw shifts the
     * content.
     */
    @Override
    public float getTranslationX() {
        return dragTranslationX;
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    /**
     * Runs after MsgCell's attach logic, which installs any pending model. A stored multiSelect
     * value triggers one highlight, using it as the autoFade flag, and is then cleared. Otherwise
     * any fade is cancelled and the highlight hidden.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (model.multiSelect != null) {
            highlight(model.multiSelect);
            model.multiSelect = null;
        } else {
            removeCallbacks(fadeRunnable);
            highlightPaint.setAlpha(0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before any translation, so the highlight covers the whole cell whatever the drag.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), highlightPaint);
        // Alpha 51 is a fresh, steady highlight. Values strictly between 0 and 51 drop by 5 and
        // request another frame in 30 ms, e.g. 46 reaches 0 after ten frames.
        if (highlightPaint.getAlpha() < 51 && highlightPaint.getAlpha() > 0) {
            highlightPaint.setAlpha(Math.max(highlightPaint.getAlpha() - 5, 0));
            postInvalidateDelayed(30);
        }

        // Each save here is paired with a restore under the same condition below; drag and select
        // translations stack when both are active.
        if (dragTranslationX != 0 || animationOffsetX != 0) {
            canvas.save();
            canvas.translate(dragTranslationX + animationOffsetX, 0);
        }

        if (isSelectOffsetActive()) {
            canvas.save();
            canvas.translate(selectTranslationX, 0);
        }

        super.onDraw(canvas);

        // draw reply drawable
        if (replyDrawable != null) {
            replyDrawable.draw(canvas);
        }

        if (dragTranslationX != 0 || animationOffsetX != 0) {
            canvas.restore();
        }
        if (isSelectOffsetActive()) {
            canvas.restore();
        }
        // Drawn after both restores, so the checkbox is not moved by drag or select offsets. It is
        // omitted during drawNoDecor and drawSnapshot.
        if (!isRendering()) {
            super.drawCheckBox(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch handling comes first; a consumed event skips the reply finish and the base
        // handling.
        if (handlePinchToZoom(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel ends any reply drag and resets the gesture handler's inner
                // state before the base view sees the event.
                finishDragReply();
                gestureDetector.resetInners();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setAnimationOffsetX(float offset) {
        if (animationOffsetX == offset) {
            return;
        }
        // Applied by translating the canvas in onDraw, because this class's setTranslationX ignores calls.
        animationOffsetX = offset;
        invalidate();
    }

    public void setDelegate(ChatCellDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Takes the non-animated path, so the value is clamped to no further left than -dp60.
     */
    public void setDragTranslationX(float dragTranslationX) {
        setDragOffset(dragTranslationX, false);
    }

    @Override
    public void setTranslationX(float translationX) {
        // no-op
    }
}
