/*
 * Lays out selectable text tags in rows that wrap when the next tag would pass the available
 * width, with at most one tag selected at a time. Setting data builds one styled child per item.
 * onMeasure measures the children, then layoutChildren works out each child's rectangle and stores
 * it as that child's tag, which onLayout reads back, so a measure pass must come before layout. A
 * positive column count gives every tag the same fixed width. Selection lives in checkedView and
 * currentCheck, changes through clicks or setCheck, and is reported to an optional listener.
 */
package com.im.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.im.R;
import com.im.common.dialog.ItemBaseEntity;
import com.im.common.view.tintview.TintSelectBgTextView;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

public class TagView<T extends ItemBaseEntity> extends ViewGroup {

    public interface OnCheckChangeListener<T extends ItemBaseEntity> {
        void onCheckChanged(T data);
    }

    // 当前选中的标签
    private TextView checkedView;
    /**
     * Data item belonging to checkedView; reset to null whenever the tags are rebuilt, until a tag
     * is picked again.
     */
    private T currentCheck;
    // 列
    private int columns;
    private int textColor;
    private int bgResId;
    private int selectedTextColor;
    private int selectedBgResId;
    /**
     * Called after every selection, including a repeat click on the tag that is already selected.
     */
    private OnCheckChangeListener<T> checkListener;

    /**
     * Child views are added in this list's order, so setCheck can use one position for both the
     * list and the children.
     */
    private List<T> data;     // 模型数据

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * 计算所有ItemView宽高和摆放的位置
     *
     * @param maxWidth 每行允许的最大宽度
     */
    private int[] layoutChildren(int maxWidth, int fixedWidth) {
        // Keeps a running x cursor that starts at the left padding; when the next tag's width plus
        // margins would pass maxWidth, the cursor goes back to the left padding and y moves down
        // by the tallest height of the row just ended.
        final int childCount = getChildCount();

        // 内容宽高, { width, height }
        int[] dimens = new int[2];

        int rowHeight = 0; // 每行的高度，以行内最高的为准

        int totalWidth = getPaddingLeft();
        int totalHeight = getPaddingTop();

        // 标签是否在同一行
        boolean isSingleLine = true;

        for (int i = 0; i < childCount; i++) {
            TextView child = (TextView) getChildAt(i);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

            int width = 0;
            // In column mode every tag takes fixedWidth, and text wider than that drops to 12 sp.
            // The new layout width and text size only change the child's measured size on a later
            // measure, but placement here already uses fixedWidth.
            if (fixedWidth > 0) {
                width = fixedWidth;
                lp.width = width;
                child.setLayoutParams(lp);
                float textWidth = child.getPaint().measureText(child.getText().toString());
                if (textWidth > width) {
                    child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                }
            } else {
                width = child.getMeasuredWidth();
            }
            int height = child.getMeasuredHeight();
            int realWidth = width + lp.leftMargin + lp.rightMargin;
            int realHeight = height + lp.topMargin + lp.bottomMargin;

            // For the first child rowHeight is still 0, so a first tag wider than maxWidth stays
            // on the first row instead of leaving an empty row above it.
            if (totalWidth + realWidth > maxWidth) {
                // 需要换行
                isSingleLine = false;
                totalWidth = getPaddingLeft();
                totalHeight += rowHeight;
                rowHeight = realHeight;
            }
            // A row is as tall as its tallest tag including vertical margins.
            rowHeight = Math.max(rowHeight, realHeight);

            totalWidth += realWidth;

            // Rectangle excludes margins. Example: cursor at 0, width 100, left margin 24 gives
            // realWidth 124, the cursor moves to 124 and the rect spans x 24 to 124.
            child.setTag(new Rect(totalWidth - realWidth + lp.leftMargin, totalHeight + lp.topMargin,
                    totalWidth - lp.rightMargin, totalHeight + realHeight - lp.bottomMargin));
        }

        // 若单行，最大宽度以实际内容宽度为准
        dimens[0] = isSingleLine ? totalWidth : maxWidth;
        // Rows already closed, plus the last row, plus bottom padding.
        dimens[1] = totalHeight + rowHeight + getPaddingBottom();

        return dimens;
    }

