/*
 * Draws a video progress bar with track, buffered and played segments and a round thumb, and lets
 * the user drag the thumb to seek. Progress from 0 to totalDuration maps linearly onto
 * usableWidth, the width left after padding and a maxRadius margin on each side, so the largest
 * thumb never clips. Callers push buffered and played progress; during a drag played updates are
 * ignored, and onSeeking and onSeekEnd report the position. usableWidth is 0 until onSizeChanged
 * runs, so conversions before then place every progress at the left end.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;

public class MsgVideoSeekBar extends View {
    private final String TAG = MsgVideoSeekBar.class.getSimpleName();
    public interface SeekListener{
        public void onSeeking(int position);
        public void onSeekEnd(int position);
    }

    private ValueAnimator progressAnimator;

    /**
     * ARGB hex values; the 4D alpha makes the track and buffered parts translucent.
     */
    private int trackColor = Color.parseColor("#4DFFFFFF"); //默认轨道颜色
    private int bufferedColor = Color.parseColor("#4DFFFFFF"); //默认缓冲的轨道颜色
    private int playedColor = Color.parseColor("#FFFFFF"); //默认已播放的轨道颜色
    private int thumbColor = Color.parseColor("#FFFFFF"); //默认进度指示器颜色
    private Paint trackPaint = new Paint();
    private Paint bufferedPaint = new Paint();
    private Paint playedPaint = new Paint();
    private Paint thumbPaint = new Paint();
    private RectF trackRect = new RectF();
    private RectF bufferedRect = new RectF();
    private RectF playedRect = new RectF();
    private int viewWidth = 0;//view的宽，在onSizeChange中初始化
    private int viewHeight = 0;//view的高，在onSizeChange中初始化
    private int trackHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_4);//轨道宽度
    private float trackRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_2);// 半径

    private float minRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_4);//进度指示器的半径，动画变化最小值
    private float maxRadius =ApplicationUtil.getDimensionInt(R.dimen.dp_8);//进度指示器的半径，动画变化最大值
    private float circleRadius = minRadius;//进度指示器的半径
    /**
     * Horizontal distance from the thumb within which a down starts a drag; the y coordinate is
     * not tested.
     */
    private float touchRadius = ApplicationUtil.getDimensionInt(R.dimen.dp_23);//可点击的范围
    private float playedX = 0;//已播放的进度对应的x坐标。
    private float bufferedX = 0;//缓冲的进度对应的x坐标。

    private boolean dragging = false;//滑动中
    private float downX = 0;//按下时的x坐标

    private int animDuration = 100;
    /**
     * Defaults to 100 and accepts only positive updates, so the divisions below never divide by
     * zero.
     */
    private volatile int totalDuration = 100;
    private float usableWidth  = 0;//除开左右padding实际可以用的空间

    private SeekListener seekListener;
    public MsgVideoSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public boolean isDragging(){
        return dragging;
    }

    /**
     * A non-positive duration keeps the current one, but the listener is replaced in every case.
     */
    public void setSeekListener(SeekListener listener,int totalDuration){
        this.seekListener = listener;
        if(totalDuration>0){
            this.totalDuration  = totalDuration;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is inset by maxRadius on each side and centered vertically; buffered and
        // played bars share its left edge and end at their stored x.
        trackRect.set(
                getPaddingLeft()+maxRadius,
                (viewHeight-trackHeight)/2f,
                viewWidth-getPaddingRight()-maxRadius,
                (viewHeight+trackHeight)/2f
        );

        canvas.drawRoundRect(trackRect,trackRadius,trackRadius,trackPaint);

        bufferedRect.set(
                trackRect.left,
                trackRect.top,
                bufferedX,
                trackRect.bottom
        );
        canvas.drawRoundRect(bufferedRect,trackRadius,trackRadius,bufferedPaint);

        playedRect.set(
                trackRect.left,
                trackRect.top,
                playedX,
                trackRect.bottom
        );
        canvas.drawRoundRect(playedRect,trackRadius,trackRadius,playedPaint);



        // The thumb center is clamped to between maxRadius and viewWidth - maxRadius.
        float thumbX = 0;
        if(playedRect.right<maxRadius){
            thumbX = maxRadius;
        }else if(playedRect.right>viewWidth-maxRadius){
            thumbX = viewWidth-maxRadius;
        }else{
            thumbX = playedRect.right;
        }

        canvas.drawCircle(thumbX,playedRect.centerY(),circleRadius,thumbPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int desiredHeight = heightSize;
        // wrap_content gives a height that just fits the largest thumb plus vertical padding;
        // other modes use the given size, and width always takes the spec size.
        if(heightMode == MeasureSpec.AT_MOST){
            //wrap_content
            desiredHeight = (int) (maxRadius*2 + getPaddingTop() + getPaddingBottom());
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthSize,desiredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // 除开左右padding实际可以用的空间
        usableWidth = w-getPaddingLeft()-getPaddingRight()-maxRadius*2;
        // Only the first size change places both bars at the track start; later resizes keep their
        // x values.
        if(playedX==0){
            playedX = getPaddingLeft()+maxRadius;
            bufferedX = playedX;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // A drag begins only if the down lands near the thumb.
                dragging = isTouchOnThumb(event.getX(),event.getY());
                downX = event.getX();
                LogUtils.debug(TAG,"down start 1");
                if(dragging){
                    LogUtils.debug(TAG,"down start 2");
                    animateThumb(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(dragging){
                    // Moves only after the finger travels at least the touch slop from the down
                    // point, so small jitter does not seek.
                    if (Math.abs(event.getX()-downX)>= ViewConfiguration.getTouchSlop()) {
                        moveThumb(event.getX());
                        notifySeek(false,xToProgress());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Cancel is handled like up: the thumb shrinks and the final position is reported as
            // the seek end.
            case MotionEvent.ACTION_UP:
                if(dragging){
                    animateThumb(false);
                    dragging = false;
                    notifySeek(true,xToProgress());
                }
                break;
        }
        // Consumes every event so later moves and the release arrive here.
        return true;
    }

    /**
     *
     * @param newX x坐标
     */
    private void moveThumb(float newX) {
        // 限制在 paddingLeft 和 view宽-paddingRight 之间
        if(newX<getPaddingLeft()+maxRadius){
            newX = getPaddingLeft()+maxRadius;
        }
        if(newX>getWidth() - getPaddingRight()-maxRadius){
            newX = getWidth() - getPaddingRight()-maxRadius;
        }
        playedX = newX;
        invalidate(); // 重绘视图
    }

    private float progressToX(int progress){
        // Example: usableWidth 928, totalDuration 100000 and progress 50000 give 464, plus
        // paddingLeft 20 and maxRadius 16, so x = 500.
        float pro = progress*(usableWidth/totalDuration);
        float x = pro+getPaddingLeft()+maxRadius;
        return x;
    }

    /**
     * 进度不超过总时长时对应的x坐标，进度为负时返回-1
     */
    private float progressToClampedX(int progress){
        // A negative progress returns -1, but both public setters return early on negatives, so
        // they never store it; progress above the total clamps to the track end.
        if(progress<0){
            return -1f;
        }
        return progressToX(progress>totalDuration?totalDuration:progress);
    }

    private int xToProgress(){
        // Inverse of progressToX, truncated to int: x 500 gives 100000/928*464 = 50000.
        return (int) (totalDuration/usableWidth*(playedX-getPaddingLeft()-maxRadius));
    }

    private void initPaints() {
        trackPaint.setAntiAlias(true);
        bufferedPaint.setAntiAlias(true);
        playedPaint.setAntiAlias(true);
        thumbPaint.setAntiAlias(true);
        trackPaint.setColor(trackColor);
        bufferedPaint.setColor(bufferedColor);
        playedPaint.setColor(playedColor);
        thumbPaint.setColor(thumbColor);
    }

    public void setBufferedProgress(int progress){
        if(progress<0){
            return;
        }
        // Unlike played progress, buffered progress keeps updating during a drag.
        bufferedX = progressToClampedX(progress);
        invalidate();
    }

    public void setPlayedProgress(int progress){
        if(progress<0 || dragging){
            //手滑的时候不需要更新已播放的进度，一旦更新视图就会跳到更新的进度条，影响滑动
            return;
        }
        playedX = progressToClampedX(progress);
        invalidate();
    }

    public void setTotalDuration(int total){
        if(total>0){
            totalDuration = total;
        }
    }

    private boolean isTouchOnThumb(float x, float y) {
        // Compares the touch x with the played end shifted left by half of minRadius; the hit zone
        // spans touchRadius on each side of that point.
        return Math.abs(x - (playedRect.right - minRadius/2)) <= touchRadius;
    }

    /**
     * Reuses one animator and only changes its direction; old update listeners are removed before
     * the new one is added, so exactly one listener updates the radius.
     */
    private void animateThumb(boolean expand) {
        if(expand){
            if(progressAnimator == null){
                progressAnimator = ValueAnimator.ofFloat(minRadius, maxRadius);
            }else{
                progressAnimator.setFloatValues(minRadius, maxRadius);
            }
        }else{
            if(progressAnimator == null){
                progressAnimator = ValueAnimator.ofFloat(maxRadius, minRadius);
            }else{
                progressAnimator.setFloatValues(maxRadius, minRadius);
            }
        }
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.addUpdateListener(MsgVideoSeekBar.this::onRadiusAnimate);
        progressAnimator.setDuration(animDuration);
        progressAnimator.start();
    }

    private void onRadiusAnimate(ValueAnimator animation) {
        circleRadius = (float) animation.getAnimatedValue();
        LogUtils.debug(TAG,"circleRadius:"+maxRadius);
        invalidate();
    }

    /**
     * out true reports the final position through onSeekEnd, false an intermediate one through
     * onSeeking; nothing happens without a listener.
     */
    private void notifySeek(boolean out,int position){
        if(seekListener !=null){
            if(out){
                seekListener.onSeekEnd(position);
            }else{
                seekListener.onSeeking(position);
            }
        }
    }


    public MsgVideoSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
}
