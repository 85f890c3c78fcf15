/*
 * Draws a bitmap icon centred on a translucent dark filled circle; PipVideoController uses it for
 * its round buttons.
 */
package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer.floatvideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.chat.chathistorycontent.itemview.BaseItemDrawable;

public class CircleIconDrawable extends BaseItemDrawable {

    private String maskColor = "#C81E1E1E";
    private Bitmap iconBitmap;
    private Paint fillPaint;
    private int cachedWidth;
    private int cachedHeight;

    public CircleIconDrawable(int icon) {
        super();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor(maskColor));
        // The icon is decoded once here, and each draw reuses it.
        iconBitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources(), icon);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Holds the full bounds width, so the circle's radius is half of it; the icon is centred
        // against this width on both axes, which assumes square bounds.
        int radius = bounds.width();
        int centerX = bounds.centerX();
        int centerY = bounds.centerY();
        canvas.drawCircle(centerX, centerY, radius / 2, fillPaint);
        int saveCount = canvas.save();
        // Example: bounds 100 wide at left 0 with a 48-pixel icon shift by (100-48)/2 = 26 on each
        // axis; save and restoreToCount keep the shift off the canvas afterwards.
        canvas.translate(bounds.left + (radius - iconBitmap.getWidth()) / 2, bounds.top + (radius - iconBitmap.getHeight()) / 2);
        // Reusing fillPaint applies its alpha to the icon as well.
        canvas.drawBitmap(iconBitmap, 0, 0, fillPaint);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicHeight() {
        return super.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }
}
