/*
 * Horizontal stepped selector: labels from setTextList sit above a row of stops, thin segments
 * join neighbouring stops, and a thumb circle marks the progress x position. rebuildLayouts turns
 * the measured width into segmentWidth, one text Layout per label, and offsetList, the x of each
 * stop; drawing and hit tests both rely on these. A press inside the track strip starts a drag
 * that moves progress. A tap or release snaps to the nearest stop through setCurrentSelect, which
 * animates progress via the "progress" property and notifies weakly held listeners.
 */
package com.im.setting.dataManager;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.im.R;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.main.CurrentUser;
import com.lorrotor.components.CubicBezierInterpolator;
import com.lorrotor.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SelectedProgressView extends View {


    public interface SelectionListener {
        void onSelected(int index);
    }

    /**
     * Backed by a WeakHashMap, so a registered listener can be collected unless the caller keeps
     * its own reference; adding the same listener twice keeps one entry.
     */
    private final Set<SelectionListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    public void addSelectionListener(SelectionListener listener) {
        listeners.add(listener);
    }

    private List<String> textList = new ArrayList<>();
    private final List<Layout> layouts = new ArrayList<>();
    private final List<Integer> offsetList = new ArrayList<>();
    private Animator progressAnimator;
    /**
     * X coordinate of the thumb in view pixels, not a fraction; onDraw treats 0 or less as unset
     * when a stop is selected.
     */
    private float progress = 0;
    private boolean needRebuild = false;
    /**
     * -1 means no stop is selected, and then no thumb is drawn.
     */
    private int currentSelect = -1;
    private int segmentWidth;

    public int getCurrentSelect() {
        return currentSelect;
    }

    /**
     * Static, so all instances share these paints and their colours; the constructor and onDraw
     * reset the colours before use.
     */
    private final static Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final static Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void removeSelectionListener(SelectionListener listener) {
        listeners.remove(listener);
    }

    public SelectedProgressView(Context context) {
        this(context, null);
    }

    public SelectedProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private final GestureDetector gestureDetector;

    @SuppressLint("ClickableViewAccessibility")
    public SelectedProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        gestureDetector = new GestureDetector(context, new TouchGestureListener());
        // Touches go first to the gesture detector via handleTouch; events it does not consume
        // reach onTouchEvent.
        setOnTouchListener(this::handleTouch);
        edgeInset = BaseLayout.getDp16();

        selectedPaint.setColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()));

        linePaint.setColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()));
        linePaint.setStrokeWidth(BaseLayout.getDp2());
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private final int edgeInset;
    private boolean isDragging = false;

    private int textColor = getResources().getColor(R.color.color_ff333333_ffffffff);
    private int textSize = BaseLayout.getDp16();

    private void rebuildLayouts() {
        if (getMeasuredWidth() <= 0) return;
        int count = textList.size();
        layouts.clear();
        // Width left for one segment: measured width minus 2*dp8 and 2*dp16 of margins, dp4 per
        // stop, and dp4 on each side of every segment, shared among count - 1 segments. At density
        // 1, with a width of 1000 and three labels: (1000 - 16 - 32 - 12 - 16) / 2 = 462.
        int maxSegmentWidth = (getMeasuredWidth() - BaseLayout.getDp8() * 2 - BaseLayout.getDp16() * 2 - BaseLayout.getDp4() * count - (count - 1) * 2 * BaseLayout.getDp4()) / (count - 1);
        //包括了分割线的两端的BaseLayout.getDp4()
        segmentWidth = maxSegmentWidth;
        // Since + binds tighter than >>, the whole sum is halved: (462 + 4 + 4) >> 1 = 235, the
        // width given to the first label.
        int centerOffset = maxSegmentWidth + BaseLayout.getDp4() + BaseLayout.getDp4() >> 1;
        TextLayoutBuilder builder = new TextLayoutBuilder()
                .setTextSpacingMultiplier(1f)
                .setTextSpacingExtra(0f)
                .setIncludeFontPadding(false)
                .setText(firstItem(textList))
                .setTextSize(textSize)
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setTextColor(textColor)
                .setWidth(centerOffset, 2);
        layouts.add(builder.build());
        // First stop x is half the edge inset plus left padding plus dp2, e.g. 8 + 0 + 2 = 10.
        // Each later stop adds dp2 + dp4 + segmentWidth + dp4 + dp2, giving 10, 484 and 958 in the
        // example.
        int startOffset = (edgeInset >> 1) + getPaddingLeft() + BaseLayout.getDp2();
        offsetList.clear();
        offsetList.add(startOffset);
        for (int i = 1; i < textList.size() - 1; i++) {
            TextLayoutBuilder tmpBuilder = new TextLayoutBuilder()
                    .setTextSpacingMultiplier(1f)
                    .setTextSpacingExtra(0f)
                    .setIncludeFontPadding(false)
                    .setText(textList.get(i))
                    .setTextSize(textSize)
                    .setSingleLine(true)
                    .setEllipsize(TextUtils.TruncateAt.END)
                    .setTextColor(textColor)
                    .setWidth(maxSegmentWidth, 2);
            layouts.add(tmpBuilder.build());


            startOffset += BaseLayout.getDp2() + BaseLayout.getDp4() + maxSegmentWidth + BaseLayout.getDp4() + BaseLayout.getDp2();
            offsetList.add(startOffset);
            // Width for the last label is the space right of the previous label's centre, less dp8
            // and dp16. With 484 and a 462-wide middle label: 1000 - (484 + 231 + 24) = 261. With
            // only two labels the loop does not run, and the last label keeps the halved width.
            centerOffset = getMeasuredWidth() - (lastItem(offsetList) + (lastItem(layouts).getWidth() >> 1) + BaseLayout.getDp8() + BaseLayout.getDp16());
        }
        startOffset += BaseLayout.getDp2() + BaseLayout.getDp4() + maxSegmentWidth + BaseLayout.getDp4() + BaseLayout.getDp2();
        offsetList.add(startOffset);
        TextLayoutBuilder tmpBuilder = new TextLayoutBuilder()
                .setTextSpacingMultiplier(1f)
                .setTextSpacingExtra(0f)
                .setIncludeFontPadding(false)
                .setText(lastItem(textList))
                .setTextSize(textSize)
                .setSingleLine(true)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setTextColor(textColor)
                .setWidth(centerOffset, 2);
        layouts.add(tmpBuilder.build());
        needRebuild = false;
    }


    private <E> E firstItem(List<E> list) {
        return list.get(0);
    }

    private <E> E lastItem(List<E> list) {
        return list.get(list.size() - 1);
    }

    private boolean handleTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks ancestors not to intercept this view's event stream, so a scrolling parent does not
        // take a horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
                RectF hitRect = new RectF();
                hitRect.top = BaseLayout.getDp44();
                hitRect.bottom = hitRect.top + BaseLayout.getDp16();
                hitRect.left = getPaddingLeft();
                hitRect.right = getMeasuredWidth() - BaseLayout.getDp16();
                if (hitRect.contains(e.getX(), e.getY())) {
                    isDragging = true;
                    progress = e.getX();
                    invalidate();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is the previous x minus the current x, so subtracting it moves the thumb
            // with the finger.
            progress -= distanceX;
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
                RectF hitRect = new RectF();
                hitRect.top = BaseLayout.getDp44();
                hitRect.bottom = hitRect.top + BaseLayout.getDp16();
                hitRect.left = getPaddingLeft();
                hitRect.right = getMeasuredWidth() - BaseLayout.getDp16();
                if (hitRect.contains(e.getX(), e.getY())) {
                    // onDown already set isDragging for a press in the strip, so indexForX clamps
                    // the tap position before snapping.
                    selectAtEvent(e);
                    return true;
                }
            }
            return false;
        }
    }

    private void selectAtEvent(MotionEvent e) {
        float x = e.getX();
        setCurrentSelect(indexForX(x, true));
        isDragging = false;
    }

    /**
     * Counts the stops at or left of x, which lands on the first stop to the right. With
     * doubleCheck it then takes whichever of that stop and the one before is nearer. With stops
     * 10, 484 and 958, x = 200 moves from 1 to 0 (284 > 190), while x = 300 stays at 1 (184 <
     * 290). Without doubleCheck, onDraw uses the raw count of stops the thumb has passed.
     */
    private int indexForX(float x, boolean doubleCheck) {
        x = clampProgress(x);
        int select = 0;
        while (select < offsetList.size()) {
            if (x < offsetList.get(select)) {
                break;
            }
            select++;
        }
        if (select != 0) {
            if (doubleCheck && Math.abs(offsetList.get(select) - x) > Math.abs(offsetList.get(select - 1) - x)) {
                select--;
            }
        }
        return select;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layouts.isEmpty()) {
            return;
        }
        progress = clampProgress(progress);
        // A progress of 0 or less with a valid selection is treated as unset and replaced by that
        // stop's x.
        if (progress <= 0 && currentSelect >= 0 && currentSelect < offsetList.size()) {
            progress = offsetList.get(currentSelect);
        }
        int textHeight = 0;
        int layoutS = layouts.size();
        for (int i = 0; i < offsetList.size() && i < layoutS; i++) {

            Layout layout = layouts.get(i);
            canvas.save();
            // Centres the label on its stop but keeps it at least dp16 from both view edges.
            int textOffset = Math.max(BaseLayout.getDp16(), offsetList.get(i) - (layout.getWidth() >> 1));
            textOffset = Math.min(getMeasuredWidth() - BaseLayout.getDp16() - layout.getWidth(), textOffset);
            canvas.translate(textOffset, BaseLayout.getDp16());
            layout.draw(canvas);
            textHeight = layout.getHeight();
            // Moves the origin from the label's top-left to the stop itself, dp16 below the
            // label's bottom, so the dot and segment can be drawn at y = 0.
            canvas.translate(offsetList.get(i) - textOffset, BaseLayout.getDp16() + textHeight);
            int pIndex = indexForX(progress, false);
            int toColor;
            // Stops the thumb has reached or passed take the theme colour; the rest are grey.
            if (i <= pIndex - 1) {
                toColor = ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId());
            } else {
                toColor = getResources().getColor(R.color.color_ffcccccc_ff606266);
            }

            selectedPaint.setColor(toColor);
            canvas.drawCircle(0, 0, BaseLayout.getDp2(), selectedPaint);
            if (i < offsetList.size() - 1) {
                if (i == pIndex - 1) {
                    // Segment i starts dp2 + dp4 right of its stop, so this is the length from
                    // that start to the thumb; the segment is theme-coloured up to that point and
                    // grey after it.
                    float splitPoint = progress - offsetList.get(i) - BaseLayout.getDp2() - BaseLayout.getDp4();

                    linePaint.setColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()));
                    canvas.drawLine(BaseLayout.getDp2() + BaseLayout.getDp4(), 0, BaseLayout.getDp2() + BaseLayout.getDp4() + splitPoint, 0, linePaint);
                    linePaint.setColor(getResources().getColor(R.color.color_ffcccccc_ff606266));
                    canvas.drawLine(BaseLayout.getDp2() + BaseLayout.getDp4() + splitPoint, 0, BaseLayout.getDp2() + BaseLayout.getDp4() + segmentWidth, 0, linePaint);
                } else if (i < pIndex - 1) {
                    linePaint.setColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()));
                    canvas.drawLine(BaseLayout.getDp2() + BaseLayout.getDp4(), 0, BaseLayout.getDp2() + BaseLayout.getDp4() + segmentWidth, 0, linePaint);
                } else {
                    linePaint.setColor(getResources().getColor(R.color.color_ffcccccc_ff606266));
                    canvas.drawLine(BaseLayout.getDp2() + BaseLayout.getDp4(), 0, BaseLayout.getDp2() + BaseLayout.getDp4() + segmentWidth, 0, linePaint);
                }
            }
            canvas.restore();
        }
        if (currentSelect < 0) {
            return;
        }
        selectedPaint.setColor(ChatThemeUtils.getConversationColor((int) CurrentUser.getUserId()));
        int radius = BaseLayout.getDp8();
        // The thumb sits on the stops' centre line, dp16 + dp16 + label height from the top, using
        // the height of the last label drawn.
        canvas.drawCircle(progress, BaseLayout.getDp16() + BaseLayout.getDp16() + textHeight, radius, selectedPaint);
    }

    private float clampProgress(float value) {
        if (isDragging && !offsetList.isEmpty()) {
            // While dragging, keeps the value between the first stop and one pixel short of the
            // last; staying under the last stop keeps indexForX's lookup inside offsetList.
            return Math.max(Math.min(value, offsetList.get(offsetList.size() - 1)) - 1, offsetList.get(0));
        }
        return value;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Because rebuildLayouts does nothing until the view has a width, a size change after
        // setTextList does the rebuild here.
        if (needRebuild) {
            rebuildLayouts();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A drag that ends with up or cancel snaps to the stop nearest the release point, like a
        // tap.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isDragging) {
                selectAtEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only rebuildLayouts reads these, so they take effect at the next setTextList or at a size
     * change that rebuilds.
     */
    public void setTextStyle(int nightWhiteBlack, int textSize) {
        textColor = nightWhiteBlack;
        this.textSize = textSize;
    }

    public void animateProgress(float fromValue, float toValue) {
        // Without a window the value is set directly, skipping the animator.
        if (!isAttachedToWindow()) {
            progress = toValue;
            return;
        }
        cancelProgressAnimation();
        // Animates by calling setProgress, which is looked up by name; @Keep on it keeps the
        // shrinker from removing or renaming it.
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", fromValue, toValue);
        progressAnimator.setDuration(300);
        progressAnimator.setInterpolator(CubicBezierInterpolator.EASE_OUT_QUINT);
        progressAnimator.start();
    }

    private void cancelProgressAnimation() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }

    public void setCurrentSelect(int index) {
        // Re-selecting the current stop only animates the thumb back to it, e.g. after a drag
        // released near that stop, and does not notify listeners.
        if (currentSelect == index) {
            if (index >= 0 && index < offsetList.size()) {
                animateProgress(progress, offsetList.get(index));
            }
            return;
        }
        currentSelect = index;
        if (index >= 0 && index < offsetList.size()) {
            animateProgress(progress, offsetList.get(index));
        } else {
            // An out-of-range index clears progress, and the listeners below still receive that
            // index.
            progress = 0;
        }
        for (SelectionListener listener : Utilities.getSnapshot(listeners)) {
            listener.onSelected(index);
        }
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Keep
    @SuppressWarnings("UnusedDeclaration")
    public void setProgress(float value) {
        progress = value;
        invalidate();
    }

    public void setTextList(List<String> textList) {
        this.textList = textList;
        rebuildLayouts();
        invalidate();
        // Set after the call, so the flag stays true and every later size change rebuilds the
        // layouts.
        needRebuild = true;
    }


}
