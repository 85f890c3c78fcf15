/*
 * Animates a just-sent chat message by drawing a bitmap snapshot of its cell onto a transition
 * container, moving it from where it was sent toward the bottom of the center panel. The
 * constructor captures the snapshot and works out start and end positions, which depend on whether
 * the message is a sticker, text or voice. It then builds a 0 to 1 animator and registers itself
 * with the container. start() must be called to run it. Each frame stores the progress and
 * invalidates the container, draw(canvas) renders the snapshot for that progress, and on end the
 * transition is removed and the bitmap recycled.
 */
package com.im.chat.chatwindow.message_anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;

import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.modelview.ModelStickerView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.MessageEnterTransitionContainer;
import com.im.chat.chatwindow.widgets.MessageItemAnimator;
import com.im.chat.chatwindow.widgets.panels.ChatMainView;
import com.im.chat.chatwindow.widgets.panels.briefinput.BaseInputPanel;
import com.im.chat.message.model.DefaultImplMessage;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class MessageEnterAnimator implements MessageEnterTransitionContainer.Transition {
    private final ChatMessageCell cell;
    private final ChatMainView mainView;
    Bitmap snapshot;
    int startX;
    int startY;
    int endY;
    float progress;
    float scaleX;
    float scaleY;
    boolean fromSticker;
    boolean reversed;

    private ValueAnimator animator;

    private MessageEnterTransitionContainer container;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MessageEnterAnimator(ChatMessageCell cell, ChatMainView mainView, MessageEnterTransitionContainer container) {
        this.cell = cell;
        this.mainView = mainView;
        this.container = container;
        // The capture goes through runOnUiThread, so snapshot can still be null when draw first
        // runs; draw skips drawing until it exists.
        BaseAndroidUtilities.runOnUiThread(() -> captureSnapshot(cell));
        if (cell.getModel().isTargetType(ViewBinder.InnerType.STICKER)) {
            DefaultImplMessage.SendAnimationData data = cell.getModel().getContent().getSendAnimationData();

            // The sticker start X is the send position made relative to the cell's bubble: with
            // data.x 300 and a back view left of 40, startX is 260.
            startX = -cell.getModel().getBackView().left() + (int) data.x;
            startY = (int) data.y;

            // Both factors map the sticker's size at send time onto the cell's size; a data.width
            // of 200 over an inner width of 100 gives scaleX 2.0, which draw eases to 1.
            scaleX = 1.0f * data.width / cell.getModel().getInnerView(ModelStickerView.class).width();
            scaleY = 1.0f * data.height / cell.getMeasuredHeight();

            // reversed is still false at this point, so endY here is the center panel bottom minus
            // 12dp.
            endY = mainView.getCenterPanel().getBottom() - BaseLayout.getDp12() - (reversed ? cell.getMeasuredHeight() : 0);
            fromSticker = true;
        } else {

            BaseInputPanel.EditUiInfo inputEditUiInfo = mainView.getInputPanel().getInputEditUiInfo();

            startX = inputEditUiInfo.left;
            // The start Y is the top of the visible part of the input panel plus the edit field's
            // top offset inside it.
            startY = mainView.getInputPanel().getBottom() - mainView.getInputPanel().getInputPanelVisibleHeight() + inputEditUiInfo.top;

            endY = mainView.getCenterPanel().getBottom() - BaseLayout.getDp12() - (reversed ? cell.getMeasuredHeight() : 0);


            if (cell.getModel() != null && cell.getModel().isTargetType(ViewBinder.InnerType.TEXT)) {
                // For text, startX becomes the bubble's left minus the edit field's left, and draw
                // shifts the snapshot left by that amount at the beginning.
                startX = cell.getModel().getBackView().left() -startX;
            }else if(cell.getModel() != null && cell.getModel().isTargetType(ViewBinder.InnerType.VOICE)) {
                // Voice starts from the bubble width minus 80dp and is marked reversed, which
                // changes the horizontal direction, skips the vertical squash and lengthens the
                // duration. endY is lowered by the cell height here because the earlier
                // subtraction ran while reversed was false.
                startX = cell.getModel().getBackView().width() - BaseLayout.getDp80();
                reversed = true;
                endY -= cell.getMeasuredHeight();
            }

        }


        // This runs after reversed is settled because the duration depends on it.
        setupAnimator();
        container.addTransition(this);
    }

    private void setupAnimator() {

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(this::onAnimationUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.removeTransition(MessageEnterAnimator.this);
                // The recycled check keeps a bitmap that has already been recycled from being
                // recycled again.
                if (snapshot != null && !snapshot.isRecycled()) {
                    snapshot.recycle();
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // Voice runs for 200 ms and every other kind for 150 ms.
        animator.setDuration(reversed ? 200L : 150L);

    }

    private void onAnimationUpdate(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
        // Only the container is redrawn; the visible motion comes from draw reading the stored
        // progress.
        ViewCompat.postInvalidateOnAnimation(container);
    }

    private void captureSnapshot(ChatMessageCell cell) {
        // The bitmap takes the cell's measured size, so the cell must already be measured;
        // Bitmap.createBitmap throws on a zero width or height.
        snapshot = Bitmap.createBitmap(cell.getMeasuredWidth(), cell.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(snapshot);
        cell.draw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        if (snapshot == null) {
            return;
        }
        // The linear animator value is reshaped by the shared item-animator interpolator before
        // any position is derived from it.
        float progress = MessageItemAnimator.DEFAULT_INTERPOLATOR.getInterpolation(this.progress);
        canvas.save();
        paint.setAntiAlias(true);

        if (fromSticker) {

            // Sticker alpha fades from 100 to 0. X moves from startX plus the scaled cell width
            // toward 0, Y goes from startY to endY, and the scale goes toward 1. With startX 260,
            // cell width 100, scaleX 2 and progress 0.5, X is 260 - 130 + 100 = 230.
            paint.setAlpha((int) (100 * (1f - progress)));

            canvas.translate(startX + (-startX * progress) + (cell.getWidth()* scaleX) * (1f- progress), startY + (endY - startY) * progress);
            canvas.scale(scaleX + (1f - scaleX) * progress, scaleY + (1f - scaleY) * progress);

        }else {
            // The alpha fades from 50 to 0. When not reversed, the X factor is max(0, 1 - p -
            // 0.2), negated, so the offset reaches 0 at p = 0.8; with startX 30 and p 0.5 it is
            // -9. Reversed uses 1 - p with a positive sign.
            paint.setAlpha((int) (50 * (1f - progress)));
            canvas.translate(startX * Math.max(0f, (1f - progress) - (reversed ? 0f : 0.2f)) * (reversed ? 1 : -1), startY + (endY - startY) * progress);
        }
        if (!reversed) {
            // The vertical squash happens after the translation, so the snapshot collapses toward
            // its own top edge and reaches zero height at the end.
            canvas.scale(1f, 1f - progress);
        }
        canvas.drawBitmap(snapshot, 0, 0, paint);
        canvas.restore();
    }

    public void start() {
        // Nothing runs until start is called, even though the constructor has already registered
        // the transition with the container.
        if (animator != null) {
            animator.start();
        }
    }
}
