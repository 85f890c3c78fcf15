/*
 * Turns a folder's conversation list into typed adapter rows and keeps a few extra rows in step
 * with it. buildItems makes one type 1 row per ConversationItem. It puts a message-sync row (3)
 * and a file-sync row (4) in front only when isAllFolder() holds. When the list is null or empty,
 * it adds the single shared emptyItem placeholder (2) instead. folderIds mirrors the dialog ids of
 * the type 1 rows so containsFolder is a set lookup rather than a scan; buildItems rebuilds it,
 * and addConversation and removeItem update it. The placeholder is dropped when a conversation is
 * added and put back when the last conversation row is removed. The one FolderEmptyHolder created
 * for it is kept so refreshEmptyHolder can switch it between its loading and empty looks.
 */
package com.im.chat.recent.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.R;
import com.im.chat.recent.ConversationItem;
import com.im.chat.recent.ConversationCallback;
import com.im.chat.recent.ConversationLoadingView;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.adapter.BaseViewHolder2;
import com.im.common.adapter.MultiItem;
import com.im.common.adapter.ViewWrapperHolder;
import com.im.main.CurrentUser;
import com.im.setting.NewOrEditFolderActivity;
import com.im.setting.dataManager.syncfile.HorizontalSyncFileView;
import com.im.setting.dataManager.syncmsg.HorizontalSyncMsgView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ConversationFolderAdapter extends ConversationAdapter {

    /**
     * Holder for the placeholder row; it has a loading spinner and an empty panel, and which one
     * shows is decided in refresh().
     */
    final class FolderEmptyHolder extends BaseViewHolder2 {
        private View emptyView;
        private ConversationLoadingView loadingView;
        private TextView titleView;
        private TextView hintView;
        private TextView actionView;
        private ImageView iconView;
        public FolderEmptyHolder(ViewGroup parent) {
            super(createView(R.layout.folder_list_empty, parent), false);
        }

        /**
         * Does nothing in the all-conversations folder, where refresh() also hides the action
         * text, so this only opens the folder editor for a specific folder.
         */
        void openNewFolder(View view) {
            if (!isAllFolder()) {
                NewOrEditFolderActivity.start(view.getContext(), getFolderData());
            }
        }

        /**
         * True while data is still arriving: either the current user's dialogs have not been
         * refreshed yet or the router for accountId has not finished loading. In that case
         * refresh() shows the spinner instead of the empty panel.
         */
        private boolean isEmptyState() {
            return !ConversationManager.isDialogsRefreshed(CurrentUser.getUserId())
                    || !ConversationRouter.getInstance(accountId).isLoaded2();
        }

        /**
         * Once loading is done, the all-conversations folder shows the "no dialog" icon and title
         * with hint and action hidden. Any other folder shows the "folder empty" text, a hint and
         * an "edit folder" action.
         */
        public void refresh() {
            if (isEmptyState()) {
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (isAllFolder()) {
                    iconView.setImageResource(R.drawable.no_dialog);
                    titleView.setText(R.string.folder_no_dialog);
                    hintView.setVisibility(View.GONE);
                    actionView.setText(R.string.folder_new_message);
                    actionView.setVisibility(View.GONE);
                } else {
                    iconView.setImageResource(R.drawable.folder_empty);
                    titleView.setText(R.string.folder_empty);
                    hintView.setVisibility(View.VISIBLE);
                    hintView.setText(R.string.folder_empty_hint);
                    actionView.setText(R.string.edit_folder);
                    actionView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void bindData(int position, Object data) {
            refresh();
        }

        @Override
        public void initView(View rootView) {
            emptyView = rootView.findViewById(R.id.empty_view);
            loadingView = rootView.findViewById(R.id.loading_v);
            titleView = rootView.findViewById(R.id.title_tv);
            hintView = rootView.findViewById(R.id.hint_tv);
            actionView = rootView.findViewById(R.id.click_tv);
            iconView = rootView.findViewById(butterknife.R.id.icon);
            // The action text is the only click target in the placeholder.
            actionView.setOnClickListener(view -> openNewFolder(view));
        }
    }

    // View types: 1 conversation, 2 empty placeholder, 3 message sync, 4 file sync
    private final MultiItem emptyItem = new MultiItem<>(2, null);
    /**
     * Dialog ids of the conversation rows currently in data; cleared and refilled by buildItems.
     */
    private final HashSet<String> folderIds = new HashSet<>();
    /**
     * Last holder created for view type 2; it stays null until the placeholder has been laid out
     * at least once, hence the null check in refreshEmptyHolder.
     */
    private FolderEmptyHolder emptyHolder;

    public ConversationFolderAdapter(String accountId, long ownerId, ConversationCallback itemListener) {
        super(accountId, ownerId, itemListener);
    }

    @Override
    public MultiItem removeItem(int position) {
        // The parent removes the row first; only a type 1 row has an id to drop from folderIds,
        // while sync rows and the placeholder carry null data.
        MultiItem item = super.removeItem(position);
        if (item != null) {
            switch (item.getItemType()) {
                case 1:
                    ConversationItem data = (ConversationItem) item.getData();
                    folderIds.remove(data.getDialogId());
                    break;
            }
        }
        // Removing the last conversation row brings the placeholder back, with a full rebind
        // because the row count changes in two places.
        if (!hasConversations()) {
            data.add(emptyItem);
            notifyDataSetChanged();
        }
        return item;
    }

    @Override
    public void addConversation(ConversationItem conversationItem, boolean isSelected) {
        // List.remove returns true only if the placeholder was present, so the full rebind happens
        // only on the first conversation after an empty state.
        if (data.remove(emptyItem)) {
            notifyDataSetChanged();
        }
        // The id is recorded before the parent inserts the row so containsFolder already answers
        // true during the insert.
        folderIds.add(conversationItem.getDialogId());
        super.addConversation(conversationItem, isSelected);
    }

    /**
     * Linear scan for any type 1 row; sync rows (3, 4) and the placeholder (2) do not count.
     */
    public boolean hasConversations() {
        for (MultiItem item : data) {
            if (item.getItemType() == 1) {
                return true;
            }
        }
        return false;
    }

    public boolean containsFolder(String dialogId) {
        return folderIds.contains(dialogId);
    }

    public void refreshEmptyHolder() {
        if (emptyHolder != null) {
            emptyHolder.refresh();
        }
    }

    @Override
    public List<MultiItem> buildItems(List<ConversationItem> list) {
        List<MultiItem> newList = new ArrayList<>();
        // Sync rows come first, so in the all-conversations folder conversation rows start at
        // index 2.
        if (isAllFolder()) {
            newList.add(new MultiItem(3, null));
            newList.add(new MultiItem(4, null));
        }
        // Cleared on every rebuild so ids from the previous list do not linger.
        folderIds.clear();
        if (list != null && list.size() > 0) {
            for (int i = 0, N = list.size(); i < N; i++) {
                newList.add(new MultiItem(1, list.get(i)));
                folderIds.add(list.get(i).getDialogId());
            }
        } else {
            // The same emptyItem instance is reused, which lets data.remove(emptyItem) find it
            // later by identity.
            newList.add(emptyItem);
            refreshEmptyHolder();
        }
        return newList;
    }

    @Override
    public BaseViewHolder2 createOtherHolder(ViewGroup parent, int viewType) {
        // Type 2 holders are remembered for refreshEmptyHolder; types 3 and 4 wrap fresh sync
        // views. Any other type gets null here.
        if (viewType == 2) {
            emptyHolder = new FolderEmptyHolder(parent);
            return emptyHolder;
        } else if (viewType == 3) {
            return new ViewWrapperHolder<>(new HorizontalSyncMsgView(parent.getContext()));
        } else if (viewType == 4) {
            return new ViewWrapperHolder<>(new HorizontalSyncFileView(parent.getContext()));
        }
        return null;
    }
}
