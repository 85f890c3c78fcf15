/*
 * Shows the chat-folder settings screen: a header with three switches and a create button, one row
 * per folder loaded from the folder manager, and a recommendation footer. Changes go straight to
 * the folder manager, and onMenuDismissed reloads the rows from it; the activity stays registered
 * with the manager's refresher from onCreate until onDestroy. An edit mode, switched from the
 * title bar and left again by Back, shows delete buttons and drag handles on the rows. A drag
 * reorders the adapter list in place and saves the whole order when the drag ends. With two
 * entries or fewer, the list is hidden and a lazily built empty view with its own footer is shown
 * instead.
 */
package com.im.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.folder.FolderCallbacks;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderItemCallbackUtils;
import com.im.chat.recent.folder.FolderManager;
import com.im.chat.recent.folder.FolderMenu;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.HeaderFooterAdapter;
import com.im.common.adapter.SimpleViewHolder;
import com.im.common.dialog.CommonDialog;
import com.im.common.ktx.ViewActionKt;
import com.im.common.util.ViewUtils;
import com.im.common.view.EmptyView;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;
import com.im.setting.search.AbstractSearchableSettingsActivity;
import com.im.setting.search.Setting;
import com.im.setting.view.FolderListFootView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

public class SettingFolderListActivity extends AbstractSearchableSettingsActivity implements FolderCallbacks.FolderMenuCallback {
    /**
     * Resolved once, when the activity object is built, for the user id current at that moment;
     * every read and save on this screen goes through this one manager.
     */
    private final FolderManager folderManager = ConversationHelper.getFolderManager(CurrentUser.getUserId());
    private ItemTouchHelper folderItemTouchHelper;
    /**
     * Rebuilt on every delete tap and kept only so the cancel button can dismiss it.
     */
    private CommonDialog removeDialog;
    private HeaderFooterAdapter<FolderMenu> folderAdapter;
    private View emptyView;
    private RecyclerView folderRecyclerView;
    private LinearLayoutManager folderLayoutManager;
    private MNewUISwitchButton showTabsSwitch;
    private MNewUISwitchButton unreadBadgeSwitch;
    private MNewUISwitchButton iconOnlySwitch;
    private View createNewLayout; // 新建folder按钮
    /**
     * Only the footer inside the empty view; the footer row added to the adapter in initAdapter is
     * a separate instance that is not kept. Stays null until createEmptyView runs.
     */
    private FolderListFootView footView;
    private TextView editTextView;
    /**
     * Read by every FolderViewHolder in refreshItem and by invokeItemClick, so rows must be
     * rebound after it changes.
     */
    private boolean editMode; // 是否在编辑模式

    private void onUnreadBadgeChanged(View view, boolean checked) {
        folderManager.setUnreadBadge(checked);
    }

    private void onIconOnlyChanged(View view, boolean checked) {
        folderManager.setFolderIconOnly(checked);
    }

