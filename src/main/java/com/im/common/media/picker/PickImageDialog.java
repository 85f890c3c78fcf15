/*
 * Shows a bottom sheet that lets the user take a photo, pick one from the gallery, or optionally
 * delete the current one, all configured by a PickOptions instance. The take-photo path asks
 * CallManager for the camera and then for the CAMERA permission before starting
 * PickCameraActivity. The gallery path starts PickerPhotoActivity. Both launch with
 * startActivityForResult on the given request code, so the context must be an Activity, and the
 * caller gets the picked or cropped file path back in onActivityResult. Every button dismisses the
 * dialog; the camera button does so only after the permission outcome is known.
 */
package com.im.common.media.picker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.common.dialog.BottomDialog;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.picker.activity.PickCameraActivity;
import com.im.common.media.picker.activity.PickerPhotoActivity;
import com.im.common.string.StringUtils2;
import com.im.main.CurrentUser;
import com.im.permission.AndroidMPermissionHelper;

public class PickImageDialog {

    /**
     * Mutable settings passed to every handler. When needCrop is true, outputX and outputY set the
     * crop aspect and size, and the cropped image is written to filePath; multiSelect reaches only
     * the camera path.
     */
    public static class PickOptions {
        public int titleRes = R.string.choose;
        public boolean multiSelect = false;
        public int maxSelectCount = 9;
        public boolean needCrop = false;
        public int outputX = 720;
        public int outputY = 720;
        /**
         * Evaluated once for each new PickOptions, so each instance gets its own PNG name (from
         * StringUtils2.createUniqueName) in the user's type-0 directory; reusing one instance
         * across picks reuses and overwrites that file.
         */
        public String filePath = FilePathUtils.getOrCreateTypeDir(0, CurrentUser.getUserId())
                + StringUtils2.createUniqueName() + ".png";
        public boolean saveAlbum = true;
        public boolean useRoundRectShadow = false;
    }

    private static void onCancelClick(BottomDialog dialog, View v) {
        dialog.dismiss();
    }

    private static void onDeleteClick(BottomDialog dialog, View.OnClickListener l, View v) {
        dialog.dismiss();
        if (l != null) {
            l.onClick(v);
        }
    }

    /**
     * With crop, the gallery gets supportOriginal=false plus the output size; without crop it gets
     * supportOriginal=true and a 0x0 size, which the picker ignores because it only reads the size
     * when cropping.
     */
    private static void onChoosePhotoClick(BottomDialog dialog, PickOptions option, Context context, int reqCode, View v) {
        dialog.dismiss();
        if (option.needCrop) {
            PickerPhotoActivity.start((Activity) context, reqCode, option.filePath, false, true, option.outputX, option.outputY, option.saveAlbum, option.useRoundRectShadow);
        } else {
            PickerPhotoActivity.start((Activity) context, reqCode, option.filePath, true, false, 0, 0, option.saveAlbum, option.useRoundRectShadow);
        }
    }

    /**
     * The camera is not started directly: CallManager.requestCamera must first call back, and the
     * dialog stays open until the permission result arrives.
     */
    private static void onTakePhotoClick(Context context, PickOptions option, int reqCode, BottomDialog dialog, View v) {
        CallManager.getInstance().requestCamera(() -> postLaunchCamera(context, option, reqCode, dialog));
    }

    /**
     * Hands launchCamera to ApplicationUtil.runOnUiThread, because the permission request and the
     * activity start both touch UI objects and the requestCamera callback thread is not known
     * here.
     */
    private static void postLaunchCamera(Context context, PickOptions option, int reqCode, BottomDialog dialog) {
        ApplicationUtil.runOnUiThread(() -> launchCamera(context, option, reqCode, dialog));
    }

    /**
     * A crop capture always runs in single mode (multi false, size 1) with the crop size; a plain
     * capture passes multiSelect and supportOriginal=true. The dialog is dismissed whether the
     * permission is granted or denied.
     */
    private static void launchCamera(Context context, PickOptions option, int reqCode, BottomDialog dialog) {
        AndroidMPermissionHelper.requestPermissions(context, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean initialRequest) {
                if (option.needCrop) {
                    PickCameraActivity.start((Activity) context, reqCode, option.filePath, false, 1, false, true, option.outputX, option.outputY, option.useRoundRectShadow);
                } else {
                    PickCameraActivity.start((Activity) context, reqCode, option.filePath, option.multiSelect, 1, true, false, 0, 0, option.useRoundRectShadow);
                }
                dialog.dismiss();
            }

            @Override
            public void onDenied() {
                dialog.dismiss();
            }
        }, "android.permission.CAMERA");
    }

    public static void show(Context context, int requestCode, PickOptions option) {
        showWithListener(context, requestCode, option, false, null);
    }

    /**
     * A null context makes this a silent no-op. The listener passed here runs only from the delete
     * button, after the dialog is dismissed.
     */
    public static void showWithListener(Context context, int requestCode, PickOptions option, boolean showDelete, View.OnClickListener deleteListener) {
        if (context == null) {
            return;
        }
        BottomDialog dialog = new BottomDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(option.titleRes);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_image, null);
        view.findViewById(R.id.take_photo).setOnClickListener(v -> onTakePhotoClick(context, option, requestCode, dialog, v));
        view.findViewById(R.id.choose_photo).setOnClickListener(v -> onChoosePhotoClick(dialog, option, context, requestCode, v));
        View deleteView = view.findViewById(com.dorlalor.im.R.id.delete);
        // The delete row keeps its layout visibility unless showDelete forces it visible; its
        // click handler is attached either way.
        if (showDelete) {
            deleteView.setVisibility(View.VISIBLE);
        }
        deleteView.setOnClickListener(v -> onDeleteClick(dialog, deleteListener, v));
        view.findViewById(com.dorlalor.im.R.id.cancel).setOnClickListener(v -> onCancelClick(dialog, v));

        dialog.setContentView(view);
        dialog.show();
    }
}
