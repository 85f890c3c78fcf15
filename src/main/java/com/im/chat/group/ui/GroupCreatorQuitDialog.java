/*
 * Bottom sheet shown to a group owner who is leaving. The transfer option closes the sheet and
 * opens GroupMemberListActivity for this team in operation mode 1, passing a list that holds only
 * the current user's id. Cancel just closes the sheet. The layout is inflated and wired in the
 * constructor, so team is assigned before initView runs.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.activity.GroupMemberListActivity;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.common.dialog.BottomDialog;
import com.im.main.CurrentUser;

import java.util.Arrays;

public class GroupCreatorQuitDialog extends BottomDialog {

    private final static String TAG = "l";
    
    private final long userId = CurrentUser.getUserId();
    private IMTeam team;


    public GroupCreatorQuitDialog(@NonNull Context context, @NonNull IMTeam team
    ) {
        super(context);
        this.team = team;
        initView(context);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_group_creator_quit, null);
        setContentView(rootView);
        bindListeners(rootView);
    }

    private void bindListeners(View dialogView) {
        dialogView.findViewById(R.id.tv_transfer).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The sheet is dismissed first, then the member list opens. The user id is cast
                // from long to int to fit the Integer list, and the list's use is decided by the
                // opened activity.
                GroupCreatorQuitDialog.this.dismiss();
                // 跳转到选择有群主后离开群的界面
                getContext().startActivity(GroupMemberListActivity.createOperateIntent(getContext(),
                        team.getId(), 1, Arrays.asList(new Integer[]{(int) userId})));
            }
        });

        dialogView.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                GroupCreatorQuitDialog.this.dismiss();
            }
        });
    }
}
