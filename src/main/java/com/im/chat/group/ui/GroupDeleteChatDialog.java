/*
 * Bottom sheet for removing a group conversation. The constructor inflates the layout, loads the
 * group avatar and calls bindListeners, which shows the delete-for-all option only for an owner or
 * manager of a team whose left time is not positive and whose group type is not 1. Delete-for-all
 * hands the conversation and the callback to GroupPermissionManager.deleteAllMessages.
 * Delete-just-me removes only the local conversation entry and reports to the callback itself.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.common.dialog.BottomDialog;
import com.im.common.widget.imageview.HeadImageView;
import com.im.main.CurrentUser;

import java.util.ArrayList;
import java.util.List;

public class GroupDeleteChatDialog extends BottomDialog {
    private final String TAG = GroupDeleteChatDialog.class.getSimpleName();
    private final IMTeam team;
    /**
     * In the just-me path this dialog calls the callback directly. In the delete-all path it is
     * passed to GroupPermissionManager, which reports through it.
     */
    private final GroupPermissionManager.SimpleGroupCallback callback;

    private HeadImageView groupAvatar;
    private final long userId = CurrentUser.getUserId();

    private View line1;
    private View deleteAllButton;

    public GroupDeleteChatDialog(@NonNull Context context, @NonNull IMTeam team
            , @NonNull GroupPermissionManager.SimpleGroupCallback callback) {
        super(context);
        this.team = team;
        this.callback = callback;
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_group_delete_chat, null);
        setContentView(rootView);

        // 对话头像
        groupAvatar = rootView.findViewById(R.id.hiv_group);
        groupAvatar.loadGroupHeadByGroupID(team.getId(), team.getGroupName(), true);

        // 全部删除选项
        line1 = findViewById(R.id.line_1);
        // line1 and deleteAllButton are found through the dialog rather than rootView, which works
        // only because setContentView above has already run.
        deleteAllButton = findViewById(R.id.tv_delete_all);

        bindListeners(rootView);
    }

    private void bindListeners(View dialogView) {
        // If the current user is not found among the team's members, isManager stays false and the
        // delete-all option is hidden.
        IMTeamMember self = GroupMemberUtils.findSelfMember(userId, team);
        boolean isManager = false;
        if (self != null) {
            if (self.getMemberType() == TeamMemberType.Owner.getValue()
                    || self.getMemberType() == TeamMemberType.Manager.getValue()) {
                isManager = true;
            }
        }

        // Example: a manager of a team with leftTime 0 and groupType 0 sees delete-all. The same
        // manager sees it hidden once leftTime is positive, and also for groupType 1. The divider
        // is hidden together with the button.
        if (!isManager || (team.getLeftTime() > 0) || (team.getGroupType() == 1)) {
            deleteAllButton.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        deleteAllButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupDeleteChatDialog.this.dismiss();
                // The team id is parsed as an int to build the dialog id; a non-numeric id throws
                // NumberFormatException.
                String dialogId = TeamUtils.buildGroupDialogId(Integer.parseInt(team.getId()));
                Conversation conversation = ConversationRouter.getInstance(userId).
                        getConversation(dialogId, true);
                GroupPermissionManager.getInstance().deleteAllMessages(getContext(), userId, conversation, callback);
            }
        });

        dialogView.findViewById(R.id.tv_delete_just_me).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupDeleteChatDialog.this.dismiss();

                String dialogId = TeamUtils.buildGroupDialogId(Integer.parseInt(team.getId()));
                Conversation conversation = ConversationRouter.getInstance(userId).
                        getConversation(dialogId, true);

                // If no conversation is found, nothing is deleted; the error is logged and
                // common_data_error is sent to callback.onError.
                if (conversation != null) {
                    List<String> conversationList = new ArrayList<>();
                    conversationList.add(conversation.getNormalizedDialogId());
                    // Deletes a single-entry list keyed by the normalized dialog id, then calls
                    // onSuccess right after this call returns.
                    ConversationRouter.getConversationStore(userId).deleteConversations(conversationList, false);
                    callback.onSuccess();
                } else {
                    LogUtils.error(TAG, "just me onNoDoubleClick error conversation == null, dialogId " + dialogId);
                    callback.onError(getContext().getString(R.string.common_data_error));
                }
            }
        });

        dialogView.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupDeleteChatDialog.this.dismiss();
            }
        });
    }
}
