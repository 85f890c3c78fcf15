/*
 * Turns a two-finger gesture on a cell's photo or video into a scaled, shifted copy drawn above
 * the list. handleTouch starts a pinch when a cell reports two pointers on a model with media,
 * records the media rectangle in parent coordinates and the starting finger spread and midpoint,
 * and adds a full-size overlay view. Later events update scale and translation and redraw the
 * overlay, whose onDraw paints the model's ImageReceiver. Lifting a finger or cancelling removes
 * the overlay and tells the callback; the cell and model fields being set is what marks a pinch as
 * active.
 */
package com.im.chat.chatwindow.list.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;

/**
 * Two-finger zoom of a photo or video in the message list. While the fingers are down, the media is
 * drawn scaled in an overlay on the chat page, clipped between the anchor's top and bottom, and
 * snaps back when they lift.
 */
public class PinchToZoomHelper {

    public interface PinchCallback {
        void onPinchStart(ChatMessageCell cell, MessageItemModel model);

        void onPinchEnd(ChatMessageCell cell);

        TextureView getTextureView();
    }

    /**
     * Fills anchor[0] with the top and anchor[1] with the bottom of the area the overlay may draw in.
     */
    public interface AnchorProvider {
        void computeAnchor(float[] anchor);
    }

    private final ViewGroup parent;
    private AnchorProvider anchorProvider;
    private PinchCallback callback;
    @Nullable
    private ChatMessageCell cell;
    @Nullable
    private MessageItemModel model;
    @Nullable
    private Overlay overlay;
    /**
     * Top and bottom of the drawing band in parent coordinates, reset on each start.
     */
    private final float[] anchor = new float[2];
    /**
     * Media rectangle in parent coordinates; its centre is the pivot for scaling.
     */
    private final RectF mediaRect = new RectF();
    private float startDistance;
    private float startX;
    private float startY;
    private float scale = 1f;
    private float translateX;
    private float translateY;

    public PinchToZoomHelper(@NonNull ViewGroup parent) {
        this.parent = parent;
    }

    public void setAnchorProvider(AnchorProvider anchorProvider) {
        this.anchorProvider = anchorProvider;
    }

    public void setCallback(PinchCallback callback) {
        this.callback = callback;
    }

    public boolean isPinching() {
        return cell != null;
    }

    public boolean isActiveFor(@NonNull ChatMessageCell cell) {
        return this.cell == cell;
    }

    public boolean isZooming(@NonNull ChatMessageCell cell, @NonNull MessageItemModel model) {
        return this.cell == cell && this.model == model;
    }

    /**
     * A touch from a cell: two pointers on a zoomable model start a pinch; while pinching, the
     * events move it.
     */
    public boolean handleTouch(@NonNull MotionEvent event, @Nullable MessageItemModel model, @NonNull ChatMessageCell cell) {
        if (this.cell == null) {
            // A pinch starts on the first event with two or more pointers, whatever its action,
            // and only for a model whose media view exists.
            if (model == null || event.getPointerCount() < 2 || model.getMediaBiv() == null) {
                return false;
            }
            start(event, model, cell);
            return true;
        }
        // While one cell pinches, touches from other cells are not consumed.
        if (this.cell != cell) {
            return false;
        }
        return handleTouch(event);
    }

    /**
     * A touch while pinching, in the coordinates of the pinched cell.
     */
    public boolean handleTouch(@NonNull MotionEvent event) {
        if (cell == null) {
            return false;
        }
        int action = event.getActionMasked();
        // Any lifted finger ends the pinch, even with a third still down.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP || event.getPointerCount() < 2) {
            finish();
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // Scale is the ratio of finger spreads and never below 1: spread 200 at start and 300
            // now gives 1.5, and 100 gives 1. Translation is how far the midpoint has moved since
            // start.
            scale = Math.max(1f, distance(event) / startDistance);
            translateX = (event.getX(0) + event.getX(1)) / 2 - startX;
            translateY = (event.getY(0) + event.getY(1)) / 2 - startY;
            if (overlay != null) {
                overlay.invalidate();
            }
        }
        return true;
    }

    private void start(MotionEvent event, MessageItemModel model, ChatMessageCell cell) {
        this.cell = cell;
        this.model = model;
        AbstractFileModelView<?> media = model.getMediaBiv();
        mediaRect.set(media.getRectF());
        int[] cellLocation = new int[2];
        int[] parentLocation = new int[2];
        cell.getLocationInWindow(cellLocation);
        parent.getLocationInWindow(parentLocation);
        // Window locations of cell and parent move the media rectangle from the cell's coordinates
        // into the parent's, where the overlay draws.
        mediaRect.offset(cellLocation[0] - parentLocation[0], cellLocation[1] - parentLocation[1]);
        // Clamped to 1 so fingers starting at one point cannot make the scale divide by zero.
        startDistance = Math.max(1f, distance(event));
        startX = (event.getX(0) + event.getX(1)) / 2;
        startY = (event.getY(0) + event.getY(1)) / 2;
        scale = 1f;
        translateX = 0;
        translateY = 0;
        anchor[0] = 0;
        // The default band is the whole parent; the provider may narrow it.
        anchor[1] = parent.getHeight();
        if (anchorProvider != null) {
            anchorProvider.computeAnchor(anchor);
        }
        overlay = new Overlay(parent.getContext());
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (callback != null) {
            callback.onPinchStart(cell, model);
        }
    }

    private void finish() {
        // Kept so the callback gets the cell after the state is cleared, when isPinching already
        // returns false.
        ChatMessageCell finished = cell;
        if (overlay != null) {
            parent.removeView(overlay);
            overlay = null;
        }
        cell = null;
        model = null;
        if (callback != null && finished != null) {
            callback.onPinchEnd(finished);
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private class Overlay extends View {
        Overlay(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Reads the helper's current model; after finish it is null and nothing is drawn.
            MessageItemModel current = model;
            if (current == null || current.getMediaBiv() == null || current.getMediaBiv().getImageReceiver() == null) {
                return;
            }
            canvas.save();
            canvas.clipRect(0, anchor[0], getWidth(), anchor[1]);
            // Translate, then scale about the media centre: the media grows in place and then
            // follows the fingers' midpoint.
            canvas.translate(translateX, translateY);
            canvas.scale(scale, scale, mediaRect.centerX(), mediaRect.centerY());
            // Overwrites the receiver's bounds, which its cell also sets, with the parent-space
            // rectangle.
            current.getMediaBiv().getImageReceiver().setBounds((int) mediaRect.left, (int) mediaRect.top, (int) mediaRect.right, (int) mediaRect.bottom);
            current.getMediaBiv().getImageReceiver().draw(canvas);
            canvas.restore();
        }
    }
}
