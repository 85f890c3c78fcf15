/*
 * Shows a centered dialog with a tip about joining too many groups, listing groups with how long
 * each has been inactive; the user ticks some and leaves them. The constructor turns the
 * GroupActivity list into GroupActivityItem rows in initData, then builds the views. If no usable
 * row results, it shows an error toast and dismisses instead. OverLimitAdapter toggles rows in
 * place through the shared items list, which getSelectedGroupIds reads when Leave is tapped. A
 * confirmation dialog then calls leaveGroups, which dismisses this dialog on success.
 */
package com.im.chat.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CooldownFormatter;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.ViewUtils;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import im.GroupLimitExceededErrorData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 群数量超过限制
 *
 */
public class GroupOverLimitDialog extends Dialog {

    private static final String TAG = "z";
    private final long DAYS_PER_YEAR = 365;
    private final long DAYS_PER_MONTH = 30;
    private final long DAYS_PER_WEEK = 7;
    private final long currentUserId;
    /**
     * Holds SettingManager.getThemeColor(), the tint that onBindViewHolder applies to checked row
     * icons.
     */
    private final int maxGroups;
    private List<GroupLimitExceededErrorData.GroupActivity> limitGroups;
    /**
     * Rows built by initData, in limitGroups order minus skipped groups; shared by the adapter and
     * getSelectedGroupIds.
     */
    private List<GroupActivityItem> items;

    public GroupOverLimitDialog(@NonNull Context context, @NonNull List<GroupLimitExceededErrorData.GroupActivity> limitGroups) {
        super(context);
        this.currentUserId = CurrentUser.getUserId();
        SettingManager settingManager = SettingManager.getInstance(currentUserId);
        maxGroups = settingManager.getThemeColor();

        this.limitGroups = limitGroups;
        // When initData fails, initViews is skipped, so no content view is ever set.
        if (!initData()) {
            PopTipUtils.showShortToastRes(R.string.common_data_error);
            dismiss();
            return;
        }
        initViews(context);
    }

    private void leaveGroups(List<Integer> selectedGroupIds) {
        // Passes the ids with null and true to GroupManager.leaveGroup. On success a toast is
        // shown and the dialog closes. On error only a toast is shown, so the dialog stays open
        // with the selection intact for another try.
        GroupManager.getInstance().leaveGroup(currentUserId, selectedGroupIds, null, true, new GroupManager.LeaveGroupCallback() {
            @Override
            public void onSuccess(List<Integer> leaveFailedGroupIdList, Object o) {
                PopTipUtils.showShortToastRes(R.string.group_operate_success);
                dismiss();
            }

            @Override
            public void onError(String errMsg) {
                LogUtils.error(TAG, "doLeaveGroups onLeaveGroupError " + errMsg);
                PopTipUtils.showShortToastRes(R.string.common_data_error);
            }
        });
    }

    private boolean initData() {
        if (limitGroups == null || limitGroups.isEmpty()) {
            LogUtils.error(TAG, "initData error limitGroups == null || limitGroups.isEmpty()");
            return false;
        }
        items = new ArrayList<>(limitGroups.size());
        Calendar nowCal = Calendar.getInstance();
        // Now is taken from the TCP client's server time, not the device clock, and every entry is
        // measured against it; lastActiveCal is reused for each entry.
        nowCal.setTimeInMillis(TcpClient.getInstance(currentUserId).getServerTime());
        Calendar lastActiveCal = Calendar.getInstance();
        for (GroupLimitExceededErrorData.GroupActivity data : limitGroups) {
            IMTeam team = GroupManager.getInstance().getGroupWithOption(currentUserId, data.getGroupId(), true);
            if (team == null) {
                LogUtils.error(TAG, "initData can't find group info from local, groupId: " + data.getGroupId());
                // 本地找不到群信息，忽略当前数据
                continue;
            }
            String inactiveText;
            // A missing or non-positive last-active time leaves the inactive text empty but still
            // keeps the row.
            if (data.getLastActiveTime() <= 0) {
                LogUtils.error(TAG, "initData data.getLastActiveTime() <= 0, time: " + data.getLastActiveTime() + ", groupId: " + data.getGroupId());
                inactiveText = "";
            } else {
                lastActiveCal.setTimeInMillis(data.getLastActiveTime());
                int inactiveDays = CooldownFormatter.daysBetween(lastActiveCal, nowCal);
                // The day count is made non-negative before formatting, so a last-active time
                // after the server time is formatted like one before it.
                inactiveText = formatInactiveDuration(Math.abs(inactiveDays));
            }
            items.add(new GroupActivityItem(data.getGroupId(), team.getName(), inactiveText));
        }
        // Every entry may have been skipped for lack of local group info, which counts as failure
        // just like empty input.
        if (items.isEmpty()) {
            LogUtils.error(TAG, "initData error adapterDataList.isEmpty()");
            return false;
        }
        return true;
    }

    private void bindButtons(View view) {
        view.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_leave).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                List<Integer> selectedGroupIds = getSelectedGroupIds();
                // Leave does nothing apart from a log line until at least one row is ticked.
                if (selectedGroupIds.isEmpty()) {
                    LogUtils.warn(TAG, "must select one group");
                    return;
                }

