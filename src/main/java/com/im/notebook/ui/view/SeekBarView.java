/*
 * Draws a seek bar as a row of step dots joined by short segments, with a large circle at the
 * current progress, all tinted with the user's theme color. The color is read from the settings
 * manager at construction and later arrives through onColorChanged, since attaching registers the
 * view as a listener and detaching removes it. Touch dispatch lets a horizontal drag keep the
 * gesture from a vertically scrolling parent. Changes to max or progress invalidate the view, so
 * onDraw recomputes the step positions.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.OnColorChangedListener;
import com.im.setting.manager.SettingManager;

import app.util.ScreenUtil;

import java.util.ArrayList;

public class SeekBarView extends AppCompatSeekBar implements OnColorChangedListener {
    private int themeColor;
    private Paint paint = new Paint();
    private RectF rect = new RectF();
    /**
     * X coordinates of the step dots, rebuilt on every onDraw with max + 1 entries, which the
     * segment loop reads in pairs i and i + 1.
     */
    private ArrayList<Integer> positions  = new ArrayList<>();
    private float downX;
    private float downY;
    private int touchSlop;

    public SeekBarView(Context context) {
        super(context);
        initView();
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    public void onColorChanged(int newColor) {
        themeColor = newColor;
        invalidate();
    }

    protected void initView(){
        themeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        paint.setAntiAlias(true);
        paint.setColor(themeColor);
        Drawable drawable = getContext().getDrawable(R.drawable.shape_circle);
        drawable.setTint(themeColor);
        setThumb(drawable);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Max is set before progress so the new progress is not clamped against the old max: with an
     * old max of 5, setProgressAndMax(10, 8) keeps 8, while the reverse order would clamp it to 5.
     */
    public void setProgressAndMax(int max,int progress){
        super.setMax(max);
        super.setProgress(progress);
        invalidate();
    }

    /**
     * ScrollView做竖直滚动，SeekBarView做水平滚动
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The gesture is claimed at once so the parent cannot take it before the direction
                // is known; the move branch may hand it back.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);

                // Both offsets are measured from the down point: with a slop of 16, a drag of dx
                // 20 and dy 5 stays with the bar, while dy 30 releases it to the parent.
                if (dx > touchSlop && dx > dy) {
                    // 用户在横向滑动：抢事件，阻止父容器拦截
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                } else {
                    // 用户在纵向滑动：不抢，允许父容器滚动
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).addRefreshColorThemeListener(this,true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SettingManager.getInstance(CurrentUser.getUserId()).removeRefreshColorThemeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the default track and the thumb drawable are not painted;
        // only the shapes drawn here appear.
        int max = getMax();
        int width = getWidth();
        int center = getHeight() / 2 ;
        int lineHeight = ScreenUtil.dpToPx(1f);
        int circleRadius = ScreenUtil.dpToPx(2f);

        positions.clear();

        int segmentWidth = width  - getPaddingRight() - getPaddingLeft();
        int circleX = 0;
        for (int i = 0 ; i <= max ; i++){
            // Integer arithmetic spreads the steps across the padded width: with width 400,
            // padding 20 on each side and max 4, segmentWidth is 360 and the dots fall at 20, 110,
            // 200, 290 and 380.
            int circleWidth = getPaddingLeft() + segmentWidth * i / max;
            if (i > getProgress()){
                paint.setColor(Color.GRAY);
            }else{
                paint.setColor(themeColor);
            }
            // The dot at the progress step is skipped and only its x is kept, so the large circle
            // drawn after the segments covers that position.
            if (i == getProgress()){
                circleX = circleWidth;
            }else{
                canvas.drawCircle(circleWidth,center,circleRadius,paint);
            }

            positions.add(circleWidth);
        }

        for (int i = 0 ; i < max ; i++){
            // Segment i joins dots i and i + 1 and takes the theme color only when i is below
            // progress: with progress 2, segments 0 and 1 are colored and the later ones are gray.
            if (i > getProgress() - 1){
                paint.setColor(Color.GRAY);
            }else{
                paint.setColor(themeColor);
            }

            // Each segment is inset 5dp from both dots; its band runs from lineHeight above the
            // center down to the center.
            rect.left = positions.get(i) + ScreenUtil.dpToPx(5f);
            rect.top = center - lineHeight;
            rect.right = positions.get(i+1) - ScreenUtil.dpToPx(5f);
            rect.bottom = rect.top + lineHeight;
            canvas.drawRoundRect(rect,lineHeight,lineHeight,paint);
        }
        paint.setColor(themeColor);
        canvas.drawCircle(circleX,center,ScreenUtil.dpToPx(7.5f),paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth;
        int desiredHeight;

        // Any exact dimension forces the height to 54dp, even an exact height given by the layout,
        // while the width comes from the default measurement.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ||
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // 宽或高为确切值时，使用测量宽度和固定高度
            desiredWidth = getMeasuredWidth();
            desiredHeight = ScreenUtil.dpToPx(54f);
        } else {
            // 根据父容器指定的布局宽高测量自定义视图的宽高
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec); // 父容器指定的宽度
            desiredHeight = MeasureSpec.getSize(heightMeasureSpec); // 父容器指定的高度
        }

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        invalidate();
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }
}
