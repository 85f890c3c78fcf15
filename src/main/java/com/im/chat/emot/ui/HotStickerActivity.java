/*
 * Shows sticker packs in two tabs, trending and new, which share one RecyclerView and one adapter;
 * a two-segment control switches the adapter between the two lists. Both lists live in fields and
 * are refilled in place by GlobalStickerLoader callbacks, and each callback hands its list to the
 * adapter only while its tab is visible. A listener registered with UserStickerManager in onCreate
 * and removed in onDestroy reloads both lists when the user's own packs change. When a single pack
 * is added, removed or fails to update, it sets that pack's pending flag where relevant and
 * redraws its row if the row is on screen.
 */
package com.im.chat.emot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.group.ui.MIncludeLeftScrollBtnsRv;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.util.OverlayPermissionHelper;
import com.im.common.util.ViewUtils;
import com.im.common.widget.segment.Segmenter;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class HotStickerActivity extends BaseUI {
    private static final String TAG = "HotStickerActivity";
    private MIncludeLeftScrollBtnsRv stickerRecyclerView;
    private StickerSetAdapter stickerAdapter;

    /**
     * Refilled in place with clear and addAll, so the list object given to the adapter in
     * initViews stays the one in use.
     */
    private final List<StickerPackInfo> hotStickers = new ArrayList<>();
    private final List<StickerPackInfo> normalStickers = new ArrayList<>();
    /**
     * True while segment 0 (trending) is shown. It starts true because initViews builds the
     * adapter on hotStickers. It decides which list each callback pushes to the adapter, and which
     * list the notifyItemChanged indices refer to.
     */
    private boolean showingHot = true;

    // 贴纸包变化监听器
    private final UserStickerManager.StickerPackListener stickerChangeListener =
            new UserStickerManager.StickerPackListener() {
                // The packs argument is ignored; both tabs are fetched again from the loader.
                @Override
                public void onMyStickerPacksChanged(@NonNull List<? extends StickerPackInfo> packs) {
                    // 重新加载贴纸
                    loadStickers();
                }

                // Finds the pack by id in each list and marks it pending. Row i is refreshed only
                // when that list is the visible one, because i indexes that list and not the
                // adapter's other list. Example: a match at index 4 of normalStickers while the
                // hot tab shows only sets the flag, and the row picks it up when the tab is
                // switched and rebound.
                @Override
                public void onStickerPackAdded(StickerPackInfo pack) {
                    for (int i = 0; i < hotStickers.size(); i++) {
                        if (hotStickers.get(i).getPackId() == pack.getPackId()) {
                            hotStickers.get(i).setPending(true);

                            // If the parent already has a layout pending,
                            // ViewUtils.updateParentsLayoutRequested is called with false before
                            // requestLayout is issued for the changed row.
                            if (stickerRecyclerView.getParent() != null && stickerRecyclerView.getParent().isLayoutRequested()) {
                                ViewUtils.updateParentsLayoutRequested(stickerRecyclerView, false);
                            }
                            if (showingHot) {
                                stickerAdapter.notifyItemChanged(i);
                                stickerRecyclerView.requestLayout();
                            }
                            break;
                        }
                    }
                    for (int i = 0; i < normalStickers.size(); i++) {
                        if (normalStickers.get(i).getPackId() == pack.getPackId()) {
                            normalStickers.get(i).setPending(true);

                            if (stickerRecyclerView.getParent() != null && stickerRecyclerView.getParent().isLayoutRequested()) {
                                ViewUtils.updateParentsLayoutRequested(stickerRecyclerView, false);
                            }
                            if (!showingHot) {
                                stickerAdapter.notifyItemChanged(i);
                                stickerRecyclerView.requestLayout();
                            }
                        }
                    }
                }

                // Mirrors onStickerPackAdded but clears the pending flag, and stops at the first
                // match in each list.
                @Override
                public void onStickerPackRemoved(StickerPackInfo pack) {
                    for (int i = 0; i < hotStickers.size(); i++) {
                        if (hotStickers.get(i).getPackId() == pack.getPackId()) {
                            hotStickers.get(i).setPending(false);
                            if (stickerRecyclerView.getParent() != null && stickerRecyclerView.getParent().isLayoutRequested()) {
                                ViewUtils.updateParentsLayoutRequested(stickerRecyclerView, false);
                            }
                            if (showingHot) {
                                stickerAdapter.notifyItemChanged(i);
                                stickerRecyclerView.requestLayout();
                            }
                            break;
                        }
                    }
                    for (int i = 0; i < normalStickers.size(); i++) {
                        if (normalStickers.get(i).getPackId() == pack.getPackId()) {
                            normalStickers.get(i).setPending(false);
                            if (stickerRecyclerView.getParent() != null && stickerRecyclerView.getParent().isLayoutRequested()) {
                                ViewUtils.updateParentsLayoutRequested(stickerRecyclerView, false);
                            }
                            if (!showingHot) {
                                stickerAdapter.notifyItemChanged(i);
                                stickerRecyclerView.requestLayout();
                            }
                            break;
                        }
                    }
                }

                // Leaves the flags unchanged and only rebinds the matching visible row, so the row
                // redraws from the pack's current state.
                @Override
                public void onStickerPackUpdateFailed(StickerPackInfo pack, int errorCode, String message) {
                    for (int i = 0; i < hotStickers.size(); i++) {
                        if (hotStickers.get(i).getPackId() == pack.getPackId()) {
                            if (stickerRecyclerView.getParent() != null && stickerRecyclerView.getParent().isLayoutRequested()) {
                                ViewUtils.updateParentsLayoutRequested(stickerRecyclerView, false);
                            }
                            if (showingHot) {
                                stickerAdapter.notifyItemChanged(i);
                                stickerRecyclerView.requestLayout();
                            }
                            break;
                        }
                    }
                    for (int i = 0; i < normalStickers.size(); i++) {
                        if (normalStickers.get(i).getPackId() == pack.getPackId()) {
                            if (stickerRecyclerView.getParent() != null && stickerRecyclerView.getParent().isLayoutRequested()) {
                                ViewUtils.updateParentsLayoutRequested(stickerRecyclerView, false);
                            }
                            if (!showingHot) {
                                stickerAdapter.notifyItemChanged(i);
                                stickerRecyclerView.requestLayout();
                            }
                            break;
                        }
                    }
                }
            };

    /**
     * Static entry point so HotStickerTabListener can reach the private switchTab.
     */
    public static void onTabSegmentSelected(HotStickerActivity activity,
                                            Segmenter.SegmentItem tab) {
        activity.switchTab(tab);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, HotStickerActivity.class);
    }

    /**
     * Must run before loadStickers and before the listener is registered, because every callback
     * dereferences stickerAdapter and stickerRecyclerView.
     */
    private void initViews() {
        stickerRecyclerView = findViewById(R.id.rv);
        // White background with rounded corners whose radius comes from BaseLayout.getDp10().
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.white));
        drawable.setCornerRadius(BaseLayout.getDp10());
        stickerRecyclerView.setBackground(drawable);
        // The adapter starts on the trending list, which matches showingHot's initial true.
        stickerAdapter = new StickerSetAdapter(this, hotStickers,true);
        stickerRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        stickerRecyclerView.setAdapter(stickerAdapter);
        stickerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        stickerRecyclerView.setScrollViewId(R.id.cl_root);

        Segmenter tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setOnSegmentSelectedListener(new HotStickerTabListener(this));
    }

    private void switchTab(Segmenter.SegmentItem tab) {
        // Only position 0 means trending, so any other segment shows the new list. Example:
        // selecting position 1 while showingHot is true sets it to false and hands normalStickers
        // to the adapter. Reselecting the tab already shown does nothing.
        boolean newShowingHot = tab.getPosition() == 0;
        if (showingHot != newShowingHot) {
            showingHot = newShowingHot;
            stickerAdapter.setStickerSets(showingHot ? hotStickers : normalStickers);
        }
    }

    /**
     * Issues two independent requests. Their arrival order does not matter, since each callback
     * fills only its own list and touches the adapter only when its tab is shown.
     */
    private void loadStickers() {
        GlobalStickerLoader.getTrendingStickerPacks(this::onHotStickersLoaded);
        GlobalStickerLoader.getNewStickerPacks(this::onNormalStickersLoaded);
    }

    private void onHotStickersLoaded(List<StickerPackInfo> packs) {
        // Results that arrive after the activity is finishing or destroyed are dropped, so the
        // adapter of a closed screen is never touched.
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this)) return;
        // A null or empty trending result keeps the previously shown list instead of blanking the
        // tab.
        if (packs != null && packs.size() > 0) {
            hotStickers.clear();
            hotStickers.addAll(packs);
            if (showingHot) {
                stickerAdapter.setStickerSets(hotStickers);
            }
        }
    }

    private void onNormalStickersLoaded(List<StickerPackInfo> packs) {
        if (OverlayPermissionHelper.isActivityFinishedOrDestroyed(this)) return;
        // Unlike the trending callback, this one replaces the list without a size check, so an
        // empty result empties the new-packs tab.
        normalStickers.clear();
        normalStickers.addAll(packs);
        if (!showingHot) {
            stickerAdapter.setStickerSets(normalStickers);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_sticker);
        TitleBarBuilder viewBuilder = new DefaultTitleBarBuilder();
        viewBuilder.titleRes = R.string.setting_stickerpacket_popular;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, viewBuilder);
        initViews();
        // The load is started only after initViews has created the adapter the callbacks write to.
        loadStickers();

        // 添加监听器
        UserStickerManager userStickerMe = UserStickerManager.getInstance(CurrentUser.getUserId());
        // Manager instance is looked up by the current user id; the same listener object must be
        // passed to removeStickerPackListener in onDestroy.
        userStickerMe.addStickerPackListener(stickerChangeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 移除监听器
        UserStickerManager userStickerMe = UserStickerManager.getInstance(CurrentUser.getUserId());
        // Removes the exact listener instance added in onCreate, so the manager stops calling back
        // into this destroyed activity.
        userStickerMe.removeStickerPackListener(stickerChangeListener);
    }
}
