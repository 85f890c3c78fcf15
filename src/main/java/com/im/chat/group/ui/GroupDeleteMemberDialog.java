/*
 * Bottom sheet for removing one member from a team. Both remove options call
 * GroupManager.removeGroupMember with the same team, member, user and listener, differing only in
 * the fourth argument (false for the keep option, true for the delete option), then close the
 * sheet. For an anonymous team, the keep option and its divider are hidden, leaving only the
 * delete variant.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.common.dialog.BottomDialog;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;

public class GroupDeleteMemberDialog extends BottomDialog {
    private boolean anonymous;

    private GroupManager.MemberListCallback listener;
    private int teamId;
    private int memberId;
    private final long userId = CurrentUser.getUserId();

    public GroupDeleteMemberDialog(@NonNull Context context, int teamId, int memberId
            , @NonNull GroupManager.MemberListCallback listener) {
        super(context);
        this.teamId = teamId;
        this.memberId = memberId;
        this.listener = listener;
        // The team is looked up here only to decide whether it is anonymous; a null result counts
        // as not anonymous.
        IMTeam team = GroupManager.getInstance().getGroupWithOption(userId, teamId, true);

        this.anonymous = (team != null && team.isAnonymous());
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_group_delete_member, null);
        setContentView(rootView);
        rootView.findViewById(R.id.kickout_keep_dialog).setVisibility(this.anonymous ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.kickout_keep_dialog_div).setVisibility(this.anonymous ? View.GONE : View.VISIBLE);
        bindListeners(rootView);
    }

    private void bindListeners(View dialogView) {
        dialogView.findViewById(R.id.kickout_keep_dialog).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The removal request is issued before the sheet closes; its result arrives
                // through listener, not through this dialog.
                GroupManager.getInstance().removeGroupMember(userId, teamId, memberId, false, true, listener);
                GroupDeleteMemberDialog.this.dismiss();
            }
        });

        dialogView.findViewById(R.id.kickout_delete_dialog).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupManager.getInstance().removeGroupMember(userId, teamId, memberId, true, true, listener);
                GroupDeleteMemberDialog.this.dismiss();
            }
        });

        dialogView.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupDeleteMemberDialog.this.dismiss();
            }
        });
    }
}
