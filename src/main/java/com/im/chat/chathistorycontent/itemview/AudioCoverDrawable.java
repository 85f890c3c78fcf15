/*
 * Draws a square audio item's cover: the decoded cover image scaled into the bounds when one
 * exists, otherwise a circle in the user's theme color with a default audio icon centered on it.
 * The cover is decoded once in the constructor, and every draw picks between the two looks by
 * whether that decode succeeded.
 */
package com.im.chat.chathistorycontent.itemview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class AudioCoverDrawable extends BaseItemDrawable {

    private int backgroundColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    private Bitmap coverBitmap;
    private Bitmap defaultIcon;
    private Paint paint;
    private int defaultIconRes = R.drawable.common_audio_default;

    public AudioCoverDrawable(String cover) {
        // Yields null when the path cannot be decoded. That leaves coverBitmap null and selects
        // the fallback circle in draw.
        Bitmap bitmap = BitmapFactory.decodeFile(cover);
        if (bitmap != null) {
            coverBitmap = CoverBitmapUtil.toCoverBitmap(bitmap);
        }
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        defaultIcon = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), defaultIconRes);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        // Only the width is read, so the fallback circle and icon offset assume square bounds. For
        // example, width 100 with a 40-px icon gives radius 50 and offset 30.
        int r = rect.width();

        if (coverBitmap == null) {
            paint.setColor(backgroundColor);
            canvas.drawCircle(r / 2, r / 2, r / 2, paint);
            canvas.save();
            int offset = (r - defaultIcon.getWidth()) / 2;
            canvas.translate(offset, offset);
            canvas.drawBitmap(defaultIcon, 0, 0, paint);
            canvas.restore();
        } else {
            Rect src = new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
            RectF dst = new RectF(0, 0, rect.right, rect.bottom);
            canvas.drawBitmap(coverBitmap, src, dst, paint);
        }
    }
}
