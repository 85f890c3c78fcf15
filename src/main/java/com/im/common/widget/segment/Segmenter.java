/*
 * Lays out up to five SegmentView children in slots of equal width inside a rounded container and
 * draws a sliding rounded indicator behind the selected one. Selection is held as a float offset:
 * touch moves animate it between whole slot indices, and onDraw interpolates the indicator between
 * neighboring children while dividers fade near it. Measuring gives each child its styling and
 * index, and an id passed to selectById before the first measure is applied in a post afterwards.
 * One OnSegmentSelectedListener hears changes: the new segment is reported selected before the old
 * one is reported unselected. Data-binding adapters map a selected-position attribute onto that
 * listener.
 */
package com.im.common.widget.segment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.MathUtils;
import com.im.R;
import com.im.common.ktx.ViewExtKt;
import com.im.common.util.DeviceUtils;
import com.im.setting.appearance.AppearanceHelper;

import java.util.Arrays;

public class Segmenter extends ViewGroup {

    /**
     * One instance shared by every Segmenter; for each child it draws first, before any custom
     * decor.
     */
    private static final DecorRenderer DIVIDER_RENDERER = new DividerRenderer();
    /**
     * Milliseconds the indicator takes to slide to its target slot.
     */
    private static final long ANIMATION_DURATION = 220;

    /**
     * The indicator rectangle widened to a full slot width. It is rewritten on each indicator draw
     * and read by DividerRenderer to fade dividers.
     */
    public final RectF indicatorFullBounds = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int shadowColor;
    private final int backgroundColor;
    private final int textSize;
    private final int textColor;
    private final int inset;
    /**
     * When true, each child is measured exactly one slot wide. When false, children keep their
     * text width and are centered in their slot.
     */
    private final boolean equalSlots;
    private final RectF segmentRect = new RectF();
    private final RectF indicatorBounds = new RectF();
    private final RectF decorBounds = new RectF();
    private final float cornerRadius;
    private final MaskFilter blurFilter;
    private final int minHeight;
    /**
     * Stays false until the first onMeasure. Until then, selectById only records the id, because
     * child indices are assigned while measuring.
     */
    private boolean measured;
    private DecorRenderer decorRenderer;
    /**
     * Width of one slot: the spec width minus both insets, divided by the child count capped at
     * five.
     */
    private int segmentWidth;
    private OnSegmentSelectedListener segmentListener;
    /**
     * Whole values are resting slots; fractions appear only while animating, e.g. 1.25 is a
     * quarter of the way from slot 1 to slot 2.
     */
    private float selectionOffset = 0;
    private ValueAnimator animator;
    /**
     * The slot the running animation heads to, or -1 when idle.
     */
    private int targetPosition = -1;
    /**
     * Id waiting for the first measure, or -1 when none.
     */
    private int pendingSelectionId = -1;

    @InverseBindingAdapter(
        attribute = "selectedSegmentItemPosition",
        event = "selectedSegmentItemPositionAttrChanged"
    )
    public static int readSelectedPosition(Segmenter segmenter) {
        // Returns the whole part of the offset, so mid-slide it gives the slot the indicator is
        // currently over from the left.
        return segmenter.getSelectedPosition();
    }

