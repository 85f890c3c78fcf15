/*
 * Builds a tab strip as a LinearLayout holding a horizontal RecyclerView of tab chips, followed by
 * a theme-colored indicator strip. Subclasses pass items in through setDataList. The inner adapter
 * renders each item from dataList: selectedId decides the selected state, and editMode decides
 * whether delete icons and a looping shake animation appear. Changing the data or the edit mode
 * triggers a full rebind through notifyDataSetChanged, and that rebind is what starts or stops the
 * shake. Field initializers run before the constructor body calls setupViews, so dataList and the
 * shake tables exist before the adapter is attached.
 */
package com.im.chat.qiuckreply.customui.customTab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.view.tintview.TintSelectTextView;
import com.im.setting.appearance.AppearanceManager;

import java.util.ArrayList;
import java.util.List;

public abstract class FlexTabLayout<T extends FlexTabLayout.TabItem> extends LinearLayout {

    /**
     * This is a non-static inner class, so each instance needs an enclosing FlexTabLayout.
     * keywordId is compared case-insensitively with selectedId. deletable only matters while
     * editMode is on.
     */
    public abstract class TabItem {
        public String keywordId = "";       //关键字id
        public String label = "";           //展示的标题
        public boolean deletable = true;    //是否可删除

        public TabItem() {
        }

    }

    /**
     * Reads the outer dataList, selectedId and editMode at bind time, so it has no state of its
     * own.
     */
    private class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

        private class TabViewHolder extends RecyclerView.ViewHolder {

            public ImageView deleteView;
            public TintSelectTextView textView;

            public TabViewHolder(@NonNull View itemView) {
                super(itemView);
                deleteView = itemView.findViewById(R.id.flex_item_del);
                textView = itemView.findViewById(R.id.flex_item_tv);
            }
        }

        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.flex_tablayout_item_layout, parent, false);
            return new TabViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            // A position outside the current list leaves the holder exactly as it was last bound.
            if (dataList != null && dataList.size() > position) {
                TabItem record = dataList.get(position);
                {// 设置选中态
                    // keywordId defaults to an empty string, not null. When selectedId is null,
                    // equalsIgnoreCase returns false, so no tab is selected.
                    holder.textView.setSelected(record.keywordId.equalsIgnoreCase(selectedId));
                }
                {// 文案
                    String label = record.label;
                    holder.textView.setText(label == null ? "" : label);
                }
                {// 是否可删除
                    holder.deleteView.setVisibility((editMode && record.deletable) ? VISIBLE : GONE);
                }
                {// 处理扭动动画
                    if (editMode) {
                        // Every bind in edit mode restarts the shake from step 0. Cancelling
                        // instead fires the listener's onAnimationCancel, which puts rotation and
                        // y back to 0.
                        animateShake(holder.itemView, 0);
                    } else {
                        holder.itemView.animate().cancel();
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Depends on dataList never being null, which setDataList guarantees.
            return dataList.size();
        }
    }

    /**
     * Two dp converted to pixels; it sets the size of each shake step.
     */
    int spacing = ApplicationUtil.getDimensionInt(R.dimen.dp_2);

    /**
     * With spacing = 4 px, the rotations are {2, 0, -2, 0} degrees and the translations are {0, 4,
     * 0, -4}. Step n uses index n % 4.
     */
    int[] rotations = new int[]{spacing / 2, 0, -spacing / 2, 0};
    int[] translations = new int[]{0, spacing, 0, -spacing};

    private void setupViews() {
        {// 创建一个recyclerView
            recyclerView = new RecyclerView(getContext());
            LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(recyclerView, params);
            {// 横向线性布局
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
            }
            recyclerView.setAdapter(new TabAdapter());
        }
        {// 一个指示器layout
            this.indicatorLayout = new FrameLayout(getContext());
            indicatorLayout.setBackgroundColor(AppearanceManager.getThemeColor());
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ApplicationUtil.getDimensionInt(R.dimen.dp_3));
            addView(indicatorLayout, params);
        }
    }

    /**
     * Each call animates for 70 ms toward pose offset % 4, then chains the next offset when it
     * ends. The result is a wobble that loops until the view's animator is cancelled. y() sets an
     * absolute position within the parent, not an offset.
     */
    public void animateShake(View view, int offset) {
        view.animate()
                .rotation(rotations[offset % rotations.length])
                .y(translations[offset % translations.length])
                .setDuration(70)
                .setListener(new AnimatorListenerAdapter() {
                    // Each step attaches a new listener with its own flag, so a cancel stops only
                    // the chain that is running.
                    private boolean cancelled = false;

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cancelled = true;
                        view.setRotation(0);
                        view.setY(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!cancelled) {
                            // A step that finished normally schedules the next one. A cancelled
                            // step was already reset to rotation 0 and y 0, so the chain ends
                            // there.
                            animateShake(view, offset + 1);
                        }
                    }
                });
    }

    public FlexTabLayout(Context context) {
        super(context);
        setupViews();
    }

    public FlexTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public FlexTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    //viewpager，用来联动的
    protected ViewPager viewPager;
    //recycler
    protected RecyclerView recyclerView;
    //可用于指示选中位置的 view
    protected FrameLayout indicatorLayout;
    //数据列表
    protected List<T> dataList = new ArrayList<>();

    //可编辑模式
    protected volatile boolean editMode = false;

    //selectedID
    protected String selectedId = null;

    protected void setDataList(List<T> list) {
        // Null is swapped for an empty list so getItemCount is safe. The given list is kept by
        // reference, so later changes to it show up on the next rebind.
        this.dataList = list == null ? new ArrayList<>() : list;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setEditModel(boolean editModel) {
        // Rebinds only on a real change, so calling it repeatedly with the same value does not
        // restart every shake.
        if (this.editMode != editModel) {
            this.editMode = editModel;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void setMatchVp(ViewPager vp) {
        // Only stores the pager in the protected field for subclasses; nothing here attaches a
        // listener to it.
        this.viewPager = vp;

    }

}
