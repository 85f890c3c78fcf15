/*
 * Provides a vertical scrubber whose thumb (the root layout) slides along this view's height. It
 * shows a date label while dragged and an indicator while progress is set from outside. Dragging
 * moves the thumb by the finger's offset, clamps it between zero and the free height, and reports
 * both the track fraction and the indicator-centre fraction to a ProgressListener. External
 * setProgress calls are ignored during a drag; otherwise they translate the thumb, show the
 * indicator and hide the date. When a drag ends, a delayed runnable slides the date and indicator
 * out after three seconds. While dragging, onDraw stacks year badges down the view using per-year
 * fractions supplied by the caller.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.util.DateTimeUtils;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 时间标题滑动条
 */
public class VerticalSeekbar extends FrameLayout {

    @BindView(R.id.seekbar_root_layout)
    FrameLayout mSeekbarRootLayout;
    @BindView(R.id.media_date_textview)
    TextView mDateView;
    @BindView(R.id.media_date_layout)
    FrameLayout mDateLayout;
    @BindView(R.id.indicator_layout)
    FrameLayout mIndicatorLayout;
    @BindView(R.id.indicator_arrow_up)
    ImageView mIndicatorArrowUp;
    @BindView(R.id.indicator_arrow_down)
    ImageView mIndicatorArrowDown;
    /**
     * Each animator set is built on first use and then reused, so the date animators keep the date
     * width measured at that first use.
     */
    private AnimatorSet dateHideAnimator, dateShowAnimator;
    private AnimatorSet hideAnimator, indicatorShowAnimator;
    private ProgressListener progressListener;
    private Handler handler;
    private Runnable hideRunnable;
    private Paint paint;
    private LinkedHashMap<Integer, Float> yearPercentages;
    /**
     * Last accepted external progress, clamped to the range 0 to 1.
     */
    private float progress = 0f;
    private float touchStartY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. While it is set, external progress
     * and root translation updates are skipped and the year badges are drawn.
     */
    private volatile boolean dragging = false;
    /**
     * Horizontal distance the indicator slides in from when it is shown.
     */
    int indicatorOffset = BaseAndroidUtilities.dp(40f);

    public VerticalSeekbar(Context context) {
        super(context);
        initView();
    }

    public VerticalSeekbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerticalSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Free travel of the thumb. Example: a 600 px view with a 100 px thumb gives 500, so progress
     * 0.4 maps to translation 200.
     */
    private int getMaxTransY() {
        return getHeight() - mSeekbarRootLayout.getHeight();
    }

