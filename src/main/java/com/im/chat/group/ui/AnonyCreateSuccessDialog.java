/*
 * Shows a centred dialog after an anonymous group is created, offering to copy the group's invite
 * link, share it with contacts, or show it as a QR code. showSuccessDialog checks the create
 * response and the cached group before building the dialog. The constructor expands the server
 * token into a full link with TeamUtils.buildInviteLink and the current user id. initViews then
 * inflates and tints the layout, and bindClicks wires the four actions. The team, link and userId
 * fields are package-visible because ShareLinkClickListener and ShareContactsHandler read them
 * through their dialog reference.
 */
package com.im.chat.group.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.group.callback.DebouncedClickListener;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.common.util.ChatViewUtilities;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import im.GroupInviteToken;
import im.group.CreateGroupResp;

public class AnonyCreateSuccessDialog extends Dialog {
    private static final String TAG = "f";

    IMTeam team;
    /**
     * Holds the expanded invite link, not the raw token given to the constructor; the copy, share
     * and QR actions all use this value.
     */
    String link;
    private View copyView;
    private View shareView;
    private View qrView;
    long userId;
    private GroupInviteToken inviteToken;

    public AnonyCreateSuccessDialog(@NonNull Context context, @NonNull IMTeam team, @NonNull String link, @NonNull GroupInviteToken inviteToken) {
        super(context);
        // userId must be set before the link is built and before initViews runs, because both use
        // it, the latter for the SettingManager theme lookups.
        userId = CurrentUser.getUserId();
        this.team = team;
        this.link = TeamUtils.buildInviteLink(userId, link);
        this.inviteToken = inviteToken;
        initViews(context);
    }

    private void initViews(Context mContext) {
        View root = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_group_anony_create_success, null);
        setContentView(root);
        copyView = root.findViewById(R.id.iv_anony_copy);
        shareView = root.findViewById(R.id.iv_anony_share);
        qrView = root.findViewById(R.id.iv_anony_qr);
        getWindow().setGravity(Gravity.CENTER);
        // The dialog is 90% of the display width, so a 1080 px wide screen gives a 972 px dialog;
        // height follows the content.
        getWindow().setLayout((int) (ChatViewUtilities.getDisplayWidth(getContext()) * 0.90),
                WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_common);
        setCanceledOnTouchOutside(true);
        View hook = root.findViewById(R.id.view_hook);
        Drawable drawable = ApplicationUtil.getResources2().getDrawable(R.drawable.group_green_hook);
        // The check-mark hook is tinted with the user's theme colour, so it follows the app theme.
        drawable.setTintList(ColorStateList.valueOf(SettingManager.getInstance(userId).getThemeColor()));
        hook.setBackgroundDrawable(drawable);

        // 暗黑模式下将图标着色为白色
        if (SettingManager.getInstance(userId).isDarkMode(mContext.getResources())) {
            Resources resources = mContext.getResources();
            Drawable copyDrawable = resources.getDrawable(R.drawable.group_anony_copy);
            copyDrawable.setTintList(ColorStateList.valueOf(resources.getColor(R.color.white_final)));
            copyView.setBackground(copyDrawable);

            Drawable shareDrawable = resources.getDrawable(R.drawable.group_anony_share);
            shareDrawable.setTintList(ColorStateList.valueOf(resources.getColor(R.color.white_final)));
            shareView.setBackground(shareDrawable);

            Drawable qrDrawable = resources.getDrawable(R.drawable.group_anony_qr);
            qrDrawable.setTintList(ColorStateList.valueOf(resources.getColor(R.color.white_final)));
            qrView.setBackground(qrDrawable);
        }

        bindClicks(root);
    }

    private void bindClicks(View root) {
        // Copy puts the expanded link on the clipboard as unlabelled plain text, then confirms
        // with a short toast; the dialog stays open.
        root.findViewById(R.id.vg_copy_link).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText(null, link);
                clipboardManager.setPrimaryClip(clipData);
                PopTipUtils.showShortToastRes(R.string.group_copy_success);
            }
        });
        // Share is handled by ShareLinkClickListener, which builds the outgoing message from this
        // dialog's userId and link.
        root.findViewById(R.id.vg_share_link).setOnClickListener(new ShareLinkClickListener(this));

        root.findViewById(R.id.tv_not_now).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.vg_qr_code).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The QR dialog gets the same team, expanded link and invite token; it is shown
                // before this dialog is dismissed, so the user moves straight from one to the
                // other.
                GroupInviteQrDialog qrDialog = new GroupInviteQrDialog(getContext(), team, link, inviteToken);
                qrDialog.show();
                dismiss();
            }
        });
    }

    /**
     * Each check below logs and returns without showing anything: a missing invite token, an empty
     * token string, a group id that GroupManager cannot resolve, or a group that is not anonymous.
     * The checks run in that order, so the first failure is the one logged.
     */
    public static void showSuccessDialog(@NonNull Context context, int tid, CreateGroupResp createGroupResp) {
        if (createGroupResp.getInviteToken() == null) {
            LogUtils.error(TAG, "showSuccessDialog: error createGroupResp.getInviteToken() == null");
            return;
        }
        String token = createGroupResp.getToken();
        if (TextUtils.isEmpty(token)) {
            LogUtils.warn(TAG, "showSuccessDialog: warning token is empty");
            return;
        }
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(CurrentUser.getUserId(), tid, true);
        if (imTeam == null) {
            LogUtils.error(TAG, "showSuccessDialog: error imTeam == null");
            return;
        }
        if (!imTeam.isAnonymous()) {
            LogUtils.warn(TAG, "showSuccessDialog: warning not annoymous group");
            return;
        }

        // The response's token is passed as the link argument; the constructor turns it into the
        // full invite link.
        AnonyCreateSuccessDialog dialog = new AnonyCreateSuccessDialog(context, imTeam, token, createGroupResp.getInviteToken());
        dialog.show();
    }
}
