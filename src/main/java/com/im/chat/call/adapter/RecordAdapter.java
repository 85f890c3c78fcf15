/*
 * Shows a list of call records in a RecyclerView, each row with a swipe-to-delete button, plus an
 * edit mode that shows checkboxes for multi-select. The records list is what gets drawn.
 * selectedRecords holds the checked entries and is kept in step by the checkbox listener set in
 * onBindViewHolder, and after each change the listener is told whether every row is checked. One
 * SwipeManager is shared by all rows so the adapter can close whichever row is open. Row clicks,
 * deletes and select-all changes are reported to OnRecordActionListener. The adapter changes its
 * own lists only in setRecords, removeRecords and deleteSelected.
 */
package com.im.chat.call.adapter;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.im.R;
import com.im.chat.call.model.CallRecordEntity;
import com.im.common.widget.SwipeLayout;
import com.im.common.widget.SwipeManager;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import im.CallRecord;
import im.GroupCall;
import im.PrivateCall;

import app.util.CooldownFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder>{
    private final List<CallRecordEntity> records = new ArrayList<>();          // 通话记录列表
    /**
     * A HashSet, so membership, removeAll and contains all rely on the equals and hashCode of
     * CallRecordEntity.
     */
    private final Set<CallRecordEntity> selectedRecords = new HashSet<>();      // 选中状态的记录
    private final OnRecordActionListener listener;                              // 事件回调监听器
    private boolean editMode;                                                   // 是否处于编辑（多选）模式
    /**
     * Only read when rows are bound, to pre-check their boxes. It can be true while
     * selectedRecords is empty.
     */
    private boolean allSelected;                                                // 是否全选
    private final SwipeManager swipeManager = new SwipeManager();               // 滑动删除管理器

    public RecordAdapter(OnRecordActionListener listener) {
        this.listener = listener;
    }

    /**
     * 加载头像（区分群聊 / 个人）
     *
     * @param headImageView 头像控件
     * @param iid           群ID或好友ID
     * @param uname         用户名/群名
     * @param isGroup       是否为群聊
     */
    private void bindHeadImage(HeadImageView headImageView, String iid, String uname, boolean isGroup) {
        // An empty id returns without loading anything, so the view keeps whatever image it had
        // before.
        if (TextUtils.isEmpty(iid)) {
            return;
        }
        // For private calls the id is the int user id turned into a decimal string in
        // onBindViewHolder, so parseInt gets the same number back.
        if (isGroup) {
            // 加载群头像
            headImageView.loadGroupHeadByGroupIDFullWithCache(iid, uname, false, true);
        } else {
            // 加载个人头像
            headImageView.loadBuddyAvatar(Integer.parseInt(iid), uname, true);
        }
    }

    /**
     * 通知外部当前选择状态是否全选
     */
    private void notifySelectionChanged() {
        if (listener != null) {
            // Compares sizes, not contents. With 5 records and 5 selected this reports true, and
            // with 0 records and nothing selected it also reports true.
            listener.onSelectionAllChanged(selectedRecords.size() == records.size());
        }
    }

    /**
     * RecyclerView 条目数量
     */
    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * 清空选中状态
     */
    public void clearSelection() {
        // Only the set is cleared. allSelected and the visible checkboxes stay as they are until
        // the rows are bound again.
        selectedRecords.clear();
    }

    /**
     * 重置滑动删除状态（关闭正在展开的项）
     */
    public void resetSwipeState() {
        // Closes the currently open row, then drops it from the manager.
        swipeManager.closeCurrent(false);
        swipeManager.clearCurrent();
    }

    /**
     * 获取选中的所有记录 Entity
     */
    public Collection<CallRecordEntity> getSelectedRecords() {
        // Returns the live set itself, so any change the caller makes alters the selection.
        return selectedRecords;
    }

    /**
     * 是否有选中项
     */
    public boolean hasSelection() {
        return !selectedRecords.isEmpty();
    }

    /**
     * 是否处于编辑模式
     */
    public boolean isEditMode() {
        return editMode;
    }

    /**
     * 是否全选状态
     */
    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * 发送条目点击事件到外部监听器
     */
    private void onItemClick(ViewHolder holder, int position, View itemView) {
        // In edit mode a tap flips the checkbox. Its change listener then runs onCheckChanged, so
        // the selection set and the all-selected callback update through that single path.
        if (editMode) {
            //编辑模式下，点击就是修改checkbox的选择
            holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
        } else {
            if (listener != null) {
                listener.onRecordClick(records.get(position));
            }
        }
    }

    /**
     * 处理Checkbox 状态变化（维护 selectedRecords）
     */
    private void onCheckChanged(CallRecordEntity record, CompoundButton buttonView, boolean isChecked) {
        // Runs on every checkbox change, including a tap on the row. Because a HashSet is used,
        // adding or removing the same record twice has no further effect.
        if (isChecked) {
            selectedRecords.add(record);
        } else {
            selectedRecords.remove(record);
        }
        notifySelectionChanged();
    }

    /**
     * 滑动删除点击事件
     */
    private void onDeleteClick(ViewHolder holder, CallRecordEntity record, View v) {
        // Closes and forgets the open row before the listener is told. The record stays in records
        // until removeRecords or deleteSelected is called.
        swipeManager.closeCurrent();
        swipeManager.clearCurrent();
        if (listener != null) {
            // The absolute position is read at click time, so it reflects inserts and removals
            // made since the row was bound.
            listener.onRecordDelete(holder.getAbsoluteAdapterPosition(), record);
        }
    }

    /**
     * 绑定 RecyclerView 每个条目的数据与事件
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Set again on every bind because holders are reused for other rows.
        holder.contentContainer.setOnClickListener(v -> onItemClick(holder, position, v));
        // All rows share one manager.
        holder.mSwipeLayout.setSwipeManager(swipeManager);

        CallRecordEntity record = records.get(position);
        CallRecord callRecord = record.callRecord;
        Resources res = holder.itemView.getResources();

        // For example, if the initiator is 42 and the current user is 42, the call is outgoing.
        boolean outgoing = callRecord.getInitiator() == CurrentUser.getUserId();
        boolean isGroupCall = callRecord.getDataCase() == CallRecord.DataCase.GROUP_CALL;

        // 设置头像 & 名称（群聊/个人）
        if (isGroupCall) {
            GroupCall groupCall = callRecord.getGroupCall();
            bindHeadImage(holder.mIvHead, groupCall.getGroupId() + "", groupCall.getGroupName(), true);
            holder.mTvName.setText(record.getGroupName());
        } else {
            PrivateCall privateCall = callRecord.getPrivateCall();
            // For an outgoing private call the row shows the other party. For an incoming one it
            // shows the initiator. If user 42 called user 7, user 42 sees 7 and user 7 sees 42.
            final int userId = outgoing ? privateCall.getOtherParty() : callRecord.getInitiator();
            ContactBean contactBean = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(userId);
            // A null contact means the user is not in the current user's contacts. The avatar is
            // still loaded by id, but the name is left blank.
            if (contactBean != null) {
                //根据userId查询联系人来显示头像或者名称
                bindHeadImage(holder.mIvHead, userId + "", contactBean.getDisplayName(), false);
                holder.mTvName.setText(contactBean.getDisplayName());
            } else {
                //找不到联系人时不显示名称
                bindHeadImage(holder.mIvHead, userId + "", "", false);
                holder.mTvName.setText("");
            }
        }

        // 关于通话描述文字的展示
        String meetingName = callRecord.getGroupCall().getMeetingName();
        switch (callRecord.getType()) {
            case FINISHED:
                holder.mTvDesc.setVisibility(View.VISIBLE);
                // The meeting name is appended only for a group call whose meeting name is
                // non-empty and differs from the group name. For example, meeting "Weekly" in
                // group "Team" shows the formatted duration, a dash, then "Weekly".
                if (!isGroupCall || TextUtils.isEmpty(meetingName)
                        || TextUtils.equals(meetingName, callRecord.getGroupCall().getGroupName())) {
                    // Duration is divided by 1000 before the int cast, so 65999 becomes 65.
                    holder.mTvDesc.setText(CooldownFormatter.formatDuration((int) (callRecord.getDuration() / 1000)));
                } else {
                    //群聊的callRecord会有会议名称
                    holder.mTvDesc.setText(String.format("%s-%s", CooldownFormatter.formatDuration((int) (callRecord.getDuration() / 1000)), meetingName));
                }
                holder.mTvName.setCompoundDrawablesRelativeWithIntrinsicBounds(res.getDrawable(R.drawable.av_call_record_answer), null, null, null);
                break;
            case REJECTED:
                holder.mTvDesc.setVisibility(View.VISIBLE);
                holder.mTvDesc.setText(holder.itemView.getResources().getString(R.string.av_call_record_reject));
                holder.mTvName.setCompoundDrawablesRelativeWithIntrinsicBounds(res.getDrawable(R.drawable.av_call_record_decline), null, null, null);
                break;
            // Every type other than FINISHED and REJECTED is shown as canceled, with the
            // missed-call icon.
            default:
                holder.mTvDesc.setVisibility(View.VISIBLE);
                holder.mTvDesc.setText(holder.itemView.getResources().getString(R.string.av_call_canceled));
                holder.mTvName.setCompoundDrawablesRelativeWithIntrinsicBounds(res.getDrawable(R.drawable.av_call_record_miss), null, null, null);
                break;
        }

        //关于通话时间的展示
        if (DateUtils.isToday(callRecord.getTimestamp())) {
            holder.mTvDate.setText(DateUtils.formatDateTime(holder.itemView.getContext(), callRecord.getTimestamp(),
                    DateUtils.FORMAT_SHOW_TIME));
        } else {
            holder.mTvDate.setText(DateUtils.formatDateTime(holder.itemView.getContext(), callRecord.getTimestamp(),
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR));
        }

        //向外拨打的电话显示外呼图标
        holder.mTvDate.setCompoundDrawablesRelativeWithIntrinsicBounds(outgoing ?
                res.getDrawable(R.drawable.av_call_outgoing) : null, null, null, null);

        // 多选模式
        holder.mCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The old listener is removed first so that restoring this row's checked state does not
        // fire the listener bound for the previous record and alter selectedRecords.
        holder.mCheckBox.setOnCheckedChangeListener(null);
        // A row is checked if all are selected or if the row's own record is in the set.
        holder.mCheckBox.setChecked(allSelected || selectedRecords.contains(record));
        // The new listener captures this row's record, so later toggles update the right entry.
        holder.mCheckBox.setOnCheckedChangeListener((buttonView, isChecked)
                -> onCheckChanged(record, buttonView, isChecked));


        //删除按钮点击
        holder.mBtnDelete.setOnClickListener(v -> onDeleteClick(holder, record, v));
    }

    /**
     * 创建条目ViewHolder
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_av_call_record, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 删除选中的记录
     */
    public void deleteSelected() {
        // Nothing is notified here. The rows redraw only when the caller notifies the adapter.
        records.removeAll(selectedRecords);
        selectedRecords.clear();
    }

    /**
     * 移除指定电话记录
     *
     * @param callRecordEntities 需要移除的电话记录
     */
    public void removeRecords(Collection<CallRecordEntity> callRecordEntities) {
        // Removes from both collections so the selection never keeps records that are no longer
        // listed.
        records.removeAll(callRecordEntities);
        selectedRecords.removeAll(callRecordEntities);
    }

    /**
     * 设置编辑状态
     *
     * @param editMode true会展示checkbox
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setEditMode(boolean editMode) {
        // The open swipe row is closed before switching, so no row stays open while checkboxes
        // appear or disappear.
        resetSwipeState();
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * 设置电话记录数据
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setRecords(@NonNull List<CallRecordEntity> records) {
        // Copies the items into the adapter's own list. selectedRecords and allSelected are left
        // unchanged.
        this.records.clear();
        this.records.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * 调整全选中状态
     *
     * @param allSelected 是否要全部选中
     */
    public void setAllSelected(boolean allSelected) {
        // Only stores the flag. Rows pick it up at their next bind, and selectedRecords is not
        // touched.
        this.allSelected = allSelected;
    }

    /**
     * 切换全选/取消全选状态
     */
    @SuppressLint("NotifyDataSetChanged")
    public void toggleSelectAll() {
        allSelected = !allSelected;
        // Turning on in edit mode adds every record to the set. Turning off, or turning on outside
        // edit mode, empties the set. In the second case allSelected can be true while nothing is
        // selected.
        if (allSelected && editMode) {
            selectedRecords.addAll(records );
        } else {
            selectedRecords.clear();
        }
        // Redraws all rows. onSelectionAllChanged is not called from here.
        notifyDataSetChanged();
    }

    /**
     * 事件监听接口
     */
    public interface OnRecordActionListener {
        void onRecordClick(CallRecordEntity record);                         // 条目点击

        void onRecordDelete(int position, CallRecordEntity record);          // 删除

        void onSelectionAllChanged(boolean isFullChecked);                   // 全选状态变更
    }

    /**
     * ViewHolder：记录条目视图
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_head)
        HeadImageView mIvHead;              // 头像

        @BindView(com.zenlenix.R.id.tv_name)
        TextView mTvName;                   // 名称

        @BindView(R.id.tv_desc)
        TextView mTvDesc;                   // 描述（时长/状态）

        @BindView(R.id.tv_date)
        TextView mTvDate;                   // 日期

        @BindView(com.zenlenix.R.id.checkbox)
        CheckBox mCheckBox;                 // 多选框

        @BindView(R.id.btn_delete)
        View mBtnDelete;                    // 删除按钮

        @BindView(R.id.swipe_layout)
        SwipeLayout mSwipeLayout;           // 侧滑组件

        @BindView(R.id.content_container)
        View contentContainer;              // 内容容器


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView through the matching binding class.
            ButterKnife.bind(this, itemView);
        }
    }

}
