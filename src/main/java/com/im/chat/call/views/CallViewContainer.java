/*
 * Lays out a call screen as one large main view above a horizontal strip of fixed-size item views,
 * with one view per call entity. A list from the view model's LiveData goes through
 * onEntitiesChanged into updateViews. updateViews gives entity 0 to the main view and each later
 * entity to a strip item, reusing, adding and trimming items as the list changes. Tapping an item
 * swaps it with the main view and also swaps the matching entities in the view model's list, so
 * data order and view order stay aligned. init must run before the first list arrives, and a
 * CLOSED connection state makes updateViews drop incoming lists.
 */
package com.im.chat.call.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.LifecycleOwner;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.call.model.CallEntity;
import com.im.chat.call.model.state.ConnectionState;
import com.im.chat.call.viewmodel.CallViewModel;
import com.im.main.CurrentUser;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallViewContainer extends ViewGroup {

    private static final String logTag = "CALL_DEBUG_TAG_" + CallViewContainer.class.getSimpleName();
    private com.im.common.view.CustomHorizontalScrollView scrollView;
    private LinearLayout itemsContainer;
    /**
     * Shows the entity at list position 0. On a swap this field is replaced by the tapped item, so
     * the same view objects move between the main slot and the strip.
     */
    private AbsCallView mainView;
    private CallViewModel viewModel;
    private LifecycleOwner lifecycleOwner;
    /**
     * Guards init so the main view and the strip are added only once.
     */
    private boolean initialized;
    /**
     * Set from onConnectionStateChanged; while true, updateViews drops every incoming list.
     */
    private boolean closed;

    public CallViewContainer(Context context) {
        this(context,null);
    }

    public CallViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CallViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 添加主视图（显示当前活跃通话）
     */
    private void addMainView() {
        // The main view is flagged as main and added with full-size params; onMeasure and onLayout
        // then shrink it to sit above the strip.
        mainView = new CallView(getContext());
        mainView.setMainView(true);
        addView(mainView, getMainViewDefaultLayoutParams());
    }

    /**
     * 监听通话实体列表的变化
     */
    private void observeEntities() {
        // Observation is tied to lifecycleOwner, so LiveData stops delivering lists once that
        // owner is destroyed.
        viewModel.getCallEntityListLiveData().observe(lifecycleOwner, this::onEntitiesChanged);
    }

    /**
     * 返回主视图的默认布局参数（全屏）
     */
    private LayoutParams getMainViewDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 创建并初始化一个通话小视图项
     *
     * @return 创建好的 AbsCallView
     */
    private AbsCallView createItemView() {
        AbsCallView itemView = new CallView(getContext());
        itemView.setLayoutParams(createItemLayoutParams());
        // Each item's click handler captures the item itself, so a tap swaps exactly that view
        // into the main slot.
        itemView.setOnClickListener(view -> onItemClick(itemView, view));
        // Returning true consumes long presses, so they have no further effect.
        itemView.setOnLongClickListener(CallViewContainer::onItemLongClick);

        return itemView;
    }

    /**
     * 创建小视图的布局参数
     */
    private LayoutParams createItemLayoutParams() {
        // Items are 100 dp square, with a 4 dp right margin as the gap between neighbours in the
        // strip.
        MarginLayoutParams itemParams = new MarginLayoutParams(
                getResources().getDimensionPixelSize(R.dimen.dp_100),
                getResources().getDimensionPixelSize(R.dimen.dp_100)
        );
        itemParams.rightMargin = BaseAndroidUtilities.dp(4.0F);

        return itemParams;
    }

    /**
     * 当通话实体列表发生变化时的处理
     */
    private void onEntitiesChanged(CopyOnWriteArrayList<CallEntity> list) {
        if (list != null) {
            // Copies the list so updateViews works on a fixed snapshot. A null list becomes an
            // empty one, which updateViews ignores, so the current views stay as they are.
            updateViews(new ArrayList<>(list));
        } else {
            updateViews(Collections.emptyList());
        }
    }

    /**
     * 小视图点击事件，点击后与主视图交换显示
     */
    private void onItemClick(AbsCallView itemView, View view) {
        toggleItemWithMain(itemView);
    }

    private static boolean onItemLongClick(View v) {
        return true;
    }

    /**
     * 切换点击的小视图与主视图的位置与状态
     */
    private void toggleItemWithMain(AbsCallView itemView) {
        // Position of the tapped view in the strip. Its entity sits one position higher in the
        // list, because entity 0 belongs to the main view.
        int index = itemsContainer.indexOfChild(itemView);

        LogUtils.debug(logTag, "toggleItemWithMain start mainView = " + mainView + "  itemView = " + itemView + "  index = " + index);
        // 1. 先交换ViewModel中的数据顺序
        try {
            // Swaps the entities in the view model's own list so the next updateViews maps them
            // onto the swapped views. For example, tapping strip index 2 swaps entities 0 and 3.
            Collections.swap(viewModel.getCallEntities(), 0, index + 1);

            // 2. 移除当前主视图
            removeView(mainView);
            AbsCallView preMainView = mainView;
            // 3. 将点击的小视图从容器中移除，并设置为新的主视图
            mainView = (AbsCallView) itemsContainer.getChildAt(index);
            // Both heads stay hidden while the views move; onSwapComplete shows them again.
            preMainView.setHeadVisibility(GONE);
            mainView.setHeadVisibility(GONE);
            mainView.setBackgroundShow(false);
            // The view must leave the strip before addView below, because an Android view can have
            // only one parent.
            itemsContainer.removeView(mainView);

            // The new main view drops its item click handler, so tapping the main view does not
            // start another swap.
            mainView.setOnClickListener(null);
            // 4. 将新的主视图添加到界面
            addView(mainView, getMainViewDefaultLayoutParams());

            // 5. 将原来的主视图移动到小视图容器中
            preMainView.setLayoutParams(createItemLayoutParams());
            // The old main view takes the tapped item's place at the same index, which keeps strip
            // order aligned with the swapped entity list.
            preMainView.setOnClickListener(v -> onSwappedItemClick(preMainView, v));

            itemsContainer.addView(preMainView, index);
            // Posted so the main flags and head visibility are applied only after the re-parenting
            // is done and the message queue reaches this task.
            itemsContainer.post(() -> onSwapComplete(preMainView));
        } catch (Exception e) {
            // Any failure during the swap is logged and not rethrown.
            LogUtils.error(logTag, "toggleItemWithMain failed: " + e);
        }
    }

    /**
     * 小视图点击事件
     */
    private void onSwappedItemClick(AbsCallView itemView, View view) {
        toggleItemWithMain(itemView);
    }

    /**
     * 完成交换时的回调处理
     */
    private void onSwapComplete(AbsCallView preMainView) {
        // The final main and item flags for both views are set here, after the swap, rather than
        // during it.
        mainView.setMainView(true);
        preMainView.setMainView(false);
        preMainView.setBackgroundShow(true);
        mainView.setHeadVisibility(View.VISIBLE);
        preMainView.setHeadVisibility(View.VISIBLE);
    }

    /**
     * 根据通话实体列表更新视图展示
     */
    private void updateViews(List<CallEntity> callEntities) {

        // Once closed, lists are ignored until a later state other than CLOSED clears the flag.
        if (closed) {
            LogUtils.debug(logTag, "closed, ignore updateViews");
            return;
        }

        if (callEntities == null || callEntities.isEmpty()) {
            LogUtils.debug(logTag, "callEntities is empty,cancel updateView");
            return;
        }

        // mainView, itemsContainer and scrollView are used without null checks, so init must
        // already have run. Entity 0 goes to the main view and entity i goes to strip child i - 1.
        LogUtils.debug(logTag, "updateViews, size: " + callEntities.size());

        // 第一个实体作为主视图
        mainView.updateCallEntity(callEntities.get(0));

        // 其余的实体为小视图
        for (int i = 1; i < callEntities.size(); i++) {
            CallEntity callEntity = callEntities.get(i);

            // 原来的视图还存在就更新，否则创建新的
            if (i - 1 < itemsContainer.getChildCount()) {
                // Existing strip children are reused in place: an item keeps its position and only
                // its entity changes.
                AbsCallView itemView = (AbsCallView) itemsContainer.getChildAt(i - 1);
                itemView.updateCallEntity(callEntity);
            } else {
                // When the list is longer than the strip, new items are appended at the end.
                AbsCallView itemView = createItemView();
                itemsContainer.addView(itemView);
                itemView.updateCallEntity(callEntity);
            }
        }

        // Trims surplus items from the end. For 4 entities and 5 items, deleteCount is 5 - 4 + 1 =
        // 2, which leaves 3 items for entities 1 to 3.
        if (itemsContainer.getChildCount()>callEntities.size()-1) {
            int deleteCount = itemsContainer.getChildCount() - callEntities.size() + 1;
            LogUtils.debug(logTag, "deleteCount: " + deleteCount);
            while (deleteCount>0) {
                int index = itemsContainer.getChildCount() - 1;
                View childAt = itemsContainer.getChildAt(index);
                if (childAt!=null) {
                    // Each removed item also releases its renderer.
                    itemsContainer.removeView(childAt);
                    --deleteCount;
                    if (childAt instanceof AbsCallView) {
                        ((AbsCallView) childAt).releaseRenderer();
                    }
                }
            }
        }

        // 如果有多个人，显示滚动视图
        scrollView.setVisibility(callEntities.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the main view first and then the strip items in order, skipping any view without an
     * entity. If init has not run, the result is empty.
     */
    public List<AbsCallView>getAllCallView(){
        List<AbsCallView> result=new ArrayList<>();
        if (mainView!= null&&mainView.getCallEntity() != null) {
            result.add(mainView);
        }

        if (itemsContainer!=null){
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                View childAt=itemsContainer.getChildAt(i);
                if (childAt instanceof AbsCallView){
                    AbsCallView childView = (AbsCallView)childAt;
                    if (childView.getCallEntity() != null) {
                        result.add(childView);
                    }
                }
            }
        }

        return result;
    }

    public AbsCallView getMainView(){
        return mainView;
    }

    /**
     * 绑定 ViewModel 与生命周期
     */
    public void bind(CallViewModel viewModel, LifecycleOwner owner) {
        // Null arguments are ignored, leaving any earlier binding in place.
        if (viewModel == null || owner == null) {
            return;
        }

        this.viewModel = viewModel;
        this.lifecycleOwner = owner;

        observeEntities();
    }

    /**
     * 初始化容器视图（添加主视图和滚动视图）
     */
    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        // 主视图
        addMainView();

        // 小视图容器
        scrollView = new com.im.common.view.CustomHorizontalScrollView(getContext());
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        itemsContainer = new LinearLayout(getContext());
        itemsContainer.setOrientation(LinearLayout.HORIZONTAL);

        // The strip is added after the main view, so it is the later child in drawing order.
        scrollView.addView(itemsContainer);
        addView(scrollView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 绘制布局（将scrollView放在底部，主视图填充剩余空间并全屏显示）
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come from the viewHeight stored by onMeasure, not from t and b.
        int scrollHeight = 0;

        // 先布局小视图容器（置底）
        if (scrollView != null && scrollView.getVisibility() != View.GONE) {
            // The strip spans the measured width along the bottom edge, and its height is taken
            // away from the main view's area.
            scrollView.layout(0, viewHeight - scrollView.getMeasuredHeight(), scrollView.getMeasuredWidth(), viewHeight);
            scrollHeight = scrollView.getMeasuredHeight();
        }

        // 再布局主视图（填满剩余区域）
        if (mainView != null && mainView.getVisibility() != View.GONE) {
            // The main view fills from the top down to the strip's top edge, or the full height
            // when the strip is gone.
            mainView.layout(0, 0, mainView.getMeasuredWidth(), viewHeight - scrollHeight);
        }
    }

    /**
     * Height from the most recent measure spec, read by onLayout.
     */
    private int viewHeight;

    /**
     * 测量视图尺寸，主视图和小视图分别测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measure runs first; setMeasuredDimension at the end replaces its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int scrollHeight = 0;

        // 小视图容器宽全屏，高度固定
        if (scrollView != null && scrollView.getVisibility() != View.GONE) {
            // The strip height is fixed at BaseLayout.getDp100(). With a 1000 px height spec and a
            // 100 px strip, the main view is measured at exactly 900 px.
            scrollHeight = com.im.chat.chatwindow.widgets.BaseLayout.getDp100();
            measureChild(scrollView, MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(scrollHeight, MeasureSpec.EXACTLY));
        }

        // 主视图填满剩余空间
        if (mainView != null && mainView.getVisibility() != View.GONE) {
            measureChild(mainView, MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewHeight - scrollHeight, MeasureSpec.EXACTLY));
        }

        // 设置容器自身大小
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * 释放所有视图渲染资源，清理子视图
     */
    public void release() {
        // Clears the owner reference, releases the renderer of the main view and of every strip
        // view, then removes all children.
        lifecycleOwner = null;

        // 主视图
        if (mainView != null) {
            mainView.releaseRenderer();
        }

        // 小视图
        if (itemsContainer != null) {
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                View child = itemsContainer.getChildAt(i);
                if (child instanceof AbsCallView) {
                    ((AbsCallView) child).releaseRenderer();
                }
            }
        }
        removeAllViews();
    }

    // 通话连接状态变化的回调
    public void onConnectionStateChanged(ConnectionState state) {
        if (state == null) {
            return;
        }

        // Any state other than CLOSED clears the flag, so updateViews accepts lists again.
        this.closed = state == ConnectionState.CLOSED;

        // 如果是当前用户（可能是主视图）
        if (mainView != null && mainView.isSameUser(CurrentUser.getUserId())) {
            // The current user's view is found by checking the main view first and then each strip
            // item; only the first match receives the state.
            mainView.updateConnectionState(state);
            return;
        }

        // 从小视图中查找当前用户并更新状态
        if (itemsContainer != null) {
            int childCount = itemsContainer.getChildCount();

            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    // The cast expects every strip child to be an AbsCallView, which holds for
                    // children added by updateViews and toggleItemWithMain.
                    AbsCallView itemView = (AbsCallView) itemsContainer.getChildAt(i);

                    if (itemView.isSameUser(CurrentUser.getUserId())) {
                        itemView.updateConnectionState(state);
                        return;
                    }
                }
            }
        }
    }
}
