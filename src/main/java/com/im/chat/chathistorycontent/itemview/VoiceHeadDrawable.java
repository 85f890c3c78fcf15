/*
 * Draws a circular voice-message head in the user's theme color. It shows a centered play or pause
 * icon, or, for any other status, a circular progress indicator. The status is fixed at
 * construction, which also loads only the icon that status needs, so draw relies on that icon
 * being present. setProgress forwards to the indicator that draw paints in the download case.
 */
package com.im.chat.chathistorycontent.itemview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chatwindow.base.CallResourceHelper;
import com.im.chat.chatwindow.widgets.progress.ProgressCallback;
import com.im.chat.chatwindow.widgets.progress.ViewProgressIndicator;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

public class VoiceHeadDrawable extends BaseItemDrawable {

    public enum AUDIO_STATUS {
        play, pause, download
    }

    private int backgroundColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    private AUDIO_STATUS status;

    /**
     * Only the bitmap for the constructor's status is decoded; the other stays null.
     */
    private Bitmap pauseBitmap;
    private Bitmap playBitmap;
    private Paint paint;
    private Path clipPath;
    private ProgressCallback progress;

    private int pauseIconRes = R.drawable.media_voice_pause;
    private int playIconRes = R.drawable.media_voice_play;

    public VoiceHeadDrawable(AUDIO_STATUS status, View view) {
        progress = new ViewProgressIndicator(view);
        progress.setState(ApplicationUtil.getDimensionInt(R.dimen.dp_2));
        progress.setIcon(CallResourceHelper.getInstance().getTransferIcon(0, view.getContext()), true, true);
        setProgress(0.5f);
        // 初始化paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        clipPath = new Path();
        this.status = status;
        // play 和 pause已在图片上标识，download需要单独画

        if (status == AUDIO_STATUS.pause) {
            pauseBitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), pauseIconRes);
        } else if (status == AUDIO_STATUS.play) {
            playBitmap = BitmapFactory.decodeResource(ApplicationUtil.getResources2(), playIconRes);
        }
    }

    public void setProgress(float progress) {
        this.progress.setValue(progress, true);
    }


    @Override
    public void draw(@NonNull Canvas canvas) {
        int size = getBounds().width();
        // Saving first lets restoreToCount at the end drop the circle clip and any nested save in
        // one step.
        int saveCount = canvas.save();
        clipPath.reset();
        // The bounds width is used for both axes, so the circle assumes square bounds.
        clipPath.addCircle(size / 2, size / 2, size / 2, Path.Direction.CW);
        canvas.clipPath(clipPath);
        canvas.drawColor(backgroundColor);
        if (status == AUDIO_STATUS.pause || status == AUDIO_STATUS.play) {
            canvas.save();
            // Picks whichever icon was loaded and centers it. For example, size 60 with a 24-px
            // icon gives offset 18.
            int offset = (size - ((pauseBitmap == null) ? playBitmap : pauseBitmap).getWidth()) / 2;
            canvas.translate(offset, offset);
            if (status == AUDIO_STATUS.pause) {
                canvas.drawBitmap(pauseBitmap, 0, 0, paint);
            } else {
                canvas.drawBitmap(playBitmap, 0, 0, paint);
            }
            canvas.restoreToCount(saveCount);
            return;
        }
        // 画圆形进度条
        canvas.save();
        int pSize = ApplicationUtil.getDimensionInt(R.dimen.dp_23);
        // Centers a pSize square in the circle. For example, size 60 and pSize 23 give offset 18
        // and an area from 18 to 41 on each axis.
        int offset = (size - pSize) / 2;

        int strokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_7);
        progress.setSize(strokeWidth, strokeWidth);
        progress.setPadding(offset, offset, offset + pSize, offset + pSize);
        progress.draw(canvas);

        canvas.restoreToCount(saveCount);
    }
}
