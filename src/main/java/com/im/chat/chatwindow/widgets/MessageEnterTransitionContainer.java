package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-size layer over the chat page on which the running message-enter animations (a sent
 * message flying from the input into the list) draw themselves, in the order they were added.
 */
public class MessageEnterTransitionContainer extends View {

    /** One running animation; it draws itself on the container's canvas. */
    public interface Transition {
        void draw(Canvas canvas);
    }

    private final List<Transition> transitions = new ArrayList<>();

    public MessageEnterTransitionContainer(Context context) {
        super(context);
    }

    public void addTransition(Transition transition) {
        transitions.add(transition);
        invalidate();
    }

    public void removeTransition(Transition transition) {
        transitions.remove(transition);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < transitions.size(); i++) {
            transitions.get(i).draw(canvas);
        }
    }
}