                // The confirmation text is InactiveGroups_Text formatted with the number of
                // selected groups. Confirming closes that dialog first, then leaves the groups
                // captured at tap time.
                new CommonDialog.Builder(getContext()).setMessageText(String.format(getContext().getString(R.string.InactiveGroups_Text), selectedGroupIds.size()))
                        .setRightButtonAction(R.string.common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                leaveGroups(selectedGroupIds);
                            }
                        }).show();

            }
        });
    }


    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_group_num_over_limit, null);
        setContentView(view);
        getWindow().setGravity(Gravity.CENTER);
        // Width is 93% of the display width, so a 1080 px wide display gives a 1004 px dialog;
        // height wraps the content.
        getWindow().setLayout((int)(ChatViewUtilities.getDisplayWidth(getContext()) * 0.93), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);

        RecyclerView recyclerView = view.findViewById(R.id.rv);
        recyclerView.setAdapter(new OverLimitAdapter());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        Drawable drawable = context.getDrawable(R.drawable.ic_exclamation_symbol);
        drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.dp_14), context.getResources().getDimensionPixelSize(R.dimen.dp_14));
        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_CENTER);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // A single space is appended as a placeholder, then covered by the icon ImageSpan over
        // index 0 to 1. The tip text follows after one more space, so the icon sits just before
        // the text.
        spannableStringBuilder.append(" ");
        spannableStringBuilder.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(" " + context.getString(R.string.Join_GroupsTooMuch));
        TextView tipTextView = view.findViewById(R.id.tv_tip);
        tipTextView.setText(spannableStringBuilder);

        bindButtons(view);
    }


    /**
     * 格式化群不活跃时长：几年、几月、几周
     *
     * @param inactiveDays 时间差 天
     * @return 格式化后文本
     */
    private String formatInactiveDuration(int inactiveDays) {
        // Picks the largest unit with a non-zero count, using 365-day years, 30-day months and
        // 7-day weeks. For 400 days, years is 1, giving the year string with 1. For 90 days, years
        // is 0 and months is 3. For 20 days, weeks is 2. Anything under 7 days formats the week
        // string with 0.
        int years = (int) (inactiveDays / DAYS_PER_YEAR);
        int months = (int) (inactiveDays / DAYS_PER_MONTH);
        int weeks = (int) (inactiveDays / DAYS_PER_WEEK);
        if (years > 0) {
            return String.format(getContext().getString(R.string.InactiveGroups_InactiveYear_countable), years);
        } else if (months > 0) {
            return String.format(getContext().getString(R.string.InactiveGroups_InactiveMonth_countable), months);
        } else {
            return String.format(getContext().getString(R.string.InactiveGroups_InactiveWeek_countable), weeks);
        }
    }

    private List<Integer> getSelectedGroupIds() {
        List<Integer> groupIds = new ArrayList<>();
        for (GroupActivityItem item : items) {
            // Ids come out in row order and include only ticked rows; an empty list means nothing
            // is ticked.
            if (item.selected) {
                groupIds.add(item.groupId);
            }
        }
        return groupIds;
    }

    class OverLimitAdapter extends RecyclerView.Adapter<OverLimitAdapter.OverLimitViewHolder> {


        @Override
        public void onBindViewHolder(@NonNull OverLimitViewHolder holder, int position) {
            GroupActivityItem item = items.get(position);
            // Checked rows tint the checked icon with the theme color. Unchecked rows pass
            // Integer.MAX_VALUE to ViewUtils.setImageTint and show the unchecked icon.
            if (item.selected) {
                ViewUtils.setImageTint(holder.selectIcon, maxGroups);
                holder.selectIcon.setImageResource(R.drawable.im_contact_checkbox_checked_green);
            } else {
                ViewUtils.setImageTint(holder.selectIcon, Integer.MAX_VALUE);
                holder.selectIcon.setImageResource(R.drawable.common_select_unchecked);
            }
            holder.avatar.loadGroupHeadByGroupID(item.groupId + "", item.groupName, true);
            holder.nameView.setText(item.groupName);
            holder.timeView.setText(item.inactiveText);
        }

        @NonNull
        @Override
        public OverLimitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OverLimitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_num_overlimit, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class OverLimitViewHolder extends RecyclerView.ViewHolder {
            private ImageView selectIcon;
            private HeadImageView avatar;
            private TextView nameView;
            private TextView timeView;

            public OverLimitViewHolder(@NonNull View itemView) {
                super(itemView);
                selectIcon = itemView.findViewById(R.id.iv_select);
                avatar = itemView.findViewById(R.id.hiv);
                nameView = itemView.findViewById(com.zenlenix.R.id.tv_name);
                timeView = itemView.findViewById(R.id.tv_time);

                itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The binding position is NO_POSITION (-1) while the row is not bound, so
                        // the bounds check guards the lookup. A valid click flips the item's
                        // selected flag and rebinds only that row.
                        int pos = getBindingAdapterPosition();
                        if (pos >= 0 && pos < items.size()) {
                            items.get(pos).selected = !items.get(pos).selected;
                            notifyItemChanged(pos);
                        } else {
                            LogUtils.error(TAG, "click select error pos < 0 || pos >= adapterDataList.size(), pos: " + pos);
                            PopTipUtils.showShortToastRes(R.string.common_data_error);
                        }
                    }
                });
            }
        }
    }


    /**
     * Data for one row; selected starts false and is changed only by row clicks.
     */
    private static class GroupActivityItem {
        private int groupId;
        private String groupName;
        private String inactiveText;

        private boolean selected;

        public GroupActivityItem(int groupId, String groupName, String inactiveText) {
            this.groupId = groupId;
            this.groupName = groupName;
            this.inactiveText = inactiveText;
        }
    }
}
