/*
 * A tab strip built on BaseIndicator that shows one tab per FolderMenu, with its name and unread
 * badge, and adds an edit mode on top of the base selection. Taps and long presses reach
 * FolderItemAdapter. A tap on the tab that is already selected, outside edit mode, goes to the
 * OnEditChangeListener instead of reselecting it, and a long press turns edit mode on. Changing
 * edit mode redraws every tab and tells the listener, and bindFolders hides the whole strip unless
 * there are at least two folders.
 */
package com.im.chat.recent.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.common.view.BaseIndicator;

import java.util.List;

/**
 * The folder tabs above the chat list: one tab per folder with its unread count. Tapping the
 * selected tab again is passed on (jump to the next unread chat); a long press starts edit mode.
 */
public class MainFolderIndicator extends BaseIndicator<FolderMenu> {
    public interface OnEditChangeListener {
        void onCurrentItemClicked();

        void onEditModeChanged(boolean editMode);
    }

    private OnEditChangeListener editListener;
    private boolean editMode;

    public MainFolderIndicator(Context context) {
        super(context);
    }

    public MainFolderIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainFolderIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getIndicatorTarget() {
        // The base indicator places its selection marker against each tab's name view.
        return R.id.tv_name;
    }

    @Override
    public ItemAdapter<FolderMenu> getDataAdapter() {
        return new FolderItemAdapter();
    }

    public void setEditListener(OnEditChangeListener editListener) {
        this.editListener = editListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditModel(boolean editMode) {
        // Setting the current value returns early, with no redraw and no listener call, so
        // exitEditMode does nothing when edit mode is already off.
        if (this.editMode == editMode) {
            return;
        }
        this.editMode = editMode;
        adapter.notifyDataSetChanged();
        if (editListener != null) {
            editListener.onEditModeChanged(editMode);
        }
    }

    public void exitEditMode() {
        setEditModel(false);
    }

    public void bindFolders(int position, List<FolderMenu> folders) {
        setTabs(position, folders);
        // Zero or one folder hides the strip (GONE); two or more folders show it.
        setVisibility(folders.size() > 1 ? VISIBLE : GONE);
    }

    public String getSelectItemId() {
        FolderMenu selected = getSelect();
        // With nothing selected, the id "All" stands for the selection.
        return selected == null ? "All" : selected.getFolderId();
    }

    public void selectFolder(FolderMenu folder) {
        List<FolderMenu> folders = getData();
        for (int i = 0; i < folders.size(); i++) {
            // Tabs are matched by folder id, not by object, so a newly built FolderMenu with the
            // same id selects the existing tab; if no id matches, the selection stays as it was.
            if (folders.get(i).getFolderId().equals(folder.getFolderId())) {
                select(i, true);
                return;
            }
        }
    }

    /** The unread counts of the folders changed. */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    class FolderItemAdapter extends ItemAdapter<FolderMenu> {
        @NonNull
        @Override
        public ItemHolder<FolderMenu> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FolderItemHolder(inflate(R.layout.main_folder_indicator_item, parent));
        }

        @Override
        public void onItemClick(int position, View itemView, FolderMenu data) {
            // The comparison is by identity with the selected object. In edit mode a tap on the
            // selected tab falls through to the base handling.
            if (data == getSelect() && !editMode) {
                if (editListener != null) {
                    editListener.onCurrentItemClicked();
                }
                return;
            }
            super.onItemClick(position, itemView, data);
        }

        @Override
        public void onItemLongClick(int position, View itemView, FolderMenu data) {
            // A long press on any tab enters edit mode; the press itself does not change the
            // selection.
            setEditModel(true);
        }
    }

    class FolderItemHolder extends ItemHolder<FolderMenu> {
        TextView title;
        TextView unread;

        FolderItemHolder(View view) {
            super(view);
            // Returning true consumes the long press, so Android fires no tap after it.
            view.setOnLongClickListener(v -> {
                adapter.onItemLongClick(getAdapterPosition(), v, data);
                return true;
            });
        }

        @Override
        public void findViews(View itemView) {
            title = itemView.findViewById(R.id.tv_name);
            unread = itemView.findViewById(R.id.unread_tv);
        }

        @Override
        public void bindData(int position, FolderMenu item) {
            // The all folder shows a localized label instead of its own title.
            title.setText(item.isAllFolder() ? getContext().getString(R.string.folder_all) : item.getTitle());
            title.setSelected(item == getSelect());
            int count = item.getShownCount();
            // A count of zero or less hides the badge, but the text is still set.
            unread.setVisibility(count > 0 ? VISIBLE : GONE);
            unread.setText(String.valueOf(count));
        }
    }
}
