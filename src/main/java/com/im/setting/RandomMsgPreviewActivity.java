/*
 * Shows the conversations held by RandomPreviewManager, taken from UserAccountManager2's settings.
 * The user can add chats through the contact picker, swipe-delete single rows, or check several
 * rows in edit mode and remove them together. onCreate registers an EventBus observer and a
 * last-seen listener, installs a PreviewListener, starts loading and calls refreshContent.
 * refreshContent swaps an empty layout or a lazily built list layout into the second slot of
 * rootContainer. Manager callbacks and the update event drive these refreshes, while the adapter
 * holds its own copy of the items and the selection state. The listeners are removed in finish and
 * onDestroy.
 */
package com.im.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.chatwindow.list.WrapContentLinearLayoutManager;
import com.im.common.activity.BaseUI;
import com.im.common.activity.DefaultTitleBarBuilder;
import com.im.common.activity.TitleBarBuilder;
import com.im.common.view.SearchEditText;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.search.SelectContactsActivity;
import com.im.search.model.FilterParam;
import com.im.setting.laboratory.ConversationCopy;
import com.im.setting.manager.SettingManager;
import com.im.user.uinfo.UserAccountManager2;

import im.UserLastSeen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RandomMsgPreviewActivity extends BaseUI {

    /**
     * Key under which eventObserver is subscribed and later unsubscribed; the subscribe and
     * unsubscribe calls must use the same value.
     */
    private static final String observerName = EventBus.makeKey(RandomMsgPreviewActivity.class, "registerEventObserver");
    private static final String logTag = "random_debug_tag_" + RandomMsgPreviewActivity.class.getSimpleName();

    private LinearLayout rootContainer;
    private RandomPreviewManager randomManager;
    private TextView removeView;
    private TextView editButton;
    private View emptyView;
    private RandomMsgAdapter adapter;
    private View contentView;
    private View searchView;
    /**
     * True while rows show check boxes; it is flipped only in toggleEditMode, which keeps the
     * button text, the adapter and the remove bar in step.
     */
    private boolean editMode;
    private LastSeenManager.RefreshListener lastSeenListener = new LastSeenManager.RefreshListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onConnectionChanged(boolean isConnected) {
            // The redraw goes through runOnUiThread so it runs on the main thread whichever thread
            // reports the change; until showContent builds the adapter there is nothing to redraw.
            if (adapter != null) {
                runOnUiThread(this::refreshAdapter);
            }
        }

        /**
         * 在线状态刷新
         */
        private void refreshAdapter() {
            adapter.notifyDataSetChanged();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke replaces the adapter's items with the manager's filtered list, and
            // replaceItems also clears any checked selection.
            List<ConversationCopy> previewList = randomManager.filterPreview(s.toString());
            adapter.replaceItems(previewList);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 编辑
     *
     * @param view
     */
    private void onEditClicked(View view) {
        toggleEditMode();
    }

    /**
     * 移除随聊项
     *
     * @param item
     */
    private void removeItem(ConversationCopy item, int pos) {
        if (randomManager == null) {
            return;
        }
        LogUtils.debug(logTag, "removeItem position = " + pos);
        // adapter.removeItem signals the removal at item.sortKey, so the row position is recorded
        // on the item before it goes to the manager.
        item.sortKey = pos;
        randomManager.removeConversation(item);
    }

    /**
     * 批量移除
     */
    private void deleteSelected() {
        if (adapter == null || randomManager == null) {
            return;
        }
        List<ConversationCopy> selectedItems = adapter.getSelectedItems();
        // Edit mode is left only when at least one row was checked; getSelectedItems stays null
        // until edit mode has been entered once.
        if (selectedItems != null && !selectedItems.isEmpty()) {
            randomManager.removeConversations(selectedItems);
            toggleEditMode();
        }
    }

    /**
     * 启动
     *
     * @param activity
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RandomMsgPreviewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 编辑模式切换
     */
    private void toggleEditMode() {
        // The button shows the action the next tap will take: Done while editing, Edit otherwise.
        // The flag is flipped afterwards, so this branch reads the old state.
        if (editMode) {
            editButton.setText(R.string.common_edit);
        } else {
            editButton.setText(R.string.done);
        }
        editMode = !editMode;
        adapter.setEditable(editMode);
        removeView.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示联系人选择器
     */
    private void openContactPicker() {
        // The current conversation ids go into setFilterUids; a confirmed selection arrives in
        // onContactsSelected and a cancel in the empty onSelectionCancelled.
        SelectContactsActivity.launchActivity(this,
                new FilterParam()
                        .setTitle(getString(R.string.select_chat))
                        .setRightActionName(getString(R.string.done))
                        .setFilterUids(randomManager.getConversationIds()),
                this::onContactsSelected,
                RandomMsgPreviewActivity::onSelectionCancelled
        );
    }

    private static void onSelectionCancelled(List uids) {

    }

    /**
     * 切换行布局
     *
     * @param layout
     */
    private void showContentView(View layout) {
        // 通过两个子试图切换
        if (rootContainer.getChildCount() >= 2) {
            // rootContainer keeps its first child fixed and holds at most one swappable view at
            // index 1. The old layout is removed before the new one is added, so adding back the
            // same layout also works.
            rootContainer.removeViewAt(1);
        }
        rootContainer.addView(layout);
    }

    private void refreshContent() {
        // Any wait dialog is dismissed first; then a null or empty preview list selects the empty
        // layout, and anything else selects the list layout.
        dismissWaitDialogAsync();

        List<ConversationCopy> list = randomManager.getPreviewList();
        if (list == null || list.isEmpty()) {
            showEmpty();
        } else {
            showContent();
        }

    }

    private void updateSearchVisibility() {
        // The search box appears only for more than 10 items: 10 items hide it and 11 items show
        // it.
        if (randomManager.getPreviewList() != null && randomManager.getPreviewList().size() > 10) {
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示列表界面
     */
    private void showContent() {
        // The list layout, its listeners and the adapter are built once, on first use; later calls
        // only update the search visibility and the items.
        if (contentView == null) {
            this.contentView = LayoutInflater.from(this).inflate(R.layout.layout_random_content, null);
            View addChatView = contentView.findViewById(R.id.add_chat);
            addChatView.setOnClickListener(this::onAddChatClicked);
            removeView = contentView.findViewById(R.id.remove);
            removeView.setOnClickListener(this::onRemoveClicked);

            SearchEditText searchEditText = contentView.findViewById(R.id.input);
            searchEditText.setTextChangedListener(textWatcher);
            searchView = contentView.findViewById(com.dorlalor.im.R.id.search_view);
            RecyclerView contentView = this.contentView.findViewById(R.id.content);
            // A view cache size of 0 sends rows that scroll back into view through
            // onBindViewHolder again, so they pick up the current checks and last-seen text.
            contentView.setItemViewCacheSize(0);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);

            contentView.setLayoutManager(layoutManager);
            adapter = new RandomMsgAdapter(this, new SwipeManager());
            contentView.setAdapter(adapter);
            adapter.setOnDeleteListener(this::onItemDeleted);
        }
        updateSearchVisibility();
        // replaceItems resets the checks and the selection, so a refresh during editing drops
        // whatever was selected.
        adapter.replaceItems(randomManager.getPreviewList());

        // The Edit button is visible only with the list layout; showEmpty hides it.
        editButton.setVisibility(View.VISIBLE);
        showContentView(contentView);
    }

    /**
     * 显示空界面
     */
    private void showEmpty() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.layout_random_empty, null);
            CardView addChatView = emptyView.findViewById(R.id.add_chat);
            // The card color is read only when the empty layout is first inflated.
            addChatView.setCardBackgroundColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            addChatView.setOnClickListener(this::onEmptyAddClicked);
        }
        editButton.setVisibility(View.GONE);
        showContentView(emptyView);
    }

    /**
     * 预览列表更新事件监听
     */
    private EventBus.EventCallback eventObserver = new EventBus.EventCallback() {
        @Override
        public void onEvent(EventBus.Event event) {
            // Only events whose target equals the update key trigger a refresh; the target is cast
            // to String before the comparison.
            if (TextUtils.equals((String) event.target, "EVENT_RANDOM_MSG_PRE_UPDATED")) {
                refreshContent();
            }
        }

        @Override
        public void onObserverException(String msg) {
            LogUtils.error(logTag, msg);
        }
    };

    private void onContactsSelected(Context context, List uids, CallbackUtils.Callback2 callback) {
        // The picker's callback gets TRUE and the loading dialog is closed before the ids go to
        // the manager; this method does not refresh the screen itself.
        callback.onCallBack(Boolean.TRUE);
        dismissLoadingDialog();
        randomManager.addContacts(uids);
    }

    private void onAddChatClicked(View view) {
        openContactPicker();
    }

    private void onRemoveClicked(View view) {
        deleteSelected();
    }

    private void onItemDeleted(ConversationCopy conversationCopy, int position) {
        removeItem(conversationCopy, position);
    }

    private void onEmptyAddClicked(View view) {
        openContactPicker();
    }

    @Override
    public void finish() {
        // randomManager comes from the shared UserAccountManager2 instance, so the listener
        // installed in onCreate is released here through clearListener.
        randomManager.clearListener();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_msg_pre);
        TitleBarBuilder builder = new DefaultTitleBarBuilder();
        builder.titleRes = R.string.random_msg_pre;
        setupToolbarWithConfig(com.dorlalor.im.R.id.toolbar, builder);

        rootContainer = findViewById(R.id.root_container);
        editButton = findView(com.dorlalor.im.R.id.action_bar_right_clickable_textview);
        editButton.setText(R.string.common_edit);
        editButton.setOnClickListener(this::onEditClicked);
        EventBus.getInstance().subscribe("EVENT_RANDOM_MSG_PRE_UPDATED", observerName, false, eventObserver);
        LastSeenManager.getInstance(CurrentUser.getUserId()).addRefreshLastSeenListener(lastSeenListener);

        randomManager = UserAccountManager2.getInstance().getSettings();
        // The listener is set before loadPreviewList, so a load that finishes early still reaches
        // onPreviewLoaded.
        randomManager.setOnInitCompleteListener(new RandomPreviewManager.PreviewListener() {
            @Override
            public void onPreviewLoaded(boolean success, List<ConversationCopy> previewList) {
                if (success) {
                    refreshContent();
                }
            }

            @Override
            public void onPreviewChanged(List<ConversationCopy> previewList, ConversationCopy conversationCopy, boolean changed) {
                // Unchanged results are ignored. A single item is removed by its position;
                // otherwise every item in previewList is removed. The search box and the layout
                // are refreshed after either case.
                if (!changed) {
                    return;
                }
                if (conversationCopy != null) {
                    adapter.removeItem(conversationCopy);
                } else {
                    adapter.removeAll(previewList);
                }
                updateSearchVisibility();
                refreshContent();
            }
        });
        randomManager.loadPreviewList();
        // refreshContent runs at once on whatever list the manager already holds, so the empty or
        // list layout appears before loading completes.
        refreshContent();
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unsubscribe("EVENT_RANDOM_MSG_PRE_UPDATED", observerName);
        LastSeenManager.getInstance(CurrentUser.getUserId()).removeRefreshLastSeenListener(lastSeenListener);
        super.onDestroy();
    }


    /**
     * Holds a private copy of the conversations plus two parallel selection records:
     * checkedPositions, keyed by row position, for redrawing the check boxes, and selectedItems,
     * the checked items handed out for bulk removal.
     */
    private static class RandomMsgAdapter extends RecyclerView.Adapter<RandomMsgAdapter.ItemViewHolder> {

        private Map<Integer, Boolean> checkedPositions;
        private List<ConversationCopy> items;
        private List<ConversationCopy> selectedItems;
        private Context context;
        private SwipeManager swipeManager;
        private boolean editable;
        private DeleteListener deleteListener;
        /**
         * Read once at construction; onBindViewHolder compares target ids with it to choose the
         * self avatar.
         */
        private final long selfUid;

        RandomMsgAdapter(Context context, SwipeManager swipeManager) {
            selfUid = CurrentUser.getUserId();
            this.context = context;
            this.swipeManager = swipeManager;
            this.items = new ArrayList<>();
            this.checkedPositions = new HashMap<>();
        }

        List<ConversationCopy> getSelectedItems() {
            return selectedItems;
        }

        void removeItem(ConversationCopy item) {
            items.remove(item);
            // The position comes from item.sortKey, which is set to the row index both in
            // onBindViewHolder and in the activity's removeItem.
            notifyItemRemoved(item.sortKey);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        void removeAll(List<ConversationCopy> itemList) {
            // A null or empty list leaves the items unchanged and sends no notification.
            if (itemList == null || itemList.isEmpty()) {
                return;
            }
            items.removeAll(itemList);
            notifyDataSetChanged();
        }

        /**
         * previewList must be non-null because addAll is called on it; the checks and the
         * selection are reset because the old positions no longer match.
         */
        void replaceItems(List<ConversationCopy> previewList) {
            items.clear();
            items.addAll(previewList);
            checkedPositions.clear();
            if (selectedItems != null) {
                selectedItems.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            ConversationCopy item = items.get(position);
            // Each bind records the row index on the item, so a later removal by sortKey uses the
            // last bound position.
            item.sortKey = position;
            // The old listener is detached before setChecked; otherwise restoring the state of a
            // recycled row would fire setItemChecked for the wrong item.
            holder.checkBox.setOnCheckedChangeListener(null);
            if (editable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (checkedPositions != null && checkedPositions.containsKey(position)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setChecked(false);
            }
            holder.swipeLayout.setSwipeManager(swipeManager);
            // Swiping is disabled while editing, so a row cannot be swiped open for delete during
            // multi-select.
            holder.swipeLayout.setDisabled(editable);
            if (item.getTargetId() == CurrentUser.getUserId()) {
                //自己
                holder.descText.setVisibility(View.GONE);
            } else {
                holder.descText.setVisibility(View.VISIBLE);
            }

            if (item.isGroup()) {
                // 群聊
                holder.avatar.loadTeamHeadSimple(String.valueOf(item.getTargetId()), true);
                if (item.getGroupInfo() != null) {
                    // The member count is followed by the plural string chosen for that same
                    // count; for example, 3 members uses the plural form for 3.
                    holder.descText.setText(item.getGroupInfo().getMemberCount() + BaseApplication.getInstance().getResources().getQuantityString(R.plurals.group_num_member, item.getGroupInfo().getMemberCount()));
                    holder.descText.setTextColor(ContextCompat.getColor(context, R.color.prompt_text));
                }
            } else {
                // 单聊
                if (item.getTargetId() == selfUid) {
                    holder.avatar.setImageResourceRestData(R.drawable.im_contact_self);
                } else {
                    holder.avatar.loadBuddyAvatar((int) item.getTargetId(), "", true);
                }
                // For one-to-one chats the description is chosen in this order: certified contact,
                // then user type 1, then last-seen. While a contact is online the text uses the
                // theme color, and target ids 1 and 2 show the official-account label when not
                // online.
                ContactBean contactValue = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId((int) item.getTargetId());
                if (contactValue != null && contactValue.isCertified()) {
                    holder.descText.setText(R.string.official_account);
                } else if (contactValue != null && contactValue.getUserType() == 1) {
                    holder.descText.setText(R.string.bot_account);
                } else {
                    UserLastSeen lastSeen = LastSeenManager.getInstance(CurrentUser.getUserId()).getOrEmpty((int) item.getTargetId());
                    if (lastSeen.getType() == UserLastSeen.Type.ONLINE) {
                        holder.descText.setTextColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
                        holder.descText.setText(R.string.time_online);
                    } else {
                        holder.descText.setTextColor(ContextCompat.getColor(context, R.color.prompt_text));
                        if (item.getTargetId() == 1L || item.getTargetId() == 2L) {
                            holder.descText.setText(R.string.official_account);
                        } else {
                            holder.descText.setText(LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType()));
                        }
                    }

                }

            }
            holder.nameText.setText(item.getDisplayName());
            // These lambdas capture the item and position of this bind, so a click refers to the
            // row as it was last bound.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onItemCheckChanged(item, position, buttonView, isChecked));
            holder.deleteButton.setOnClickListener((v) ->
                    onItemDeleteClicked(item, position, v));
            // Tapping the row body toggles its check box only in edit mode; the checked-change
            // listener then updates the selection.
            holder.contentLayout.setOnClickListener((v) -> onSwipeToggle(holder, v));
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_random_content, null));
        }

        void setEditable(boolean editable) {
            this.editable = editable;
            // Entering edit mode creates the selection list the first time. Leaving it clears both
            // selection records, and a full redraw shows or hides every check box.
            if (editable && selectedItems == null) {
                selectedItems = new ArrayList<>();
            }
            if (!editable && selectedItems != null) {
                selectedItems.clear();
                checkedPositions.clear();
            }
            notifyDataSetChanged();
        }

        private void onItemCheckChanged(ConversationCopy item, int position, CompoundButton buttonView, boolean isChecked) {
            setItemChecked(isChecked, item, position);
        }

        private void onItemDeleteClicked(ConversationCopy item, int position, View v) {
            // Any open swipe row is closed and forgotten before the delete is reported.
            swipeManager.closeCurrent();
            swipeManager.clearCurrent();
            if (deleteListener != null) {
                deleteListener.onDelete(item, position);
            }
        }

        private void onSwipeToggle(ItemViewHolder holder, View v) {
            if (editable) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        }

        private void setItemChecked(boolean checked, ConversationCopy item, int position) {
            // The item's sortKey is refreshed as well, and the position is added to or removed
            // from checkedPositions in step with the item in selectedItems.
            item.sortKey = position;
            if (checked) {
                checkedPositions.put(position, true);
                selectedItems.add(item);
            } else {
                checkedPositions.remove(position);
                selectedItems.remove(item);
            }
        }

        public void setOnDeleteListener(DeleteListener deleteListener) {
            this.deleteListener = deleteListener;
        }


        /**
         * Looks up all the row's subviews once at creation so onBindViewHolder can reuse them.
         */
        private static class ItemViewHolder extends RecyclerView.ViewHolder {
            SwipeLayout swipeLayout;
            HeadImageView avatar;
            TextView nameText;
            TextView descText;
            View contentLayout;
            CheckBox checkBox;
            View deleteButton;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                this.swipeLayout = itemView.findViewById(R.id.swipe_layout);
                this.avatar = itemView.findViewById(com.dorlalor.im.R.id.avatar);
                this.nameText = itemView.findViewById(com.dorlalor.im.R.id.name);
                this.descText = itemView.findViewById(R.id.desc);
                this.deleteButton = itemView.findViewById(R.id.btn_delete);
                this.checkBox = itemView.findViewById(R.id.check);
                this.contentLayout = itemView.findViewById(R.id.content_layout);
            }
        }

        /**
         * Implemented by the activity's onItemDeleted, which forwards the item and its row
         * position to removeItem.
         */
        public interface DeleteListener {
            void onDelete(ConversationCopy item, int position);
        }
    }
}
