/*
 * Footer shown under the folder list: it shows how many of the 20 folder slots remain and, while
 * fewer than 20 folders exist, adds a recommended item for each of four folder types the user
 * lacks. Folders are read from the FolderManager of the user who is current when the view is
 * created. On attach it registers with that manager's refresher, unless built with
 * listenerDisabled, and fills the hint, and on detach it removes itself under the same condition.
 * onMenuDismissed recomputes the hint, and onSelectionChanged rebuilds the recommendations.
 */
package com.im.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.folder.FolderCallbacks;
import com.im.chat.recent.folder.FolderConstants;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderManager;
import com.im.chat.recent.folder.FolderMenuListenerUtils;
import com.im.main.CurrentUser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderListFootView extends LinearLayout implements FolderCallbacks.FolderMenuCallback, FolderCallbacks.FolderSelectionCallback {

    /**
     * Initialized before any constructor body runs, so the user is fixed when the view is created.
     */
    private final FolderManager folderRepository = ConversationManager.getFolderManager(CurrentUser.getUserId());
    /**
     * Only the two-argument constructor sets this; the XML constructors leave it false, so those
     * views always register with the refresher.
     */
    private boolean listenerDisabled;
    private TextView hintView;
    private View recommendHeadView;
    private ViewGroup recommendLayout;

    public FolderListFootView(Context context) {
        this(context, false);
    }

    public FolderListFootView(Context context, boolean listenerDisabled) {
        super(context);

        this.listenerDisabled = listenerDisabled;
        initView(context);
    }

    public FolderListFootView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FolderListFootView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public FolderListFootView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    // -------------------------------------------------------------------------------------------------------------
    // 初始化
    // -------------------------------------------------------------------------------------------------------------

    private void initView(Context context) {
        // Inflating with this view as parent adds the layout's children to it, so root is this
        // view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.setting_folders_foot, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);

        hintView = root.findViewById(R.id.foot_tv);

        recommendHeadView = root.findViewById(R.id.recommend_head);
        recommendLayout = root.findViewById(R.id.recommend_layout);
    }

    // -------------------------------------------------------------------------------------------------------------
    // 剩余条目更新
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onSelectionChanged() {
        List<FolderData> dataList = folderRepository.getFolderDataList();
        // Flags of all existing folders, so that each recommended type is a single set lookup.
        Set<Integer> folderFlagSet = new HashSet<>();
        for (FolderData folderData : dataList) {
            folderFlagSet.add(folderData.getFlags());
        }

        // Cleared first so that repeated calls rebuild the list instead of appending duplicate
        // items.
        recommendLayout.removeAllViews();

        int size = dataList.size();

        boolean displayRecommendHead = false;
        // At 20 folders or more no items are added and the header is hidden.
        if (size < 20) {
            // A type is recommended only when neither its flag nor its alternate flag exists: with
            // 5 folders flagged RECOMMEND_FIRST_ALT and RECOMMEND_THIRD, only the second and
            // fourth items are added and the header shows.
            if (!folderFlagSet.contains(FolderConstants.RECOMMEND_FIRST) && !folderFlagSet.contains(FolderConstants.RECOMMEND_FIRST_ALT)) {
                RecommendItemView view = new RecommendItemView(getContext());
                recommendLayout.addView(view.setFolderType(FolderConstants.RECOMMEND_FIRST));
                displayRecommendHead = true;
            }
            if (!folderFlagSet.contains(FolderConstants.RECOMMEND_SECOND) && !folderFlagSet.contains(FolderConstants.RECOMMEND_SECOND_ALT)) {
                RecommendItemView view = new RecommendItemView(getContext());
                recommendLayout.addView(view.setFolderType(FolderConstants.RECOMMEND_SECOND));
                displayRecommendHead = true;
            }
            if (!folderFlagSet.contains(FolderConstants.RECOMMEND_THIRD) && !folderFlagSet.contains(FolderConstants.RECOMMEND_THIRD_ALT)) {
                RecommendItemView view = new RecommendItemView(getContext());
                recommendLayout.addView(view.setFolderType(FolderConstants.RECOMMEND_THIRD));
                displayRecommendHead = true;
            }
            if (!folderFlagSet.contains(FolderConstants.RECOMMEND_FOURTH) && !folderFlagSet.contains(FolderConstants.RECOMMEND_FOURTH_ALT)) {
                RecommendItemView view = new RecommendItemView(getContext());
                recommendLayout.addView(view.setFolderType(FolderConstants.RECOMMEND_FOURTH));
                displayRecommendHead = true;
            }
        }

        // The header is visible only if at least one item was added above.
        recommendHeadView.setVisibility(displayRecommendHead ? VISIBLE : GONE);
    }

    @Override
    public void setMenuEnabled(boolean enabled) {
        FolderMenuListenerUtils.setMenuListenerEnabled(this, enabled);
    }

    @Override
    public void onMenuDismissed() {
        // Remaining slots out of 20, floored at zero for the text: 17 folders gives 3, and 23
        // gives 0.
        int restCount = 20 - folderRepository.getFolderDataList().size();
        hintView.setText(ApplicationUtil.getResources2().getString(
                R.string.folders_foot, Math.max(restCount, 0)));
    }

    @Override
    public void onMenuShown() {
        FolderMenuListenerUtils.unregisterMenuListener(this);
    }

    public TextView getHintView() {
        return hintView;
    }

    public View getRecommendHeadView() {
        return recommendHeadView;
    }

    @Override
    protected void onAttachedToWindow() {
        // Only the hint is filled on attach; the recommendation list stays empty until
        // onSelectionChanged is called.
        super.onAttachedToWindow();

        // 注册会话菜单监听回调
        if (!listenerDisabled) {
            folderRepository.getRefresher().addListener(this);
        }

        // 初始化时刷新一次剩余数量提示
        onMenuDismissed();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 取消会话菜单监听回调
        if (!listenerDisabled) {
            // Removal checks the same flag as attach, and that flag never changes after
            // construction, so every registration made on attach is removed here.
            folderRepository.getRefresher().removeListener(this);
        }
    }
}