    private TextView createTagView(final T item) {
        TintSelectBgTextView tv = new TintSelectBgTextView(getContext());
        // Free-width tags get 10 dp horizontal padding; column mode uses none, leaving the whole
        // fixed width for text.
        float padding = columns <= 0 ? 10 : 0;
        tv.setPadding(BaseAndroidUtilities.dp(padding),
                BaseAndroidUtilities.dp(8),
                BaseAndroidUtilities.dp(padding),
                BaseAndroidUtilities.dp(8));
        tv.setText(item.getContent());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(textColor);
        tv.setBackgroundResource(bgResId);
        tv.setIncludeFontPadding(true);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        // The lambda captures this tag's item so a click selects both view and data together.
        tv.setOnClickListener((v) -> onTagClick(tv, item, v));

        return tv;
    }

    private MarginLayoutParams createLayoutParams() {
        MarginLayoutParams lp = new MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Horizontal spacing between tags comes only from the left margin and vertical spacing
        // from the bottom margin.
        lp.leftMargin = BaseAndroidUtilities.dp(8);
        lp.bottomMargin = BaseAndroidUtilities.dp(12);
        return lp;
    }

    private void setChecked(TextView checkView, T data) {
        // Restores the unselected look on the previous tag so only one stays highlighted.
        if (checkedView != null) {
            checkedView.setSelected(false);
            checkedView.setTextColor(textColor);
            checkedView.setBackgroundResource(bgResId);
        }

        checkView.setTextColor(selectedTextColor);
        checkView.setBackgroundResource(selectedBgResId);
        checkView.setSelected(true);
        checkedView = checkView;
        currentCheck = data;

        if (checkListener != null) {
            checkListener.onCheckChanged(data);
        }
    }

    private void initResources() {
        textColor = ContextCompat.getColor(getContext(), R.color.title_font_secondary);
        bgResId = R.drawable.bg_radius_cc;
        // Selected text color follows the current user's theme setting, read once when the view is
        // built.
        selectedTextColor = SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor();
        selectedBgResId = R.drawable.bg_radius_green;
    }

    private void onTagClick(TintSelectBgTextView tv, T t, View v) {
        setChecked(tv, t);
    }

    private void addTags() {
        // Old children are removed, so any stored selection would point at a detached view and is
        // cleared.
        removeAllViews();
        checkedView = null;
        currentCheck = null;
        for (T t : data) {
            TextView tag = createTagView(t);
            MarginLayoutParams lp = createLayoutParams();
            addView(tag, lp);
        }
    }

    public T getCurrentCheck() {
        return currentCheck;
    }

    public void setDataWithColumns(List<T> d, int columns) {
        data = d;
        this.columns = columns;

        // A null or empty list adds no tags and clears the current children and selection.
        if (d == null || d.isEmpty()) {
            removeAllViews();
            checkedView = null;
            currentCheck = null;
            return;
        }

        addTags();
        invalidate();
    }

    public void setData(List<T> d) {
        // Columns 0 means tags keep their natural widths and simply wrap.
        setDataWithColumns(d, 0);
    }

    public void setOnCheckChangeListener(OnCheckChangeListener<T> listener) {
        checkListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reads the Rect that layoutChildren stored during onMeasure for each child.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect rect = (Rect) getChildAt(i).getTag();
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children the default ViewGroup measurement is used and layoutChildren is
        // skipped.
        if (getChildCount() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Measures the children first so layoutChildren reads current measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 子控件固定宽度
        int fixedWidth = 0;
        // 列数
        if (columns > 0) {
            // Casts this view's own layout params, so the parent must supply MarginLayoutParams
            // when columns are set.
            MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            int gap = BaseAndroidUtilities.dp(8);
            int panelWidth = widthSize - lp.leftMargin - lp.rightMargin;
            // Example: widthSize 1080 px with no margins, an 8 dp gap of 24 px at 3x density and 3
            // columns gives (1080 - 72) / 3 = 336 px per tag.
            fixedWidth = (panelWidth - gap * columns) / columns;
        }

        // Row width available to tags is the given width less both paddings.
        int[] dimens = layoutChildren(
                widthSize - getPaddingLeft() - getPaddingRight(),
                fixedWidth
        );

        int measuredWidth, measuredHeight;
        if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            // UNSPECIFIED width ends up measured as 0.
            measuredWidth = widthMode == MeasureSpec.AT_MOST ? dimens[0] : 0;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            // Height not fixed by the parent is the content height, even under AT_MOST.
            measuredHeight = dimens[1];
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCheck(int position) {
        // A position outside the list leaves the selection unchanged and notifies no one.
        if (position < 0 || position >= data.size()) {
            return;
        }

        try {
            TextView check = (TextView) getChildAt(position);
            setChecked(check, data.get(position));
        } catch (Exception e) {

        }
    }
}
