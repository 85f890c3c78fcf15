/*
 * Combines a rounded segmented title strip, drawn by hand from text layouts, with a ViewPager2
 * whose pages are the views passed in with each tab. Both the adapter and the strip read one
 * shared tab list, so each add, remove or update changes that list, notifies the adapter where
 * needed and redraws the strip. Page scroll callbacks store the current page and offset in shared
 * fields that slide the drawn indicator. A gesture detector on the strip turns taps into page
 * changes and drags into fake drags on the pager, and an optional listener hears each selected
 * page.
 */
package com.lorrotor.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lorrotor.R;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.List;

public class TabView extends FrameLayout {
    public interface OnPageSelectedListener {
        void onSelected(int page);
    }
    /**
     * The view type equals the position, so onCreateViewHolder can look up the tab at that index
     * and wrap its pager view directly. Binding is empty because each holder already carries its
     * finished page.
     */
    protected class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> {
        @Override
        public int getItemCount() {
            return tabBeans.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {}

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final TabBean tabBean = tabBeans.get(viewType);
            return new ViewHolder(tabBean.pagerView);
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    private static class TabBean {
        private Layout label;
        private View pagerView;

        public TabBean(@NonNull Layout label, @NonNull View pagerView) {
            this.label = label;
            this.pagerView = pagerView;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public class TabTitle extends View {
        private final GestureDetector detector;
        private int clickPosition = -1;

        public TabTitle(Context context) {
            super(context);
            detector = new GestureDetector(context, new GestureListener());

            setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }

        /**
         * Fills the indicator, then strokes the same rounded rectangle with the border colour. The
         * paint is left in stroke style, which is why onDraw resets it before its next fill.
         */
        private void drawIndicator(Canvas canvas, int padding, int width, int height) {
            // 指示器
            paint.setColor(selectColor);
            // The indicator moves by whole section widths plus one gap per section already passed,
            // then by the scroll fraction of one width. With padding 4, width 100, position 1 and
            // offset 0.5, left is 8 + 100 + 50 = 158.
            float left = padding * (1 + gotoPosition) + gotoPosition * width + positionOffset * width;
            float right = left + width;
            float bottom = padding + height;
            canvas.drawRoundRect(left, padding, right, bottom, BaseAndroidUtilities.dp(8), BaseAndroidUtilities.dp(8), paint);
            // 边框
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(BaseAndroidUtilities.dp(1));
            paint.setColor(boardColor);
            canvas.drawRoundRect(left, padding, right, bottom, BaseAndroidUtilities.dp(8), BaseAndroidUtilities.dp(8), paint);
        }

        private void resetPaint() {
            paint.reset();
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // With no tabs nothing is drawn, which also keeps the section-width division below
            // from dividing by zero.
            if (tabBeans.isEmpty()) return;
            // A single tab fills the whole strip with the selected colour and centres its label,
            // with no indicator.
            if (tabBeans.size() == 1) {
                resetPaint();
                paint.setColor(selectColor);
                Layout label = tabBeans.get(0).label;
                canvas.save();
                canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), BaseAndroidUtilities.dp(8), BaseAndroidUtilities.dp(8), paint);
                // Shift binds looser than subtraction, so each offset is half of the spare space,
                // which centres the label.
                canvas.translate(getMeasuredWidth() - label.getWidth() >> 1, getMeasuredHeight() - label.getHeight() >> 1);
                label.draw(canvas);
                canvas.restore();
            } else {
                resetPaint();
                // 分页 UI 背景
                paint.setColor(titleColor);
                canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), BaseAndroidUtilities.dp(8), BaseAndroidUtilities.dp(8), paint);

                final int dp = BaseAndroidUtilities.dp(2);

                // The strip width, minus n + 1 gaps, is split evenly across the tabs. With width
                // 400, gap 4 and 3 tabs, each section is (400 - 16) / 3 = 128.
                final int sectionWidth = (getMeasuredWidth() - (tabBeans.size() + 1) * dp) / tabBeans.size() ;
                final int height = getMeasuredHeight() - dp * 2;

                drawIndicator(canvas, dp, sectionWidth, height);

                for (int i = 0, n = tabBeans.size(); i < n; i++) {
                    Layout label = tabBeans.get(i).label;
                    canvas.save();
                    // The pressed label is dimmed to alpha 180. The alpha is set on the layout's
                    // own paint, so every label is set again on each draw.
                    label.getPaint().setAlpha(i == clickPosition ? 180 : 255);
                    // x skips i sections and i + 1 gaps, then centres the label in its section. y
                    // is (height - labelHeight + gap) halved, again because shift binds looser
                    // than the sums.
                    canvas.translate((sectionWidth - label.getWidth() >> 1) + (i * sectionWidth) + (dp * (i + 1)), height - label.getHeight() + dp >> 1);
                    label.draw(canvas);
                    canvas.restore();
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width leaves the 15dp side insets that TabView.onLayout uses. The height is
            // always titleHeight, whatever the parent spec allows.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) - BaseAndroidUtilities.dp(15) * 2, titleHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();

            // Release or cancel ends the fake drag that onScroll may have begun and clears the
            // pressed highlight.
            if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                viewPager.endFakeDrag();
                setClickPosition(-1);
            }

            return super.onTouchEvent(event);
        }

        public void setClickPosition(int clickPosition) {
            this.clickPosition = clickPosition;
            // Redraws on the next animation frame. tabTitle is this same strip.
            ViewCompat.postInvalidateOnAnimation(tabTitle);
        }

        @Override
        public void setOnTouchListener(OnTouchListener l) {
            super.setOnTouchListener(l);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Uses the same section geometry as onDraw. It returns the index of the section under the
         * point, -1 for gaps or points outside the strip, and 0 when there are no tabs.
         */
        private int getEventPosition(MotionEvent e) {
            if (tabBeans.isEmpty()) return 0;
            RectF rectF = new RectF();

            final int dp = BaseAndroidUtilities.dp(2);

            final int sectionWidth = (tabTitle.getMeasuredWidth() - (tabBeans.size() + 1) * dp) / tabBeans.size() ;
            final int height = tabTitle.getMeasuredHeight() - dp * 2;

            for (int i = 0, n = tabBeans.size(); i < n; i++) {
                rectF.left = sectionWidth * i + dp * (i + 1);
                rectF.top = dp;
                rectF.right = rectF.left + sectionWidth;
                rectF.bottom = rectF.top + height;
                if (rectF.contains(e.getX(), e.getY())) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            final int position = getEventPosition(e);

            // Pressing the section of the current page keeps parents from stealing the gesture, so
            // a drag can move the pager.
            if (position == viewPager.getCurrentItem()) {
                requestDisallowInterceptTouchEvent(true);
            }
            tabTitle.setClickPosition(position);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            viewPager.beginFakeDrag();
            // Pads each step by 8dp in the direction of distanceX. With distanceX 5 and dp(8)
            // equal to 24, the pager is dragged by 29 pixels.
            int dx = BaseAndroidUtilities.dp(8) * (distanceX < 0 ? -1 : +1);
            viewPager.fakeDragBy(distanceX + dx);
            requestDisallowInterceptTouchEvent(true);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int item = getEventPosition(e);
            // A tap only changes pages when it lands on a section other than the current one. Gaps
            // and the current page fall through to the default result.
            if (-1 != item && item != viewPager.getCurrentItem()) {
                viewPager.setCurrentItem(item);
                tabTitle.setClickPosition(-1);
                return true;
            }
            return super.onSingleTapUp(e);
        }
    }

    private void initScroll() {
        // Every scroll step passes the page index and fraction to setPositionOffset, which moves
        // the drawn indicator.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setPositionOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                if (null != onPageSelectedListener) {
                    onPageSelectedListener.onSelected(position);
                }
            }
        });
    }

    private final ViewPager2 viewPager;
    private final TabTitle tabTitle;
    /**
     * Read from XML attributes in the constructor. Title and border colours default to 0, the
     * selected colour to opaque white, and the height to 32dp.
     */
    private final int titleColor, boardColor, selectColor, titleHeight;
    /**
     * Page index and scroll fraction from the pager callback, read by drawIndicator.
     */
    private float gotoPosition, positionOffset;

    /**
     * One paint is shared by every drawing step in TabTitle.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private OnPageSelectedListener onPageSelectedListener;
    private final List<TabBean> tabBeans = new ArrayList<>();

    public TabView(@NonNull Context context) {
        this(context, null);
    }

    public TabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        viewPager = new ViewPager2(context);
        viewPager.setAdapter(new ViewPagerAdapter());
        // The pager is added before the strip, so the strip is drawn above it.
        addView(viewPager);

        // The strip is built before initScroll so scroll callbacks always have a view to
        // invalidate.
        tabTitle = new TabTitle(context);
        addView(tabTitle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        titleColor = array.getColor(R.styleable.TabView_titleColor, 0);
        boardColor = array.getColor(R.styleable.TabView_boardColor, 0);
        selectColor = array.getColor(R.styleable.TabView_selectColor, 0xffffffff);
        titleHeight = array.getDimensionPixelSize(R.styleable.TabView_titleHeight, BaseAndroidUtilities.dp(32));
        array.recycle();

        initScroll();
    }

    public void addTab(@NonNull Layout label, @NonNull View pagerView) {
        tabBeans.add(new TabBean(label, pagerView));
        // The new tab goes at the end, so the adapter is told about the last position and the
        // pager creates its page.
        if (null != viewPager && null != viewPager.getAdapter()) {
            viewPager.getAdapter().notifyItemInserted(tabBeans.size() - 1);
        }
        tabTitle.invalidate();
    }

    public void addTab(@NonNull Layout label, @NonNull View pagerView, int index) {
        // A negative index is ignored, but an index above the tab count makes ArrayList.add throw.
        if (index < 0) return;
        tabBeans.add(index, new TabBean(label, pagerView));
        if (null != viewPager && null != viewPager.getAdapter()) {
            viewPager.getAdapter().notifyItemInserted(index);
        }
        tabTitle.invalidate();
    }

    public void clear() {
        tabBeans.clear();
        // A fresh adapter makes the pager drop every page it built. The strip is not invalidated
        // here.
        viewPager.setAdapter(new ViewPagerAdapter());
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public int getTabCount() {
        return tabBeans.size();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The strip is inset 15dp from each side and 8dp from the top. The full-width pager starts
        // 10dp below the strip.
        int x = BaseAndroidUtilities.dp(15);
        int y = BaseAndroidUtilities.dp(8);
        tabTitle.layout(x, y, x + tabTitle.getMeasuredWidth(), y + tabTitle.getMeasuredHeight());
        y = y + BaseAndroidUtilities.dp(10) + tabTitle.getMeasuredHeight();
        viewPager.layout(0, y, viewPager.getMeasuredWidth(), y + viewPager.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // 18dp covers the 8dp top inset plus the 10dp gap that onLayout leaves.
        int h = BaseAndroidUtilities.dp(18);
        if (null != tabTitle && tabTitle.getVisibility() == VISIBLE) {
            tabTitle.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(BaseAndroidUtilities.dp(120), MeasureSpec.AT_MOST));
            h += tabTitle.getMeasuredHeight();
        }
        if (null != viewPager && viewPager.getVisibility() == VISIBLE) {
            // The pager gets the height left after the strip and the 18dp of spacing, but never
            // less than 360dp. With 500dp available and a 32dp strip, it gets 450dp.
            int hh = height - tabTitle.getMeasuredHeight() - BaseAndroidUtilities.dp(18);
            hh = Math.max(BaseAndroidUtilities.dp(360), hh);
            viewPager.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(hh, MeasureSpec.EXACTLY));
            h += viewPager.getMeasuredHeight();
        }
        // The reported height is the sum of the children and spacing, so it can exceed the height
        // the parent offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
    }

    public void removeTab(int index) {
        // The loop only acts when index is inside the list, so an out-of-range index changes
        // nothing.
        for (int i = 0; i < tabBeans.size(); i++) {
            if (i != index) continue;
            tabBeans.remove(i);

            if (null != viewPager && null != viewPager.getAdapter()) {
                viewPager.getAdapter().notifyItemRemoved(index);
            }
            tabTitle.invalidate();

            break;
        }
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        onPageSelectedListener = listener;
    }

    /**
     * Called by the pager callback and also public, so callers can place the indicator directly.
     */
    public void setPositionOffset(int position, float offset) {
        gotoPosition = position;
        positionOffset = offset;
        ViewCompat.postInvalidateOnAnimation(tabTitle);
    }

    public void updateLayout(Layout label, int index) {
        // An out-of-range index is ignored. Only the strip label changes, and the pager page stays
        // as it was.
        for (int i = 0; i < tabBeans.size(); i++) {
            if (i != index) continue;
            tabBeans.get(i).label = label;
            tabTitle.invalidate();
            break;
        }
    }

    public void updateView(int index, View view) {
        // An out-of-range index is ignored before the page view is replaced and the adapter is
        // told that position changed.
        if (index < 0 || tabBeans.size() <= index) return;
        tabBeans.get(index).pagerView = view;
        if (null != viewPager && null != viewPager.getAdapter()) {
            viewPager.getAdapter().notifyItemChanged(index);
        }
    }
}
