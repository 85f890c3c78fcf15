/*
 * Binds the exceptions to the last-seen setting into a list. Each row shows an avatar, a name and
 * an always-online or always-offline label, with swipe-to-delete and a checkbox edit mode. The
 * host sets the display name format and the swipe manager before rows are bound. It switches edit
 * mode through setEditMode, which clears the selection when leaving the mode and redraws every
 * row. Both toggleSelection and convert go through isSelected, which creates the selection list on
 * first use.
 */
package com.im.setting.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.im.R;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.item.OnlineStatusExceptionItem;
import com.im.setting.manager.SettingManager;

import im.user.LastSeenSetting;

import java.util.ArrayList;
import java.util.List;

public class OnlineStatusExceptionsAdapter extends BaseQuickAdapter<OnlineStatusExceptionItem, BaseViewHolder> {
    private boolean editMode;
    private String displayNameFormat;
    /**
     * Items ticked in edit mode; stays null until isSelected first runs from a bind or a toggle.
     */
    private ArrayList<OnlineStatusExceptionItem> selectedItems;
    private SwipeManager swipeManager;

    public OnlineStatusExceptionsAdapter(@Nullable List<OnlineStatusExceptionItem> data) {
        super(R.layout.exceptions_item, data);
    }

    /**
     * On first use this creates the list and answers false without searching, since a new list can
     * hold nothing.
     */
    private boolean isSelected(OnlineStatusExceptionItem item) {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
            return false;
        }
        // Membership uses the item's equals, so a rebuilt item equal to a selected one also counts
        // as selected.
        return selectedItems.contains(item);
    }

    /**
     * Flips the item's membership and redraws only its row; the data position is shifted by the
     * header count, e.g. data position 2 with one header refreshes adapter row 3.
     */
    public void toggleSelection(OnlineStatusExceptionItem item, int position) {
        if (isSelected(item)) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
        notifyItemChanged(position + getHeaderLayoutCount());
    }

    @Override
    protected void convert(BaseViewHolder helper, OnlineStatusExceptionItem item) {
        SwipeLayout swipeLayout = helper.getView(com.dorlalor.im.R.id.swipeLayout);
        if (swipeLayout != null) {
            swipeLayout.setSwipeManager(swipeManager);
        }
        HeadImageView headImageView = helper.getView(R.id.iv_photo);
        TextView tvLastLoginTime = helper.getView(com.zenlenix.R.id.tv_name);
        // The current user's own entry gets a fixed string and the self icon instead of a display
        // name and a loaded avatar.
        if (item.getContactId() == CurrentUser.getUserId()) {
            tvLastLoginTime.setText(tvLastLoginTime.getContext().getString(R.string.my_storage));
            headImageView.setImageResource(R.drawable.im_contact_self);
        } else {
            tvLastLoginTime.setText(item.getDisplayName(displayNameFormat));
            // The avatar is looked up by the contact id turned into a string.
            headImageView.loadAvatarByIdOnly(item.getContactId() + "", false);
        }
        // Registers the row body and the delete button as clickable children, so taps are reported
        // with this row's position.
        helper.addOnClickListener(R.id.ll_item);
        helper.addOnClickListener(com.dorlalor.im.R.id.tv_delete);

        ImageView imgSelect = helper.getView(R.id.imgSelect);
        // Edit mode shows the checkbox and closes any open swipe; swiping is then disabled below,
        // so a row can't be swiped while selecting.
        if (editMode) {
            imgSelect.setVisibility(View.VISIBLE);
            swipeLayout.setOpen(false);
        } else {
            imgSelect.setVisibility(View.GONE);
        }
        swipeLayout.setDisabled(editMode);
        // A checked box is tinted with the current user's theme color; the unchecked drawable gets
        // no tint.
        if (isSelected(item)) {
            imgSelect.setBackgroundResource(R.drawable.im_contact_checkbox_checked_green);
            imgSelect.getBackground().setTint(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
        } else {
            imgSelect.setBackgroundResource(R.drawable.im_contact_checkbox_unchecked);
        }

        TextView tvLastLoginStatus = helper.getView(R.id.tv_id);
        // Settings other than OFFLINE and ONLINE set empty text, which also clears text left from
        // a recycled row.
        if (item.getSetting() == LastSeenSetting.OFFLINE) {
            tvLastLoginStatus.setText(R.string.always_offline);
        } else if (item.getSetting() == LastSeenSetting.ONLINE) {
            tvLastLoginStatus.setText(R.string.always_online);
        } else {
            tvLastLoginStatus.setText("");
        }
        View line = helper.getView(com.dorlalor.im.R.id.line);
        if (line != null) {
            // Hides the divider on the row whose layout position equals the data size; with
            // exactly one header that is the last data row, e.g. 3 items at layout positions 1 to
            // 3 hide it at 3. Visibility is only changed when it differs.
            if (helper.getLayoutPosition() == getData().size()) {
                if (line.getVisibility() != View.GONE) {
                    line.setVisibility(View.GONE);
                }
            } else {
                if (line.getVisibility() != View.VISIBLE) {
                    line.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Returns the adapter's own list, so callers see later toggles and clears.
     */
    public List<OnlineStatusExceptionItem> getSelectedItems() {
        return selectedItems;
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public void setSwipeManager(SwipeManager swipeManager) {
        this.swipeManager = swipeManager;
    }

    /**
     * Leaving edit mode drops every selection; all rows are redrawn so checkboxes and swipe
     * enabling follow the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode && selectedItems != null) {
            selectedItems.clear();
        }
        notifyDataSetChanged();
    }

    public void setDisplayNameFormat(String displayNameFormat) {
        this.displayNameFormat = displayNameFormat;
    }

}
