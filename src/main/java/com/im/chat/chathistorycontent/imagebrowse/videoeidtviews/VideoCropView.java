/*
 * Lets the user pick a sub-range of a video on a strip of square thumbnails by dragging a left and
 * a right handle, and shows a playback marker between them that can also be dragged. bindVideo
 * stores the path, duration, saved clip range and listener, while reset clears all of that and
 * registers a one-shot layout listener; reset must come before bindVideo, because reset wipes what
 * bindVideo stores and the listener reads those fields on the next layout. That listener measures
 * the handles, requests thumbnails, fetches the duration in the background when it is unknown, and
 * moves the handles to the saved range. Handle drags turn pixel translations into clip times
 * through updateClipTimes, strip drags turn the marker position into a playback time, and both
 * report to the ClipListener. dispatchDraw shades the strip outside the handles.
 */
package com.im.chat.chathistorycontent.imagebrowse.videoeidtviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoMetadataReader;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class VideoCropView extends FrameLayout {
    private static final String TAG = "VIDEO_CROP_VIEW_TAG";

    static {
        // Gives the TaskRunner queue keyed by TAG a size of 3; the background duration lookup in
        // setupLayoutListener runs on that queue.
        TaskRunner.setPoolSize(TAG, 3);
    }

    /**
     * Fifteen seconds written as milliseconds.
     */
    private final static int MAX_CLIP_DURATION = 15 * 1000;

    @BindView(R.id.clip_play_progress_layout)
    LinearLayout mProgressBar;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.frame_left_iv)
    ImageView mLeftFrameIv;
    @BindView(R.id.frame_right_iv)
    ImageView mRightFrameIv;
    @BindView(R.id.frame_left)
    RelativeLayout mLeftFrameBar;
    @BindView(R.id.frame_right)
    RelativeLayout mRightFrameBar;
    private final float initialOffset = 0;
    /**
     * Pixel x of the marker for time 0: the inner edge of the left handle minus half the marker
     * width, so the marker is centered on that edge; set on first layout.
     */
    private int contentOffset = 0;
    /**
     * Clip bounds in the same unit as duration; a clipEndTime of 0 or less is replaced by the full
     * duration once that has been fetched.
     */
    private long clipStartTime = 0, clipEndTime = 0;
    /**
     * progress keeps the last value accepted by setProgress, so the layout listener can place the
     * marker again after measuring.
     */
    private int duration = 0, initialDuration = 0, progress = 0, thumbCount = 0;
    /**
     * Width of each thumbnail cell, set to the strip height so cells are square.
     */
    private int thumbWidth;
    /**
     * Current left edges of the handles in this view's coordinates, layout position plus
     * translation; the drag clamps, the touch hit test and the shading all read them.
     */
    private int leftFrameX = 0, rightFrameX = 0;
    private ThumbnailAdapter adapter;
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private Paint paint;
    private VideoEditView.ClipListener clipListener;
    private VideoMetadataReader.ThumbnailListener thumbCallback;
    /**
     * Gates the thumbnail callback: false after reset, true once extraction has been requested.
     */
    private volatile boolean thumbsEnabled = false;
    /**
     * Keeps setupLayoutListener from registering a second listener before the first one has run.
     */
    private volatile boolean layoutDone = false;
    private VideoMetadataReader frameExtractor;
    private String videoPath = null;
    /**
     * Set while a finger holds a handle or the marker, so setProgress leaves the marker alone.
     */
    private volatile boolean isDraggingFrame = false, isDraggingProgress = false;

    private void onThumbCountChanged(int thumbCount) {

    }

    /**
     * Clamps x so the marker's center stays between the left handle's inner edge and the right
     * handle's left edge, then applies it as translation; if that range is inverted, the lower
     * bound is checked last and wins.
     */
    private void positionProgressBar(Float x) {
        if (x > rightFrameX - mProgressBar.getWidth() / 2) {
            x = (float) (rightFrameX - mProgressBar.getWidth() / 2);
        }
        if (x < leftFrameX + mLeftFrameBar.getWidth() - mProgressBar.getWidth() / 2) {
            x = (float) (leftFrameX + mLeftFrameBar.getWidth() - mProgressBar.getWidth() / 2);
        }
        mProgressBar.setTranslationX(x);
    }

    private int getDefaultOffset(int i) {
        return 0;
    }

    /**
     * Maps a time to a marker x: strip width times t/duration, shifted by contentOffset. With
     * width 600, duration 30000 and t 15000 it gives 300 + contentOffset; times past duration map
     * to the strip end, and an unknown duration maps to the start.
     */
    private float timeToPosition(float t) {
        if (duration <= 0) return contentOffset;
        if (t > duration) t = duration;
        float position = (float) mRecyclerView.getWidth() * t / duration;
        return position + contentOffset;
    }

    /**
     * One square thumbnail per strip height, rounded up so the strip is covered: width 650 and
     * height 100 give 7. Returns 0 before the strip has a height, which makes the layout listener
     * skip extraction.
     */
    private int computeThumbCount() {
        if (mRecyclerView.getHeight() > 0) {
            return (int) Math.ceil(mRecyclerView.getWidth() * 1f / mRecyclerView.getHeight());
        }
        return 0;
    }

    /**
     * Inverse of timeToPosition, truncated toward zero: with width 600 and duration 30000, a
     * marker at contentOffset + 300 gives 15000.
     */
    private int positionToTime() {
        return (int) (duration * (mProgressBar.getTranslationX() - contentOffset) / mRecyclerView.getWidth());
    }

    //左侧游标动画
    private void animateLeftFrame(boolean smallToBig) {
        // Vertical scale that stretches the handle to the marker's height, pivoting on its left
        // edge and vertical center; fillAfter keeps the stretched size after the 200 ms animation.
        // The handle image background must be a GradientDrawable or the cast fails.
        float animateHeight = mProgressBar.getHeight() * 1f / mLeftFrameBar.getHeight();
        //左方向动画
        if (smallToBig) {
            // 动画放大
            ((GradientDrawable) mLeftFrameIv.getBackground())
                    .setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

            Animation scaleAnimation = new ScaleAnimation(1f, 1f,
                    1f, animateHeight, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(200);
            mLeftFrameBar.startAnimation(scaleAnimation);
        } else {
            //缩小动画
            ((GradientDrawable) mLeftFrameIv.getBackground())
                    .setColor(getResources().getColor(R.color.white_final));
            Animation scaleAnimation = new ScaleAnimation(1f, 1f,
                    animateHeight, 1f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(200);
            mLeftFrameBar.startAnimation(scaleAnimation);
        }
    }

    //右侧游标动画
    private void animateRightFrame(boolean smallToBig) {
        // Mirrors animateLeftFrame for the right handle, with the same scale, pivot, timing and
        // colours.
        float animateHeight = mProgressBar.getHeight() * 1f / mRightFrameBar.getHeight();
        //右方向动画
        if (smallToBig) {
            // 动画放大
            ((GradientDrawable) mRightFrameIv.getBackground())
                    .setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());

            Animation scaleAnimation = new ScaleAnimation(1f, 1f,
                    1f, animateHeight, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(200);
            mRightFrameBar.startAnimation(scaleAnimation);
        } else {
            //缩小动画
            ((GradientDrawable) mRightFrameIv.getBackground())
                    .setColor(getResources().getColor(R.color.white_final));
            Animation scaleAnimation = new ScaleAnimation(1f, 1f,
                    animateHeight, 1f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setDuration(200);
            mRightFrameBar.startAnimation(scaleAnimation);
        }
    }

    public VideoCropView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public VideoCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    //初始化布局
    private void initViews(Context context) {
        // With attachToRoot true the returned view is this one, so ButterKnife fills the @BindView
        // fields from the inflated children; every later method relies on those fields being set
        // here.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_video_crop_layout, this, true);
        ButterKnife.bind(view);

        mLeftFrameBar.setOnTouchListener(new LeftFrameTouchListener());
        mRightFrameBar.setOnTouchListener(new RightFrameTouchListener());
        mRecyclerView.setOnTouchListener(new RecyclerTouchListener());
        mProgressBar.setClickable(false);
        mLeftFrameBar.requestDisallowInterceptTouchEvent(true);
        mRightFrameBar.requestDisallowInterceptTouchEvent(true);
        mRecyclerView.requestDisallowInterceptTouchEvent(true);

        initPaint(context);
        // initRecyclerView uses mRecyclerView, which is only set after the bind above.
        initRecyclerView(context);
    }

    /**
     * Registers at most one global-layout listener; it runs after the next layout pass and then
     * removes itself. Only reset calls this.
     */
    private void setupLayoutListener() {
        if (!layoutDone) {
            final ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Handle positions are read back from layout and their translations cleared,
                    // so any earlier drag offset is dropped here and reapplied from the stored
                    // times by restoreClipPosition.
                    thumbWidth = mRecyclerView.getHeight();
                    leftFrameX = mLeftFrameBar.getLeft();
                    rightFrameX = mRightFrameBar.getLeft();
                    mLeftFrameBar.setTranslationX(0);
                    mRightFrameBar.setTranslationX(0);
                    // Puts time 0 at the left handle's inner edge: a handle at x 0 that is 40
                    // wide, with a 10-wide marker, gives 35.
                    contentOffset = leftFrameX + mLeftFrameBar.getWidth() - mProgressBar.getWidth() / 2;
                    positionProgressBar(timeToPosition(progress));
                    thumbCount = computeThumbCount();
                    onThumbCountChanged(thumbCount);

                    // No thumbnails are requested when the extractor failed in bindVideo or the
                    // strip has no height yet. The list is emptied first so callback indexes line
                    // up with a fresh list.
                    if (thumbCount > 0 && frameExtractor != null) {
                        thumbnails.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        frameExtractor.extractThumbnails(thumbCount, mRecyclerView.getHeight(), mRecyclerView.getHeight(), thumbCallback);
                        // Set after the request; callbacks that arrive while it is false are
                        // dropped.
                        thumbsEnabled = true;
                    }

                    // An unknown duration is read from the file off the main thread, and restoring
                    // the handles waits for it in onResult; a known duration restores them at
                    // once.
                    if (duration <= 0) {
                        TaskRunner.execute(TAG, true, new TaskRunner.TaskCallback(null) {

                            @Override
                            public Object run(Object input) throws InterruptedException {
                                duration = VideoUtil.getVideoDuration(videoPath);
                                if (clipEndTime <= 0) {
                                    clipEndTime = duration;
                                }
                                return null;
                            }

                            @Override
                            public void onResult(Object result) {
                                restoreClipPosition(clipStartTime, clipEndTime);
                            }

                            @Override
                            public void onInterrupted(Object e) {
                            }
                        });
                    }else {
                        restoreClipPosition(clipStartTime, clipEndTime);
                    }

                    invalidate();
                    // Removing the listener makes it run once per reset.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            layoutDone = true;
        }
    }

    //添加阴影
    private void initPaint(Context context) {
        setWillNotDraw(false);
        // Fill paint for the areas outside the selected range, used in dispatchDraw.
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.video_clip_shadow_color));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

    }


    //初始化recycle_view
    private void initRecyclerView(Context context) {
        adapter = new ThumbnailAdapter();
        mRecyclerView.setAdapter(adapter);
        // Both scroll directions are disabled, so the strip stays fixed and its x coordinates map
        // straight to time.
        LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(layout);
    }

    /**
     * Turns handle translations into clip times: start = duration × left translation / width, end
     * = duration × (width − |right translation|) / width. With width 600, duration 30000, left at
     * 120 and right at −60 this gives 6000 and 27000. While dragging (touch false) the marker is
     * hidden; on release it is shown and moved to the new start.
     */
    private void updateClipTimes(boolean touch) {
        mProgressBar.setVisibility(touch ? View.VISIBLE : View.GONE);
        clipStartTime = (int) (duration * ((float) mLeftFrameBar.getTranslationX() / mRecyclerView.getWidth()));
        clipEndTime = (int) (duration * ((float) (mRecyclerView.getWidth() - Math.abs(mRightFrameBar.getTranslationX())) / mRecyclerView.getWidth()));
        if (touch) {
            // setProgress returns early while a drag flag is set, so the touch listeners clear
            // isDraggingFrame before calling this with true.
            setProgress(clipStartTime);
        }
        if (clipListener != null) {
            clipListener.onClipSeek(clipStartTime, clipEndTime, touch);
        }
        invalidate();
    }

    private void releaseResources() {
        if (frameExtractor != null) {
            frameExtractor.release();
            frameExtractor = null;
        }
        for (Bitmap bitmap : thumbnails) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbnails.clear();
        // Recycled bitmaps must leave the adapter too, so the list is cleared and the strip
        // notified right after recycling.
        adapter.notifyDataSetChanged();
    }

    //阴影Layout
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after the children, so the shading covers the thumbnails: on the left from the
        // strip start to the left handle's right edge less its image width, on the right from the
        // right handle's image edge to the strip end. Each rectangle is drawn only when it has
        // positive width.
        int left = mRecyclerView.getLeft();
        int leftShadowRight = leftFrameX + mLeftFrameBar.getWidth() - mLeftFrameIv.getWidth();
        int rightShadowLeft = rightFrameX + mRightFrameIv.getWidth();
        int right = mRecyclerView.getLeft() + mRecyclerView.getWidth();
        if (leftShadowRight > left) {
            canvas.drawRect(new Rect(left, mRecyclerView.getTop(), leftShadowRight, mRecyclerView.getBottom()), paint);
        }
        if (right > rightShadowLeft) {
            canvas.drawRect(new Rect(rightShadowLeft, mRecyclerView.getTop(), right, mRecyclerView.getBottom()), paint);
        }
    }

    private void restoreClipPosition(long startTime, long endTime) {
        if (duration > 0) {
            float moveDistance;
            // Distances use integer arithmetic: width 600, start 6000 and duration 30000 move the
            // left handle 120 right; end 27000 moves the right handle 600×3000/30000 = 60 left. A
            // zero distance leaves that handle alone, and nothing moves while duration is unknown.
            moveDistance = mRecyclerView.getWidth() * startTime / duration;//往左边移动距离（大于0往右移动，小于0往左移动）
            if (moveDistance>0){
                moveLeftFrame(moveDistance);
                positionProgressBar(mProgressBar.getTranslationX());
                if (clipListener != null) {
                    // Reports the stored times, not values recomputed from the new handle
                    // positions.
                    clipListener.onClipSeek(clipStartTime, clipEndTime, true);
                }
                invalidate();
            }

            moveDistance = mRecyclerView.getWidth() * (duration - endTime) / duration;
            if (moveDistance>0){
                moveRightFrame(-moveDistance);
                positionProgressBar(mProgressBar.getTranslationX());
                if (clipListener != null) {
                    clipListener.onClipSeek(clipStartTime, clipEndTime, true);
                }
                invalidate();
            }
        }

    }

    /**
     * Adds moveWidth to the left handle's translation, truncated to int, clamps it at 0 and so
     * that translation plus handle width does not pass rightFrameX, then records the new left edge
     * in leftFrameX.
     */
    private void moveLeftFrame(float moveWidth) {
        if (moveWidth != 0) {
            int leftBorder = (int) (mLeftFrameBar.getTranslationX() + moveWidth);
            if (leftBorder < 0) {
                leftBorder = 0;
            }
            if (leftBorder + mLeftFrameBar.getWidth() > (rightFrameX - 0f)) {
                leftBorder = (int) (rightFrameX - 0 - mLeftFrameBar.getWidth());
                leftBorder = (leftBorder > 0) ? leftBorder : 0;
            }
            mLeftFrameBar.setTranslationX(leftBorder);
            leftFrameX = leftBorder + mLeftFrameBar.getLeft();
        }
    }

    /**
     * The right handle only moves left of its laid-out spot (translation ≤ 0), and its left edge,
     * taken as this view's width minus the handle width plus the translation, may not cross the
     * left handle's right edge. With width 700, handle 40 and the left handle ending at 340, the
     * translation stops at −320.
     */
    private void moveRightFrame(float moveWidth) {
        if (moveWidth != 0) {
            float rightBorder = mRightFrameBar.getTranslationX() + moveWidth;
            if (rightBorder > 0) {
                rightBorder = 0;
            }
            if (getWidth() - mRightFrameBar.getWidth() + rightBorder < (leftFrameX + mLeftFrameBar.getWidth() + 0f)) {
                rightBorder = -(getWidth() - (leftFrameX + mLeftFrameBar.getWidth() + 0f) - mRightFrameBar.getWidth());
            }
            mRightFrameBar.setTranslationX(rightBorder);
            rightFrameX = (int) (mRightFrameBar.getLeft() + rightBorder);
        }
    }

    /**
     * Clears video, thumbnails, listener and measurements, then arms a new layout listener; fields
     * set by a later bindVideo are what that listener reads.
     */
    public void reset() {
        if (thumbnails != null && thumbnails.size() > 0) {
            thumbnails.clear();
            adapter.notifyDataSetChanged();
        }
        if (frameExtractor != null) {
            frameExtractor.release();
            frameExtractor = null;
        }
        thumbsEnabled = false;
        thumbCallback = null;
        duration = 0;
        videoPath = null;
        initialDuration = 0;
        clipListener = null;
        clipStartTime = 0;
        clipEndTime = 0;
        thumbCount = 0;
        contentOffset = 0;
        thumbWidth = 0;
        leftFrameX = 0;
        rightFrameX = 0;
        layoutDone = false;
        setupLayoutListener();
    }

    //绑定视频
    public void bindVideo(String path, int videoDuration, final VideoClipInfoBean videoClipInfo, VideoEditView.ClipListener listener) {
        thumbCallback = new VideoMetadataReader.ThumbnailListener() {
            @Override
            public void onThumbnail(int index, Bitmap thumb) {
                // Inserts at index when the list is already longer, otherwise appends, then
                // refreshes that position; after reset, callbacks are ignored because
                // thumbCallback is null and thumbsEnabled false.
                if (thumbCallback != null && thumbnails != null && thumbsEnabled) {
                    if (thumbnails.size() > index) {
                        thumbnails.add(index, thumb);
                    } else {
                        thumbnails.add(thumb);
                    }
                    adapter.notifyItemChanged(index);
                }
            }
        };
        clipListener = listener;
        duration = videoDuration;
        videoPath = path;
        initialDuration = videoDuration;
        // A stored range is used only when both ends are present; otherwise the range is the whole
        // video, 0 to videoDuration.
        if (videoClipInfo != null && null != videoClipInfo.getmClipStartTime() && null != videoClipInfo.getmClipEndTime()) {
            clipStartTime = videoClipInfo.getmClipStartTime();
            clipEndTime = videoClipInfo.getmClipEndTime();
        } else {
            if (duration > initialDuration) {
                clipStartTime = 0;
                clipEndTime = initialDuration;
            } else {
                clipStartTime = 0;
                clipEndTime = duration;
            }
        }

        // If the reader cannot be created the error is logged and frameExtractor stays null, so
        // the strip shows no thumbnails.
        try {
            frameExtractor = new VideoMetadataReader(videoPath);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public long getClipEndTime() {
        return clipEndTime;
    }

    public long getClipStartTime() {
        return clipStartTime;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the extractor and recycles thumbnail bitmaps when the view leaves the window.
        releaseResources();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class LeftFrameTouchListener implements OnTouchListener {

        /**
         * Touch x inside the handle at ACTION_DOWN. Event x is in the handle's own coordinates,
         * which move with its translation, so moving by x − downX keeps the grabbed point under
         * the finger.
         */
        float downX = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    isDraggingFrame = true;
                    animateLeftFrame(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDraggingFrame = false;
                    animateLeftFrame(false);
                    // Release commits the range: the marker is shown at the new start and the
                    // listener is told with touch true.
                    updateClipTimes(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX() - downX;
                    moveLeftFrame(moveX);
                    updateClipTimes(false);
                    VideoCropView.this.invalidate();
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the rest of the gesture coming to this listener.
            return true;
        }
    }

    private class RightFrameTouchListener implements OnTouchListener {

        /**
         * Same downX scheme as the left handle, applied to the right handle.
         */
        float downX = 0;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    isDraggingFrame = true;
                    animateRightFrame(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isDraggingFrame = false;
                    animateRightFrame(false);
                    updateClipTimes(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX() - downX;
                    moveRightFrame(moveX);
                    updateClipTimes(false);
                    VideoCropView.this.invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class RecyclerTouchListener implements OnTouchListener {

        private boolean canDrag = true;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Converts strip-local x to this view's coordinates to test it against the handle
            // edges; a drag may only start between the left handle's inner edge and the right
            // handle's left edge.
            float xCoordinate = event.getX() + mRecyclerView.getX();
            boolean isInDragEnabledRange = false;
            if (xCoordinate >= leftFrameX + mLeftFrameBar.getWidth() && xCoordinate <= rightFrameX) {
                isInDragEnabledRange = true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (!isInDragEnabledRange) {
                        canDrag = false;
                        // A touch that starts outside the range is refused, and canDrag makes its
                        // later moves and release be ignored too.
                        return false;
                    }
                    canDrag = true;
                    isDraggingProgress = true;
                    // Strip x plus contentOffset matches timeToPosition, so positionToTime reads
                    // back the time under the finger; positionProgressBar then clamps it inside
                    // the handles.
                    positionProgressBar(event.getX() + contentOffset);
                    if (clipListener != null) {
                        // false marks a seek still in progress; the release below sends true.
                        clipListener.onClipRangeChanged(clipStartTime, clipEndTime, positionToTime(), false);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!canDrag) {
                        return false;
                    }
                    xCoordinate = event.getX() + contentOffset;
                    positionProgressBar(xCoordinate);
                    if (clipListener != null) {
                        clipListener.onClipRangeChanged(clipStartTime, clipEndTime, positionToTime(), false);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (!canDrag) {
                        return false;
                    }
                    // A release outside the range keeps the last clamped position instead of
                    // jumping.
                    if (isInDragEnabledRange) {
                        xCoordinate = event.getX() + contentOffset;
                        positionProgressBar(xCoordinate);
                    }
                    isDraggingProgress = false;
                    if (clipListener != null) {
                        clipListener.onClipRangeChanged(clipStartTime, clipEndTime, positionToTime(), true);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {

        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_video_thumb_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            // Every cell takes thumbWidth, the strip height, so cells are square; a null bitmap
            // leaves the image unchanged.
            layoutParams.width = thumbWidth;
            holder.itemView.setLayoutParams(layoutParams);
            if (thumbnails.get(position) != null) {
                holder.thumbImage.setImageBitmap(thumbnails.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return thumbnails.size();
        }
    }

    private static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;

        public ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(com.zenlenix.R.id.image);
        }
    }

    public void setProgress(long progress) {
        // 当用户操作的时候，不允许更新progress进度条
        if (isDraggingFrame || isDraggingProgress) {
            return;
        }
        // Ignored while the user holds a handle or the marker. Otherwise clamps to the clip range,
        // stores the value and places the marker through timeToPosition without
        // positionProgressBar's clamp; with a clip of 6000 to 27000, a progress of 3000 is shown
        // at 6000.
        if (progress < clipStartTime) {
            progress = clipStartTime;
        }
        if (progress > clipEndTime) {
            progress = clipEndTime;
        }
        this.progress = (int) progress;
        float x = timeToPosition(progress);
        mProgressBar.setTranslationX(x);
    }
}
