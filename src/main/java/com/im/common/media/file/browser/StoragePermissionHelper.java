/*
 * Wraps the app's permission helper to request WRITE_EXTERNAL_STORAGE and pass the result to a
 * simpler two-method callback. The grant callback's hasReject flag is not passed on, so every
 * grant is reported through the same onGranted call.
 */
package com.im.common.media.file.browser;

import android.content.Context;

import com.im.permission.AndroidMPermissionHelper;

public class StoragePermissionHelper {
    public static final String CODE = "code";
    public static final String MANAGE_ALL = "MANAGE_ALL";

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * A null callback is allowed; the request still runs and its result is discarded.
     */
    public static void requestStoragePermission(Context c, PermissionCallback callback) {

        AndroidMPermissionHelper.requestPermissions(c, new AndroidMPermissionHelper.PermissionCallback() {
            @Override
            public void onGranted(boolean hasReject) {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied() {
                if (callback != null) {
                    callback.onDenied();
                }
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
