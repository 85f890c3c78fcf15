/*
 * Runs one runtime permission request for AndroidMPermissionHelper and reports the outcome back by
 * local broadcast. onCreate reads the permission list, a correlation code and two flags from the
 * launching intent, then asks the system at once. A full grant ends with success. A denial either
 * ends with failure or, when the dialog flag is set, shows a dialog that points to app settings.
 * onResume re-checks the grants when the user comes back: in normal mode it ends with the current
 * state once the dialog is gone, and in force mode it keeps asking again until everything is
 * granted.
 */
package com.im.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenix.utils.StatusBarUtils;
import com.im.R;
import com.im.common.dialog.CommonDialog;

import java.util.ArrayList;

import app.locale.MultiLanguageUtil;

/**
 * 权限申请过程中的后台页面
 */
public class AndroidMPermissionActivity extends AppCompatActivity {
    /**
     * Permissions to request, as passed by the helper; onResume also uses them to re-check and to
     * request again.
     */
    String[] permissions;
    /**
     * Correlation value from the launcher, which the helper sets to a millisecond timestamp. It is
     * echoed in the result broadcast so only the matching receiver reacts. It is separate from the
     * int REQUEST_CODE used for the system request.
     */
    long requestCode;
    boolean showDialogWhenDenied = true;
    /**
     * When set, the denial dialog offers only the settings action, and onResume keeps requesting
     * again until everything is granted.
     */
    boolean forceRequest;
    /**
     * Last denial dialog. It stays null until a denial shows one, and onResume uses it to tell
     * whether a dialog has already appeared.
     */
    CommonDialog dialog = null;
    /**
     * True only for the resume right after onCreate, while the first system request is in
     * progress; requesting again at that point would start a second request.
     */
    volatile boolean firstResume = true;

    /**
     * Forced variant: it passes false to setCancelable3 and null text and action for the left
     * button, so settings is the only action and onResume decides the outcome.
     */
    private CommonDialog buildPermissionDialog(ArrayList<String> deniedPermissions) {
        if(forceRequest){
            return  new CommonDialog.Builder(this)
                    .setCancelable3(false)
                    .setMessageText(AndroidMPermissionHelper.buildRationaleMessage(this, deniedPermissions))
                    .setRightButtonAction(R.string.str_go_setting,(dialog, value) -> {
                        openAppSettings(dialog,value);
                    }).setLeftButtonText((String) null, null)
                    .build();
        }
        // Normal variant: the cancel button and the cancel listener both end with failure, and the
        // right button opens settings.
        return new CommonDialog.Builder(this)
                .setMessageText(AndroidMPermissionHelper.buildRationaleMessage(this, deniedPermissions))
                .setRightButtonAction(R.string.str_go_setting,this::openAppSettingsFromDialog)
                .setLeftButtonRes(R.string.cancel, this::onCancelClicked)
                .setCancelListener(this::onDialogDismissed)
                .build();
    }

    /**
     * Opens this app's detail settings and keeps the activity alive; the result is decided when
     * onResume runs after the user returns.
     */
    private void openAppSettings(DialogInterface dialog, int value) {

        PermissionSettings.openAppDetailSettings(this,getPackageName());
    }

    private void openAppSettingsFromDialog(DialogInterface dialog, int value) {
        PermissionSettings.openAppDetailSettings(this,getPackageName());
    }

    private void onCancelClicked(DialogInterface dialog, int value) {
        finishWithResult(false);
    }

    private void onDialogDismissed(DialogInterface dialog) {
        finishWithResult(false);
    }

    /**
     * The success key and EXTRA_CODE must match what the receiver in startPermissionActivity
     * reads. The broadcast is sent first, then the activity closes.
     */
    private void finishWithResult(boolean success) {
        Intent intent = new Intent(AndroidMPermissionHelper.ACTION_SECURITY_RESULT);
        intent.putExtra("success", success);
        intent.putExtra(AndroidMPermissionHelper.EXTRA_CODE, requestCode);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so the dialog texts built here
        // follow it.
        super.attachBaseContext(MultiLanguageUtil.applyLocale(newBase));
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status and navigation bars are made transparent for this background page.
        StatusBarUtils.setWindowStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.transparent));
        StatusBarUtils.setNavigationBarColor2(this, ContextCompat.getColor(this, R.color.transparent));
        permissions = getIntent().getStringArrayExtra(AndroidMPermissionHelper.EXTRA_PERMISSIONS);
        // Defaults to 0 when the extra is missing; the helper always sends a timestamp here.
        requestCode = getIntent().getLongExtra(AndroidMPermissionHelper.EXTRA_CODE, 0);
        showDialogWhenDenied = getIntent().getBooleanExtra(AndroidMPermissionHelper.EXTRA_SHOW_DIALOG_WHEN_DENIED, true);
        forceRequest = getIntent().getBooleanExtra(AndroidMPermissionHelper.EXTRA_FORCE_REQUEST, false);
        // Asks right away; the answer arrives in onRequestPermissionsResult under REQUEST_CODE.
        requestPermissions(permissions, AndroidMPermissionHelper.REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the fixed REQUEST_CODE is handled. The int parameter hides the long field, and
        // finishWithResult sends the field.
        if (AndroidMPermissionHelper.REQUEST_CODE == requestCode) {
            if (AndroidMPermissionHelper.allGranted(permissions, grantResults)) {
                finishWithResult(true);
            } else {
                if (showDialogWhenDenied) {
                    ArrayList<String> deniedPermissions = AndroidMPermissionHelper.getDeniedFromResults(permissions, grantResults);
                    // Kept in the field so onResume can see whether it is still showing.
                    dialog = buildPermissionDialog(deniedPermissions);
                    dialog.show();
                } else {
                    finishWithResult(false);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onResume() {
        super.onResume();
        // Normal mode does nothing while no dialog exists. Once a dialog has been closed,
        // returning here ends with whatever is granted now, for example true if the user enabled
        // everything in settings.
        if(!forceRequest){
            if (dialog != null && !dialog.isShowing()) {
                finishWithResult(AndroidMPermissionHelper.hasAllPermissions(this, permissions));
            }
        }else{
            // Force mode: a full grant closes any open dialog and ends with success. Otherwise, on
            // every resume except the first, it requests again, but only while no dialog is
            // showing.
            if (AndroidMPermissionHelper.hasAllPermissions(AndroidMPermissionActivity.this, permissions)) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
                finishWithResult(true);
            } else {
                // 首次 onResume 不重新申请
                if(!firstResume){
                    if (dialog == null || !dialog.isShowing()){
                        requestPermissions(permissions, AndroidMPermissionHelper.REQUEST_CODE);
                    }
                }

            }

        }
        // Cleared on every resume, so only the first resume skips the new request.
        firstResume = false;
    }
}
