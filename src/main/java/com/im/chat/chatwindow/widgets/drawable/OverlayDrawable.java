/*
 * Draws a base drawable stretched to its own bounds, with an overlay drawable on top placed in one
 * of three ways that is chosen on each draw. The overlay reports redraws and scheduled frames to
 * this drawable, which passes them on to its own callback. State, opacity and color filter calls
 * go to the overlay only, while alpha goes to both. Intrinsic and minimum sizes come from
 * setIntrinsicSize when it has been set, otherwise from the base.
 */
package com.im.chat.chatwindow.widgets.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Overlays one drawable on top of another.
 */
public class OverlayDrawable extends Drawable implements Drawable.Callback
{
    private Drawable base;
    private Drawable overlay;

    private int intrinsicWidth;
    private int intrinsicHeight;
    /**
     * Zero means unset; draw then uses the overlay's own intrinsic size.
     */
    private int overlayWidth;
    private int overlayHeight;
    private int offsetX;
    private int offsetY;
    private int padX;
    private int padY;
    /**
     * When true, the overlay takes the full bounds, and overlay size, pad and offset are ignored.
     */
    private boolean fillBounds;

    /**
     * Creates a drawable that draws the overlay centered on top of the base.
     */
    public OverlayDrawable(Drawable base, Drawable overlay)
    {
        this(base, overlay, 0, 0);
    }

    /**
     * Creates a drawable that draws the overlay on top of the base, shifted from the center
     * by the given amounts.
     */
    public OverlayDrawable(Drawable base, Drawable overlay, int padX, int padY)
    {
        this.base = base;
        this.overlay = overlay;
        this.padX = padX;
        this.padY = padY;

        // Registering as the overlay's callback routes its invalidations and scheduled frames to
        // invalidateDrawable and scheduleDrawable here; the base is not registered.
        if (overlay != null)
            overlay.setCallback(this);
    }

    /**
     * Gets the base drawable.
     */
    public Drawable getBase()
    {
        return base;
    }

    /**
     * Gets the overlay drawable.
     */
    public Drawable getOverlay()
    {
        return overlay;
    }

    /**
     * Sets the intrinsic size.  If unset, will use the dimensions of the base drawable.
     */
    public void setIntrinsicSize(int width, int height)
    {
        intrinsicWidth = width;
        intrinsicHeight = height;
    }

    /**
     * Sets whether the overlay should fill the bounds.
     */
    public void setFillBounds(boolean fillBounds)
    {
        this.fillBounds = fillBounds;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The base is resized to the full bounds on every draw, so bounds changes need no
        // setBounds override.
        base.setBounds(getBounds());
        base.draw(canvas);
        if (overlay != null)
        {
            if (fillBounds)
            {
                overlay.setBounds(getBounds());
            }
            else if (overlayWidth != 0)
            {
                // Example: bounds centered at x 50, overlayWidth 20, padX 4 and offsetX 2 give a
                // left edge of 50 - 10 + 4 + 2 = 46 and a right edge of 66.
                int iStart = getBounds().centerX() - overlayWidth / 2 + padX + offsetX;
                int jStart = getBounds().centerY() - overlayHeight / 2 + padY + offsetY;
                overlay.setBounds(iStart, jStart, iStart + overlayWidth, jStart + overlayHeight);
            }
            else
            {
                // This path adds pad but not the setOffset values; the offset applies only when an
                // overlay size is set.
                int iStart = getBounds().centerX() - overlay.getIntrinsicWidth() / 2 + padX;
                int jStart = getBounds().centerY() - overlay.getIntrinsicHeight() / 2 + padY;
                overlay.setBounds(iStart, jStart, iStart + overlay.getIntrinsicWidth(), jStart + overlay.getIntrinsicHeight());
            }

            overlay.draw(canvas);
        }
    }

    public void setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
    }

    public void setOverlaySize(int width, int height) {
        this.overlayWidth = width;
        this.overlayHeight = height;
    }

    @Override
    public Drawable.ConstantState getConstantState()
    {
        return overlay.getConstantState();
    }

    @Override
    public int getIntrinsicHeight()
    {
        // A width or height of 0 counts as unset and falls back to the base.
        return intrinsicHeight == 0 ? base.getIntrinsicHeight() : intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return intrinsicWidth == 0 ? base.getIntrinsicWidth() : intrinsicWidth;
    }

    @Override
    public int getMinimumHeight()
    {
        return intrinsicHeight == 0 ? base.getMinimumHeight() : intrinsicHeight;
    }

    @Override
    public int getMinimumWidth()
    {
        return intrinsicWidth == 0 ? base.getMinimumWidth() : intrinsicWidth;
    }

    @Override
    public int getOpacity()
    {
        return overlay.getOpacity();
    }

    @Override
    public int[] getState()
    {
        return overlay.getState();
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable drawable)
    {
        // Any overlay redraw invalidates this whole drawable, which repaints base and overlay
        // together.
        invalidateSelf();
    }

    @Override
    public boolean isStateful()
    {
        return overlay.isStateful();
    }

    @Override
    public void jumpToCurrentState()
    {
        overlay.jumpToCurrentState();
    }

    @Override
    protected boolean onStateChange(int[] state)
    {
        return true;
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when)
    {
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha)
    {
        overlay.setAlpha(alpha);
        base.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        overlay.setColorFilter(cf);
    }

    @Override
    public boolean setState(int[] state)
    {
        // Only the overlay receives the state; returning true always tells the caller to redraw.
        overlay.setState(state);
        return true;
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what)
    {
        unscheduleSelf(what);
    }
}