    /**
     * Opens the folder editor with a null folder, unlike a row tap, which passes the folder. A
     * repeated tap that NoDoubleClickUtils flags is dropped, so two editors are not opened.
     */
    private static void onCreateFolderClick(View v) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        NewOrEditFolderActivity.start(v.getContext(), null);
    }

    private void onEditClick(View v) {
        // 切换编辑模式
        editMode = !editMode;
        // Rebinds every row so each FolderViewHolder reads the new editMode; updateEditState may
        // then turn editMode off again when no folder is counted.
        folderAdapter.notifyDataSetChanged();
        updateEditState();
    }

    /**
     * Brings the setting's view to the top of the list. offset is the recycler's top minus the
     * view's top on screen, and it is applied to adapter item 0, the header. For example, with the
     * recycler at y=200 and the view at y=650, offset is -450, so the header starts 450 px above
     * the recycler's top and the view lands at its top edge. Nothing happens when the id is not
     * found under target.
     */
    private Unit scrollToSetting(Setting setting, View target) {
        View v = target.findViewById(setting.getViewId());
        if (v != null) {
            int[] containerLocation = new int[2];
            folderRecyclerView.getLocationOnScreen(containerLocation);
            int[] targetLocation = new int[2];
            v.getLocationOnScreen(targetLocation);
            int offset = containerLocation[1] - targetLocation[1];
            folderLayoutManager.scrollToPositionWithOffset(0, offset);
        }
        // null stands for Kotlin Unit, the return type that the doOnView lambda expects.
        return null;
    }

    public static final void start(Context c) {
        Intent i = new Intent();
        i.setClass(c, SettingFolderListActivity.class);
        c.startActivity(i);
    }

    private void updateEditText() {
        editTextView.setText(editMode ? R.string.done : R.string.common_edit);
    }

    private void updateEditState() {
        // The number of entries minus two, e.g. 5 entries give 3. Both updateEmptyState (size > 2)
        // and the checks below use this same threshold.
        int count = folderAdapter.getData().size() - 2;
        if (count <= 0) {
            // Edit mode can't stay on with nothing counted, e.g. when a reload leaves two entries
            // or fewer.
            editMode = false;
        }
        // 最多20个自定义列表
        createNewLayout.setVisibility((count < 20 && !editMode) ? View.VISIBLE : View.GONE);
        // 至少有一个自定义文件夹才可以点进入编辑状态
        editTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        updateEditText();
    }

    private void initItemTouchHelper() {
        folderItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Every move is accepted here; onMoved decides whether the list really changes.
                return true;
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                // A row dragged over the header or footer changes nothing, so those two keep their
                // adapter positions.
                if (target instanceof FolderViewHolder) {
                    super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                    // Adapter positions are one ahead of data indices because of the single header
                    // at position 0. For example, dragging from position 3 to 2 swaps data indices
                    // 2 and 1.
                    Collections.swap(folderAdapter.getData(), fromPos - 1, toPos - 1);
                    folderAdapter.notifyItemMoved(fromPos, toPos);
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Runs when the drag is released; the whole list, in its new order, is saved as
                // the folder list.
                super.clearView(recyclerView, viewHolder);
                ArrayList<FolderData> folders = new ArrayList<FolderData>();
                for (FolderMenu menu : folderAdapter.getData()) {
                    folders.add(menu.getFolder());
                }
                folderManager.saveFolderList(folders);
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only folder rows can move, and only up or down; the swipe direction flag is 0.
                int dragFlag = viewHolder instanceof FolderViewHolder ? ItemTouchHelper.DOWN | ItemTouchHelper.UP : 0;
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlag, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long press does not start a drag; FolderViewHolder.onEditTouch starts it from
                // the edit handle instead.
                return false;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return false;
            }
        });
        folderItemTouchHelper.attachToRecyclerView(folderRecyclerView);
    }

    private void updateEmptyState() {
        // Called on every check, before either branch.
        folderManager.enableFolderTab();
        if (folderAdapter.getData().size() > 2) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            folderRecyclerView.setVisibility(View.VISIBLE);
        } else {
            if (emptyView == null) {
                // Built on the first empty state and reused afterwards. This also assigns
                // footView, so the call below always has an instance.
                emptyView = createEmptyView();
            }
            emptyView.setVisibility(View.VISIBLE);
            footView.onSelectionChanged();
            folderRecyclerView.setVisibility(View.GONE);
        }
    }

    private List<FolderMenu> loadFolders() {
        return folderManager.getFoldersByType(1);
    }

    private View createEmptyView() {
        ScrollView sv = new ScrollView(this);
        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) folderRecyclerView.getParent()).addView(sv);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        sv.addView(linearLayout);
        EmptyView empty = new EmptyView(this)
            .setIconRes(R.drawable.empty_folder)
            .setTitleRes(R.string.add_custom_folder)
            .setHintRes(R.string.add_custom_folder_hint)
            .setClickAction(R.string.create_new_folder, v -> onEmptyCreateClick(v));
        empty.setBackgroundResource(R.color.transparent);
        ((ViewGroup.MarginLayoutParams) empty.getIcon().getLayoutParams()).topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_50);
        ((ViewGroup.MarginLayoutParams) empty.getClick().getLayoutParams()).topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_40);
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(empty);
        // A second footer, separate from the adapter's, with its hint hidden and its
        // recommendation head moved down 40dp.
        footView = new FolderListFootView(folderRecyclerView.getContext(), true);
        footView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footView.getHintView().setVisibility(View.GONE);
        ((ViewGroup.MarginLayoutParams) footView.getRecommendHeadView().getLayoutParams()).topMargin = ApplicationUtil.getDimensionInt(R.dimen.dp_40);
        linearLayout.addView(footView);
        return sv;
    }

    private void initAdapter() {
        folderAdapter = new HeaderFooterAdapter<FolderMenu>() {
            private void onCancelRemove(DialogInterface dialog, int which) {
                removeDialog.dismiss();
            }

            private void onConfirmRemove(FolderMenu menu, DialogInterface dialog, int which) {
                // Builds the list without the folder whose id matches; TextUtils.equals also
                // counts two null ids as equal. Only the saved list changes here, not the
                // adapter's data.
                ArrayList<FolderData> folders = new ArrayList<FolderData>();
                for (FolderMenu data : folderAdapter.getData()) {
                    if (TextUtils.equals(data.getFolderId(), menu.getFolderId())) {
                        continue;
                    }
                    folders.add(data.getFolder());
                }
                folderManager.saveFolderList(folders);
            }

            @Override
            @NonNull
            public BaseViewHolder2 createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new FolderViewHolder(ViewUtils.inflateView(R.layout.folders_item_layout, parent));
            }

            @Override
            public void invokeItemClick(int position, View v, FolderMenu menu) {
                // The delete icon opens the confirm dialog. Any other tap opens the editor, but
                // only outside edit mode and only for folders whose canEdit is true.
                if (v.getId() == R.id.del) {
                    removeDialog = new CommonDialog.Builder(SettingFolderListActivity.this)
                        .setMessageRes(R.string.folder_remove_hint)
                        .setLeftButtonRes(R.string.cancel, (dialog, which) -> onCancelRemove(dialog, which))
                        .setRightColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor())
                        .setRightButtonAction(R.string.ok, (dialog, which) -> onConfirmRemove(menu, dialog, which))
                        .setMessageColor(ApplicationUtil.getColor(R.color.color_red_ccfa3c55))
                        .build();
                    removeDialog.show();
                } else {
                    if (!editMode) {
                        if (menu.getFolder().canEdit()) {
                            // 系统列表不能编辑
                            NewOrEditFolderActivity.start(v.getContext(), menu.getFolder());
                        }
                    }
                }
            }
        };
        View headView = ViewUtils.inflateView(R.layout.setting_folders_head, folderRecyclerView);
        showTabsSwitch = (MNewUISwitchButton) headView.findViewById(R.id.show_tabs);
        // Each switch is set from the manager before its listener is attached, so this initial
        // state is not written back.
        showTabsSwitch.setChecked(folderManager.isTabShown());
        showTabsSwitch.setChangedListener((v, c) -> onTabsChanged(v, c));
        unreadBadgeSwitch = (MNewUISwitchButton) headView.findViewById(R.id.unread_badge);
        unreadBadgeSwitch.setChecked(folderManager.isUnreadBadge2());
        unreadBadgeSwitch.setChangedListener((v, c) -> onUnreadBadgeChanged(v, c));
        iconOnlySwitch = (MNewUISwitchButton) headView.findViewById(R.id.icon_only);
        iconOnlySwitch.setChecked(folderManager.isIconOnly());
        iconOnlySwitch.setChangedListener((v, c) -> onIconOnlyChanged(v, c));
        // 建立新文件夹按钮
        createNewLayout = headView.findViewById(R.id.create_new_layout);
        createNewLayout.setOnClickListener(v -> onCreateFolderClick(v));
        // This must stay the only header: onMoved subtracts exactly one from positions to find
        // data indices.
        folderAdapter.addHeader(headView);
        folderAdapter.addFooter(new FolderListFootView(folderRecyclerView.getContext()));
    }

    private void initToolbar() {
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.chat_folders;
        // The toolbar id and the text view below come from the other R class.
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);
        editTextView = (TextView) findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        // Sets the first label while editMode is still false.
        updateEditText();
        editTextView.setOnClickListener(v -> onEditClick(v));
    }

    /**
     * Same as onCreateFolderClick, reached from the empty view's button.
     */
    private static void onEmptyCreateClick(View v) {
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        NewOrEditFolderActivity.start(v.getContext(), null);
    }

    private void onTabsChanged(View view, boolean checked) {
        folderManager.setTabVisible(checked);
    }

    @Override
    public void onMenuShown() {
        // Resets both switches to the manager's current values.
        unreadBadgeSwitch.setCheckedAnimated(folderManager.isUnreadBadge2(), false);
        iconOnlySwitch.setCheckedAnimated(folderManager.isIconOnly(), false);
    }

    @Override
    public void applyTargetSetting(@NonNull Setting setting) {
        // The recommendation head lives in the footer (FolderListFootView exposes
        // getRecommendHeadView), which is the last adapter position.
        if (setting.getViewId() == R.id.recommend_head) {
            folderRecyclerView.scrollToPosition(folderAdapter.getItemCount() - 1);
        } else {
            // Waits through doOnView for the recycler before measuring, since scrollToSetting
            // reads on-screen positions.
            ViewActionKt.doOnView(folderRecyclerView, v -> scrollToSetting(setting, v));
        }
    }

    @Override
    public void setMenuEnabled(boolean enabled) {
        // Only the show-tabs switch is reset, from the manager, whatever enabled is.
        showTabsSwitch.setCheckedAnimated(folderManager.isTabShown(), false);
    }

    @Override
    public void onBackPressed() {
        // While editing, Back only leaves edit mode and rebinds the rows; a second Back closes the
        // screen.
        if (editMode) {
            editMode = false;
            folderAdapter.refreshSafely();
            updateEditState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.title_recycler_view_layout);
        // The title bar must exist before updateEditState below, which uses editTextView.
        initToolbar();
        folderRecyclerView = (RecyclerView) findViewById(R.id.folders_recycler_view);
        folderLayoutManager = new LinearLayoutManager(this);
        folderRecyclerView.setLayoutManager(folderLayoutManager);
        // initAdapter must run before updateEditState, which needs createNewLayout from the
        // header. The touch helper is attached after the recycler is set.
        initAdapter();
        initItemTouchHelper();
        folderRecyclerView.setAdapter(folderAdapter);
        folderAdapter.appendData(loadFolders());
        // Runs only after the folders are appended, since both checks count the adapter's data.
        updateEditState();
        updateEmptyState();
        folderManager.getRefresher().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        folderManager.getRefresher().unregister(this);
    }

    @Override
    protected void onSwipeFinish() {
        // Closing by swipe skips the edit-mode check in onBackPressed.
        super.onBackPressed();
    }

    @Override
    public void onMenuDismissed() {
        // Replaces all rows with a fresh list from the manager, then recomputes the edit and empty
        // states.
        folderAdapter.setData2(loadFolders());
        updateEditState();
        updateEmptyState();
    }

    /**
     * An inner class, so each row reads the activity's editMode and folderItemTouchHelper.
     */
    public class FolderViewHolder extends SimpleViewHolder<FolderMenu> implements FolderCallbacks.FolderItemCallback {
        private ImageView iconView;
        private TextView nameView;
        private TextView countView;
        private TextView hintView;
        private ImageView deleteView;
        private View editModeView;

        private void onDeleteClick(View v) {
            // Only editable folders can be deleted. deleteView's id, R.id.del, is what
            // invokeItemClick checks for.
            if (data.getFolder().canEdit()) {
                // 系统列表不能编辑
                dispatchClick(deleteView, data);
            }
        }

        private boolean onEditTouch(View v, MotionEvent event) {
            // Any touch on the handle starts a drag of this row. Returning false leaves the event
            // unconsumed.
            folderItemTouchHelper.startDrag(this);
            return false;
        }

        public FolderViewHolder(View view) {
            super(view, true);
        }

        @Override
        public void onAttached() {
            // A row listens for refreshes only while attached, and it redraws when it attaches.
            folderManager.getRefresher().register(this);
            refreshItem();
        }

        @Override
        public void onDetached() {
            folderManager.getRefresher().unregister(this);
        }

        @Override
        public void refreshItem() {
            // Rows with canEdit false are dimmed to 0.4 alpha. The count shows only outside edit
            // mode and only when it is above zero.
            hintView.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
            hintView.setAlpha(data.getFolder().canEdit() ? 1 : 0.4f);
            countView.setAlpha(data.getFolder().canEdit() ? 1 : 0.4f);
            countView.setVisibility(!editMode && data.getConversationCount() > 0 ? View.VISIBLE : View.INVISIBLE);
            countView.setText(data.getConversationCount() + "");
            ViewUtils.setImageTint(deleteView, Integer.MAX_VALUE);
            // In edit mode the delete icon shows on every row, dimmed when the folder can't be
            // edited.
            if (editMode) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setAlpha(data.getFolder().canEdit() ? 1f : 0.4f);
            } else {
                deleteView.setVisibility(View.GONE);
            }
            editModeView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            iconView.setImageResource(data.getFolder().getIconDrawableRes());
            nameView.setText(data.getTitle());
        }

        @Override
        public void bindData(int position, FolderMenu data) {
            // Both arguments are unused; refreshItem reads the holder's data field.
            refreshItem();
        }

        @Override
        public String getKey() {
            // The folder id is this row's key.
            return data.getFolderId();
        }

        @Override
        public void refreshUnread() {
            FolderItemCallbackUtils.bindItemCallback(this);
        }

        @Override
        public void initView(View view) {
            iconView = (ImageView) view.findViewById(R.id.icon_iv);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            hintView = (TextView) view.findViewById(R.id.hint_tv);
            countView = (TextView) view.findViewById(R.id.count_tv);
            deleteView = (ImageView) view.findViewById(R.id.del);
            deleteView.setOnClickListener(v -> onDeleteClick(v));
            editModeView = view.findViewById(R.id.edit_mode_iv);
            // A touch listener rather than a click, so the drag starts as the finger goes down.
            editModeView.setOnTouchListener((v, event) -> onEditTouch(v, event));
        }
    }
}
