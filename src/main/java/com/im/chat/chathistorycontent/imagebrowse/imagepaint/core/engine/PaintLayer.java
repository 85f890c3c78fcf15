/*
 * Base type for layers that render themselves onto a supplied canvas.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine;

import android.graphics.Canvas;

public abstract class PaintLayer {

    public abstract void draw(final Canvas canvas);
}
