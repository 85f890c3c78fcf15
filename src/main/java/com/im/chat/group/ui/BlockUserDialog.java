/*
 * Shows a bottom sheet for one blocked group member with the member's display name and buttons to
 * view the profile, invite, unblock or cancel. The constructor inflates the layout and wires every
 * button at once. Each action closes the sheet first and then hands the same member back through
 * the listener, so the caller decides what each choice does.
 */
package com.im.chat.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.BlockedMemberItem;
import com.im.common.dialog.BottomDialog;

public class BlockUserDialog extends BottomDialog {
    private final String logTag;
    private BlockedMemberItem member;
    private BlockUserListener listener;

    /**
     * Each callback receives the member item given to the constructor; the dialog itself performs
     * none of these actions.
     */
    public interface BlockUserListener {
        void onViewUserInfo(BlockedMemberItem blockedMemberItem);

        void onUnblock(BlockedMemberItem blockedMemberItem);

        void onInvite(BlockedMemberItem blockedMemberItem);
    }

    public BlockUserDialog(@NonNull Context context, @NonNull BlockedMemberItem blockedMemberItem, @NonNull BlockUserListener blockUserListener) {
        super(context);
        this.logTag = BlockUserDialog.class.getSimpleName();
        this.member = blockedMemberItem;
        this.listener = blockUserListener;
        // Runs only after the member and listener are stored, because the view reads the member's
        // name and the click handlers call the listener.
        initView(context);
    }

    private void initView(Context context) {
        View viewInflate = LayoutInflater.from(context).inflate(R.layout.dialog_group_block_user, null);
        setContentView(viewInflate);
        ((TextView) viewInflate.findViewById(com.zenlenix.R.id.tv_name)).setText(this.member.getDisplayName());
        bindListeners(viewInflate);
    }

    private void bindListeners(View view) {
        view.findViewById(R.id.tv_view_userinfo).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                // The sheet is dismissed before the callback, so it is already closing if the
                // listener opens another screen or dialog; the view-info, invite and unblock
                // handlers all keep this order.
                BlockUserDialog.this.dismiss();
                BlockUserDialog.this.listener.onViewUserInfo(BlockUserDialog.this.member);
            }
        });
        view.findViewById(R.id.tv_invite).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                BlockUserDialog.this.dismiss();
                BlockUserDialog.this.listener.onInvite(BlockUserDialog.this.member);
            }
        });
        view.findViewById(R.id.tv_unblock).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                BlockUserDialog.this.dismiss();
                BlockUserDialog.this.listener.onUnblock(BlockUserDialog.this.member);
            }
        });
        view.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                // Cancel only closes the sheet and calls no listener method.
                BlockUserDialog.this.dismiss();
            }
        });
    }
}
