/*
 * Bottom sheet for one group member that shows the member's name and, optionally, an admin action
 * and a remove action. The constructor stores the flags before initView, which reads them to show
 * or hide each action together with its divider line. bindClicks then wires each button to close
 * the sheet and call the matching MemberLongPressListener method.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.MemberItemModel;
import com.im.common.dialog.BottomDialog;

public class MemberLongPressDialog extends BottomDialog {

    private TextView adminButton;
    private TextView removeButton;

    private MemberItemModel member;
    private MemberLongPressListener listener;
    private boolean isAdmin;
    private boolean showAdminOption;
    private boolean showRemoveOption;


    /**
     * Every field must be assigned before initView runs, since it reads them immediately.
     */
    public MemberLongPressDialog(@NonNull Context context, @NonNull MemberItemModel member,
                                 boolean showAdminOption, boolean showRemoveOption, boolean isAdmin, @NonNull MemberLongPressListener listener) {
        super(context);
        this.member = member;
        this.listener = listener;
        this.isAdmin = isAdmin;
        this.showAdminOption = showAdminOption;
        this.showRemoveOption = showRemoveOption;
        initView(context);
    }

    private void initView(Context ctx) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_group_member_long_press, null);
        setContentView(view);
        TextView nameView = view.findViewById(com.zenlenix.R.id.tv_name);
        adminButton = view.findViewById(R.id.tv_admin);
        removeButton = view.findViewById(R.id.tv_remove_member);
        View viewLine1 = view.findViewById(R.id.view_line1);
        View viewLine2 = view.findViewById(R.id.view_line2);

        nameView.setText(member.getName());

        if (showAdminOption) {
            adminButton.setVisibility(View.VISIBLE);
            viewLine1.setVisibility(View.VISIBLE);
            // isAdmin selects the label: group_edit_admin when true and group_set_manager when
            // false. Both labels lead to onSetAdmin.
            if (isAdmin) {
                adminButton.setText(R.string.group_edit_admin);
            } else {
                adminButton.setText(R.string.group_set_manager);
            }
        } else {
            adminButton.setVisibility(View.GONE);
            viewLine1.setVisibility(View.GONE);
        }

        // Each divider is hidden along with its button, so no stray line remains when an action is
        // absent.
        if (showRemoveOption) {
            removeButton.setVisibility(View.VISIBLE);
            viewLine2.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
            viewLine2.setVisibility(View.GONE);
        }
        bindClicks(view);
    }

    private void bindClicks(View view) {
        adminButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The sheet is dismissed before the listener runs, so whatever the listener opens
                // does not appear beneath this sheet.
                MemberLongPressDialog.this.dismiss();
                listener.onSetAdmin();
            }
        });
        removeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                MemberLongPressDialog.this.dismiss();
                listener.onRemoveMember();
            }
        });
        // Cancel only dismisses and calls no listener method.
        view.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                MemberLongPressDialog.this.dismiss();
            }
        });
    }


    /**
     * onSetAdmin and onRemoveMember are each called after the sheet has been dismissed.
     */
    public interface MemberLongPressListener {
        void onProfileClicked();
        void onSetAdmin();
        void onRemoveMember();
    }
}
