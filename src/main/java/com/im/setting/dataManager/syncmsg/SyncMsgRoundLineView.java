/*
 * Thin rounded bar that draws a grey track and then fills a fraction of the width in a colour
 * chosen by the SyncMsgStatus state. The view registers for theme colour changes while attached
 * and, on each change, rereads the theme colour and reapplies the last state. Drawing is skipped
 * until the parent's measured height reaches 10 px.
 */
package com.im.setting.dataManager.syncmsg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

/** 圆角线 */
public class SyncMsgRoundLineView extends View implements OnColorChangedListener {

    private Paint paint;
    private RectF backgroundRect;
    private RectF progressRect;
    private float cornerRadius;

    private int backgroundColor; // 背景颜色
    private int progressColor; // 进度颜色

    /**
     * Fraction of the width to fill, where 1 means full, so setProgress expects 0 to 1 rather than
     * a percent.
     */
    private float progress = 0.0f;

    private int normalColor;
    private int errorColor;
    private int grayColor;

    /**
     * Last applied state, kept so that onColorChanged can recompute the colour.
     */
    private int state;

    public SyncMsgRoundLineView(Context context) {
        super(context);
        init(context);
    }

    public SyncMsgRoundLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);

        // 初始化矩形
        backgroundRect = new RectF();
        progressRect = new RectF();

        // 设置圆角半径
        cornerRadius = ApplicationUtil.getDimension2(R.dimen.dp_2);

        // 设置颜色
        backgroundColor = ContextCompat.getColor(context, R.color.color_1a000000_33ffffff); // 灰色背景
        grayColor = ContextCompat.getColor(context, R.color.color_ff909399_ff909399);
        errorColor = ContextCompat.getColor(context, R.color.color_day_ff5454);
        progressColor = normalColor =
                SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
    }

    @Override
    public void onColorChanged(int color) {
        // The colour argument is ignored, and the theme colour is read again from SettingManager.
        normalColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        applyState(state);
    }

    @UiThread
    public void applyState(int state) {
        this.state = state;
        switch (state) {
            case SyncMsgStatus.SYNC_MSG_COMPRESSING: // 压缩
            case SyncMsgStatus.SYNC_MSG_DECRYPTING: // 解密
            case SyncMsgStatus.SYNC_MSG_DOWNLOADING: // 下载
                progressColor = normalColor;
                break;
            case SyncMsgStatus.SYNC_MSG_ERROR: // 错误
                progressColor = errorColor;
                break;
            case SyncMsgStatus.SYNC_MSG_PAUSE: // 暂停
                progressColor = grayColor;
                break;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment and undone in onDetachedFromWindow, so a detached
        // view gets no theme callbacks.
        SettingManager.getInstance(CurrentUser.getUserId())
                .addRefreshColorThemeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserId())
                .removeRefreshColorThemeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        View parent = (View) getParent();
        // Draws nothing while the parent's measured height is under 10 px.
        if (parent.getMeasuredHeight() < 10) {
            return;
        }
        // 绘制背景
        paint.setColor(backgroundColor);
        backgroundRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);

        // 绘制进度
        paint.setColor(progressColor);
        // For example, progress 0.5 on a 200 px wide view fills 100 px.
        float progressWidth = progress * getWidth();
        progressRect.set(0, 0, progressWidth, getHeight());
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
    }

    @UiThread
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }
}
