/*
 * Draws a water fill clipped to a circle; its level is a progress value from 0 to 1. setProgress
 * stores a target and posts refresh. Once the size is known and the target is positive and
 * different from the current level, refresh animates the level over 600 ms and starts an endless
 * 1.5 s horizontal scroll of the wave. While paused, a flat surface is drawn instead of the wave.
 * The scroll animator is created once, cancelled on detach and restarted on attach when progress
 * and size exist.
 */
package com.im.setting.dataManager.syncmsg;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.common.audio.widget.CircleImageView;

public class SyncWaveView extends CircleImageView {
    //色
    private int color = ContextCompat.getColor(getContext(), R.color.auxiliary);
    //当前进度
    private float progress;
    //目标进度
    private float targetProgress;
    //控件宽
    private int width;
    //控件高
    private int height;
    //绘制路径
    private Path path;
    //绘制进度裁剪路径   圆弧路径
    private Path path2;
    //绘制水波画笔
    private Paint paint;

    //振幅  决定波浪高度
    private int A;
    //波长  两个峰峰间的距离, 这边是控件的宽度
    private int W;
    //记录已偏移的距离,实现水波移动
    private int offset;

    //水位高度
    private int top;
    // 水波的个数   因为是循环绘制, 所以需要按控件宽度和波长关系判断水波个数, 控件宽度 / 一个波长宽度 + 1.5 = 水波个数
    private int count;
    //改变偏移量offset动画
    private ValueAnimator wave_animate;
    //波浪上升动画
    private ValueAnimator animate;

    /**
     * Read on every draw; only setPause changes it.
     */
    private boolean paused = false;

    public SyncWaveView(Context context) {
        super(context);
        initPaints();
    }

    public SyncWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SyncWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    //可以根据需要在外部设置progress, (int)(progress*100)%
    public void setProgress(final float progres) {
        // Values outside 0 to 1 are ignored; both ends are accepted.
        if (progres < 0 || progres > 1) {
            return;
        }
        targetProgress = progres;
        // Posted, so refresh runs on the view's thread, possibly after layout has set the size.
        post(new Runnable() {
            @Override
            public void run() {
                onProgressSet();
            }
        });
    }

    public void setPause(boolean paused) {
        this.paused = paused;
        // Resuming only clears the flag; nothing restarts until the next refresh.
        if (paused) {
            post(new Runnable() {
                @Override
                public void run() {
                    stopProgressAnimation();
                }
            });
        }
    }
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    private void refresh(boolean anim) {
        // A target of 0 never animates. Before the first layout, width is 0; onSizeChanged calls
        // refresh again once the size is set.
        if (targetProgress <= 0 ||
                width <= 0 ||
                height <= 0 ||
                progress == targetProgress) {
            return;
        }
        animateProgress(anim);
        startWaveAnimation();
    }

    //绘制水波
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        // The y of the water surface. With height 200 and progress 0.3, top is 60, so the surface
        // sits at y=140.
        int maxProgressY = height - top;
        if (paused) {
            path.moveTo(0, maxProgressY);
            path.lineTo(width, maxProgressY);
        } else {
            //-W为上一个屏幕的末尾点
            path.moveTo(-W, maxProgressY);
            //每次循环绘制一个波长: 一个波峰和一个波谷
            for (int i = 0; i < count; i++) {
                //path.quadTo(x1,y1,x2,y2)   画二阶贝塞尔曲线, 每次向右移动一个波长W再加上偏移量offset
                path.quadTo(-W * 3 / 4 + W * i + offset, maxProgressY - A, -W / 2 + W * i + offset, maxProgressY);
                // Each pass draws a crest and then a trough over one wavelength. With width 200, W
                // is 200 and count is round(1 + 1.5) = 3, so the curve runs from x=-200 to
                // 400+offset and covers the view for any offset from 0 to W.
                path.quadTo(-W / 4 + W * i + offset, maxProgressY + A, W * i + offset, maxProgressY);
            }
        }

        // Runs down to the bottom corners and closes the shape, so everything below the surface is
        // filled.
        path.lineTo(width, height);
        path.lineTo(0, height);
        path.close();
        path2.reset();
        path2.addCircle(width / 2, height / 2, width / 2, Path.Direction.CW);
        // The intersection with the circle keeps the fill inside the round outline.
        path.op(path2, Path.Op.INTERSECT);//取两者交集

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        width = w;
        height = h;
        W = width;
        // The amplitude is a tenth of the height, for example 20 px for a height of 200.
        A = height / 10;
        // The W==0 guard avoids dividing by zero when the view has no width.
        count = W == 0 ? 0 : (int) Math.round(width / W + 1.5);//四舍五入
        refresh(true);
    }

    private void onProgressSet() {
        refresh(true);
    }

    private void updateWaveOffset(ValueAnimator wav) {
        offset = (int) wav.getAnimatedValue();
        invalidate();
    }

    private void updateProgressValue(ValueAnimator progressVlue) {
        float value = (float) progressVlue.getAnimatedValue();
        setShowProgress(value);
        invalidate();
    }

    private void startWaveAnimation() {
        //动画匀速移动(控制水波的偏移量offset), 范围为单个水波宽度
        if (null == wave_animate) {
            // W is captured when the animator is created, so a later size change keeps the old
            // scroll range until detach recreates it.
            wave_animate = ValueAnimator.ofInt(0, W);
            wave_animate.setDuration(1500L);//动画时长
            wave_animate.setInterpolator(new LinearInterpolator());  //动画插值器, 线性
            wave_animate.setRepeatCount(ValueAnimator.INFINITE);
            wave_animate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateWaveOffset(animation);
                }
            });
            wave_animate.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (targetProgress > 0 && width > 0 && height > 0) {
            startWaveAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != wave_animate) {
            wave_animate.cancel();
            // Nulled so that attaching again can create a fresh animator.
            wave_animate = null;
        }
        super.onDetachedFromWindow();
    }

    //波浪上升动画

    private void animateProgress(boolean anim) {
        // Cancelling the running animation keeps two from fighting; the new one starts from the
        // level shown now, so the rise continues smoothly.
        if (null != animate) {
            animate.cancel();
        }
        // refresh always passes true here; false would only cancel the animation.
        if (anim) {
            //从当前进度过渡到目标进度
            animate = ValueAnimator.ofFloat(progress, targetProgress);
            animate.setDuration(600L);
            animate.setInterpolator(new LinearInterpolator());
            animate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateProgressValue(animation);
                }
            });
            animate.start();
        }
    }

    private void initPaints() {
        paint = new Paint();
        //控制颜色
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        //波形路径
        path = new Path();
        //裁剪圆弧路径
        path2 = new Path();
    }

    private void setShowProgress(float progress) {
        this.progress = progress;
        // The water height is derived from the height current at each animation step.
        top = (int) (height * progress);
    }

    private void stopProgressAnimation() {
        if (null != animate) {
            animate.cancel();
        }
        invalidate();
    }

    /**
     * Does not invalidate or stop the scroll; the zero level shows at the next draw. The zero
     * target also keeps refresh from running until a positive target is set.
     */
    public void resetProgress() {
        progress = 0;
        targetProgress = 0;
        top = 0;
        if (null != animate) {
            animate.cancel();
        }
    }
}
