/*
 * Draws a horizontal track with one node per value, a text label above each node and a round thumb
 * on the selected node, and lets the user tap or drag to pick a node. setItems and addItem fill
 * the parallel values and names lists and request layout. onMeasure turns those lists into node
 * points and label layouts, and onDraw paints them. Touches are mapped to a node index, vetted by
 * the optional TouchValueListener, and a changed selection is reported to ChooseListener when the
 * finger lifts.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签的分段滑动选择器
 */
public class MGroupLinkSeekbar extends View {

    private final String tag = MGroupLinkSeekbar.class.getSimpleName();

    /**
     * textPaint is created as a TextPaint so onMeasure can cast it when building StaticLayouts;
     * linePaint's color is switched between inactive and active on every draw.
     */
    private Paint textPaint, activePaint, inactivePaint, thumbPaint, linePaint;

    /**
     * Pixel sizes set in init; dotHalfSize is three quarters of thumbRadius and is the half side
     * of the white square drawn under each node.
     */
    private int thumbRadius, lineWidth, dotRadius, gap, dotHalfSize;

    @ColorInt
    private int activeColor, inactiveColor;

    /**
     * values and names are parallel lists kept at the same size and index order; addItem inserts
     * by ascending value, so it expects values sorted ascending.
     */
    private List<Long> values = new ArrayList<>();
    private List<String> names = new ArrayList<>();
    /**
     * points holds one node centre per value and labels one text block per name; both are rebuilt
     * by onMeasure and stay empty with fewer than two items or no usable width, which makes onDraw
     * draw nothing.
     */
    private List<Point> points = new ArrayList<>();
    private List<LinkLabel> labels = new ArrayList<>();

    /**
     * -1 means no node is selected. downIndex is the selection at ACTION_DOWN, compared on
     * ACTION_UP to decide whether to notify ChooseListener.
     */
    private int selectedIndex = -1;
    private int downIndex = -1;

    public interface ChooseListener {
        void onChosen(long value);
    }

    /**
     * Returning false from canSelect makes the view ignore a tap or drag onto that value and keep
     * the previous selection.
     */
    public interface TouchValueListener {
        boolean canSelect(long value);
    }

    private ChooseListener chooseListener;

    private TouchValueListener touchValueListener;

    /**
     * Pairs a measured label layout with the top-left point where onDraw translates the canvas
     * before drawing it.
     */
    private static class LinkLabel {
        private StaticLayout layout;
        private Point point;

        public LinkLabel(Point point, StaticLayout layout) {
            this.point = point;
            this.layout = layout;
        }
    }

    public MGroupLinkSeekbar(Context context) {
        this(context, null);
    }

