package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.util;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;

import editstate.ViewState;

/**
 * Animates the editor view from one ViewState to another; the animated value is a ViewState.
 */
public class FractionAnimator extends ValueAnimator {

    /**
     * True when the animation turns the view (start and end rotation differ).
     */
    private boolean rotating;

    public FractionAnimator() {
        setObjectValues(new ViewState(0, 0, 1, 0), new ViewState(0, 0, 1, 0));
        setEvaluator(new TypeEvaluator<ViewState>() {
            @Override
            public ViewState evaluate(float fraction, ViewState start, ViewState end) {
                return new ViewState(
                        start.x + fraction * (end.x - start.x),
                        start.y + fraction * (end.y - start.y),
                        start.scale + fraction * (end.scale - start.scale),
                        start.rotation + fraction * (end.rotation - start.rotation));
            }
        });
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void setStates(ViewState start, ViewState end) {
        setObjectValues(start, end);
        rotating = start.rotation != end.rotation;
    }

    public boolean getAnimationType() {
        return rotating;
    }
}
