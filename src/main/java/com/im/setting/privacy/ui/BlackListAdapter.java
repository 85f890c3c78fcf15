/*
 * Binds ContactBean rows into the black_list_item layout. Each row shows the display name, an id
 * line built from the user name and an avatar loaded by contact id. Each row also registers clicks
 * on the item, the swipe delete text and view_delete, so the adapter's child-click listener can
 * handle them. Edit mode, the swipe manager and the delete label are adapter-wide, so setEditMode
 * rebinds every row.
 */
package com.im.setting.privacy.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.model.ContactBean;

import java.util.List;

class BlackListAdapter extends BaseQuickAdapter<ContactBean, BaseViewHolder> {

    private boolean editMode;
    /**
     * Handed to every row's SwipeLayout so rows share one swipe state; it stays null until
     * setSwipeManager is called.
     */
    private SwipeManager swipeManager;
    private String deleteLabel;

    public BlackListAdapter(@Nullable List<ContactBean> data) {
        super(R.layout.black_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ContactBean item) {
        SwipeLayout swipeLayout = helper.getView(com.dorlalor.im.R.id.swipeLayout);
        if (swipeLayout != null) {
            swipeLayout.setSwipeManager(swipeManager);
        }
        // Any exception while binding is logged and swallowed, so the list keeps scrolling with
        // that row only partly bound.
        try {
            /*获取名字*/
            TextView tvName = helper.getView(com.zenlenix.R.id.tv_name);
            tvName.setText(item.getDisplayName());
            //条目
            helper.addOnClickListener(R.id.ll_item);
            helper.addOnClickListener(com.dorlalor.im.R.id.tv_delete);
            //取消拉黑
            helper.addOnClickListener(R.id.view_delete);
            View viewDelete = helper.getView(R.id.view_delete);
            if (isEditMode()) {
                viewDelete.setVisibility(View.VISIBLE);
            } else {
                viewDelete.setVisibility(View.GONE);
            }
            // A null or empty label keeps the tv_delete text from the layout.
            if (!TextUtils.isEmpty(deleteLabel)) {
                ((TextView) helper.getView(com.dorlalor.im.R.id.tv_delete)).setText(deleteLabel);
            }
            HeadImageView headImageView = helper.getView(R.id.iv_photo);
            headImageView.loadAvatarByIdOnly(item.getContactId(), false);
            //显示对方的账号id
            helper.setText(R.id.tv_id, helper.itemView.getContext().getString(R.string.contact_black_id, item.getUserName()));

            View line = helper.getView(com.dorlalor.im.R.id.line);
            if (line != null) {
                // Hides the divider only on the row at layout position 0. Visibility is written
                // only when it differs, because recycled rows may still carry the other state.
                if (helper.getLayoutPosition() == 0) {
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

    public void setDeleteLabel(String deleteLabel) {
        this.deleteLabel = deleteLabel;
    }

    /**
     * Closes and forgets any swiped-open row before the full rebind, so no row stays open while
     * the view_delete controls appear or vanish.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (swipeManager != null) {
            swipeManager.closeCurrent();
            swipeManager.clearCurrent();
        }
        notifyDataSetChanged();
    }

    public void setSwipeManager(SwipeManager swipeManager) {
        this.swipeManager = swipeManager;
    }
}
