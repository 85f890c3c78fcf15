/*
 * Bottom sheet that dismisses one or more groups through a TCP request and reports the outcome
 * through DismissListener. initView adapts the sheet: for one id it shows that team's avatar and
 * name, and for several ids it hides the avatar, tip and first divider. In both cases, the
 * dismiss-only option is hidden when an anonymous team is involved. Each dismiss option calls
 * dismissGroup with withRecent false or true and then closes the sheet, so the callback hears the
 * result later. On success, a single dismiss leaves the group locally and posts a
 * GROUP-PUSH-LEAVED event, while a batch stamps each cached team's left time with the server time.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.activity.GroupInfoActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.common.dialog.BottomDialog;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.GroupManager;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.main.CurrentUser;

import java.util.List;

public class GroupDismissDialog extends BottomDialog {
    private final String TAG = GroupDismissDialog.class.getSimpleName();
    /**
     * The list size decides single versus batch handling. Any size other than one, including an
     * empty list, takes the batch branch in both initView and onSuccess.
     */
    private List<Integer> groupIds;
    private final long userId = CurrentUser.getUserId();
    private DismissListener callback;

    private TextView tipText;
    private HeadImageView groupAvatar;
    /**
     * Assigned only when exactly one id is given. onSuccess reads it to choose the operator id; in
     * the batch branch it stays null.
     */
    private IMTeam team;

    public GroupDismissDialog(@NonNull Context context, @NonNull List<Integer> groupIds
            , @NonNull DismissListener callback) {
        super(context);
        this.groupIds = groupIds;
        this.callback = callback;
        initView(context);
    }

    private void dismissGroup(boolean withRecent) {
        ReqManager.getInstance(userId).dismissGroup(groupIds, withRecent, new TcpReqObserver(true) {
            @Override
            public void onError(int cmdId, Packet pb) {
                super.onError(cmdId, pb);

                // The error text is derived from the packet's cmd. When cmdId equals the NOT_FOUND
                // number, the text is replaced by the already-dismissed message before being
                // logged and passed to callback.onError.
                String errorStr = TeamUtils.getErrorText(im.Error.valueOf(pb.getCmd()));
                if (cmdId == im.Error.NOT_FOUND.getNumber())
                    errorStr = GroupDismissDialog.this.getContext().getString(R.string.group_group_already_dismissed);

                LogUtils.error(TAG, "dismissGroup error " + cmdId + " " + errorStr);
                callback.onError(errorStr);
            }

            @Override
            public void onException(Throwable e, boolean freezeState) {
                super.onException(e, freezeState);

                // A null throwable logs an empty message; the text sent to the callback comes from
                // TeamUtils.getErrorMessageForThrowable.
                String errorMsg = e != null ? e.getLocalizedMessage() : "";
                LogUtils.error(TAG, "dismissGroup onException error " + errorMsg);

                callback.onError(TeamUtils.getErrorMessageForThrowable(null, e));
            }

            @Override
            public void onSuccess(Object response) {
                // A single id leaves the group locally and then posts the leave event, tagged with
                // GroupInfoActivity's simple name, carrying the group id and its dialog id.
                if (groupIds.size() == 1) {
                    // 单个解散
                    GroupManager.getInstance().leaveGroupAsync(userId, groupIds);

                    int groupId = groupIds.get(0);
                    GroupPushBean groupPushBean = new GroupPushBean();
                    groupPushBean.setGroupId((long) groupId);
                    groupPushBean.setDialogId(TeamUtils.buildGroupDialogId(groupId));

                    // For an anonymous team the operator is always the current user. Otherwise it
                    // is the user only when withRecent is true, else 0L. Example: a non-anonymous
                    // group dismissed with dismiss-only gets operator 0.
                    if (team != null && team.isAnonymous()) {
                        groupPushBean.setOperatorId(userId);
                    } else {
                        groupPushBean.setOperatorId(withRecent ? userId : 0L);
                    }

                    LogUtils.debug(TAG, "dismissGroup real send KGroupPushLeaved groupId" + groupId);
                    AppEventPoster.postEventWithFields(userId,
                            "GROUP-PUSH-LEAVED",
                            groupPushBean, GroupInfoActivity.class.getSimpleName(), null);
                } else {
                    // 批量解散时设置群删除时间
                    long currentTime = TcpClient.getInstance(userId).getServerTime();
                    // Uses the server time from TcpClient rather than the device clock. Ids with
                    // no cached team are skipped.
                    for (int groupId : groupIds) {
                        IMTeam team = GroupManager.getInstance().getGroupWithOption(userId, groupId, true);
                        if (team == null)
                            continue;

                        team.setLeftTime(currentTime);
                    }
                }

                // Reached after both the single and the batch branch, so callback.onSuccess fires
                // once per successful request.
                callback.onSuccess();
            }

            @Override
            public Object parseFromPB(Packet pb) {
                return null;
            }
        });
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_group_dismiss, null);
        setContentView(rootView);

        tipText = rootView.findViewById(R.id.tv_tip);
        groupAvatar = rootView.findViewById(R.id.hiv_group);

        boolean hasAnonymTeam = false;
        if (groupIds.size() == 1) {
            team = GroupManager.getInstance().getGroupWithOption(userId, groupIds.get(0), true);
            // If the team is not cached, the avatar and tip keep their layout defaults and the
            // dismiss-only option stays visible.
            if (team != null) {
                groupAvatar.loadGroupHeadByGroupID(team.getId(), team.getGroupName(), true);
                tipText.setText(String.format(context.getResources().getString(R.string.group_dismiss_tip), team.getName()));
                if (team.isAnonymous()) {
                    rootView.findViewById(R.id.tv_dismiss_only).setVisibility(View.GONE);
                    rootView.findViewById(R.id.line_2).setVisibility(View.GONE);
                }
            }
        } else { // 批量销毁
            groupAvatar.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            rootView.findViewById(R.id.line_1).setVisibility(View.GONE);

            // The loop stops at the first anonymous team found; ids with no cached team do not
            // count as anonymous.
            for (int groupId : groupIds) {
                IMTeam team = GroupManager.getInstance().getGroupWithOption(userId, groupId, true);
                if (team != null && team.isAnonymous()) {
                    hasAnonymTeam = true;
                    break;
                }
            }

            if (hasAnonymTeam) {// 如果有匿名群
                rootView.findViewById(R.id.tv_dismiss_only).setVisibility(View.GONE);
                rootView.findViewById(R.id.line_2).setVisibility(View.GONE);
            }
        }

        bindListeners(rootView);
    }

    private void bindListeners(View dialogView) {
        dialogView.findViewById(R.id.tv_dismiss_only).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The request is sent before the sheet closes. The observer holds callback, so the
                // outcome still reaches the caller after dismiss.
                dismissGroup(false);
                GroupDismissDialog.this.dismiss();
            }
        });

        dialogView.findViewById(R.id.tv_dismiss_delete_dialog).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismissGroup(true);
                GroupDismissDialog.this.dismiss();
            }
        });

        dialogView.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupDismissDialog.this.dismiss();
            }
        });
    }

    /**
     * onError receives user-facing text built from the server error or the exception. onSuccess
     * runs after the local single or batch updates.
     */
    public interface DismissListener {
        void onError(String errMsg);

        void onSuccess();
    }
}
