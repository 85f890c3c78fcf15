/*
 * Shows the user's sticker packs and custom emoji packs in two lists, lets the user reorder them
 * by dragging and delete selected ones in an edit mode, and hosts switches for reaction display
 * and suggestions. Both lists are loaded asynchronously from UserStickerManager into the stickers
 * and emojiPacks fields, which the adapters hold by reference, so editing a field list and
 * notifying the adapter updates the screen. Entering edit mode copies both lists into backups.
 * Leaving it either sends the new state through the manager or restores the backups. Emoji pack
 * moves and deletions are also collected in a request builder that is sent with the save. Manager
 * listeners and EventBus events keep the lists and switches in step with changes made elsewhere,
 * and onCreate builds the views before registering them, because every callback touches those
 * views.
 */
package com.im.chat.emot.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.customView.RadialProgressView;
import com.zenlenix.database.RowCustomEmojiPack;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.sticker.StickerMappingKt;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.ui.MIncludeLeftScrollBtnsRv;
import com.im.chat.group.ui.MLeftScrollBtnsGroup;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.activity.WebViewActivity;
import com.im.common.util.ViewUtils;
import com.im.common.view.tintview.TintCheckBox;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.CurrentUser;
import com.im.setting.SettingPowerSavingActivity;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.manager.SettingManager;
import com.im.setting.search.ViewIdSearchableSettingsActivity;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserException;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.user.callback.UserCallbacks;
import im.CustomEmojiPack;
import im.file.UpdateMyCustomEmojiPacksReq;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;

/**
 * Settings screen for the user's sticker and custom emoji packs, and the only owner of the lists,
 * backups and pending emoji-pack request used by the nested adapters.
 */
public class StickerSetActivity extends ViewIdSearchableSettingsActivity {
    /**
     * Intent extra key. handleIntentLink reads the same literal string: a link containing addemoji
     * opens the custom emoji pack dialog, and one containing addstickers opens the sticker pack
     * dialog.
     */
    public static final String EXTRA_LINK = "extra_link";
    private static final String TAG = "StickerSetActivity";

    /**
     * Live lists shown on screen. The adapters are built with these exact list objects, so drags,
     * deletions and reloads change them in place and must never replace them.
     */
    private final List<StickerPackInfo> stickers = new ArrayList<>();
    private final List<RowCustomEmojiPack> emojiPacks = new ArrayList<>();

    /**
     * Snapshots taken on entering edit mode. Leaving edit mode compares the live lists against
     * them and restores them when not saving. An empty backup means there is nothing to compare,
     * so no save or restore happens.
     */
    private final List<StickerPackInfo> stickersBackup = new ArrayList<>();
    private final List<RowCustomEmojiPack> emojiPacksBackup = new ArrayList<>();

    /**
     * Collects per-pack changes for emoji packs during one edit session: an order value after each
     * drag, or a deleted flag after a delete. Each pack id has at most one entry, because an older
     * entry is removed before a new one is added, so the last action on a pack wins. setEditMode
     * clears it on every call.
     */
    private final UpdateMyCustomEmojiPacksReq.Builder updateRequestBuilder = UpdateMyCustomEmojiPacksReq.newBuilder();

    private MIncludeLeftScrollBtnsRv stickerRecycler;
    private MIncludeLeftScrollBtnsRv emojiRecycler;

    private StickerSetAdapter stickerAdapter;
    private StickerPackAdapter emojiAdapter;

    private ItemTouchHelper stickerTouchHelper;
    private ItemTouchHelper emojiTouchHelper;

    private TextView editButton;
    private View deleteButton;

    private MNewUISwitchButton showReactionSwitch;
    private MNewUISwitchButton suggestStickerSwitch;
    private MNewUISwitchButton suggestAnimEmojiSwitch;
    private TextView stickerEmptyText;
    private TextView emojiEmptyText;
    private NestedScrollView scrollView;

    /**
     * True while rows show checkboxes and drag handles. setEditMode is the only place that changes
     * it.
     */
    private boolean editMode;

