/*
 * Draws one line of text over a solid background color, padded from the top-left of its bounds.
 * Nothing is drawn until setText supplies non-empty text.
 */
package com.im.chat.chathistorycontent.stickyhead;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.itemview.BaseItemDrawable;

/**
 * 分组头
 */
public class HeaderTextDrawable extends BaseItemDrawable {
    private String text;

    private int paddingLeft = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
    private int paddingTop = ApplicationUtil.getDimensionInt(R.dimen.dp_15);
    /**
     * Resolved when the object is created, so BaseActivity.instance must already be set.
     */
    private int backgroundColor = ContextCompat.getColor(BaseActivity.instance, R.color.white);
    private Paint paint;

    public HeaderTextDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(ApplicationUtil.getDimensionInt(R.dimen.dp_13));
        paint.setColor(ContextCompat.getColor(BaseActivity.instance, R.color.prompt_text));
        paint.setTextAlign(Paint.Align.LEFT);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        if (TextUtils.isEmpty(text)) return;

        Rect bounds = getBounds();
        // drawColor fills the canvas's whole clip, not only these bounds.
        canvas.drawColor(backgroundColor);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The y term reduces to top plus padding minus fontMetrics.top. With fontMetrics.top at
        // -14, the baseline sits 15 + 14 below bounds.top, which puts the tallest glyph extent at
        // the padding line.
        canvas.drawText(
                text,
                bounds.left + paddingLeft,
                bounds.top + paddingTop + (fontMetrics.bottom - fontMetrics.top) - fontMetrics.bottom,
                paint
        );
    }
}
