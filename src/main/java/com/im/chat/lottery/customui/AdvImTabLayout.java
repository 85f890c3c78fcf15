/*
 * Tab strip with a ViewPager below it, where each tab is a text label paired with a page view.
 * setTabs builds the labels, records each label and its page under the tab's index in tabViews,
 * and installs the pager adapter that serves those pages. Tab clicks and page swipes both go
 * through selectTab, which moves the highlight background, keeps the pager in step and notifies
 * the listener. The selected index is held in currentIndex and is reset to 0 whenever the tabs are
 * replaced.
 */
package com.im.chat.lottery.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdvImTabLayout extends RelativeLayout {
    public interface OnTabSelectedListener {
        void onTabSelected(int tabIndex);
    }

    private LinearLayout tabContainer;
    /**
     * Keyed by tab index from 0 to n-1; the label is used to identify clicks, and the view is the
     * pager page for that index.
     */
    private Map<Integer, Pair<TextView, View>> tabViews;
    private OnTabSelectedListener tabSelectedListener;
    private ViewPager viewPager;
    private OnClickListener tabClickListener;

    private int currentIndex = 0;


    /**
     * The early return stops recursion: setCurrentItem(2) fires onPageSelected(2), which calls
     * selectTab(2) again, and by then currentIndex is already 2. It also means that reselecting
     * the current tab, including the initial tab 0, does not notify the listener.
     */
    private void selectTab(int index) {
        if (index==currentIndex) {
            return ;
        }
        View oldTabView = tabContainer.getChildAt(currentIndex);
        View selectedTabView = tabContainer.getChildAt(index);

        if (oldTabView!=null) {
            oldTabView.setBackground(null);
        }
        if (selectedTabView!=null) {
            selectedTabView.setBackgroundResource(R.drawable.lottery_bg_im_tablayout_item);
        }
        currentIndex = index;
        viewPager.setCurrentItem(index);
        tabSelectedListener.onTabSelected(currentIndex);
    }

    private void initView() {
        this.setBackgroundResource(R.drawable.lottery_bg_im_tablayout);

        int paddingV = ApplicationUtil.getDimensionInt(R.dimen.dp_2);
        this.setPadding(paddingV, paddingV, paddingV, paddingV);

        tabViews = new ConcurrentHashMap<>();
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(tabContainer, params);


        viewPager = new ViewPager(getContext());
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The pager is laid out below the tab row, which is why the container needs a generated
        // id.
        params.addRule(RelativeLayout.BELOW, tabContainer.getId());
        this.addView(viewPager, params);

        // A click is mapped back to its index by scanning tabViews for the label that is the very
        // view clicked.
        tabClickListener = new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                TextView tv;
                for (Map.Entry<Integer, Pair<TextView, View>> entry : tabViews.entrySet()) {
                    tv = entry.getValue().first;
                    if (tv==v) {
                        selectTab(entry.getKey());
                        break;
                    }
                }
            }
        };
    }

    /**
     * Each call installs a new adapter over the current tabViews and adds a page-change listener
     * that routes swipes into selectTab.
     */
    private void initPager() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (object != null) {
                    container.removeView((View) object);
                }
            }

            @Override
            public int getCount() {
                // The page count follows the number of tabs, relying on the keys running from 0 to
                // size minus 1.
                return tabViews.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are the caller's own views; each is added to the container on demand and
                // removed in destroyItem, and positions past the map fall back to the base
                // PagerAdapter.
                if (position < tabViews.size()) {
                    View page = tabViews.get(position).second;
                    container.addView(page);
                    return page;
                }
                return super.instantiateItem(container, position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page view itself is the key object that instantiateItem returns.
                return view == object;
            }

            @Override
            public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                super.setPrimaryItem(container, position, object);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Replaces all tabs: the old labels and map entries are dropped and the selection returns to
     * 0. Each pair gives a string resource for the label and the page view. With a null or empty
     * list the strip is left empty and no adapter is installed.
     */
    public void setTabs(List<Pair<Integer, View>> tabs, OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
        tabContainer.removeAllViews();
        this.tabViews.clear();
        currentIndex = 0;

        if (tabs != null && tabs.size() > 0) {
            int p = ApplicationUtil.getDimensionInt(R.dimen.dp_5);
            for (int i = 0; i < tabs.size(); i++) {
                Pair<Integer, View> dataPair = tabs.get(i);
                // Zero width with weight 1 splits the row equally among the tabs.
                LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                params.weight=1;

                TextView tv = new TextView(getContext());
                // Only the first label starts highlighted, matching currentIndex 0; after that,
                // selectTab moves the highlight.
                if (i==0) {
                    tv.setBackgroundResource(R.drawable.lottery_bg_im_tablayout_item);
                }

                tv.setClickable(true);
                tv.setTextColor(ApplicationUtil.getColorWithContext(R.color.color_ff333333_ffffffff, getContext()));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,ApplicationUtil.getDimensionInt(R.dimen.sp_14));
                tv.setText(ApplicationUtil.getResString(dataPair.first));
                tv.setGravity(Gravity.CENTER);
                tv.setOnClickListener(tabClickListener);
                tv.setPadding(p, p, p, p);

                tabContainer.addView(tv, params);
                tabViews.put(i, new Pair<>(tv, dataPair.second));
            }
            initPager();
        }
    }

    public AdvImTabLayout(Context context) {
        super(context);
        initView();
    }

    public AdvImTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AdvImTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
