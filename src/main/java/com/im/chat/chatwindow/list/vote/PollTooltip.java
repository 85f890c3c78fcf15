/*
 * Draws a small rounded tooltip with a downward arrow and white text from
 * ModelPollView.formatVoteCount(optionIndex), and reports its width so callers can position it.
 * The text layout is built once in the constructor, and the arrow path is built on the first draw
 * and then reused. After release() the tooltip no longer draws anything.
 */
package com.im.chat.chatwindow.list.vote;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.chat.chatwindow.list.modelview.ModelPollView;
import com.im.chat.chatwindow.widgets.BaseLayout;

public class PollTooltip {
    public int pollId;
    public int optionIndex;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Layout textLayout;
    private Path arrowPath;
    private boolean released;

    public PollTooltip(int pollId, int optionIndex) {
        this.pollId = pollId;
        this.optionIndex = optionIndex;
        textLayout = new TextLayoutBuilder().setTextSize(BaseLayout.getSp14())
            .setTextColor(Color.WHITE).setText(ModelPollView.formatVoteCount(optionIndex)).build();
        // One paint fills both the rounded body and the arrow, so the two join as a single shape.
        paint.setColor(0xB81C1C1C);
    }

    /**
     * Layout and paint become null here, so draw() must check the released flag before it uses
     * either of them.
     */
    public void release() {
        released = true;
        textLayout = null;
        paint = null;
        pollId = -1;
    }

    public void draw(Canvas canvas) {
        if (released) {
            return;
        }
        // The text is padded by dp8 on each side and dp4 above and below, and the translate
        // further down shifts the text by the same amounts.
        int totalWidth = textLayout.getWidth() + BaseLayout.getDp8() * 2;
        int totalHeight = textLayout.getHeight() + BaseLayout.getDp4() * 2;
        canvas.drawRoundRect(0, 0, totalWidth, totalHeight,
            (float) BaseLayout.getDp8(), (float) BaseLayout.getDp8(), paint);

        // The path is cached at the size of the first draw, which holds because the text never
        // changes after construction.
        if (arrowPath == null) {
            arrowPath = new Path();
            // The arrow's base is dp10 wide and centred under the body. For example, with a 100 px
            // width and a dp10 of 20 px, the base runs from 40 to 60 and the tip is at 50, dp7
            // below the body.
            arrowPath.moveTo(totalWidth - BaseLayout.getDp10() >> 1, totalHeight);
            arrowPath.lineTo(totalWidth >> 1, totalHeight + BaseLayout.getDp7());
            arrowPath.lineTo(totalWidth + BaseLayout.getDp10() >> 1, totalHeight);
            arrowPath.close();
        }
        canvas.drawPath(arrowPath, paint);
        canvas.save();
        canvas.translate(BaseLayout.getDp8(), BaseLayout.getDp4());
        textLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * This gives the same width that draw() uses, and only the padding once the tooltip has been
     * released.
     */
    public int getTotalWidth() {
        return textLayout != null ? textLayout.getWidth() + BaseLayout.getDp8() * 2 :
            BaseLayout.getDp8() * 2;
    }
}
