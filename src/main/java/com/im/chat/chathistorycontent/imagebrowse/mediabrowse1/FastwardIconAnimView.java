/*
 * Draws three copies of a forward or backward arrow bitmap in a row and fades them one after
 * another, so a wave of brightness runs across them. playAnimation builds, once, an AnimatorSet of
 * three looping int animators. Their shared update listener writes the three alpha fields and
 * invalidates, and onDraw reads those alphas, swapping the outer two for the backward type.
 * setViewType must run before anything is drawn, since it decodes the bitmap and records its size.
 * Visibility changes start or stop the animation, and detaching recycles the bitmap and drops the
 * set.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowse1;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;

public class FastwardIconAnimView extends View {
    private AnimatorSet animatorSet;

    public static final int TYPE_FORWARD = 1;//快进
    public static final int TYPE_BACKWARD = 2;
    /**
     * The set applies this to each child, so one sweep over the three icons lasts 450 ms.
     */
    private static final int ANIM_DURATION = 450;
    private static final int ICON_SPACING = 20;//icon之间的间距
    private static final int DEFAULT_WIDTH = (int) ApplicationUtil.getDimension2(R.dimen.dp_60);//默认宽高
    private static final int DEFAULT_HEIGHT = (int) ApplicationUtil.getDimension2(R.dimen.dp_20);

    /**
     * Per-slot alpha in 0–255, written only by the animators' update listener.
     */
    private int alphaFirst;
    private int alphaSecond;
    private int alphaThird;
    private Paint paint = null;

    private int iconWidth;
    private int iconHeight;

    private int viewType = TYPE_FORWARD;
    private Bitmap icon = null;

    public FastwardIconAnimView(Context context) {
        super(context);
        initPaint();
    }

    public FastwardIconAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FastwardIconAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
    }

    private void pauseAnimation(){
        if(animatorSet != null){
            animatorSet.cancel();
            animatorSet.pause();
        }
    }

    public void playAnimation(){
        // The set is built once and then only restarted. Detaching sets it to null, so the next
        // call rebuilds it.
        if(animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(ANIM_DURATION);
            // Six keyframes split each cycle into five equal steps of progress. The first icon
            // fades in during step one, holds through step two and fades out in step three. The
            // second and third icons are shifted by one and two steps. So midway through step
            // three the first is fading out, the second is fully on and the third is fading in.
            final ValueAnimator temp1 = ValueAnimator.ofInt(0, 255,255,0,0,0);
            final ValueAnimator temp2 = ValueAnimator.ofInt(0,0, 250,250,0,0);
            final ValueAnimator temp3 = ValueAnimator.ofInt(0,0, 0,250, 250, 0);
            temp1.setRepeatMode(ValueAnimator.RESTART);
            temp1.setRepeatCount(ValueAnimator.INFINITE);
            temp2.setRepeatMode(ValueAnimator.RESTART);
            temp2.setRepeatCount(ValueAnimator.INFINITE);
            temp3.setRepeatMode(ValueAnimator.RESTART);
            temp3.setRepeatCount(ValueAnimator.INFINITE);

            ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // One listener serves all three animators and tells them apart by identity.
                    int x = (int) animation.getAnimatedValue();
                    if(animation == temp1){
                        alphaFirst = x;
                    }else if(animation == temp2){
                        alphaSecond = x;
                    }else if(animation == temp3){
                        alphaThird = x;
                    }

                    invalidate();
                }
            };
            temp1.addUpdateListener(updateListener);
            temp2.addUpdateListener(updateListener);
            temp3.addUpdateListener(updateListener);
            animatorSet.playTogether(temp1,temp2,temp3);
        }
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(icon != null && !icon.isRecycled()){
            // Once the bitmap is recycled, a reattached view draws nothing until setViewType
            // decodes a bitmap again.
            icon.recycle();
        }
        icon = null;
        if(animatorSet != null) {
            animatorSet.cancel();
            animatorSet.end();
            animatorSet = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(icon == null) return;
        int w = getWidth();
        int h  = getHeight();
        // spacing is the full row width: three icons plus two 20 px gaps. With a 30 px icon in a
        // 200 px view it is 130, giving a left x of 35. Both offsets use integer division before
        // becoming floats.
        int spacing = 3*iconWidth+2*ICON_SPACING;
        float y = (h-iconHeight)/2;//居中对齐
        float x = (w - spacing)/2;//view需要宽于此

        // Forward lights the left icon first and the right one last. Backward swaps the two outer
        // alphas, so the wave starts on the right.
        int alpha = viewType == TYPE_FORWARD ? alphaFirst : alphaThird;
        paint.setAlpha(alpha);
        LogUtils.debug("fastward", "alpha 1="+paint.getAlpha());
        canvas.drawBitmap(icon, x, y, paint);
        x += (iconWidth+ICON_SPACING);
        paint.setAlpha(alphaSecond);
        LogUtils.debug("fastward", "alpha 2="+paint.getAlpha());
        canvas.drawBitmap(icon, x, y, paint);
        x += (iconWidth+ICON_SPACING);
        paint.setAlpha(viewType == TYPE_FORWARD?alphaThird:alphaFirst);
        LogUtils.debug("fastward", "alpha 3="+paint.getAlpha());
        canvas.drawBitmap(icon, x, y, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mw = MeasureSpec.getMode(widthMeasureSpec);
        int sw = MeasureSpec.getSize(widthMeasureSpec);
        // An AT_MOST spec gets the default size plus padding, whatever the icon size. EXACTLY and
        // UNSPECIFIED take the spec's size, which for UNSPECIFIED may be 0.
        int wspec = mw == MeasureSpec.AT_MOST?DEFAULT_WIDTH + getPaddingLeft() + getPaddingRight():sw;
        int mh = MeasureSpec.getMode(heightMeasureSpec);
        int sh = MeasureSpec.getSize(heightMeasureSpec);
        int hspec = mh == MeasureSpec.AT_MOST?DEFAULT_HEIGHT+getPaddingTop()+getPaddingBottom():sh;
        setMeasuredDimension(wspec, hspec);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility passed may belong to an ancestor, so showing or hiding a parent panel
        // also starts or stops the wave.
        if(visibility == VISIBLE){
            playAnimation();
        }else{
            pauseAnimation();
        }
    }

    public void setViewType(int type){
        this.viewType = type;
        switch(this.viewType){
            case TYPE_FORWARD:
                this.icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video_forward_hint_icon);
                break;
            case TYPE_BACKWARD:
                this.icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video_backward_hint_icon);
                break;
            default:
                break;
        }

        // Sizes change only when a bitmap exists. An unknown type keeps the previous bitmap and
        // size but still uses the backward draw order.
        if(icon != null){
            iconWidth = icon.getWidth();
            iconHeight = icon.getHeight();
        }
    }
}
