/*
 * Parent for the overlay entities that also handles touches landing on its own area, which are the
 * ones its children leave unhandled. While there is a selection, it claims the gesture on down and
 * deselects on up. It ignores every touch while the delegate says not to receive them.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the entities laid over the painting. A tap on its empty area deselects the selected one.
 */
public class EntitiesContainerView extends FrameLayout {

    /**
     * The host: whether touches are taken now, and the selection.
     */
    public interface Delegate {
        boolean shouldReceiveTouches();

        void onEntityDeselect();

        EntityView getSelectedEntity();
    }

    private final Delegate delegate;

    public EntitiesContainerView(Context context, Delegate delegate) {
        super(context);
        this.delegate = delegate;
    }

    public int entitiesCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            // Only EntityView children are counted; children of any other type are skipped.
            if (getChildAt(i) instanceof EntityView) {
                count++;
            }
        }
        return count;
    }

    public void bringViewToFront(View view) {
        // Removing and re-adding at the end makes the view draw last and get touches first; a view
        // that is already last is left in place.
        if (indexOfChild(view) != getChildCount() - 1) {
            removeView(view);
            addView(view, getChildCount());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!delegate.shouldReceiveTouches()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && delegate.getSelectedEntity() != null) {
            delegate.onEntityDeselect();
            return true;
        }
        // Claiming ACTION_DOWN is what lets the ACTION_UP above arrive; without a selection the
        // touch is not taken.
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && delegate.getSelectedEntity() != null;
    }
}