    /**
     * Skips updates during a drag so external progress does not fight the finger. The translation
     * is computed inside the posted runnable, using the height at the moment it runs.
     */
    private void updateRootTranslation(final float progress) {
        if (dragging) {
            return;
        }
        BaseAndroidUtilities.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int maxTransY = getMaxTransY();
                mSeekbarRootLayout.setTranslationY(maxTransY * progress);
            }
        });
    }

    /**
     * Slides both the date and the indicator right by the date width, then sets both GONE on end
     * or cancel. Each view is added only if it was visible when the set was first built.
     */
    private void hideDateAndIndicator() {
        if (hideAnimator == null) {
            int dateWidth = mDateLayout.getMeasuredWidth();
            hideAnimator = new AnimatorSet();
            hideAnimator.setDuration(200);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            if (mDateLayout.getVisibility() == VISIBLE) {
                hideAnimator.playTogether(ObjectAnimator.ofFloat(mDateLayout, "translationX", 0, dateWidth));
            }
            if (mIndicatorLayout.getVisibility() == VISIBLE) {
                hideAnimator.playTogether(ObjectAnimator.ofFloat(mIndicatorLayout, "translationX", 0, dateWidth));
            }
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDateLayout.setVisibility(GONE);
                    mIndicatorLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mDateLayout.setVisibility(GONE);
                    mIndicatorLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // A running hide is left to finish rather than restarted.
        if (hideAnimator.isRunning()) {
            return;
        }
        hideAnimator.start();
    }

    /**
     * Date-only counterpart of hideDateAndIndicator. It returns at once when the date is not
     * visible, so it never animates a hidden label.
     */
    private void hideDate() {
        if (mDateLayout.getVisibility() != VISIBLE) {
            return;
        }
        if (dateHideAnimator == null) {
            int dateWidth = mDateLayout.getMeasuredWidth();
            dateHideAnimator = new AnimatorSet();
            dateHideAnimator.setDuration(200);
            dateHideAnimator.setInterpolator(new DecelerateInterpolator());
            dateHideAnimator.playTogether(ObjectAnimator.ofFloat(mDateLayout, "translationX", 0, dateWidth));
            dateHideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDateLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mDateLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (dateHideAnimator.isRunning()) {
            return;
        }
        dateHideAnimator.start();
    }

    private void showIndicator() {
        if (mIndicatorLayout.getVisibility() == VISIBLE) {
            return;
        }
        // The indicator is made visible before animating, so the slide from indicatorOffset to 0
        // over 100 ms is seen.
        mIndicatorLayout.setVisibility(VISIBLE);
        if (indicatorShowAnimator == null) {
            indicatorShowAnimator = new AnimatorSet();
            indicatorShowAnimator.setDuration(100);
            indicatorShowAnimator.setInterpolator(new DecelerateInterpolator());
            indicatorShowAnimator.playTogether(ObjectAnimator.ofFloat(mIndicatorLayout, "translationX", indicatorOffset, 0));
        }
        if (indicatorShowAnimator.isRunning()) {
            return;
        }
        indicatorShowAnimator.start();
    }

    private void showDate() {
        if (mDateLayout.getVisibility() == VISIBLE) {
            return;
        }
        // The width is read before the label becomes visible, so it comes from the last measure.
        // The label slides in from that offset to 0.
        int dateWidth = mDateLayout.getMeasuredWidth();

        mDateLayout.setVisibility(VISIBLE);
        if (dateShowAnimator == null) {
            dateShowAnimator = new AnimatorSet();
            dateShowAnimator.setDuration(200);
            dateShowAnimator.setInterpolator(new DecelerateInterpolator());
            dateShowAnimator.playTogether(ObjectAnimator.ofFloat(mDateLayout, "translationX", dateWidth, 0));
        }
        if (dateShowAnimator.isRunning()) {
            return;
        }
        dateShowAnimator.start();
    }

    private void initView() {
        // Inflating with this view as root returns this view, so binding the result fills this
        // class's @BindView fields.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.media_list_date_seekbar_layout, this);
        ButterKnife.bind(rootView);

        // Created without a looper argument, so it posts to the looper of the thread that builds
        // the view.
        handler = new Handler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                hideDateAndIndicator();
            }
        };
        mSeekbarRootLayout.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Down cancels any pending hide, records where the finger touched inside
                        // the thumb, marks the drag, shows the date and reports the current
                        // position.
                        cancelHide();
                        touchStartY = event.getY();
                        dragging = true;
                        showDate();
                        moveThumbTo(mSeekbarRootLayout.getTranslationY());
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // getY is relative to the thumb, which moves with the finger, so the
                        // offset from the start point is a step to add to the current translation.
                        // Example: start at 20, event at 35, translation 100 becomes 115, and the
                        // next event lands near 20 again.
                        float distance = event.getY() - touchStartY;
                        float translationY = mSeekbarRootLayout.getTranslationY() + distance;

                        moveThumbTo(translationY);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        // Ending or cancelling the drag lets external progress resume and starts
                        // the three-second hide timer.
                        touchStartY = 0;
                        dragging = false;
                        scheduleHide();
                        break;
                    }
                }

                return false;
            }
        });
        setBackgroundResource(R.color.transparent);
        // In dark mode both arrows are tinted white.
        if (SettingManager.getInstance(CurrentUser.getUserId()).isDarkMode(getResources())) {
            mIndicatorArrowUp.setColorFilter(getResources().getColor(R.color.white_final));
            mIndicatorArrowDown.setColorFilter(getResources().getColor(R.color.white_final));
        }
    }

    /**
     * Clamps to 0..maxTransY, moves the thumb and reports two fractions. Example: view 600, thumb
     * free travel 500, indicator height 40, translation 250. Track progress is 250/500 = 0.5 and
     * the indicator centre is (20 + 250)/600 = 0.45.
     */
    private void moveThumbTo(float translationY) {
        int maxTransY = getMaxTransY();
        if (translationY < 0) {
            translationY = 0;
        } else if (translationY > maxTransY) {
            translationY = maxTransY;
        }

        mSeekbarRootLayout.setTranslationY(translationY);

        if (progressListener != null) {
            float progressOffsetY = ((mIndicatorLayout.getHeight() * 1.0f) / 2) + translationY;
            float progressIndicator = progressOffsetY / getHeight();
            progressListener.onProgressChanged(translationY * 1.0f / maxTransY, progressIndicator);
        }
    }

    public void cancelHide() {
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending hide so the runnable does not run on a detached view.
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Badges are drawn only during a drag and only when at least one year is present.
        if (dragging && yearPercentages != null && yearPercentages.size() > 0) {
            if (paint == null) {
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextSize(ApplicationUtil.getDimensionInt(R.dimen.sp_14));
                paint.setStyle(Paint.Style.FILL);
            }
            // Badges are right-aligned at the date label's x position, and the first is placed
            // half a label height down.
            float adjustx = getWidth() - mDateLayout.getWidth();
            float adjusty = (mDateLayout.getHeight() * 1.0f) / 2;
            // Vertical span the badges spread over: the view height minus the label height.
            int adjustHeight = getHeight() - mDateLayout.getHeight();
            int dateWidth = ApplicationUtil.getDimensionInt(R.dimen.dp_49);
            int dateHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_23);
            for (Map.Entry<Integer, Float> entry : yearPercentages.entrySet()) {
                paint.setColor(getContext().getResources().getColor(R.color.color_e6ffffff_e6333333));
                // The corner radius is half the badge height, giving pill-shaped ends.
                canvas.drawRoundRect(adjustx, adjusty, adjustx + dateWidth, adjusty + dateHeight, dateHeight / 2, dateHeight / 2, paint);
                paint.setColor(getContext().getResources().getColor(R.color.color_ff333333_ffffffff));

                String year = "" + entry.getKey();
                Rect rect = new Rect();
                paint.getTextBounds(year, 0, year.length(), rect);
                // Centres the year horizontally in the badge and places the baseline so the text
                // bounds sit in the vertical middle.
                canvas.drawText(year, adjustx + (dateWidth - rect.width()) * 1.0f / 2, adjusty + (dateHeight - rect.height()) * 1.0f / 2 + rect.height(), paint);
                // Moves the next badge down by this year's fraction of the span. Example: view
                // 600, label 40 gives span 560; a first fraction of 0.25 moves the next badge from
                // 20 to 160.
                adjusty += entry.getValue() * adjustHeight;
            }
        }
    }

    /**
     * Removes any queued hide first, so repeated calls keep only one pending and restart the
     * three-second delay.
     */
    public void scheduleHide() {
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000);
    }

    public void setDateTimestamp(long timestamp) {
        // The timestamp is taken in seconds and multiplied by 1000 to milliseconds for formatting.
        mDateView.setText(DateTimeUtils.formatDate(CurrentUser.getUserId(), timestamp * 1000, true));
    }

    /**
     * Badges are drawn in the map's insertion order, top to bottom. The redraw is posted to the
     * main thread, so this method can be called from another thread.
     */
    public void setYearPercentages(LinkedHashMap<Integer, Float> yearPercentages) {
        this.yearPercentages = yearPercentages;
        for (Map.Entry<Integer, Float> entry : yearPercentages.entrySet()) {
            LogUtils.debug("yearMap", "year=" + entry.getKey() + ", percent=" + entry.getValue());
        }
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    public void setListener(ProgressListener listener) {
        this.progressListener = listener;
    }


    public void setProgress(float progress) {
        // Changes smaller than 0.0001 are dropped. The check compares the raw argument with the
        // stored clamped value, so a repeated out-of-range value such as 1.3 is applied again.
        if (Math.abs(this.progress - progress) < 0.0001 || dragging) {
            return;
        }
        if (mIndicatorLayout.getVisibility() != VISIBLE) {
            showIndicator();
        }
        this.progress = progress;
        if (this.progress < 0) {
            this.progress = 0;
        }
        if (this.progress > 1) {
            this.progress = 1;
        }
        // After clamping, the thumb moves to the matching share of the free travel, e.g. 0.5 of
        // 500 puts it at 250.
        updateRootTranslation(this.progress);

        if (mDateView.getVisibility() == VISIBLE) {
            hideDate();
        }

    }

    /**
     * trackProgress is thumb translation divided by free travel. indicatorRange is the indicator's
     * centre divided by the view height.
     */
    public interface ProgressListener {
        void onProgressChanged(float trackProgress, float indicatorRange);
    }
}
