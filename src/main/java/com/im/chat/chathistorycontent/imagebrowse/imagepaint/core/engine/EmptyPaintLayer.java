/*
 * A layer whose draw call does nothing, leaving the canvas unchanged.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine;

import android.graphics.Canvas;

public class EmptyPaintLayer extends PaintLayer {

    @Override
    public void draw(final Canvas canvas) {

    }
}
