/*
 * Draws a round voice-message badge: the bounds are clipped to a circle, filled with a mask color,
 * and a play or pause icon is centered on top. The status passed to the constructor decides which
 * single icon is decoded and drawn, and no setter is shown, so one instance keeps one status.
 */
package com.im.chat.chathistorycontent.itemview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

public class AudioMaskDrawable extends BaseItemDrawable {

    public enum AUDIO_STATUS {
        play,
        pause
    }

    private AUDIO_STATUS status;

    private String maskColor = "#4d000000";
    private int playIconRes = R.drawable.media_voice_play;
    private int pauseIconRes = R.drawable.media_voice_pause;


    private Paint paint;
    private Path clipPath;
    private Bitmap playBitmap, pauseBitmap;

    public AudioMaskDrawable(AUDIO_STATUS status) {
        paint = new Paint();
        paint.setAntiAlias(true);
        clipPath = new Path();
        this.status = status;

        // Only the bitmap for the chosen status is decoded and the other stays null, so draw reads
        // the icon width from whichever one is non-null.
        if (status == AUDIO_STATUS.pause) {
            pauseBitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), pauseIconRes);

        } else {
            playBitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), playIconRes);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        int width = getBounds().width();
        int saveCount = canvas.save();
        clipPath.reset();

        // The width is used for the centre and the radius on both axes, so the circle fills square
        // bounds; for example, width 48 gives a radius of 24 centred at (24, 24).
        clipPath.addCircle(width / 2, width / 2, width / 2, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.drawColor(Color.parseColor(maskColor));
        int imgWidth = pauseBitmap == null ? playBitmap.getWidth() : pauseBitmap.getWidth();
        // The integer division runs before the float widening, and the same offset is applied
        // vertically; for example, width 48 and a 24 px icon shift the icon by 12 on both axes.
        float cha = (width - imgWidth) / 2;
        canvas.translate(cha, cha);
        if (status == AUDIO_STATUS.pause) {
            canvas.drawBitmap(pauseBitmap, 0, 0, paint);
        } else {
            canvas.drawBitmap(playBitmap, 0, 0, paint);
        }
        // Undoes the circle clip and the translation so the caller's canvas state is unchanged.
        canvas.restoreToCount(saveCount);
    }

}
