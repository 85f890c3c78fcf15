/*
 * Builds a row of equal-width text tabs from string resource ids and reports selection changes by
 * index. setTabs rebuilds the children, marks the first tab as selected and stores the listener. A
 * click is mapped back to its index through the tabViews list, and selectTab moves the highlight
 * background and notifies the listener. The child positions and the tabViews indices line up
 * because setTabs adds both in the same order.
 */
package com.im.chat.lottery.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

import java.util.ArrayList;
import java.util.List;

public class ImTabLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Parallel to the child views, and used only to turn a clicked view back into its index.
     */
    private List<TextView> tabViews;
    private OnTabSelectedListener listener;
    /**
     * Starts at 0 to match the first tab, which setTabs highlights at build time.
     */
    private int selectedIndex = 0;

    public ImTabLayout(Context context) {
        super(context);
        initView();
    }

    public ImTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ImTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Does nothing when the same tab is clicked again, so the listener fires only on a real
     * change. The previous highlight is removed before the new one is set, so exactly one tab
     * stays highlighted.
     */
    private void selectTab(int index) {
        if (index != selectedIndex) {
            View unselected = getChildAt(selectedIndex);
            View selected = getChildAt(index);

            if (unselected != null) {
                unselected.setBackground(null);
            }

            if (selected != null) {
                selected.setBackgroundResource(R.drawable.lottery_bg_im_tablayout_item);
            }

            selectedIndex = index;

            // The listener is set in setTabs, which is the only place tabs are created, so any
            // click that reaches here comes after it is assigned.
            listener.onTabSelected(index);
        }
    }

    private void initView() {
        setBackgroundResource(R.drawable.lottery_bg_im_tablayout);
        // The 2dp inset lets the container background show around the tabs.
        int padding = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
        setPadding(padding, padding, padding, padding);

        tabViews = new ArrayList<>();
    }

    /**
     * Each entry is a string resource id. Calling this again discards the old tabs and resets the
     * selection to 0 without notifying the listener; null or empty input leaves an empty bar.
     */
    public void setTabs(List<Integer> tabs, OnTabSelectedListener listener) {
        this.listener = listener;

        removeAllViews();
        tabViews.clear();
        selectedIndex = 0;
        if (tabs != null && tabs.size() > 0) {
            int padding = ApplicationUtil.getDimensionInt(R.dimen.dp_5);
            LinearLayout.LayoutParams params;
            for (int i = 0; i < tabs.size(); i++) {
                int text = tabs.get(i);
                // Width 0 with weight 1 gives every tab the same share of the row; with 3 tabs,
                // each gets a third.
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;

                TextView tabView = new TextView(getContext());
                if (i == 0) {
                    // 默认第1个被选中
                    tabView.setBackgroundResource(R.drawable.lottery_bg_im_tablayout_item);
                }
                tabView.setClickable(true);
                tabView.setTextColor(ApplicationUtil.getColorWithContext(R.color.color_ff333333_ffffffff, getContext()));
                // The dimension is read as an int and applied in pixels, so no further sp scaling
                // is applied on top.
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ApplicationUtil.getDimensionInt(R.dimen.sp_14));
                tabView.setText(ApplicationUtil.getResString(text));
                tabView.setGravity(Gravity.CENTER);
                tabView.setOnClickListener(this);

                tabView.setPadding(padding, padding, padding, padding);

                addView(tabView, params);

                tabViews.add(tabView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 获取index
        for (int i = 0; i < tabViews.size(); i++) {
            View tabView = tabViews.get(i);
            if (tabView == v) {
                selectTab(i);
                break;
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }
}
