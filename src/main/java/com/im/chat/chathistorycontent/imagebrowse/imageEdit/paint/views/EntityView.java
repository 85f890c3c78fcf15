/*
 * Base for movable overlay items. It keeps the item's centre and turns it into the view's x and y,
 * scales itself through setScale, and draws a white frame while it is selected and the selection
 * is visible. It handles drag, tap and long press itself but leaves selection and menus to the
 * delegate, which must be set before touches do anything. The centre is reapplied on every layout
 * because it depends on the measured size.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.im.chat.chathistorycontent.imagebrowse.imageEdit.DisplaySize;
import com.im.chat.chathistorycontent.imagebrowse.imageEdit.FloatPoint;

import java.util.UUID;

/**
 * A movable item laid over the painting (text, sticker). Each one has its own id, which the undo
 * history uses to find it again after it is recreated.
 */
public class EntityView extends FrameLayout {

    /**
     * The host of the entities: tells whether they may be touched and hears about taps.
     */
    public interface Delegate {
        int[] getCenterLocation(EntityView entityView);

        boolean allowInteraction(EntityView entityView);

        boolean onEntitySelected(EntityView entityView);

        float[] getTransformedTouch(float x, float y);

        boolean onEntityMenuRequested(EntityView entityView);
    }

    /**
     * Random per instance and never changed, so a copy built through another constructor gets a
     * new id.
     */
    private final UUID uuid = UUID.randomUUID();
    /**
     * Centre of the entity, not its top-left corner.
     */
    protected FloatPoint position = new FloatPoint(0, 0);
    protected float scale = 1.0F;
    protected Delegate delegate;
    private boolean selected;
    private boolean selectionVisible = true;
    /**
     * Set once a drag passes the 8-unit slop, so the following ACTION_UP is not taken as a tap.
     */
    private boolean moved;
    private float previousX;
    private float previousY;

    public EntityView(Context context) {
        super(context);
    }

    public EntityView(Context context, FloatPoint position) {
        super(context);
        this.position = position;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public FloatPoint getPosition() {
        return position;
    }

    /**
     * Places the entity's centre at the point.
     */
    public void setPosition(FloatPoint position) {
        this.position = position;
        updatePosition();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    protected void updatePosition() {
        // The measured size turns the centre into a corner: centre (200, 100) with an 80×40 view
        // gives x 160, y 80. Before measuring, the size is 0 and the corner equals the centre;
        // onLayout corrects this.
        setX(position.x - getMeasuredWidth() / 2.0F);
        setY(position.y - getMeasuredHeight() / 2.0F);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePosition();
    }

    public DisplaySize getWidgetSize() {
        // Reports the laid-out size, which is 0×0 before the first layout.
        return new DisplaySize(getWidth(), getHeight());
    }

    public void applyWidgetSize(DisplaySize size) {
        // Nothing happens without layout params; fractions of the size are truncated.
        if (size == null || getLayoutParams() == null) {
            return;
        }
        getLayoutParams().width = (int) size.width;
        getLayoutParams().height = (int) size.height;
        requestLayout();
    }

    /**
     * Marks the entity selected; the frame is drawn around it.
     */
    public void select(FrameLayout selectionContainer) {
        selected = true;
        updateSelectionView();
    }

    public void deselect() {
        selected = false;
        updateSelectionView();
    }

    public void setSelectionVisibility(boolean visible) {
        selectionVisible = visible;
        updateSelectionView();
    }

    public void updateSelectionView() {
        if (selected && selectionVisible) {
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.TRANSPARENT);
            // A 2-pixel white border with a transparent fill, set as foreground so it draws over
            // the content.
            frame.setStroke(2, Color.WHITE);
            setForeground(frame);
        } else {
            setForeground(null);
        }
    }

    /**
     * Drags the entity; a tap without moving selects it, a long press on the selected one asks for the menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (delegate == null || !delegate.allowInteraction(this)) {
            return false;
        }
        // The delegate maps raw screen coordinates into the coordinates that the drag deltas are
        // measured in.
        float[] point = delegate.getTransformedTouch(event.getRawX(), event.getRawY());
        float x = point[0];
        float y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                previousX = x;
                previousY = y;
                // Returning true on down is needed to receive the move and up events of the same
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - previousX;
                float dy = y - previousY;
                if (moved || Math.hypot(dx, dy) > 8) {
                    moved = true;
                    // Movement is divided by the parent's x scale so the entity keeps pace with
                    // the finger in a zoomed parent: with a parent scale of 2, a 20-unit move
                    // shifts the position by 10. A scale of 0 is treated as 1 to avoid dividing by
                    // zero.
                    float parentScale = getParent() instanceof FrameLayout ? ((FrameLayout) getParent()).getScaleX() : 1.0F;
                    if (parentScale == 0) {
                        parentScale = 1.0F;
                    }
                    setPosition(new FloatPoint(position.x + dx / parentScale, position.y + dy / parentScale));
                    // The reference point only advances once a move is applied, so before the slop
                    // is passed the distance is always measured from the down point.
                    previousX = x;
                    previousY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // A still press on an already selected entity, held longer than the system
                    // long-press timeout, asks for the menu. Any other still press, including a
                    // long one on an unselected entity, selects it.
                    if (selected && event.getEventTime() - event.getDownTime() > ViewConfiguration.getLongPressTimeout()) {
                        delegate.onEntityMenuRequested(this);
                    } else {
                        delegate.onEntitySelected(this);
                    }
                }
                return true;
            default:
                // Other actions, such as cancel, are consumed without effect; moved is reset on
                // the next down.
                return true;
        }
    }
}
