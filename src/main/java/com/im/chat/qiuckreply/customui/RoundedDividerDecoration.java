/*
 * Draws a thin rounded divider under the RecyclerView's children and reserves room for it through
 * item offsets. Subclasses pick view types to skip by overriding getExcludedViewTypes. Both
 * getItemOffsets and onDraw ask isExcludedItem, so a skipped item gets neither the gap nor the
 * line.
 */
package com.im.chat.qiuckreply.customui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

import java.util.List;

public class RoundedDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Read once when the class loads. onDraw uses half of it as the corner radius with integer
     * division, so a height of 3 px gives a radius of 1.
     */
    private static final int dividerHeight = ApplicationUtil.getDimensionInt(R.dimen.dp_1);

    private Paint dividerPaint;

    /**
     * A null or empty exclusion list means no item is excluded. Otherwise the child's view type,
     * taken from the layout manager, is looked up in that list.
     */
    private boolean isExcludedItem(RecyclerView parent , View view) {
        List<Integer> excludedPositions = getExcludedViewTypes();
        if (excludedPositions != null && excludedPositions.size() > 0) {
            //获取当前该item的视图类型
            int itemViewType = parent.getLayoutManager().getItemViewType(view);
            if (excludedPositions.contains(itemViewType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 要排除的 itemview 类型
     */
    protected List<Integer> getExcludedViewTypes() {
        // Returning null here gives every item a divider.
        return null;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 如果该 item 是 排除的item 不需要设置偏移
        if(!isExcludedItem(parent, view)){
            // Only the bottom edge is set, so the gap sits under the item, and onDraw fills
            // exactly that band.
            outRect.bottom = dividerHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // 初始化 paint
        if (dividerPaint == null) {
            // Created lazily on the first draw, and its color is resolved only once and reused
            // after that.
            dividerPaint = new Paint();
            dividerPaint.setColor(ApplicationUtil.getColor(R.color.color_iostablayout_divider));
        }
        //getChildCount()-1 不绘制最后一个 item
        for (int i = 0; i< parent.getChildCount()-1;i++) {
            View childAt = parent.getChildAt(i);
            // 过滤忽略的 item
            if (!isExcludedItem(parent, childAt)) {
                // The line is inset 16dp from the child's left edge and spans from its bottom down
                // by dividerHeight, which is the band reserved in getItemOffsets.
                c.drawRoundRect(
                        childAt.getLeft() + ApplicationUtil.getDimensionInt(R.dimen.dp_16),
                        childAt.getBottom(),
                        childAt.getRight(),
                        childAt.getBottom() + dividerHeight,
                        dividerHeight/2,dividerHeight/2,
                        dividerPaint
                );
            }
        }
    }

}
