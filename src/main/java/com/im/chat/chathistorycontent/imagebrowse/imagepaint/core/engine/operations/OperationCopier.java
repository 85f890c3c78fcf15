/*
 * Turns a shape into a new operation object of the matching type with its own RectF or Path, so
 * later edits to the source do not reach the copy.
 */
package com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.operations;

import android.graphics.Path;
import android.graphics.RectF;

import com.im.chat.chathistorycontent.imagebrowse.imagepaint.core.engine.PaintShape;

public class OperationCopier {
    public PaintShape copy(PaintShape paintShape) {
        if (paintShape != null) {
            // Null input and any mode other than these three return null.
            switch (paintShape.getMode()) {
                case ColorRect:
                    return new ColorRectOperation(new RectF(paintShape.getRect()), paintShape.getColor());
                case PixelRect:
                    return new PixelRectOperation(new RectF(paintShape.getRect()));
                case GausPen:
                    return new GausPenOperation(new Path(paintShape.getPath()), paintShape.getColor(), paintShape.getStrokeWidth());
            }
        }
        return null;
    }
}
