/*
 * Text view that can draw a rotating filled quarter-circle wedge over its left compound drawable.
 * startSpinning and stopSpinning set a flag and invalidate. While the flag is set, each onDraw
 * draws the wedge 5 degrees further on and schedules another draw 30 ms later, so the loop ends by
 * itself once the flag is cleared.
 */
package com.im.chat.chatwindow.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatTextView;

import com.im.R;
import com.im.common.util.ViewUtils;

public class AnimTextView extends AppCompatTextView {

    private boolean spinning = false;
    private int spinStep;
    /**
     * One static paint is shared by all instances and created by the first constructor; its color
     * is set again on every draw.
     */
    private static Paint borderPaint;

    public AnimTextView(Context context, int textAppearance, boolean bold) {
        super(context);

        setTextAppearance(context, textAppearance);
        if (bold) {
            ViewUtils.setFakeBold(this);
        }
        initPaint();

    }



    private void initPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStrokeWidth(1);
            borderPaint.setAntiAlias(true);
            borderPaint.setDither(true);
        }
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!spinning) {
            return;
        }

        // Index 0 is the left compound drawable, which must be set while spinning because its size
        // bounds the wedge.
        Drawable drawable = getCompoundDrawables()[0];

        borderPaint.setColor(getResources().getColor(R.color.prompt_text));
        float left = getPaddingLeft();
        float right = left + drawable.getIntrinsicWidth();
        float top = getHeight() / 2.0f - drawable.getIntrinsicHeight() / 2.0f;
        float bottom = top + drawable.getIntrinsicHeight();
        borderPaint.setStyle(Paint.Style.FILL);
        // The start angle is spinStep * 5 - 45 degrees with a 90-degree sweep; step 20 gives a
        // wedge from 55 to 145 degrees.
        canvas.drawArc(left, top, right, bottom, (spinStep * 5 - 45) % 360,  90, true, borderPaint);
        spinStep++;
        postInvalidateDelayed(30);
    }




}
