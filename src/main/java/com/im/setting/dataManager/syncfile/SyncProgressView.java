/*
 * Circular progress indicator made of a background ring, an arc that grows clockwise from the top,
 * and a percentage label in the centre. setSyncProgress turns a 0..100 value into a sweep angle
 * and one-decimal text, then requests a redraw from whichever thread called it. onDraw paints all
 * three parts from those fields. onMeasure forces a square, and onSizeChanged records its side,
 * which every drawing coordinate is based on. Colors and stroke widths are read once, when the
 * fields are initialized, from resources and the current user's theme color.
 */
package com.im.setting.dataManager.syncfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.BaseActivity;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.text.DecimalFormat;

public class SyncProgressView extends View {
    private Paint bgPaint;            // 底层圆背景
    private Paint progressPaint;      // 进度弧
    private Paint textPaint;          // 百分比文字

    /**
     * Side of the square view, set in onSizeChanged; it stays zero until the first layout.
     */
    private int viewSize = 0;
    private int lastSize = 0;
    /**
     * Resolved during field initialization, so BaseActivity.instance must already be set when the
     * view is created. The theme color below is also fixed for the view's lifetime.
     */
    private int bgColor = ContextCompat.getColor(ApplicationUtil.resolveContext(BaseActivity.instance), R.color.color_1a000000_33ffffff); // 背景色
    private String shadowColorHex = "#0D000000"; // 阴影色：#0D000000，透明度5%
    private int progressColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor(); // 进度色：主题色
    private String progressColorHex = "#3361BC79"; // 进度色：#61bc79，不透明度为20%

    private float bgStrokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_5);        // 底环粗细
    private float progressStrokeWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_6);  // 进度区域宽度
    private float shadowRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_10); // 阴影的范围大小
    private RectF arcBounds = new RectF();

    private float startAngle = -90f;  // 起始角度（顶部）
    private float sweepAngle = 0f;    // 扇形角度（0~360）
    private float progressValue = 0f; // 当前进度百分比（0..100）
    private String progressText = ""; // 百分比文字显示
    private float borderInset = ApplicationUtil.getDimensionInt(R.dimen.dp_1); // 边框缩小
    private boolean needShadow = false;

    public SyncProgressView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        // Software rendering lets the shadow layer that onDraw puts on bgPaint, when needShadow is
        // set, appear on the stroked circle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        bgPaint = new Paint();
        progressPaint = new Paint();
        textPaint = new Paint();

        bgPaint.setAntiAlias(true);
        progressPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);

        // 底环
        bgPaint.setStrokeWidth(bgStrokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(bgColor);

        // 进度区域
        progressPaint.setStrokeWidth(progressStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        // Rounds both ends of the arc; each cap reaches past its angle by half the stroke width.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // 文字
        textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.color_ff333333_ffffffff));
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 初始化
        progressText = formatPercent(progressValue);
    }

    /**
     * Clamps to 0..100, then scales by 3.6 degrees per percent. For example, 25 gives 90 (a
     * quarter turn from the top), and 150 clamps to 360.
     */
    private float toSweepAngle(float percent) {
        if (percent < 0) percent = 0;
        if (percent > 100) percent = 100;
        return percent * 3.6f;
    }

    /**
     * The value is not clamped, so setSyncProgress(150) shows "150.0%" while the arc stops at a
     * full circle; 12.34 gives "12.3%".
     */
    private String formatPercent(float percent) {
        // 显示一位小数
        DecimalFormat df = new DecimalFormat("#0.0");
        return df.format(percent) + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring's radius is inset by half its stroke plus borderInset. For example, w=200, a
        // 5px stroke and a 1px inset give 100-3.5=96.5. cx, cy and textX use integer division, so
        // an odd side rounds the centre down.
        int w = viewSize;
        // 底环半径（缩进留出边框空间）
        float paddingShadow = bgStrokeWidth / 2 + borderInset;
        float strokePadding = progressStrokeWidth / 2;

        // ----------- 背景圆环、阴影 ----------------
        float cx = w / 2, cy = w / 2, radius = w / 2 - paddingShadow;
        if (needShadow) {
            bgPaint.setShadowLayer(shadowRadius, 0f, 0f, Color.parseColor(shadowColorHex));
        } else {
            bgPaint.clearShadowLayer();
        }
        canvas.drawCircle(cx, cy, radius, bgPaint);
        // -------------------------------------------------

        // ---- 绘制进度扇形 ----
        arcBounds.set(strokePadding, strokePadding, w - strokePadding, w - strokePadding);
        // An angle of -90 puts zero at the top, and a positive sweep runs clockwise.
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);

        // ---- 绘制中心百分比文字 ----
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textX = w / 2;
        // Shifts the baseline so that the text's top-to-bottom span is centred on cy.
        float textY = w / 2 + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
        canvas.drawText(progressText, textX, textY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller of the two offered sizes and ignores the spec modes, so the view is
        // always square.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width is kept, since onMeasure made it equal to the height.
        viewSize = w;
        lastSize = w;
    }

    /**
     * 设置是否需要带阴影的圆环
     *
     * @param need 是否需要阴影
     */
    public void setCircleNeedShadow(boolean need) {
        // The flag is read by onDraw, which adds or removes the shadow layer on bgPaint before
        // drawing the circle.
        needShadow = need;
        // postInvalidate can be called from any thread.
        postInvalidate();
    }

    /**
     * 对外设置进度百分比
     *
     * @param percent 0~100
     */
    public void setSyncProgress(float percent) {
        this.sweepAngle = toSweepAngle(percent);
        this.progressText = formatPercent(percent);
        // Calls invalidate directly on the main thread; a call from another thread, such as a sync
        // callback, is queued with postInvalidate.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public SyncProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SyncProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }
}
