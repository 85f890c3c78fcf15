package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Blank row of a list: as wide as the list and as tall as {@link #setHeight(int)} sets (0 until
 * then).
 */
public class EmptyCell extends FrameLayout {
    private int cellHeight;

    public EmptyCell(Context context) {
        super(context);
    }

    public void setHeight(int height) {
        if (cellHeight != height) {
            cellHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
    }
}