    private void animateToPosition(int target) {
        // Stops repeated MOVE events for the same slot from restarting the slide or re-sending
        // callbacks.
        if (selectionOffset == target || targetPosition == target) {
            return;
        }

        if (animator != null && animator.isRunning()) {
            // Cancelling still runs the old animator's end listeners, so its callback can fire for
            // the whole slot it had reached.
            animator.cancel();
        }

        targetPosition = target;

        // Starts from the current offset, so retargeting mid-slide continues from where the
        // indicator is instead of jumping.
        animator = ValueAnimator.ofFloat(selectionOffset, target);
        animator.addUpdateListener(this::onAnimatedValueUpdate);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetPosition = -1;
            }
        });
        // The selection callback is attached only if a listener exists when the animation starts.
        // At the end the current listener is checked again and used.
        OnSegmentSelectedListener listener = this.segmentListener;
        if (listener != null) {
            // The slot left from, captured now; the end listener compares it with where the offset
            // finally rests.
            int start = (int) selectionOffset;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    targetPosition = -1;
                    if (segmentListener == null) {
                        return;
                    }
                    // The truncated offset, which after a cancel can fall short of the target.
                    int end = (int) selectionOffset;
                    if (start == end) {
                        return;
                    }
                    // Lookups return null for non-segment children, and those callbacks are
                    // skipped.
                    SegmentView newSegment = getSegmentViewAt(end);
                    SegmentView oldSegment = getSegmentViewAt(start);
                    if (newSegment != null) {
                        segmentListener.onSegmentSelected(newSegment.getSegmentItem());
                    }

                    if (oldSegment != null) {
                        segmentListener.onSegmentUnselected(oldSegment.getSegmentItem());
                    }
                }
            });
        }
        animator.setDuration(ANIMATION_DURATION);
        animator.start();
    }

    private void onAnimatedValueUpdate(ValueAnimator animation) {
        // Each frame stores the value and redraws; onDraw turns the fraction into the indicator's
        // left and width.
        selectionOffset = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void applyPendingSelection() {
        // Runs through post from onMeasure, so the child indices it relies on already exist.
        selectById(pendingSelectionId);
    }

    private static void notifySegmentSelected(
        OnSegmentSelectedListener listener,
        InverseBindingListener observer,
        SegmentItem item
    ) {
        if (listener != null) {
            listener.onSegmentSelected(item);
        }
        // Called with no null check, so callers must supply an observer; bindSegmentListeners only
        // wraps when one exists.
        observer.onChange();
    }

    @Nullable
    private SegmentView getSegmentViewAt(int index) {
        // getChildAt gives null past the last child, so an out-of-range index also ends here as
        // null, with a log line.
        return asSegmentView(getChildAt(index));
    }

    @Nullable
    private static SegmentView asSegmentView(View view) {
        if (!(view instanceof SegmentView)) {
            LogUtils.error(
                "BF109_" + Segmenter.class.getSimpleName(),
                "only SegmentView can be add to Segmenter, target is " + (view != null ? view
                    .getClass().getSimpleName() : "null")
            );
            return null;
        }
        return (SegmentView) view;
    }

    @BindingAdapter(
        requireAll = false,
        value = {
            "onSegmentPositionSelected",
            "selectedSegmentItemPositionAttrChanged"
        }
    )
    public static void bindSegmentListeners(
        Segmenter segmenter,
        OnSegmentSelectedListener clickListener,
        InverseBindingListener listener
    ) {
        // With requireAll false either attribute may be absent. The wrapper is used only when
        // two-way binding supplies an inverse listener; otherwise the click listener, even null,
        // replaces any earlier one.
        if (listener != null) {
            segmenter.setOnSegmentSelectedListener(
                new BindingSegmentListener(clickListener, listener));
        } else {
            segmenter.setOnSegmentSelectedListener(clickListener);
        }
    }

    @BindingAdapter("selectedSegmentItemPosition")
    public static void bindSelectedPosition(Segmenter segmenter, int position) {
        // Skipping an equal value keeps two-way binding from re-running the selection callbacks
        // when it writes back what it just read.
        if (segmenter.getSelectedPosition() == position) {
            return;
        }
        segmenter.setSelectedPosition(position);
    }

    public Segmenter(@NonNull Context context) {
        this(context, null);
    }

    public Segmenter(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Segmenter(
        @NonNull Context context,
        @Nullable AttributeSet attrs,
        int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        // Each attribute is read by styleable index and falls back to a resource default when
        // absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Segmenter);
        shadowColor = ta.getColor(2,
            getResources().getColor(R.color.color_iostablayout_shadow));
        backgroundColor = ta.getColor(0,
            getResources().getColor(R.color.color_iostablayout_tabBackground));

        int defaultTextSize =
            context.getResources().getDimensionPixelSize(R.dimen.sp_14);
        int originalTextSize =
            ta.getDimensionPixelSize(6, defaultTextSize);
        textSize = AppearanceHelper.scaleTextSizePx(
            context.getResources(), originalTextSize, 1f);
        textColor = ta.getColor(3,
            getResources().getColor(R.color.title_font_main));
        int containerBackgroundColor =
            ta.getColor(7,
                getResources().getColor(R.color.color_iostablayout_background));
        float containerRadius =
            ta.getDimensionPixelSize(9,
                getResources().getDimensionPixelSize(R.dimen.dp_9));
        inset = ta.getDimensionPixelSize(1,
            getResources().getDimensionPixelSize(R.dimen.dp_2));
        equalSlots =
            ta.getBoolean(8, true);
        ta.getDimensionPixelSize(4,
            getResources().getDimensionPixelSize(R.dimen.dp_16));
        int textPaddingVertical = ta.getDimensionPixelOffset(
            5,
            getResources().getDimensionPixelSize(R.dimen.dp_3)
        );
        ta.recycle();

        // ViewGroups skip onDraw by default; without this, neither the indicator nor the decor
        // would be painted.
        setWillNotDraw(false);

        // Keeps the indicator's corners following the container's inner curve; e.g. a container
        // radius of 9 and an inset of 2 give 7.
        cornerRadius = containerRadius - inset;
        // An outer blur as wide as the inset, so the shadow spreads into the gap around the
        // indicator.
        blurFilter = new BlurMaskFilter(inset, BlurMaskFilter.Blur.OUTER);

        // The text size is set here only to read font metrics for minHeight.
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();

        // 内边距 + 阴影 + 文字
        minHeight = (int) (fm.bottom - fm.top + textPaddingVertical * 2 + inset * 2);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(containerBackgroundColor);
        // Eight values give an x and a y radius for each of the four corners, all equal here.
        float[] radii = new float[8];
        Arrays.fill(radii, containerRadius);
        drawable.setCornerRadii(radii);
        setBackground(drawable);
    }

    public RectF getIndicatorBounds() {
        // Both getters return live instances that the next draw overwrites, not snapshots.
        return indicatorBounds;
    }

    public RectF getIndicatorFullBounds() {
        return indicatorFullBounds;
    }

    public int getSegmentBoundsFullWidth() {
        return segmentWidth;
    }

    public int getSelectedPosition() {
        return (int) selectionOffset;
    }

    public int getSelectedViewId() {
        // Returns -1 while sliding as well, because a fractional offset such as 1.5 never equals a
        // child's whole index 1.
        if (getSelectedPosition() >= getChildCount()) return -1;
        View selectedView = getChildAt(getSelectedPosition());
        return selectedView instanceof SegmentView
            && ((SegmentView) selectedView).getPosition() == selectionOffset ?
            selectedView.getId() : -1;
    }

    public void addSegment(SegmentItem item) {
        // The limit matches onMeasure, which never divides the width into more than five slots.
        if (getChildCount() == 5) {
            throw new UnsupportedOperationException(
                "currently Segmenter only support 5 segment");
        }

        SegmentView child = new SegmentView(getContext());
        child.setSegmentItem(item);
        // addView requests a new layout, and that measure gives the child its index.
        addView(child);
    }

    /**
     * Overrides must still update indicatorFullBounds, since DividerRenderer reads it to fade
     * dividers.
     */
    protected void drawIndicator(Canvas canvas, RectF bounds) {
        // 填充背景
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        // Clears the blur left over from the previous shadow pass so the fill keeps a hard edge.
        paint.setMaskFilter(null);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        // 阴影
        paint.setColor(shadowColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setMaskFilter(blurFilter);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

        indicatorBounds.set(bounds);
        // Worked example: an indicator 60 wide in a 99-wide slot widens by 19.5 on each side, so
        // the full bounds span exactly one slot.
        float inset = (segmentWidth - bounds.width()) / 2f;
        indicatorFullBounds.set(bounds);
        indicatorFullBounds.inset(-inset, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isRunning()) {
            // Stops frame updates on a detached view; the cancel still triggers the end listeners.
            animator.cancel();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // An offset of 1.25 gives index 1 and 0.25, so the indicator sits a quarter of the way
        // from child 1's left and width toward child 2's.
        float selectPercent = selectionOffset % 1;
        int selectedIndex = (int) selectionOffset;
        View selected = getChildAt(selectedIndex);
        // Null past the last child; the last slot then uses its own left and width with no
        // interpolation.
        View selectedNext = getChildAt(selectedIndex + 1);
        if (selected != null) {
            int indicatorWidth, indicatorLeft;
            if (selectedNext != null) {
                indicatorWidth = (int) MathUtils.lerp(
                    selected.getWidth(),
                    selectedNext.getWidth(),
                    selectPercent
                );
                indicatorLeft = (int) MathUtils.lerp(
                    selected.getLeft(),
                    selectedNext.getLeft(),
                    selectPercent
                );
            } else {
                indicatorWidth = selected.getWidth();
                indicatorLeft = selected.getLeft();
            }
            // Fills the height between the top and bottom insets at the interpolated left. onDraw
            // runs before children are drawn, so the text stays on top.
            segmentRect.set(0, 0, indicatorWidth, getMeasuredHeight() - inset * 2);
            segmentRect.offsetTo(indicatorLeft, inset);
            drawIndicator(canvas, segmentRect);
        }

        // Decor slots start at the inset and advance one slot width per child, whatever each
        // child's own width.
        segmentRect.set(0, 0, segmentWidth, getMeasuredHeight() - inset * 2);
        segmentRect.offsetTo(inset, inset);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            SegmentView segmentView = asSegmentView(child);
            // A fresh copy for each child, because renderers may change the bounds, as
            // DividerRenderer does when shrinking them to the divider.
            decorBounds.set(segmentRect);

            DIVIDER_RENDERER.draw(canvas, segmentView, this, decorBounds);

            if (decorRenderer != null) decorRenderer.draw(canvas, segmentView, this, decorBounds);

            segmentRect.offsetTo(segmentRect.right, segmentRect.top);
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes every gesture away from the children; the slot is chosen from the touch x in
        // onTouchEvent.
        return true;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // drawing left/top
        int lt = inset, bt = getMeasuredHeight() - inset;
        int vCenter = (int) (getMeasuredHeight() / 2f);

        float halfSegmentWidth = segmentWidth / 2f;
        int delta = lt;

        for (int i = 0; i < getChildCount(); i++) {
            View child = asSegmentView(getChildAt(i));
            if (child == null) continue;
            int x1, x2;
            if (equalSlots) {
                x1 = delta;
                x2 = delta + child.getMeasuredWidth();
            } else {
                float halfChildWidth = child.getMeasuredWidth() / 2f;
                // Worked example: slot left 2, slot width 99 and a child 60 wide give x from 21 to
                // 81, centered in the slot.
                x1 = (int) (delta + halfSegmentWidth - halfChildWidth);
                x2 = (int) (delta + halfSegmentWidth + halfChildWidth);
            }
            int offsetY = (int) (child.getMeasuredHeight() / 2f);
            // A child taller than the band is clipped to it rather than overflowing the insets.
            int y1 = Math.max(vCenter - offsetY, lt);
            int y2 = Math.min(vCenter + offsetY, bt);
            child.layout(x1, y1, x2, y2);
            delta += segmentWidth;
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses minHeight unless an exact spec asks for more; a smaller exact height is ignored.
        int heightSize = minHeight;
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        boolean fixedHeight =
            MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
        if (heightSpecSize > heightSize && fixedHeight) {
            heightSize = heightSpecSize;
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        boolean fixedWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;

        if (getChildCount() == 0) {
            // With no children one slot spans the whole inner width.
            segmentWidth = (width - inset * 2) / 1;
        } else {
            // Worked example: width 500, inset 2 and 5 children give 496 / 5 = 99, with the
            // remainder dropped by integer division.
            segmentWidth = (width - inset * 2) / Math.min(getChildCount(), 5);
        }

        // measure children
        int childWidthSpec;
        if (equalSlots) {
            childWidthSpec = MeasureSpec.makeMeasureSpec(segmentWidth, MeasureSpec.EXACTLY);
        } else {
            // A spec of 0 is UNSPECIFIED with size 0, so each child measures to its text width;
            // the height spec below works the same way.
            childWidthSpec = 0;
        }

        int contentWidth = inset * 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            SegmentView segment = asSegmentView(child);
            if (segment == null) continue;

            // need reset segmentView
            styleSegmentView(segment);
            // The index set here is what SegmentItem positions, selectById and DividerRenderer
            // rely on.
            segment.setPosition(i);

            segment.measure(childWidthSpec, 0);
            contentWidth += segment.getMeasuredWidth();
        }
        measured = true;
        if (pendingSelectionId >= 0) {
            // Deferred to the message queue so the lookup runs after this measure pass has
            // finished.
            post(this::applyPendingSelection);
        }
        // A wrap-content width is the children's total plus both insets, though segmentWidth above
        // still came from the spec size.
        setMeasuredDimension(fixedWidth ? width : contentWidth, heightSize);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN is needed to receive the MOVE and UP events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Slot index from x, truncated toward zero and kept within the segments. With
                // inset 2 and slot 98, x 150 maps to 1.
                animateToPosition(Math.max(0, Math.min(getChildCount() - 1,
                    (int) ((event.getX() - inset) / segmentWidth))));
                return true;
            case MotionEvent.ACTION_UP:
                // On release the same mapping applies, then View's default touch handling runs.
                animateToPosition(Math.max(0, Math.min(getChildCount() - 1,
                    (int) ((event.getX() - inset) / segmentWidth))));
                break;

        }
        return super.onTouchEvent(event);
    }

    public void selectById(@IdRes int id) {
        if (!measured) {
            // Kept until onMeasure posts applyPendingSelection, which calls this again.
            pendingSelectionId = id;
            return;
        }
        pendingSelectionId = -1;
        // An id that is missing or not a SegmentView changes nothing, though the pending id is
        // still cleared.
        View view = findViewById(id);
        if (view instanceof SegmentView) {
            SegmentView segmentView = (SegmentView) view;
            setSelectedPosition(segmentView.getPosition());
        }
    }

    public void setDecorRenderer(DecorRenderer decorRenderer) {
        this.decorRenderer = decorRenderer;
        invalidate();
    }

    public void setOnSegmentSelectedListener(OnSegmentSelectedListener l) {
        segmentListener = l;
    }

    public void setSelectedPosition(int position) {
        // Jumps without animating: any slide is cancelled, and its end listeners still run, before
        // the offset is set directly.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        targetPosition = -1;
        // Read before the offset changes so the old segment can be reported unselected.
        int lastSelectedPosition = getSelectedPosition();
        selectionOffset = position;
        if (segmentListener != null) {
            SegmentView segment = getSegmentViewAt(getSelectedPosition());
            if (segment != null) {
                segmentListener.onSegmentSelected(segment.getSegmentItem());
            }
            segment = getSegmentViewAt(lastSelectedPosition);
            if (segment != null) {
                segmentListener.onSegmentUnselected(segment.getSegmentItem());
            }
        }
        invalidate();
    }

    protected void styleSegmentView(@NonNull SegmentView childView) {
        childView.setMaxLines(1);
        childView.setIncludeFontPadding(false);
        childView.setGravity(Gravity.CENTER);
        childView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        childView.setTextColor(textColor);
        // Uses the two-argument setTag, because SegmentView rejects setTag(Object).
        childView.setTag(R.id.extraViewTag1, true);
    }

    public interface DecorRenderer {

        /**
         * Called for every child on each onDraw, after the divider. bounds is that child's scratch
         * copy of its slot, and child is null for non-segment children.
         */
        void draw(Canvas canvas, SegmentView child, Segmenter segmenter, RectF bounds);
    }

    /**
     * Draws a short vertical divider at each slot's left edge. The divider fades as it nears the
     * indicator, and the selected segment's text is bolded.
     */
    private static class DividerRenderer implements DecorRenderer {

        private Paint paint;
        private int dividerWidth;
        private int dividerHeight;
        private int dividerAlpha;

        @Override
        public void draw(Canvas canvas, SegmentView child, Segmenter segmenter, RectF bounds) {
            // Loaded on the first draw from the child's resources and then reused by every
            // Segmenter, since the instance is static.
            if (paint == null) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                int dividerColor =
                    child.getResources().getColor(R.color.color_iostablayout_divider);
                dividerAlpha = Color.alpha(dividerColor);
                paint.setColor(dividerColor);
                dividerWidth = child.getResources()
                    .getDimensionPixelSize(R.dimen.dp_1);
                dividerHeight = child.getResources()
                    .getDimensionPixelSize(R.dimen.dp_16);
            }

            float left = bounds.left;
            RectF indicatorBounds = segmenter.getIndicatorFullBounds();

            // Slot 0 has no divider, because its left edge is the container's edge.
            if (child.getPosition() != 0) {
                float alphaPercent;
                // Worked example: slot left 101, indicator full left 200 and slot width 99 give
                // (200-101)/99 = 1, full alpha; a divider touching the indicator gets 0.
                if (left < indicatorBounds.left) {
                    alphaPercent = (indicatorBounds.left - left)
                        / segmenter.getSegmentBoundsFullWidth();
                } else if (left > indicatorBounds.right) {
                    alphaPercent = (left - indicatorBounds.right)
                        / segmenter.getSegmentBoundsFullWidth();
                } else {
                    alphaPercent = 0f;
                }

                float alpha = alphaPercent;
                alpha = Math.min(1f, alpha);
                paint.setAlpha((int) (alpha * dividerAlpha));
                // Shrinks the slot to the divider's size, then moves it so it is centered on the
                // slot's left edge.
                bounds.inset((bounds.width() - dividerWidth) / 2f,
                    (bounds.height() - dividerHeight) / 2f);
                float halfDividerWidth = dividerWidth / 2f;
                bounds.offsetTo(left - halfDividerWidth, bounds.centerY() - dividerHeight / 2f);
                canvas.drawRoundRect(bounds, halfDividerWidth, halfDividerWidth, paint);
            }

            // The index comparison is made on every draw, so bold follows the truncated offset
            // while the indicator slides.
            boolean isSelectedPosition = segmenter.getSelectedPosition() == child.getPosition();
            ViewExtKt.setTextBoldStyle(child, isSelectedPosition, !DeviceUtils.isFakeBoldDisabled());
            child.invalidate();
        }
    }

    public static void dispatchSegmentSelected(OnSegmentSelectedListener listener, InverseBindingListener observer, SegmentItem item) {
        // Public route for BindingSegmentListener to reach the private notifier.
        notifySegmentSelected(listener, observer, item);
    }

    public interface OnSegmentSelectedListener {

        void onSegmentUnselected(SegmentItem it);
        void onSegmentSelected(SegmentItem it);
    }

    /**
     * position is package-private and is restamped by SegmentView.getSegmentItem on every call.
     */
    public static class SegmentItem {

        int position;
        private final CharSequence text;
        private final Object tag;

        public SegmentItem(CharSequence text, Object tag) {
            this.text = text;
            this.tag = tag;
        }

        public int getPosition() {
            return position;
        }

        public Object getTag() {
            return tag;
        }

        public CharSequence getText() {
            return text;
        }

        @NonNull
        @Override
        public String toString() {
            return "SegmentItem{"
                + "text='"
                + text
                + '\''
                + ", tag="
                + tag
                + ", position="
                + position
                + '}';
        }
    }
}
