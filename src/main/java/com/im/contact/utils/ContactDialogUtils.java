/*
 * Builds and shows the contact screens' dialogs and toasts: confirm and message dialogs through
 * CommonDialog.Builder, a non-cancelable warning whose span text is tinted with the current theme
 * color, and a short toast when a contact request or add-contact response carries the
 * different-region flag. It also opens one avatar image in the media browser and stops a
 * RecyclerView scroll while a layout is pending. Every method is static and keeps no state, and
 * most dialog methods do nothing when the context is null or the message is empty.
 */
package com.im.contact.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.ImageBrowseActivity;
import com.im.chat.chathistorycontent.imagebrowse.MediaBrowseUtils;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.ClickableSpanFormatter;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.setting.manager.SettingManager;

import im.ContactRequest;
import im.user.TryAddContactResp;

import java.util.ArrayList;
import java.util.List;

public class ContactDialogUtils {

    /**
     * Does nothing when the view has no current head resource path; otherwise it wraps that path
     * in a one-item image list and opens the browser at index 0, passing the view itself along.
     */
    public static void previewHeadImage(HeadImageView v, ContactBean contactBean) {
        if (!TextUtils.isEmpty(v.getCurrentHeadResourcePath())) {
            String mPhotoResourcePath = v.getCurrentHeadResourcePath();
            List<VideoImageBean> imagePaths = new ArrayList<>();
            VideoImageBean bean = new VideoImageBean();
            bean.setFileType(VideoImageBean.TYPE_IMAGE);
            bean.setFilePath(mPhotoResourcePath);
            bean.setName("");
            // The list holds a reference to bean, so the setters below still reach the browsed
            // item even though they run after the add.
            imagePaths.add(bean);

            bean.setSourceType(2);
            bean.setDefaultIcon(R.drawable.im_avatar_default);
            MediaBrowseUtils.fillContactPhoto(contactBean, bean);

            ImageBrowseActivity.startBrowse(v.getContext(), imagePaths, 0, v, null, null);
        }
    }

    /**
     * Returns true only when it handled the code by showing the warning, so the caller can skip
     * its own error handling; any other code returns false and shows nothing.
     */
    public static boolean handleErrorCode(@NonNull Context context, int code, @NonNull String msg) {
        // 6106: private mode or member restriction
        if (code != 6106) return false;

        showPrivateModeWarning(context, msg);
        return true;
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Cancelable two-button dialog: the right button uses the ok string and the left the cancel
     * string, each with the listener passed in.
     */
    public static void showConfirmDialog(Context context, String msg,
                                         DialogInterface.OnClickListener onSureClickListener,
                                         DialogInterface.OnClickListener onCancelClickListener) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessageText(msg);
        builder.setCancelable3(true);
        builder.setRightButtonAction(R.string.ok, onSureClickListener);
        builder.setLeftButtonRes(R.string.cancel, onCancelClickListener);
        builder.build().show();
    }

    public static void showConfirmDialogWithTitle(Context context, String msg, String okMsg,
                                                  DialogInterface.OnClickListener onSureClickListener,
                                                  DialogInterface.OnClickListener onCancelClickListener) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // A null or empty okMsg falls back to the ok string, so the confirm button always has a
        // label.
        if (TextUtils.isEmpty(okMsg)) {
            okMsg = context.getString(R.string.ok);
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessageText(msg);
        builder.setCancelable3(true);
        builder.setRightButtonAction(okMsg, onSureClickListener);
        builder.setLeftButtonRes(R.string.cancel, onCancelClickListener);
        builder.show();
    }

    public static void showPrivateModeWarning(@NonNull final Context context, @NonNull final String msg) {
        // msg is paired with -1 and given to the formatter, and each span the factory creates
        // draws its text in the current user's theme color; onClick is empty, so the span only
        // colors the text.
        final SpannableStringBuilder message =
                ClickableSpanFormatter.format(
                        R.string.group_warning_private_mode_or_member,
                        new ClickableSpanFormatter.SpanFactory() {
                            @Override
                            public ClickableSpan createSpan(int originTextIndex) {
                                return new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        ds.setColor(SettingManager.getInstance(CurrentUser.getUserId()).getThemeColor());
                                    }
                                };
                            }
                        },
                        new Pair<>(-1, msg));
        // The left label is set to an empty string and the dialog is not cancelable; the right ok
        // button only dismisses it.
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessageText(message).
                setEmojiEnabled(false).
                setRightButtonAction(R.string.ok, (dialog, which) -> dismissDialog(dialog, which)).
                setLeftButtonLabel("").
                setCancelable3(false).
                show();
    }

    public static void showAddFriendTip() {
        PopTipUtils.showShortToastRes(R.string.add_friend_tip);
    }

    /**
     * Null requests are ignored; the toast appears only when the different-region flag is set.
     */
    public static void checkDifferentRegion(ContactRequest req) {
        if (req != null && req.getDifferentRegion()) {
            showAddFriendTip();
        }
    }

    public static void checkDifferentRegionResp(TryAddContactResp resp) {
        if (resp != null && resp.getDifferentRegion()) {
            showAddFriendTip();
        }
    }


    /**
     * Non-cancelable; the title is set only when non-empty, and the same listener is attached to
     * both the ok and the cancel button.
     */
    public static void showMessageDialog(Context context, String title, String msg, DialogInterface.OnClickListener onSureClickListener) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitleText(title);
        }
        builder.setMessageText(msg);
        builder.setCancelable3(false);
        builder.setRightButtonAction(R.string.ok, onSureClickListener);
        builder.setLeftButtonRes(R.string.cancel, onSureClickListener);
        builder.show();
    }

    /**
     * Null is ignored; stopScroll runs only while the RecyclerView reports a pending layout
     * request.
     */
    public static void stopScrollIfLayoutRequested(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.isLayoutRequested()) {
            recyclerView.stopScroll();
        }
    }
}
