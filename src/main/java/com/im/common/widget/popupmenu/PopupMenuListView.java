/*
 * ListView that sets its width to its widest adapter row plus horizontal padding; height is
 * measured by ListView as usual.
 */
package com.im.common.widget.popupmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class PopupMenuListView extends ListView {

    public PopupMenuListView(Context context) {
        super(context);
    }

    public PopupMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs an adapter. The previous row is passed back as the convertView. Specs of 0 are
     * UNSPECIFIED, so each row reports its natural width; the layout params are replaced
     * beforehand.
     */
    public int measureMaxItemWidth() {
        int width = 0;
        View tmp = null;
        for (int i = 0; i < getAdapter().getCount(); i++) {
            tmp = getAdapter().getView(i, tmp, PopupMenuListView.this);
            if (null != tmp) {
                tmp.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                tmp.measure(0, 0);
                if (tmp.getMeasuredWidth() > width) {
                    width = tmp.getMeasuredWidth();
                }
            }
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = measureMaxItemWidth() + getPaddingLeft() + getPaddingRight();
        // EXACTLY with the content width replaces the parent's width spec, so the list can end up
        // wider than the space the parent offered.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