    public MGroupLinkSeekbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MGroupLinkSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MGroupLinkSeekbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // In the layout editor init is skipped, so the paints stay null; onDraw still returns
        // early because no items means points stays empty.
        if (isInEditMode()) {
            return;
        }
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        Resources resources = getContext().getResources();
        float textSize = resources.getDimensionPixelSize(R.dimen.sp_10);
        int textColor = resources.getColor(R.color.prompt_text);
        thumbRadius = resources.getDimensionPixelSize(R.dimen.dp_10);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MGroupLinkSeekbar);
            // Styled attribute index 2 overrides the text size, index 1 the text color and index 0
            // the thumb radius; each falls back to the resource default read above.
            textSize = typedArray.getDimensionPixelSize(2, (int) textSize);
            textColor = typedArray.getColor(1, textColor);
            thumbRadius = typedArray.getDimensionPixelSize(0,
                    thumbRadius);
            typedArray.recycle();
        }
        int padding = resources.getDimensionPixelSize(R.dimen.dp_16);
        // Top padding is twice the others; onMeasure positions the labels relative to that top
        // padding.
        this.setPadding(padding, padding * 2, padding, padding);
        dotRadius = resources.getDimensionPixelSize(R.dimen.dp_2);
        lineWidth = resources.getDimensionPixelSize(R.dimen.dp_2);
        gap = resources.getDimensionPixelSize(R.dimen.dp_10);
        dotHalfSize = thumbRadius * 3 / 4;

        // The active color follows the current user's theme setting and is read only here, so an
        // existing view keeps the color it was built with.
        activeColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        inactiveColor = resources.getColor(R.color.gray_line2);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Divides out the system font scale so labels keep their dp-based size: with scaledDensity
        // 3.3 and density 3.0 a 33 px size becomes 30 px.
        textSize = (int) (textSize / (displayMetrics.scaledDensity / displayMetrics.density));

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setLinearText(true);

        activePaint = new Paint();
        activePaint.setColor(activeColor);
        activePaint.setAntiAlias(true);

        inactivePaint = new Paint();
        inactivePaint.setColor(inactiveColor);
        inactivePaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(resources.getColor(R.color.white));
        thumbPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(activeColor);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
    }

    /**
     * 选中指定位置，若存在临时插入项则先将其移除
     */
    private void selectIndex(int index) {
        // needsLayout is set when the pending node is removed, because the node count changed and
        // onMeasure must rebuild points; otherwise a plain redraw is enough.
        boolean needsLayout = false;
        boolean invalidated = false;
        // The chosen value is kept so its index can be found again after the pending entry is
        // removed.
        float result = values.get(index);
        // The pending node is dropped only when a different node is chosen; choosing the pending
        // node itself keeps it.
        if (pendingItem != null && values.get(index).longValue() != pendingItem.first.longValue()) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).longValue() == pendingItem.first.longValue()) {
                    values.remove(i);
                    names.remove(i);
                    // downIndex is shifted to stay aligned with the shortened lists; if it pointed
                    // at the removed node it becomes -1, so the ACTION_UP check sees a change and
                    // notifies ChooseListener.
                    if (downIndex == i) {
                        downIndex = -1;
                    } else if (downIndex > i) {
                        downIndex--;
                    }
                    needsLayout = true;
                    invalidated = true;
                    break;
                }
            }
            pendingItem = null;
            // 移除临时项后重新定位选中值的下标
            for (int i = 0; i < values.size(); i++) {
                // Example: values 10, 20, 25 (pending), 30 with index 3 (value 30) chosen; 25 is
                // removed, leaving 10, 20, 30, and this loop moves index to 2.
                if (values.get(i) == result) {
                    index = i;
                    break;
                }
            }
        }

        selectedIndex = index;
        if (needsLayout) {
            requestLayout();
        } else if (!invalidated) {
            invalidate();
        }
    }

    /**
     * Temporary value and name inserted by addItem when they matched no existing entry; at most
     * one exists, removed by the next addItem or by selecting another node, and discarded by
     * setItems.
     */
    private Pair<Long, String> pendingItem;

    /**
     * Selects the entry whose value or name matches, otherwise inserts the value as the pending
     * node at its sorted position and selects it; any earlier pending node is removed first.
     */
    public void addItem( long value, String name) {
        boolean needsLayout = false;
        boolean invalidated = false;
        selectedIndex = -1;
        if (pendingItem != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).longValue() == pendingItem.first.longValue()) {
                    values.remove(i);
                    names.remove(i);
                    needsLayout = true;
                    invalidated = true;
                    break;
                }
            }
            pendingItem = null;
        }
        invalidated = false;
        // A match on either value or name counts, and the first matching index wins.
        for (int i = 0; i < values.size(); i++) {
            long key = values.get(i);
            if (key == value) {
                selectedIndex = i;
                invalidate();
                invalidated = true;
                break;
            } else if (names.get(i).equals(name)) {
                selectedIndex = i;
                invalidate();
                invalidated = true;
                break;
            }
        }
        // 未选中
        if (selectedIndex == -1) {
            pendingItem = new Pair<>(value, name);
            needsLayout = true;
            // 当新增标签在末尾时
            int position = values.size();
            // Inserts before the first larger value, or at the end: with 10, 20, 30, adding 25
            // gives position 2 and adding 40 gives position 3.
            for (int i = 0; i < values.size(); i++) {
                long key = values.get(i);
                if (key > value) {
                    position = i;
                    break;
                }
            }
            values.add(position, value);
            names.add(position, name);
            selectedIndex = position;
            
        }
        // An insertion or removal needs a new measure pass to rebuild points and labels.
        if (needsLayout) {
            requestLayout();
        } else if (invalidated) {
            invalidate();
        }

    }

    /**
     * Rejects null, empty or differently sized lists without changing state; otherwise replaces
     * both lists, drops the pending node and keeps the selection index only if still in range, so
     * it may now point at a different value.
     */
    public void setItems( @NonNull List<Long> createdTimeAndModify,  @NonNull List<String> timeNames) {
        if (createdTimeAndModify == null || timeNames == null) {
            LogUtils.error(tag, "updateNameAndValue: error values == null || names == null");
            return;
        }
        if (createdTimeAndModify.isEmpty() || timeNames.isEmpty()) {
            LogUtils.error(tag, "updateNameAndValue: error values.isEmpty() || names.isEmpty()");
            return;
        }
        if (createdTimeAndModify.size() != timeNames.size()) {
            LogUtils.error(tag, "updateNameAndValue: error values.size() != names.size(), values.size(): " + createdTimeAndModify
                    .size() + ", names.size(): " + timeNames.size());
            return;
        }
        values.clear();
        values.addAll(createdTimeAndModify);
        names.clear();
        names.addAll(timeNames);
        pendingItem = null;
        if (selectedIndex >= values.size()) {
            selectedIndex = -1;
        }
        requestLayout();
    }

    public long getCurrentValue() {
        // Returns 0 when nothing is selected, which cannot be told apart from a stored value of 0.
        return selectedIndex >= 0 ? values.get(selectedIndex) : 0;
    }

    public long getMaxValue() {
        // The last entry, which is the largest only while values are kept in ascending order.
        return values.isEmpty() ? 0 : values.get(values.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points.isEmpty() || labels.isEmpty()) {
            return;
        }
        Point pointTmp = points.get(0);
        linePaint.setColor(inactiveColor);
        // The inactive track runs from the first node to the right edge of the content area; the
        // active track is drawn over it up to the selected node, or over the full length when
        // nothing is selected. Both are raised by half the stroke width, like the dots.
        canvas.drawLine(pointTmp.x, pointTmp.y - lineWidth / 2, getWidth() - getPaddingRight(), pointTmp.y - lineWidth / 2,
                linePaint);
        linePaint.setColor(activeColor);

        float startX = pointTmp.x;
        float endX = getWidth() - getPaddingRight();
        if (selectedIndex >= 0) {
            endX = points.get(selectedIndex).x;
        }
        canvas.drawLine(startX, pointTmp.y - lineWidth / 2, endX, pointTmp.y - lineWidth / 2, linePaint);

        for (int i = 0; i < labels.size(); i++) {
            LinkLabel labelTmp = labels.get(i);
            pointTmp = labelTmp.point;
            canvas.save();
            // Label points are top-left corners, so the canvas is translated there and restored
            // after each StaticLayout draw.
            canvas.translate(pointTmp.x, pointTmp.y);
            labelTmp.layout.draw(canvas);
            canvas.restore();
        }

        for (int i = 0; i < points.size(); i++) {
            pointTmp = points.get(i);
            // 节点处的白色底块
            canvas.drawRect(pointTmp.x - dotHalfSize, pointTmp.y - dotHalfSize, pointTmp.x + dotHalfSize, pointTmp.y + dotHalfSize, thumbPaint);

            // With no selection every dot uses the active color; otherwise dots up to and
            // including the selected one are active.
            if (selectedIndex < 0) {
                canvas.drawCircle(pointTmp.x, pointTmp.y - lineWidth / 2, dotRadius, activePaint);
            } else {
                canvas.drawCircle(pointTmp.x, pointTmp.y - lineWidth / 2, dotRadius, i <= selectedIndex ? activePaint : inactivePaint);
            }
        }
        if (selectedIndex >= 0) {
            pointTmp = points.get(selectedIndex);
            // The thumb is drawn last so it covers the selected node's square and dot.
            canvas.drawCircle(pointTmp.x, pointTmp.y - lineWidth / 2, thumbRadius, activePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Points and labels are rebuilt on every measure; with fewer than two items there is no
        // spacing to divide, so both stay empty and the default measurement is used.
        points.clear();
        labels.clear();
        if (values.size() <= 1 || names.size() <= 1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int labelHeightHalf = 0;
        // startX holds the top padding and startY the left padding, and they are used that way
        // below.
        int startX = getPaddingTop();
        int startY = getPaddingLeft();
        if (width <= 0) {
            Log.e(tag, "onMeasure: error width <= 0");
        } else {
            //相邻时间点之间的间距
            int itemSpacing = width / (values.size() - 1);

            Rect bounds = new Rect();
            for (int i = 0; i < values.size(); i++) {
                String line = names.get(i);
                textPaint.getTextBounds(line, 0, line.length(), bounds);
                // Here labelHeightHalf takes the tallest single-line text bounds, not half of it;
                // the layout loop below may raise it to half a wrapped label's height.
                labelHeightHalf = Math.max(labelHeightHalf, bounds.height());
            }
            // Each label gets half the node spacing but at least dp_48; end labels lose one margin
            // and inner labels two.
            int labelWidth = Math.max(itemSpacing / 2, getResources().getDimensionPixelSize(R.dimen.dp_48));
            int margin = getResources().getDimensionPixelSize(R.dimen.dp_2);
            for (int i = 0; i < values.size(); i++) {
                String str = names.get(i);
                Point pointTmp = new Point();
                int labelWidthTmp = labelWidth - margin;
                if (i != 0 && i != values.size() - 1) {
                    labelWidthTmp = labelWidthTmp - margin;
                }
                Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
                //首尾标签分别靠左、靠右对齐
                if (i == 0) {
                    align = Layout.Alignment.ALIGN_NORMAL;
                } else if (i == values.size() - 1) {
                    align = Layout.Alignment.ALIGN_OPPOSITE;
                }
                // The name is wrapped to labelWidthTmp with 1.1 line spacing; end labels align
                // toward the outer edges so their text stays inside the padding.
                StaticLayout layout = new StaticLayout(str, (TextPaint) textPaint, labelWidthTmp, align, 1.1f, 0, false);
                if (i == 0) {
                    pointTmp.x = startY;
                } else if (i == values.size() - 1) {
                    // The last label's right edge lines up with the content's right edge; inner
                    // labels are centred on their node, shifted right by one margin.
                    pointTmp.x = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - layout.getEllipsizedWidth();
                } else {
                    pointTmp.x = startY + margin + itemSpacing * i - layout.getEllipsizedWidth() / 2;
                }
                labelHeightHalf = Math.max(labelHeightHalf, layout.getHeight() / 2);
                labels.add(new LinkLabel(pointTmp, layout));
            }
            for (int i = 0; i < labels.size(); i++) {
                // All labels share one y: the top padding minus labelHeightHalf minus dp_6.
                labels.get(i).point.y = startX - labelHeightHalf - getResources().getDimensionPixelSize(R.dimen.dp_6);
            }
            for (int i = 0; i < values.size(); i++) {
                Point pointTmp = new Point();
                // Nodes are evenly spaced from the left padding: a 360 px width with 16 px side
                // padding leaves 328 px, so five items give spacing 82 and x values 16, 98, 180,
                // 262, 344.
                pointTmp.x = itemSpacing * i + startY;
                pointTmp.y = startX + labelHeightHalf + gap;
                points.add(pointTmp);
            }
            // The height is forced to fit labels, gap and thumb plus vertical padding; the width
            // comes from the parent's spec.
            int height = labelHeightHalf + gap + thumbRadius + getPaddingTop() + getPaddingBottom();
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            return;
        }
        // Reached only when the content width is not positive, leaving points empty.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * True only when ACTION_DOWN landed on the current thumb; only then do ACTION_MOVE events move
     * the selection.
     */
    private boolean dragging;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMask = event.getActionMasked();
        if (actionMask == MotionEvent.ACTION_DOWN) {
            dragging = false;
            if (selectedIndex >= 0) {
                Point thumbPoint = points.get(selectedIndex);
                // The thumb's grab area is a square reaching 1.5 thumb radii from its centre.
                float radius = thumbRadius * 1.5f;
                if (event.getX() >= thumbPoint.x - radius && event.getX() <= thumbPoint.x + radius && event.getY() >= thumbPoint.y - radius && event.getY() <= thumbPoint.y + radius) {
                    dragging = true;
                }
            }
            downIndex = selectedIndex;
            int sel = -1;
            // A tap selects the first node whose x lies within one thumb radius of the touch; y is
            // not checked.
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                if (event.getX() >= point.x - thumbRadius && event.getX() <= point.x + thumbRadius) {
                    sel = i;
                    break;
                }
            }
            // 能点的时刻限制
            if (sel >= 0) {
                // 如果有限制则再看这个时刻是否能点 不能点的无视处理
                if (touchValueListener != null) {
                    // Returning false on ACTION_DOWN for a refused value means the view does not
                    // take the gesture, so its later events are not delivered here.
                    if (touchValueListener.canSelect(values.get(sel))) {
                        // 可以点则进行下一步动作
                    } else {
                        // 不能点的无视处理
                        return false;
                    }
                }
                // Consuming the DOWN keeps the MOVE and UP events of this gesture coming to this
                // view.
                selectIndex(sel);
                return true;
            }
        } else if (actionMask == MotionEvent.ACTION_MOVE && dragging) {
            int sel = -1;
            float x = event.getX();
            // Snaps to the nearest node: skip to the last node left of x whose next node is not
            // left of x, then choose by the midpoint. With nodes at 16, 98, 180, x 150 passes node
            // 0, stops at node 1 and, being past the midpoint 139, selects node 2. Left of the
            // first node nothing is picked; past the last, the last is.
            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                if (x == point.x) {
                    // 1, 划在啥位置就选啥位置
                    sel = i;
                    break;
                } else if (x > point.x) {
                    Point nextPoint = null;
                    if (i + 1 < points.size()) {
                        nextPoint = points.get(i + 1);
                    }
                    if (nextPoint == null) {
                        // 2, 没有后一个位置就选当前位置
                        sel = i;
                        break;
                    }
                    if (nextPoint.x < x) {
                        // 3, 不落在当前后面在继续往后查
                        continue;
                    }
                    if (x < point.x + (nextPoint.x - point.x) / 2) {
                        // 4，落在前半边就选当前位置
                        sel = i;
                        break;
                    }
                    // 5，落在后半边就选后一个位置
                    sel = i + 1;
                    break;
                }
                // 6，在当前位置之前则不选，继续往后查
            }
            // A refused or missing snap target leaves the selection as it is.
            if (sel >= 0 && (touchValueListener == null || touchValueListener.canSelect(values.get(sel)))) {
                selectIndex(sel);
            }
        } else if (actionMask == MotionEvent.ACTION_UP) {
            // The listener fires once per gesture, on lift, and only if the selection differs from
            // the one at ACTION_DOWN.
            if (selectedIndex != downIndex && chooseListener != null) {
                chooseListener.onChosen(values.get(selectedIndex));
            }
        }
        return super.onTouchEvent(event);
    }

    public void setChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    public void setTouchValueListener(TouchValueListener touchValueListener) {
        this.touchValueListener = touchValueListener;
    }
}