    /**
     * Picks the setting to write by comparing the changed view with each stored switch. This
     * listener is detached around programmatic setChecked calls so that refreshing a switch does
     * not write the value back.
     */
    private final MNewUISwitchButton.OnCheckedChangeListener switchListener = new MNewUISwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(View view, boolean checked) {
            if (view == showReactionSwitch) {
                // Both result callbacks are empty, so this screen does nothing with the outcome of
                // the update and the switch keeps the state the user gave it.
                UserAccountManager2.getInstance().updateSecuritySettings(checked, true, new UserCallbacks.UserFetchCallback() {
                    @Override
                    public void onError(UserException exception) {
                    }

                    @Override
                    public void onFetched(UserInfo info) {
                    }
                });
            } else if (view == suggestStickerSwitch) {
                SettingManager.getInstance(accountId).setSuggestSticker(checked, false);
            } else if (view == suggestAnimEmojiSwitch) {
                SettingManager.getInstance(accountId).setSuggestAnimEmoji(checked);
            }

        }
    };
    /**
     * Subscription key built in the constructor from the class and the current user id. The same
     * key is used for both subscriptions and both unsubscriptions.
     */
    private String eventObserverKey;
    /**
     * Refreshes a switch from its stored value when the matching EventBus event arrives. Each case
     * detaches switchListener, sets the state and then reattaches it, so the refresh is not
     * treated as a user toggle.
     */
    private final EventBus.EventCallback eventObserver = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            // String.valueOf turns a null target into the text "null", not an empty string. A null
            // target therefore reaches the default branch and is logged as an unsupported type,
            // and only an empty target string hits the first log.
            String eventType = String.valueOf(event.target);
            if (TextUtils.isEmpty(eventType)) {
                LogUtils.error(StickerSetActivity.TAG, "OnEventObserver onEvent: error eventType == null");
            } else {
                switch (eventType) {
                    case "show_reaction":
                        showReactionSwitch.setChangedListener(null);
                        // The cached user info can be null; in that case the switch keeps its
                        // current state and only the listener is swapped.
                        UserInfo info = UserAccountManager2.getInstance().getCachedUserInfo();
                        if (info != null) {
                            showReactionSwitch.setChecked(info.isShowReaction());
                        }

                        showReactionSwitch.setChangedListener(switchListener);
                        break;
                    case "suggest_sticker":
                        suggestStickerSwitch.setChangedListener(null);
                        suggestStickerSwitch.setChecked(SettingManager.getInstance(accountId).isSuggestSticker());
                        suggestStickerSwitch.setChangedListener(switchListener);
                        break;
                    default:
                        LogUtils.error(StickerSetActivity.TAG, "OnEventObserver onEvent: non supported eventType " + eventType);
                        break;
                }
            }

        }

        @Override
        public void onObserverException(String message) {
            LogUtils.error(StickerSetActivity.TAG, "OnEventObserver onObserverException: " + message);
        }
    };

    /**
     * Reads the current user id when the activity object is constructed. The key combines it with
     * a fixed suffix, for example user 42 gives the text "42registerEventObserver" for this class.
     */
    public StickerSetActivity() {
        long userId = CurrentUser.getUserId();
        this.eventObserverKey = EventBus.makeKey(StickerSetActivity.class, userId + "registerEventObserver");
    }

    /**
     * Creates a drag-only ItemTouchHelper and attaches it to the given recycler. Long-press
     * dragging is turned off. Drags start only when SelectableViewHolder calls startDrag after a
     * long press on a row's order handle, so rows can move only in edit mode, when that handle is
     * shown.
     */
    private ItemTouchHelper attachDragHelper(RecyclerView recyclerView) {
        ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(@NonNull RecyclerView view, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                int fromPosition = source.getAbsoluteAdapterPosition();
                int toPosition = target.getAbsoluteAdapterPosition();
                // The cast assumes the recycler's adapter extends SelectableItemAdapter. getItems
                // returns the same list object as stickers or emojiPacks, so the swap below
                // reorders the activity's own list.
                StickerSetActivity.SelectableItemAdapter adapter = (StickerSetActivity.SelectableItemAdapter) view.getAdapter();
                if (adapter != null) {
                    // Each onMove call swaps one pair of rows. A drag from position 0 to position
                    // 2 therefore arrives as swap(0,1) and then swap(1,2), and every step moves
                    // the dragged item one place further.
                    Collections.swap(adapter.getItems(), fromPosition, toPosition);
                    view.getAdapter().notifyItemMoved(fromPosition, toPosition);
                }

                // Only emoji pack moves are recorded per pack. Sticker order is saved by sending
                // the whole reordered stickers list when edit mode ends.
                if (adapter instanceof StickerPackAdapter) {
                    // Record the moved pack's new order, replacing any pending entry for it
                    RowCustomEmojiPack movedPack = (RowCustomEmojiPack) adapter.getItems().get(toPosition);
                    // emojiPacks already holds the swapped order at this point, because it is the
                    // adapter's list. The manager derives the moved pack's order from that list,
                    // and only the second value of the pair is stored.
                    Pair<Long, Long> order = UserStickerManager.calculateMoveOrder(movedPack, emojiPacks);

                    // Drops any earlier entry for this pack, so a pack dragged several times is
                    // sent once, with the order from its latest move.
                    for (int i = 0; i < updateRequestBuilder.getPacksCount(); ++i) {
                        if (updateRequestBuilder.getPacks(i).getPackId() == movedPack.getPackId()) {
                            updateRequestBuilder.removePacks(i);
                            break;
                        }
                    }

                    updateRequestBuilder.addPacks(CustomEmojiPack.newBuilder().setPackId(movedPack.getPackId()).setOrder(order.getSecond()).build());
                }

                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView view, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Drag flags 3 are ItemTouchHelper.UP and DOWN combined. Swipe flags 0 turn
                // swiping off, which is why onSwiped is empty.
                return ItemTouchHelper.Callback.makeMovementFlags(3, 0);
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);
        return touchHelper;
    }

    /**
     * Leaves edit mode without saving, which puts back the backed-up lists if they changed. It is
     * called before opening another screen, on Back, and whenever pack data arrives from outside.
     * When the screen is not in edit mode, the backups are empty and the call only resets the
     * buttons, rows and builder.
     */
    private void exitEditMode() {
        this.setEditMode(false, false);
    }

    /**
     * A null value for enabled toggles the mode; onEditClicked passes null, so the first tap
     * enters edit mode and the second leaves it and saves. The save flag matters only when
     * leaving. Snapshots are taken on entry, the adapters and visible rows are switched, and on
     * exit each list is saved or restored only if it differs from its snapshot.
     */
    private void setEditMode(Boolean enabled, boolean save) {
        int visible = View.VISIBLE;
        this.editMode = enabled != null ? enabled : !this.editMode;
        this.editButton.setText(this.getString(this.editMode ? R.string.done : R.string.common_edit));
        ViewGroup.LayoutParams layoutParams = this.scrollView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = this.editMode ? BaseAndroidUtilities.dp(50.0F) : 0;
        }

        this.deleteButton.setVisibility(this.editMode ? visible : View.GONE);
        // The sticker snapshot is taken before the adapter switches mode, so it matches the order
        // the user saw before editing.
        if (this.editMode) {
            this.stickersBackup.clear();
            this.stickersBackup.addAll(this.stickers);
        }

        if (this.stickerAdapter != null) {
            this.stickerAdapter.setEditMode(this.editMode);
            // The adapter's setEditMode only changes its flag and clears the selection, without
            // notifying. Rows already on screen are therefore updated directly here, and rows
            // bound later take the flag in bind.
            this.updateItemCheckboxes(this.stickerRecycler);
        }

        if (this.editMode) {
            this.emojiPacksBackup.clear();
            this.emojiPacksBackup.addAll(this.emojiPacks);
        }

        if (this.emojiAdapter != null) {
            // updateItemCheckboxes unchecks every visible box, which also removes those items from
            // the selection. The adapter's setEditMode then clears whatever selection is left.
            this.updateItemCheckboxes(this.emojiRecycler);
            this.emojiAdapter.setEditMode(this.editMode);
        }

        if (!this.editMode) {
            // Leaving edit mode: save the new order, or restore the backup when not saving
            if (!this.stickersBackup.isEmpty() && !this.stickersBackup.equals(this.stickers)) {
                if (save) {
                    // The new order is already on screen. onStickersSaved replaces the list with
                    // the one the manager passes back only when the save fails.
                    UserStickerManager.getInstance(this.accountId).resetMyStickerPacks(this.stickers, (success, list) -> onStickersSaved(success, list));
                } else {
                    // Discards the changes by copying the snapshot back into the live list and
                    // redrawing, which brings back deleted packs and the old order.
                    this.setStickerList(this.stickersBackup);
                }
            }

            if (!this.emojiPacksBackup.isEmpty() && !this.emojiPacksBackup.equals(this.emojiPacks)) {
                if (save) {
                    // Sends the full current emoji pack list together with the collected per-pack
                    // order and delete entries. The builder is built here before the unconditional
                    // clear at the end of this method.
                    UserStickerManager.getInstance(this.accountId).resetMyCustomEmojiPacks(this.emojiPacks, this.updateRequestBuilder.build(), (success, list) -> onPacksSaved(success, list));
                } else {
                    this.setPackList(this.emojiPacksBackup);
                }
            }

            // Backups are emptied on every exit, so a later exitEditMode outside edit mode finds
            // nothing to compare.
            this.stickersBackup.clear();
            this.emojiPacksBackup.clear();
        }

        // Runs on entry as well as exit, so each edit session starts with no pending emoji pack
        // changes.
        this.updateRequestBuilder.clear();
    }

    @NonNull
    @Override
    public ViewGroup getScrollContainer() {
        return this.findViewById(R.id.scroll_view);
    }

    /**
     * Returns a new drawable for each caller, so each recycler gets its own white background with
     * rounded corners.
     */
    private Drawable createRoundedBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(this.getResources().getColor(R.color.white));
        drawable.setCornerRadius(BaseLayout.getDp10());
        return drawable;
    }

    /**
     * Sets up the title bar, the navigation rows and the edit and delete buttons. It configures
     * both recyclers the same way and seeds the switches, then starts both async loads. Drag
     * helpers are attached before any adapter exists; showStickers and showEmojiPacks pass them to
     * the adapters when the data arrives.
     */
    private void initViews() {

        TitleBarBuilder titleBarBuilder = new DefaultTitleBarBuilder();

        titleBarBuilder.titleRes = R.string.setting_stickerpacket_manage;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, titleBarBuilder);

        View trendingStickers = this.findViewById(R.id.tv_trending_stickers);
        trendingStickers.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // Unsaved edits are discarded before another screen opens, so the lists are not
                // left half edited in the background.
                StickerSetActivity.this.exitEditMode();
                Context context = StickerSetActivity.this;
                context.startActivity(HotStickerActivity.createIntent(context));
            }
        });
        View favoriteButton = this.findViewById(com.dorlalor.im.R.id.tv_favorite);
        favoriteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                StickerSetActivity.this.exitEditMode();
                StickerSetActivity.this.startActivity(new Intent(StickerSetActivity.this, FavStickerActivity.class));
            }
        });
        View trendingEmojis = this.findViewById(R.id.tv_trending_emojis);
        trendingEmojis.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                StickerSetActivity.this.exitEditMode();
                StickerSetActivity.this.startActivity(new Intent(StickerSetActivity.this, HotEmojiActivity.class));
            }
        });

        this.deleteButton = this.findViewById(com.dorlalor.im.R.id.tv_delete);
        this.deleteButton.setOnClickListener((View v) -> this.deleteSelected(v));


        this.editButton = this.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        this.editButton.setText(R.string.common_edit);
        this.editButton.setOnClickListener((View v) -> this.onEditClicked(v));
        this.scrollView = this.findViewById(R.id.scroll_view);
        this.scrollView.setNestedScrollingEnabled(true);
        this.stickerRecycler = this.findViewById(R.id.rv_my_stickers);
        // Item animations are turned off, so notify calls redraw rows at once.
        this.stickerRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.stickerRecycler.setItemAnimator(null);
        this.stickerRecycler.setScrollViewId(R.id.cl_root);
        this.stickerRecycler.setBackground(this.createRoundedBackground());
        // The helper is kept so that showStickers can give it to the adapter for handle-started
        // drags.
        this.stickerTouchHelper = this.attachDragHelper(this.stickerRecycler);
        this.emojiRecycler = this.findViewById(R.id.rv_my_emojis);
        this.emojiRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.emojiRecycler.setItemAnimator(null);
        this.emojiRecycler.setScrollViewId(R.id.cl_root);
        this.emojiRecycler.setBackground(this.createRoundedBackground());
        this.emojiTouchHelper = this.attachDragHelper(this.emojiRecycler);
        this.showReactionSwitch = this.findViewById(R.id.switch_reaction);
        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (userInfo != null) {
            // The switch's state is set before its listener is attached, so this initial value
            // does not write the setting.
            this.showReactionSwitch.setChecked(userInfo.isShowReaction());
        }
        this.showReactionSwitch.setChangedListener(this.switchListener);
        this.suggestStickerSwitch = this.findViewById(R.id.switch_suggest_sticker);
        this.suggestStickerSwitch.setChecked(SettingManager.getInstance(this.accountId).isSuggestSticker());
        this.suggestStickerSwitch.setChangedListener(this.switchListener);
        this.suggestAnimEmojiSwitch = this.findViewById(R.id.switch_suggest_anim_emoji);
        this.suggestAnimEmojiSwitch.setChecked(SettingManager.getInstance(this.accountId).isSuggestAnimEmoji());
        this.suggestAnimEmojiSwitch.setChangedListener(this.switchListener);
        this.stickerEmptyText = this.findViewById(R.id.tv_sticker);
        this.emojiEmptyText = this.findViewById(com.dorlalor.im.R.id.tv_emoji);
        // Both loop-animation rows open the same power saving settings screen.
        this.findViewById(R.id.switch_loop_anim_sticker).setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                SettingPowerSavingActivity.start(StickerSetActivity.this);
            }
        });
        this.findViewById(R.id.loop_anim_emoji).setOnClickListener(new DebouncedClickListener<Object>() {
            @Override
            protected void onSafeClick(View v) {
                SettingPowerSavingActivity.start(StickerSetActivity.this);
            }
        });

        TextView urlButton = this.findViewById(R.id.tv_link);
        urlButton.setTextColor(AppearanceManager.getThemeColor());
        urlButton.setOnClickListener((View v) -> this.openWebsite(v));
        // Both loads finish through their callbacks, which call showStickers and showEmojiPacks.
        this.loadStickers();
        this.loadPacks();
    }

    /**
     * Called once the sticker save finishes. On success the screen already shows the saved order.
     * On failure the list from the callback replaces the live one.
     */
    private void onStickersSaved(Boolean success, List list) {
        if (!success) {
            this.setStickerList(list);
        }

    }

    /**
     * Emoji pack counterpart of onStickersSaved: it redraws from the callback's list only when the
     * save fails.
     */
    private void onPacksSaved(Boolean success, List list) {
        if (!success) {
            this.setPackList(list);
        }

    }


    /**
     * Removes every selected sticker and emoji pack from the live lists, matched by pack id. It
     * notifies one removal at a time, so each index is correct for the list as it is at that
     * moment. These removals stay local until edit mode ends: saving sends them, and Back restores
     * the backups.
     */
    private void deleteSelected(View view) {
        Iterator<StickerPackInfo> selectedStickers = this.stickerAdapter.getSelectedItems().iterator();

        while (selectedStickers.hasNext()) {
            StickerPackInfo selectedSticker = selectedStickers.next();

            // Only the first entry with the same pack id is removed, then the scan stops.
            for (int i = 0; i < this.stickers.size(); ++i) {
                if (this.stickers.get(i).getPackId() == selectedSticker.getPackId()) {
                    this.stickers.remove(i);
                    this.stickerAdapter.notifyItemRemoved(i);
                    break;
                }
            }
        }

        for (RowCustomEmojiPack selectedPack : this.emojiAdapter.getSelectedItems()) {
            for (int i = 0; i < this.emojiPacks.size(); ++i) {
                RowCustomEmojiPack pack = this.emojiPacks.get(i);
                if (pack.getPackId() == selectedPack.getPackId()) {
                    RowCustomEmojiPack removedPack = this.emojiPacks.remove(i);
                    this.emojiAdapter.notifyItemRemoved(i);

                    // Any pending move entry for the pack is replaced by a deleted entry, so the
                    // request never holds both an order and a deletion for one pack.
                    for (int j = 0; j < this.updateRequestBuilder.getPacksCount(); ++j) {
                        if (this.updateRequestBuilder.getPacks(j).getPackId() == removedPack.getPackId()) {
                            this.updateRequestBuilder.removePacks(j);
                            break;
                        }
                    }

                    this.updateRequestBuilder.addPacks(CustomEmojiPack.newBuilder().setPackId(removedPack.getPackId()).setDeleted(true).build());
                    break;
                }
            }
        }
    }

    /**
     * Passes null to toggle the mode and true to save. Leaving edit mode through this button keeps
     * the changes, while Back discards them.
     */
    private void onEditClicked(View view) {
        this.setEditMode(null, true);
    }

    private void openWebsite(View view) {
        WebViewActivity.openWithTitle(this, "https://open.chatapp.example", "");
    }

    /**
     * A null list is ignored. Otherwise the method discards any edit in progress, then refills the
     * live list without duplicates while keeping first-seen order; for example, [A, B, A] becomes
     * [A, B].
     */
    private void showEmojiPacks(List list) {
        if (list != null) {
            this.exitEditMode();
            this.emojiPacks.clear();
            this.emojiPacks.addAll(new LinkedHashSet(list));
            // The text view is hidden while there are no packs. Once the adapter exists, the
            // observer below keeps it shown for a non-empty list and hidden for an empty one.
            if (this.emojiPacks.isEmpty()) {
                this.emojiEmptyText.setVisibility(View.GONE);
            }

            // The adapter is created once, around the live list. Later loads reuse it and only ask
            // for a full redraw.
            if (this.emojiAdapter == null) {
                this.emojiAdapter = new StickerPackAdapter(this, this.emojiPacks, false);
                this.emojiAdapter.setTouchHelper(this.emojiTouchHelper);
                // Counts change only through full changes, inserts and removals, so these three
                // callbacks are enough to track emptiness. Moves and item changes keep the count
                // as it is.
                this.emojiAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    private void updateEmptyState() {
                        StickerSetActivity.this.emojiEmptyText.setVisibility(StickerSetActivity.this.emojiPacks.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onChanged() {
                        this.updateEmptyState();
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        this.updateEmptyState();
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        this.updateEmptyState();
                    }
                });
                this.emojiRecycler.setAdapter(this.emojiAdapter);
            } else {
                this.emojiAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Sticker counterpart of showEmojiPacks: it ignores a null list, leaves edit mode, removes
     * duplicates in first-seen order, and creates the adapter on the first load.
     */
    private void showStickers(List list) {
        if (list != null) {
            this.exitEditMode();
            this.stickers.clear();
            this.stickers.addAll(new LinkedHashSet(list));
            if (this.stickers.isEmpty()) {
                this.stickerEmptyText.setVisibility(View.GONE);
            }

            if (this.stickerAdapter == null) {
                this.stickerAdapter = new StickerSetAdapter(this, this.stickers, false);
                this.stickerAdapter.setTouchHelper(this.stickerTouchHelper);
                this.stickerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    private void updateEmptyState() {
                        StickerSetActivity.this.stickerEmptyText.setVisibility(StickerSetActivity.this.stickers.isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    @Override
                    public void onChanged() {
                        this.updateEmptyState();
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        this.updateEmptyState();
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        this.updateEmptyState();
                    }
                });
                this.stickerRecycler.setAdapter(this.stickerAdapter);
            } else {
                this.stickerAdapter.notifyDataSetChanged();
            }

        }
    }

    private void loadPacks() {
        // Results come back through showEmojiPacks, which handles a null list by doing nothing.
        UserStickerManager.getInstance(this.accountId).getMyCustomEmojiPacksAsync(list -> this.showEmojiPacks(list));
    }

    private void loadStickers() {
        UserStickerManager.getInstance(this.accountId).getMyStickerPacksAsync(list -> this.showStickers(list));
    }

    /**
     * Runs after the views are built, so a pack dialog opened from a link appears over the loaded
     * screen. The addemoji check comes first, so a link containing both words opens the custom
     * emoji pack dialog.
     */
    private void handleIntentLink() {
        if (this.getIntent() != null && this.getIntent().hasExtra("extra_link")) {
            String link = this.getIntent().getStringExtra("extra_link");
            if (link.contains("addemoji")) {
                StickerMappingKt.showCustomEmojiPackDialog(this, null, link);
            } else if (link.contains("addstickers")) {
                StickerMappingKt.showStickerPackDialog(this, null, link);
            }
        }

    }

    /**
     * One observer is subscribed to two event names under a single key, and both manager listeners
     * are added. unregisterObservers undoes each of these four registrations in onDestroy.
     */
    private void registerObservers() {
        EventBus.getInstance().subscribe("show_reaction", this.eventObserverKey, false, this.eventObserver);
        EventBus.getInstance().subscribe("suggest_sticker", this.eventObserverKey, false, this.eventObserver);
        UserStickerManager.getInstance(this.accountId).addStickerPackListener(this.stickerListener);
        UserStickerManager.getInstance(this.accountId).addCustomEmojiPackListener(this.packListener);
    }

    /**
     * Works only on rows currently attached to the recycler; recycled or later rows get their
     * state in bind. Every checkbox is unchecked, and each row's scroll group is moved to its
     * start and disabled while editing.
     */
    private void updateItemCheckboxes(RecyclerView recyclerView) {
        for (int i = 0; i < recyclerView.getChildCount(); ++i) {
            View child = recyclerView.getChildAt(i);
            TintCheckBox checkBox = child.findViewById(R.id.cb);
            int hidden = View.GONE;
            checkBox.setVisibility(this.editMode ? View.VISIBLE : hidden);
            checkBox.setChecked(false);
            child.findViewById(R.id.iv_order).setVisibility(this.editMode ? View.VISIBLE : hidden);
            MLeftScrollBtnsGroup mLeftScrollBtnsGroup = child.findViewById(R.id.cl_root);
            mLeftScrollBtnsGroup.scrollToStart();
            mLeftScrollBtnsGroup.setEnabled(!this.editMode);
        }

    }

    private void unregisterObservers() {
        EventBus.getInstance().unsubscribe("show_reaction", this.eventObserverKey);
        EventBus.getInstance().unsubscribe("suggest_sticker", this.eventObserverKey);
        UserStickerManager.getInstance(this.accountId).removeStickerPackListener(this.stickerListener);
        UserStickerManager.getInstance(this.accountId).removeCustomEmojiPackListener(this.packListener);
    }

    /**
     * Replaces the contents in place, without removing duplicates, so the adapter keeps the same
     * list object and one full redraw shows the result.
     */
    private void setPackList(List<RowCustomEmojiPack> list) {
        this.emojiPacks.clear();
        this.emojiPacks.addAll(list);
        if (this.emojiAdapter != null) {
            this.emojiAdapter.notifyDataSetChanged();
        }

    }

    private void setStickerList(List<StickerPackInfo> list) {
        this.stickers.clear();
        this.stickers.addAll(list);
        if (this.stickerAdapter != null) {
            this.stickerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * In edit mode the first Back press leaves edit mode and discards changes. Only a second press
     * closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.editMode) {
            this.exitEditMode();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * The order matters: views and loads first, then listeners that touch those views, then any
     * pack link from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sticker_setting_activity);
        this.initViews();
        this.registerObservers();
        this.handleIntentLink();
    }

    /**
     * Removes every registration made in registerObservers and detaches the switch listeners.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterObservers();
        this.showReactionSwitch.setChangedListener(null);
        this.suggestAnimEmojiSwitch.setChangedListener(null);
        this.suggestStickerSwitch.setChangedListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Applies sticker pack changes that come from the manager. Each change that alters the list
     * first leaves edit mode without saving, so a snapshot never mixes with outside data.
     */
    private final UserStickerManager.StickerPackListener stickerListener = new UserStickerManager.StickerPackListener() {
        @Override
        public void onMyStickerPacksChanged(@NonNull List<? extends StickerPackInfo> list) {
            StickerSetActivity.this.exitEditMode();
            // A whole-list change is applied only when it differs item by item from what is shown.
            if (!list.equals(StickerSetActivity.this.stickers)) {
                StickerSetActivity.this.setStickerList((List) list);
            }
        }

        @Override
        public void onStickerPackAdded(StickerPackInfo pack) {
            if (pack != null) {
                // contains uses equals, so a pack already present is ignored. A new pack goes to
                // the top of the list.
                if (!StickerSetActivity.this.stickers.contains(pack)) {
                    StickerSetActivity.this.exitEditMode();
                    StickerSetActivity.this.stickers.add(0, pack);
                    if (StickerSetActivity.this.stickerAdapter != null) {
                        if (StickerSetActivity.this.stickerRecycler.getParent() != null && StickerSetActivity.this.stickerRecycler.getParent().isLayoutRequested()) {
                            ViewUtils.updateParentsLayoutRequested(StickerSetActivity.this.stickerRecycler, false);
                        }

                        StickerSetActivity.this.stickerAdapter.notifyDataSetChanged();
                    }
                }

            }
        }

        @Override
        public void onStickerPackRemoved(StickerPackInfo pack) {
            if (pack != null) {
                // Edit mode is left even when the removed pack is not in the list. The emoji
                // listener leaves edit mode only when the pack is found.
                StickerSetActivity.this.exitEditMode();

                for (int i = 0; i < StickerSetActivity.this.stickers.size(); ++i) {
                    StickerPackInfo current = StickerSetActivity.this.stickers.get(i);
                    if (current.getPackId() == pack.getPackId()) {
                        StickerSetActivity.this.stickers.remove(i);
                        if (StickerSetActivity.this.stickerRecycler.getParent() != null && StickerSetActivity.this.stickerRecycler.getParent().isLayoutRequested()) {
                            ViewUtils.updateParentsLayoutRequested(StickerSetActivity.this.stickerRecycler, false);
                        }

                        // Only the matching row is removed. requestLayout asks for a new measure,
                        // because the row count has changed.
                        StickerSetActivity.this.stickerAdapter.notifyItemRemoved(i);
                        StickerSetActivity.this.stickerRecycler.requestLayout();
                        break;
                    }
                }

            }
        }

        @Override
        public void onStickerPackUpdateFailed(StickerPackInfo pack, int code, String message) {
            // Matches by pack id and redraws only that row, so it shows the pack's current state
            // after the failure.
            if (pack != null) {
                for (int i = 0; i < StickerSetActivity.this.stickers.size(); ++i) {
                    StickerPackInfo current = StickerSetActivity.this.stickers.get(i);
                    if (current.getPackId() == pack.getPackId()) {
                        if (StickerSetActivity.this.stickerRecycler.getParent() != null && StickerSetActivity.this.stickerRecycler.getParent().isLayoutRequested()) {
                            ViewUtils.updateParentsLayoutRequested(StickerSetActivity.this.stickerRecycler, false);
                        }

                        StickerSetActivity.this.stickerAdapter.notifyItemChanged(i);
                        StickerSetActivity.this.stickerRecycler.requestLayout();
                        break;
                    }
                }

            }
        }
    };

    /**
     * Applies custom emoji pack changes from the manager. Unlike the sticker listener, a
     * whole-list change always replaces the list, without comparing it first.
     */
    private final UserStickerManager.CustomEmojiPackListener packListener = new UserStickerManager.CustomEmojiPackListener() {
        @Override
        public void onMyCustomEmojiPacksChanged(@NonNull List<? extends RowCustomEmojiPack> list) {
            StickerSetActivity.this.exitEditMode();
            StickerSetActivity.this.setPackList((List) list);
        }

        @Override
        public void onCustomEmojiPackAdded(@NonNull RowCustomEmojiPack pack) {
            // A pack equal to one already shown is ignored. A new pack goes to the top of the
            // list.
            if (!StickerSetActivity.this.emojiPacks.contains(pack)) {
                StickerSetActivity.this.exitEditMode();
                StickerSetActivity.this.emojiPacks.add(0, pack);
                if (StickerSetActivity.this.emojiAdapter != null) {
                    if (StickerSetActivity.this.emojiRecycler.getParent() != null && StickerSetActivity.this.emojiRecycler.getParent().isLayoutRequested()) {
                        ViewUtils.updateParentsLayoutRequested(StickerSetActivity.this.emojiRecycler, false);
                    }

                    StickerSetActivity.this.emojiAdapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public void onCustomEmojiPackRemoved(@NonNull RowCustomEmojiPack pack) {
            // Edit mode is left only when a pack with the same id is found, and only that row is
            // removed.
            for (int i = 0; i < StickerSetActivity.this.emojiPacks.size(); ++i) {
                RowCustomEmojiPack current = StickerSetActivity.this.emojiPacks.get(i);
                if (current.getPackId() == pack.getPackId()) {
                    StickerSetActivity.this.exitEditMode();
                    StickerSetActivity.this.emojiPacks.remove(i);
                    if (StickerSetActivity.this.emojiRecycler.getParent() != null && StickerSetActivity.this.emojiRecycler.getParent().isLayoutRequested()) {
                        ViewUtils.updateParentsLayoutRequested(StickerSetActivity.this.emojiRecycler, false);
                    }

                    StickerSetActivity.this.emojiAdapter.notifyItemRemoved(i);
                    StickerSetActivity.this.emojiRecycler.requestLayout();
                    break;
                }
            }

        }

        @Override
        public void onCustomEmojiPackUpdateFailed(@NonNull RowCustomEmojiPack pack, int code, @NonNull String message) {
            // Redraws only the row whose pack id matches the failed update.
            for (int i = 0; i < StickerSetActivity.this.emojiPacks.size(); ++i) {
                RowCustomEmojiPack current = StickerSetActivity.this.emojiPacks.get(i);
                if (current.getPackId() == pack.getPackId()) {
                    if (StickerSetActivity.this.emojiRecycler.getParent() != null && StickerSetActivity.this.emojiRecycler.getParent().isLayoutRequested()) {
                        ViewUtils.updateParentsLayoutRequested(StickerSetActivity.this.emojiRecycler, false);
                    }

                    StickerSetActivity.this.emojiAdapter.notifyItemChanged(i);
                    StickerSetActivity.this.emojiRecycler.requestLayout();
                    break;
                }
            }

        }
    };

    /**
     * Finishes the activity after the base class has handled the swipe.
     */
    @Override
    protected void onSwipeFinish() {
        super.onSwipeFinish();
        this.finish();
    }

    /**
     * Base for the two list adapters. It holds the live list by reference, the set of checked
     * items, the edit flag and the drag helper. The selection is a HashSet, so it relies on the
     * item type's equals and hashCode. itemWidth is the screen width in pixels and sets the width
     * of every row's content area.
     */
    abstract static class SelectableItemAdapter<Data, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
        protected final long sessionId;
        private final Set<Data> selectedItems;
        protected List<Data> items;
        protected boolean selectable;
        protected Context context;
        private boolean editMode;
        protected int itemWidth;
        private ItemTouchHelper touchHelper;

        public SelectableItemAdapter(Context context, List<Data> items, boolean selectable) {
            this.sessionId = CurrentUser.getUserId();
            this.selectedItems = new HashSet<>();
            this.context = context;
            this.items = items;
            this.selectable = selectable;
            this.itemWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        public void clearSelection() {
            this.selectedItems.clear();
        }

        /**
         * Returns the live list itself. The drag callback swaps items in it directly.
         */
        public List<Data> getItems() {
            return this.items;
        }

        public boolean isEditMode() {
            return this.editMode;
        }

        /**
         * Returns the live set, not a copy. deleteSelected reads it while removing items from the
         * lists, not from this set.
         */
        public Collection<Data> getSelectedItems() {
            return this.selectedItems;
        }

        /**
         * Clears the selection in both directions, so entering edit mode starts with nothing
         * checked and leaving drops every check.
         */
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            this.selectedItems.clear();
        }

        public void setTouchHelper(ItemTouchHelper touchHelper) {
            this.touchHelper = touchHelper;
        }

        /**
         * Row holder shared by both adapters. The row's checkbox adds its bound item to the
         * adapter's selection or removes it, and a long press on the order icon starts a drag.
         */
        abstract class SelectableViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            private Data item;
            protected StickerCustomEmojiView avatarView;
            protected TextView nameText;
            protected TextView contentText;
            protected ImageView operateIcon;
            protected View dividerView;
            protected ViewGroup contentGroup;
            protected Button removeButton;
            protected MLeftScrollBtnsGroup rootGroup;
            protected TintCheckBox checkBox;
            protected ImageView orderIcon;
            protected RadialProgressView progressView;


            public SelectableViewHolder(View itemView) {
                super(itemView);
                this.avatarView = itemView.findViewById(R.id.sev_sticker);
                this.nameText = itemView.findViewById(com.zenlenix.R.id.tv_name);
                this.contentText = itemView.findViewById(R.id.tv_content);
                this.operateIcon = itemView.findViewById(R.id.iv_operate);
                this.dividerView = itemView.findViewById(R.id.v_line);
                this.contentGroup = itemView.findViewById(R.id.vg_content);
                this.removeButton = itemView.findViewById(R.id.btn_remove);
                this.rootGroup = itemView.findViewById(R.id.cl_root);
                this.checkBox = itemView.findViewById(R.id.cb);
                this.orderIcon = itemView.findViewById(R.id.iv_order);
                this.checkBox.setOnCheckedChangeListener(this);
                // The content area is as wide as the screen, so it fills the visible row.
                this.rootGroup.setDimWidth(SelectableItemAdapter.this.itemWidth);
                this.contentGroup.setLayoutParams(new LinearLayout.LayoutParams(SelectableItemAdapter.this.itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Changes before the first bind have no item and are ignored.
                if (this.item != null) {
                    if (checked) {
                        SelectableItemAdapter.this.selectedItems.add(this.item);
                    } else {
                        SelectableItemAdapter.this.selectedItems.remove(this.item);
                    }
                }

            }

            /**
             * The item is stored before setChecked. When the new checked state fires
             * onCheckedChanged, it then updates the selection for this item and not for the item
             * this holder showed before.
             */
            protected void bind(Data item) {
                this.item = item;

                // The box is set from the selection set. Adding an item already present, or
                // removing one that is absent, leaves the set unchanged.
                this.checkBox.setChecked(selectedItems.contains(item));
                this.checkBox.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
                // The order handle appears and hides together with the checkbox, so dragging is
                // available only in edit mode.
                this.orderIcon.setVisibility(this.checkBox.getVisibility());
                this.orderIcon.setOnLongClickListener((view) -> this.onItemLongClick(view));
                // The row's scroll group is disabled while editing, which matches what
                // updateItemCheckboxes does for visible rows.
                this.rootGroup.setEnabled(!SelectableItemAdapter.this.editMode);
            }

            /**
             * Starts a drag through the shared helper. It returns true even when no helper is set,
             * so the long press is always consumed.
             */
            private boolean onItemLongClick(View view) {
                if (touchHelper != null) {
                    touchHelper.startDrag(this);
                }

                return true;
            }
        }
    }
}
