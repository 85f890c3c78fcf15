/*
 * Circular image view that draws a ViewProgressIndicator on top of the image, after the image has
 * drawn. The indicator is a square of side size, centred in the measured bounds. It is reset
 * whenever the view changes size.
 */
package com.im.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.im.common.audio.widget.CircleImageView;
import com.im.chat.chatwindow.widgets.progress.ViewProgressIndicator;
import com.lorrotor.utilities.BaseAndroidUtilities;

public class BaseProgressView extends CircleImageView {

    /**
     * Created in the two-argument constructor with a 2 dp stroke. The single-argument constructor
     * chains to it, so this is set before any draw.
     */
    protected ViewProgressIndicator progress;
    /**
     * Side of the progress square in pixels. It stays 0 until setSize is called.
     */
    private int size;

    public BaseProgressView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Centres the square and derives an extra offset. Example: width 100 and size 40 give l =
        // 30, then ll = (30 - 50) / 2 = -10.
        int l = (getMeasuredWidth() - size) / 2;
        int t = (getMeasuredHeight() - size) / 2;
        int ll = (l - getMeasuredWidth() / 2) / 2;
        int tt = (t - getMeasuredHeight() / 2) / 2;
        progress.setOffset(ll, tt);
        progress.setProgressBounds(l, t, l + size, t + size);
        progress.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        progress.reset();
    }

    public BaseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = new ViewProgressIndicator(this);
        progress.setStrokeWidth(BaseAndroidUtilities.dp(2.0F));
    }

    public void setSize(int size) {
        this.size = size;
    }
}
