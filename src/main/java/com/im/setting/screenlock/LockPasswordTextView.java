/*
 * Passcode digit cell that draws its text normally or, in password mode, only a white dot dp_12
 * across centred in the view. Setting any text leaves password mode, so the owner must call
 * setPasswordMode again to hide a new digit.
 */
package com.im.setting.screenlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class LockPasswordTextView extends AppCompatTextView {

    Paint dotPaint = new Paint();
    RectF dotBounds = new RectF();
    boolean passwordMode;

    public LockPasswordTextView(Context context) {
        super(context);
    }

    public LockPasswordTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPasswordTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In password mode the text itself is never drawn, only the dot.
        if (!passwordMode) {
            super.onDraw(canvas);
        } else {
            canvas.drawOval(dotBounds, dotPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The dot bounds are a square of side d centred in the view: with w=100, h=60 and d=36,
        // the oval spans x 32..68 and y 12..48. They are recomputed only when the size changes.
        int x1, x2, y1, y2, d;
        d = ApplicationUtil.getDimensionInt(R.dimen.dp_12);
        x1 = (w - d) / 2;
        x2 = (w + d) / 2;
        y1 = (h - d) / 2;
        y2 = (h + d) / 2;

        dotBounds.set(x1, y1, x2, y2);

        dotPaint.setFakeBoldText(false);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(ContextCompat.getColor(getContext(), R.color.white_final));
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setPasswordMode(boolean enable) {
        passwordMode = enable;
        invalidate();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        passwordMode = false;

        super.setText(text, type);
    }

}
