/*
 * Shows a scrollable caption under the media, collapsed to a few lines and expanded by swiping up.
 * setHeightLimits fixes the collapsed height from a line count and the expanded cap from a pixel
 * limit; setCaption builds the spans and, after layout, resets to the collapsed height.
 * onTouchEvent tracks the drag from the down point: while scrolled to the top, an upward drag past
 * twice the touch slop animates an expand and a downward one while expanded animates a collapse. A
 * release with no such drag replays the saved down event to click any video-position span under
 * it, and the inner text view forwards the selected position to the listener.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediabrowser.childview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.im.R;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.span.IndexSpan;
import com.im.common.view.SpoilerClickTextView;
import com.im.model.message.ImContentData;

import im.content.TextEntity;

import java.util.Iterator;
import java.util.List;

public class CaptionView extends ScrollView {
    public interface OnPositionClickListener{
        public void onPositionClick(long position);
    }
    /**
     * Applied through setTextSize(float), which reads the value in scaled pixels.
     */
    private final static float TEXT_SIZE = 16f;//sp
    private CaptionTextView textView;
    /**
     * Expanded height cap in pixels; stays 0 until setHeightLimits receives positive values.
     */
    private int maxHeight = 0;
    /**
     * Collapsed height: line count times line height plus vertical padding.
     */
    private int minHeight = 0;
    private int measuredHeight = 0;
    /**
     * Changes only when an expand or collapse animation ends, so during an animation it still
     * holds the old state.
     */
    private volatile boolean expanded = false;
    /**
     * Copy of the last ACTION_DOWN, kept for span hit-testing on ACTION_UP; the previous copy is
     * recycled when replaced.
     */
    private MotionEvent downEvent;
    private float downY = 0;//手指落下时的Y坐标
    private int touchSlop;//滑动到边界的时的辨识阈值
    private OnPositionClickListener listener;
    /**
     * Set once a drag has started an expand or collapse; it blocks the span click on release and
     * makes the rest of the gesture be consumed without scrolling.
     */
    private boolean intercepted = false;//是否拦截事件

    public CaptionView(Context context) {
        super(context);
        initView();
    }

    /**
     * Full content height: the text view's measured height plus this view's vertical padding.
     */
    private int getDesireHeight(){
        return textView.getMeasuredHeight()+getPaddingBottom()+getPaddingTop();
    }

    /**
     * Never larger than the content, so a caption of 300 px with a 500 px cap expands to only 300.
     */
    private int getHeightMaxLimit(){
        return Math.min(getDesireHeight(),maxHeight);
    }

    private int getHeightMinLimit(){
        return Math.min(getDesireHeight(),minHeight);
    }

    private void setHeight(int height){
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * Converts the touch point to text-layout coordinates by removing padding and adding the
     * scroll offset, e.g. y 40 with paddingTop 8 and scrollY 100 gives 132, then maps it to a line
     * and a character offset and clicks the first IndexSpan covering that offset.
     */
    private void dispatchSpanClick(MotionEvent event){
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= getPaddingLeft();
        y -= getPaddingTop();

        x += getScrollX();
        y += getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        CharSequence text = textView.getText();
        if(text != null && text.length()>0){
            if(text instanceof Spanned){
                IndexSpan[] spans = ((Spanned)text).getSpans(off, off, IndexSpan.class);
                if(spans !=null && spans.length>0){
                    spans[0].onClick(textView);
                }
            }
        }
    }


    private void collapse(){
        // Collapses only when scrolled to the top, animating the current height down to the
        // collapsed limit over 200 ms.
        if(getScrollY()<=0){
            ValueAnimator valueAnimator = ValueAnimator.ofInt(getHeight(),getHeightMinLimit());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    setHeight(height);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared only at the end; a cancelled animation leaves expanded unchanged.
                    expanded =false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(200);
            valueAnimator.start();
        }
    }


    private void expand(){
        // Nothing happens when the content already fits in the collapsed height or the view is
        // already expanded.
        if(getDesireHeight()>minHeight && !expanded){
            ValueAnimator valueAnimator = ValueAnimator.ofInt(getHeight(),getHeightMaxLimit());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    setHeight(height);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set only at the end, so a second drag during the 200 ms animation can start
                    // it again.
                    expanded =true;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(200);
            valueAnimator.start();
        }
    }

    /**
     * The ScrollView holds one FrameLayout wrapping the text view, both full width and wrap
     * height, so the text's measured height is the content height used by the limits.
     */
    private void initView() {
        // Density-scaled slop, used below as the drag threshold.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        FrameLayout container = new FrameLayout(getContext());
        addView(container,params);

        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        textView = new CaptionTextView(getContext());
        textView.setTextColor(getResources().getColor(R.color.white_final));
        textView.setTextSize(TEXT_SIZE);
        container.addView(textView,params);
    }

    /**
     *
     * @param heightLimit 设置高度限制
     * @param lineCount 折叠时显示的行数
     */
    public void setHeightLimits(int heightLimit,int lineCount){
        // Non-positive arguments keep the previous limits but still run the posted adjustment;
        // e.g. 2 lines at 40 px with 8 px padding top and bottom give a collapsed height of 96.
        if(heightLimit>0 && lineCount>0){
            maxHeight = heightLimit;
            minHeight = lineCount* textView.getLineHeight()+getPaddingBottom()+getPaddingTop();
        }
        // Posted so it runs after layout, when getHeight holds the real height; the view is shrunk
        // to the collapsed height only if it is at least that tall.
        textView.post(new Runnable() {
            @Override
            public void run() {
                if(minHeight<=getHeight()){
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.height = minHeight;
                    setLayoutParams(params);
                }
            }
        });
    }


    public void setCaption(String text, List<ImContentData.InnerTextEntity> innerEntities, long messageId){
        // A null text leaves everything as it was; innerEntities is iterated directly, so it must
        // not be null.
        if(text!=null){
            SpannableStringBuilder span = new SpannableStringBuilder(ChatMessageUtils.applyInnerEntities(innerEntities,text,messageId));
            Iterator<ImContentData.InnerTextEntity> iterator = innerEntities.iterator();
            while (iterator.hasNext()){
                ImContentData.InnerTextEntity value = iterator.next();
                // Each VIDEO_POSITION entity gets an IndexSpan over offset to offset+length
                // carrying the message id and the video position, which dispatchSpanClick later
                // finds by character offset.
                if(value.type == TextEntity.Type.VIDEO_POSITION){
                    IndexSpan indexSpan = new IndexSpan((int) messageId,value.videoPosition);
                    span.setSpan(indexSpan, value.offset, value.offset+value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            textView.setText(span);
            // New text always starts collapsed and scrolled to the top.
            expanded =false;
            setScrollY(0);
            // Posted so the new text has been measured; the height becomes the smaller of the
            // collapsed height and the content height, e.g. minHeight 96 and content 60 gives 60,
            // and nothing changes while the content measures 0.
            post(new Runnable() {
                @Override
                public void run() {
                    measuredHeight = getDesireHeight();
                    if(measuredHeight>0){
                        ViewGroup.LayoutParams params = getLayoutParams();
                        params.height = minHeight>measuredHeight?measuredHeight:minHeight;
                        setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                // A release counts as a tap on a span only if no expand or collapse was triggered
                // during the gesture.
                if(!intercepted && downEvent != null){
                    dispatchSpanClick(downEvent);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                if(downEvent != null){
                    downEvent.recycle();
                }
                // obtain makes a copy because the framework reuses the original event after
                // dispatch.
                downEvent = MotionEvent.obtain(ev);
                intercepted = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Swipes resize the view only while it is scrolled to the top; otherwise the
                // ScrollView scrolls the text.
                if(getScrollY()==0){
                    int deltaY = (int) (ev.getRawY()-downY);//位移
                    // Small movements are consumed without effect, e.g. with a slop of 8 px any
                    // drag under 16 px does nothing.
                    if(Math.abs(deltaY)<touchSlop*2){
                        return true;
                    }

                    // A positive delta means the finger moved down.
                    if(deltaY>0){
                        if(expanded && getScrollY()==0){
                            collapse();
                            intercepted = true;
                            // Returning false here skips the ScrollView's own handling for this
                            // event.
                            return false;
                        }
                    }else{
                        if(!expanded){
                            expand();
                            intercepted = true;
                            return false;
                        }
                    }
                }
                break;
        }
        // Parsed as (intercepted || !expanded) ? true : super; a collapsed caption, or one resized
        // during this gesture, consumes events without scrolling, and only an expanded one scrolls
        // normally.
        return intercepted || !expanded?true:super.onTouchEvent(ev);

    }

    public void setListener(OnPositionClickListener listener) {
        this.listener = listener;
    }

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CaptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Non-static so it can reach the enclosing view's listener field.
     */
    public class CaptionTextView extends SpoilerClickTextView implements IndexSpan.PositionListener {
        public CaptionTextView(Context context) {
            super(context);
        }

        public CaptionTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CaptionTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void onPositionSelected(int index) {
            // The index is widened to long; it is dropped when no listener is set.
            if(listener !=null){
                listener.onPositionClick(index);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return super.onTouchEvent(event);
        }
    }
}
