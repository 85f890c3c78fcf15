/*
 * Shows a centred dialog about converting a group to a super group, and the caller's listener is
 * reached only after a second confirmation. The constructor builds the view, sizes the window to a
 * share of the screen width, rounds the two description sections and attaches the click handlers.
 * The convert button opens a second dialog, and only that dialog's right-hand button calls
 * onConfirm.
 */
package com.im.chat.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ChatViewUtilities;
import com.im.common.util.ViewUtils;
import com.im.setting.appearance.AppearanceHelper;

public class ConvertToSuperGroupDialog extends Dialog {
    private final String logTag;
    private ConvertConfirmListener convertListener;

    public interface ConvertConfirmListener {
        void onConfirm();
    }

    public ConvertToSuperGroupDialog(@NonNull Context context, @NonNull ConvertConfirmListener convertConfirmListener) {
        super(context);
        this.logTag = ConvertToSuperGroupDialog.class.getSimpleName();
        this.convertListener = convertConfirmListener;
        initView(context);
    }

    private void initView(Context context) {
        View viewInflate = LayoutInflater.from(context).inflate(R.layout.dialog_group_convert, null);
        setContentView(viewInflate);
        getWindow().setGravity(Gravity.CENTER);
        // The width is 93% of the display width, truncated to whole pixels: a 1080-pixel-wide
        // display gives 1004 pixels. The height wraps the content.
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.93d), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);
        ViewUtils.setRoundedOutlineDefault(findViewById(R.id.vg_shrink_encryption_group), 6, getContext().getResources().getDimensionPixelSize(R.dimen.dp_8));
        ViewUtils.setRoundedOutlineDefault(findViewById(R.id.vg_super_group_des), 6, getContext().getResources().getDimensionPixelSize(R.dimen.dp_8));
        AppearanceHelper.applyFontScale(viewInflate, 1.0f);
        bindListeners(viewInflate);
    }

    private void bindListeners(View view) {
        view.findViewById(com.dorlalor.im.R.id.tv_cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                ConvertToSuperGroupDialog.this.dismiss();
            }
        });
        view.findViewById(R.id.tv_convert).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View view2) {
                // In the second dialog, the left button closes both dialogs without converting.
                // The right button, labelled with the convert string, closes both and then calls
                // onConfirm.
                new CommonDialog.Builder(ConvertToSuperGroupDialog.this.getContext()).setTitleRes(R.string.group_convert_to_super).setMessageRes(R.string.group_convert_tip).setLeftListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ConvertToSuperGroupDialog.this.dismiss();
                    }
                }).setRightButtonRes(R.string.convert).setRightListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        ConvertToSuperGroupDialog.this.dismiss();
                        // The listener runs last, after both dialogs are dismissed, so anything it
                        // shows is not covered by them; nothing else in this class calls
                        // onConfirm.
                        ConvertToSuperGroupDialog.this.convertListener.onConfirm();
                    }
                }).show();
            }
        });
    }
}
