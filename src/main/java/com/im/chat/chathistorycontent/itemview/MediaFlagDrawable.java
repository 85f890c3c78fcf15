/*
 * Draws one of three small overlays for media thumbnails, chosen by type: a translucent circle
 * with the text GIF, a translucent rounded rectangle holding a text label such as a duration, or a
 * translucent circle with a centered play icon. The type set at construction or by setType decides
 * both what draw paints and the intrinsic size reported to the hosting view, so the play icon must
 * be loaded whenever the type is video. setFixedSize overrides the intrinsic size for all types,
 * and setText affects only the duration look and its width.
 */
package com.im.chat.chathistorycontent.itemview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class MediaFlagDrawable extends BaseItemDrawable {

    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_DURATION = 2;
    public static final int TYPE_GIF = 3;

    private Paint paint;
    private Bitmap playIcon;
    private String overlayColor = "#80000000";
    private String textColor = "#ffffff";
    private int textSize = 0;
    private String text = "132:49";
    private RectF roundRect;
    private int cornerRadius = 0;
    private int padding = 0;
    /**
     * Zero means no fixed size, so the getIntrinsic methods fall back to sizes based on the type.
     */
    private int fixedSize = 0;
    private int type;

    public MediaFlagDrawable(Context context, int type) {
        this.type = type;
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        textSize = ApplicationUtil.getDimensionInt(R.dimen.text_size_12);
        cornerRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_9);
        padding = ApplicationUtil.getDimensionInt(R.dimen.dp_6);

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        roundRect = new RectF();

        if (type == TYPE_VIDEO) {
            // Decoded when constructed as TYPE_VIDEO; setType loads it on a switch to that type.
            playIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.media_video_play_flag);
        }
    }

    public void setFixedSize(int fixedSize) {
        this.fixedSize = fixedSize;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
        if (type == TYPE_VIDEO && playIcon == null) {
            playIcon = BitmapFactory.decodeResource(ApplicationUtil.getResources(), R.drawable.media_video_play_flag);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float x = rect.centerX();
        // This baseline centers the text vertically. Font top is negative and bottom positive, so
        // with top -14 and bottom 4 the baseline is 18 / 2 - 4 = 5 px below the center.
        float y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + rect.centerY();

        if (type == TYPE_GIF) {
            paint.setColor(Color.parseColor(overlayColor));
            // The radius is centerX, which equals half the width only while the bounds start at x
            // = 0.
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.centerX(), paint);
            paint.setColor(Color.parseColor(textColor));
            canvas.drawText("GIF", x, y, paint);
        } else if (type == TYPE_DURATION) {
            roundRect.set(rect);
            paint.setColor(Color.parseColor(overlayColor));
            canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, paint);
            paint.setColor(Color.parseColor(textColor));
            canvas.drawText(text, x, y, paint);
        } else if (type == TYPE_VIDEO) {
            paint.setColor(Color.parseColor(overlayColor));
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.centerX(), paint);

            paint.setColor(Color.parseColor(textColor));
            canvas.save();
            // These offsets center the icon. For example, bounds 70 wide with a 30-px icon give a
            // shift of 20 on that axis.
            int pWidth = (rect.width() - playIcon.getWidth()) / 2;
            int pHeight = (rect.height() - playIcon.getHeight()) / 2;
            canvas.translate(pWidth, pHeight);
            canvas.drawBitmap(playIcon, 0, 0, paint);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        if (fixedSize != 0) {
            return fixedSize;
        }
        if (type == TYPE_VIDEO || type == TYPE_GIF) {
            return ApplicationUtil.getDimensionInt(R.dimen.dp_35);
        }
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        if (fixedSize != 0) {
            return fixedSize;
        }
        if (type == TYPE_VIDEO || type == TYPE_GIF) {
            return ApplicationUtil.getDimensionInt(R.dimen.dp_35);
        }
        if (type == TYPE_DURATION) {
            // The label width is the measured text plus padding on both sides. For example, text
            // measuring 40 px with padding 12 gives 64.
            return (int) (padding * 2 + paint.measureText(text));
        }
        return super.getIntrinsicWidth();
    }

}
