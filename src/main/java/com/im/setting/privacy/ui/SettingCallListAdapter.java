/*
 * Binds SelectedResultBean rows into the exceptions_item layout and tracks a multi-selection for
 * edit mode. convert takes the name from nicknameMode, shows checkboxes and blocks swiping while
 * editing, and picks the avatar, name icon and count badge from the bean's type. toggleSelection
 * flips one bean's membership and rebinds only its row, while setEditMode rebinds everything.
 * getSelectedList returns the live list, which is null until the first selection check.
 */
package com.im.setting.privacy.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;
import com.im.setting.bean.SelectedResultBean;
import com.im.setting.manager.SettingManager;

import java.util.ArrayList;
import java.util.List;

public class SettingCallListAdapter extends BaseQuickAdapter<SelectedResultBean, BaseViewHolder> {
    private SwipeManager swipeManager;
    private boolean editMode;
    /**
     * Created lazily by isSelected. Membership goes through contains and remove, so it follows
     * SelectedResultBean's equals.
     */
    private ArrayList<SelectedResultBean> selectedList;
    private boolean nicknameMode;

    public SettingCallListAdapter(@Nullable List<SelectedResultBean> data) {
        super(R.layout.exceptions_item, data);
    }

    /**
     * Besides answering, this creates the empty list on its first call, so toggleSelection can add
     * to it straight after a false result.
     */
    private boolean isSelected(SelectedResultBean resultBean) {
        if (selectedList == null) {
            selectedList = new ArrayList<>();
            return false;
        } else {
            return selectedList.contains(resultBean);
        }
    }

    public void toggleSelection(SelectedResultBean resultBean, int pos) {
        if (isSelected(resultBean)) {
            selectedList.remove(resultBean);
        } else {
            selectedList.add(resultBean);
        }

        // pos indexes the data, so the header count is added to reach the adapter position: pos 3
        // with one header notifies position 4.
        notifyItemChanged(pos + getHeaderLayoutCount());
    }

    @Override
    protected void convert(BaseViewHolder helper, final SelectedResultBean selectedResultBean) {
        SwipeLayout swipeLayout = helper.getView(com.dorlalor.im.R.id.swipeLayout);
        if (swipeLayout != null) {
            swipeLayout.setSwipeManager(swipeManager);
        }
        try {
            /*获取名字*/
            TextView tvName = helper.getView(com.zenlenix.R.id.tv_name);
            // Nickname mode resolves the name through getDisplayName with the current user's id;
            // otherwise the bean's plain name is shown.
            if (nicknameMode) {
                tvName.setText(selectedResultBean.getDisplayName(CurrentUser.getUserId()));
            } else {
                tvName.setText(selectedResultBean.getName());
            }
            //条目
            helper.addOnClickListener(R.id.ll_item);
            helper.addOnClickListener(com.dorlalor.im.R.id.tv_delete);
            //复选框
            ImageView imgSelect = helper.getView(R.id.imgSelect);
            // Entering edit mode closes any open swipe on the row, and swiping stays disabled
            // until edit mode ends.
            if (editMode) {
                imgSelect.setVisibility(View.VISIBLE);
                swipeLayout.setOpen(false);
            } else {
                imgSelect.setVisibility(View.GONE);
            }
            swipeLayout.setDisabled(editMode);
            if (isSelected(selectedResultBean)) {
                imgSelect.setBackgroundResource(R.drawable.im_contact_checkbox_checked_green);
                // Only the checked drawable is tinted, with the current user's theme color from
                // SettingManager.
                imgSelect.getBackground().setTint(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
            } else {
                imgSelect.setBackgroundResource(R.drawable.im_contact_checkbox_unchecked);
            }
            HeadImageView headImageView = helper.getView(R.id.iv_photo);

            TextView dialogCount = helper.getView(R.id.tagDialogCount);
            // Type 2 shows a team avatar and a group icon before the name, type 1 a buddy avatar,
            // and type 3 the label icon with a count badge. Types 1 and 3 clear the leading
            // drawable so a recycled row does not keep the group icon. Any other type leaves
            // avatar, badge and drawable as the recycled view had them.
            if (selectedResultBean.getType() == 2) {
                dialogCount.setVisibility(View.GONE);
                headImageView.loadTeamHeadSimple(selectedResultBean.getId() + "", false);
                tvName.setCompoundDrawablePadding(8);
                tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(tvName.getContext(), R.drawable.group_icon), null, null, null);
            } else if (selectedResultBean.getType() == 1) {
                dialogCount.setVisibility(View.GONE);
                headImageView.loadBuddyAvatar(selectedResultBean.getId(), "", false);
                tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            } else if (selectedResultBean.getType() == 3) {
                Object o = selectedResultBean.getExtra();
                // The badge appears only when extra is a Number, shown through intValue, so an
                // extra of 5L or 5.0 gives 5.
                if (o instanceof Number) {
                    int count = ((Number) o).intValue();
                    dialogCount.setVisibility(View.VISIBLE);
                    dialogCount.setText(String.format(dialogCount.getResources().getString(R.string.nt_tag_dialog_count), count));
                } else {
                    dialogCount.setVisibility(View.GONE);
                }
                headImageView.setImageResource(R.drawable.ic_label);
                tvName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            }

            helper.setText(R.id.tv_id, selectedResultBean.getDisplayId());

            View line = helper.getView(com.dorlalor.im.R.id.line);
            if (line != null) {
                // Hides the divider when the layout position equals the data size. Positions count
                // header rows, so with one header this is the last data row.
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
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    public boolean isEditMode() {
        return editMode;
    }

    public List<SelectedResultBean> getSelectedList() {
        return selectedList;
    }

    public boolean isNicknameMode() {
        return nicknameMode;
    }

    public void setSwipeManager(SwipeManager swipeManager) {
        this.swipeManager = swipeManager;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode empties the selection, and the full rebind then redraws every checkbox
        // as unchecked.
        if (!editMode && selectedList != null) {
            selectedList.clear();
        }
        notifyDataSetChanged();
    }

    public void setNicknameMode(boolean nicknameMode) {
        // No notify call is made, so only rows bound afterwards use the new name source.
        this.nicknameMode = nicknameMode;
    }
}
