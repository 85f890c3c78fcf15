/*
 * A wrapping row layout of rounded text chips. setData() rebuilds the children, with one clickable
 * text view for each non-empty string. onMeasure sizes the children, and onLayout places them left
 * to right, moving to a new row when the next chip would overflow the measured width. A chip click
 * is debounced and reports its string to the registered ItemSelectedListener.
 */
package com.im.notebook.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.List;

public class AutoNewLineView extends ViewGroup {
    /**
     * Chip padding and the gap between chips, converted from dp to pixels once per instance.
     */
    private final int paddingVertical = BaseAndroidUtilities.dp(4);
    private final int paddingHorizontal = BaseAndroidUtilities.dp(12);
    private final int itemSpacing = BaseAndroidUtilities.dp(8);
    private ItemSelectedListener itemSelectedListener;

    public AutoNewLineView(Context context) {
        super(context);
        init();
    }

    public AutoNewLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoNewLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AutoNewLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Each chip is placed at the running line width and the running top. A wrap adds the wrapping
     * chip's own height plus the spacing to the top. For example, with a width of 300, spacing of
     * 8 and chip widths 120, 120 and 100: the chips sit at x 0 and 128, then 256 + 100 > 300, so
     * the third chip wraps to x 0 on the next row. The view's own padding is not applied.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = 0;
        int currentLineWidth = 0;
        LogUtils.debug("note--", "onLayout: 0__0" +"__"+ r+"__"+b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            if (currentLineWidth + childWidth > width) {
                // 换行
                height += childHeight + itemSpacing;
                currentLineWidth = 0;
            }
            int left = currentLineWidth;
            int top = height;
            int right = left + childWidth;
            int bottom = top + childHeight;
            child.layout(left, top, right, bottom);
            currentLineWidth += childWidth + itemSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against this view's own specs, and the view then takes its default
        // size from the specs, not a size derived from the chip rows.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A null or empty list leaves the view empty, and empty strings are skipped. Each chip keeps
     * its string both as its tag and as the listener's data.
     */
    public void setData(List<String> strings) {
        removeAllViews();
        if (strings == null || strings.size() == 0) {
            return;
        }
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) continue;

            AppCompatTextView textView = new AppCompatTextView(getContext());
            textView.setTextSize(14);
            textView.setText(string);
            textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            textView.setBackgroundResource(R.drawable.bg_909399_radius_20);
            textView.setTag(string);
            textView.setClickable(true);
            textView.setFocusable(false);
            textView.setOnClickListener(new DebouncedClickListener<String>(string) {
                @Override
                protected void onSafeClick(View v) {
                    // getData() is the string given to DebouncedClickListener, and nothing is
                    // reported when no listener is set.
                    if (TextUtils.isEmpty(getData())) return;
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(getData());
                    }
                }
            });
            addView(textView);
        }

        invalidate();
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    public interface ItemSelectedListener {
        void onItemSelected(String path);
    }
}
