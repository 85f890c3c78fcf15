/*
 * Sizes a RecyclerView that never scrolls itself, using the height of its first item: tall enough
 * for every item, or for exactly five rows. It uses the normal measurement until items exist and a
 * layout pass has attached children.
 */
package com.im.setting.dataManager.downloadchatfile;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ChatFileLayoutManager extends LinearLayoutManager {


    private boolean measureAllItems = false;

    /**
     * Row count used for the collapsed height. With 60px rows the list is 300px tall even when it
     * holds only two items.
     */
    public static final int maxVisibleItems=5;

    public ChatFileLayoutManager(Context context) {
        super(context);
    }



    @Override
    public boolean canScrollVertically() {
        return false;
    }

    public void setMeasureAllItems(boolean measureAllItems) {
        this.measureAllItems = measureAllItems;
    }

    @Override
    public void onMeasure(@NonNull RecyclerView.Recycler recycler, @NonNull RecyclerView.State state, int widthSpec, int heightSpec) {
        //只处理最多显示maxVisibleItems个item的高度

        if (getItemCount() > 0 && getChildCount() > 0) {
            // Row height comes from position 0 alone, so every row is treated as having that
            // height.
            View v = recycler.getViewForPosition(0);
            measureChild(v, widthSpec, heightSpec);
            if(measureAllItems){
                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                // Expanded height is row height times item count. For example, 60px × 12 items =
                // 720px.
                int measuredHeight = v.getMeasuredHeight() * getItemCount();
                setMeasuredDimension(measuredWidth, measuredHeight);
            }else{
                int measuredWidth = View.MeasureSpec.getSize(widthSpec);
                int measuredHeight = v.getMeasuredHeight() * maxVisibleItems;
                setMeasuredDimension(measuredWidth, measuredHeight);
            }

        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }

    }


}
