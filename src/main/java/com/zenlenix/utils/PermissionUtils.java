/*
 * Asks an Activity for single Android runtime permissions through a one-constant enum singleton.
 * Each request method checks one permission with ContextCompat. Only on API 23 or later, and only
 * when that permission is not granted, does it request it with ActivityCompat under a fixed
 * request code and return true. The user's answer arrives later in the Activity's
 * onRequestPermissionsResult, carrying that code.
 */
package com.zenlenix.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * description：权限辅助类，提供android M版本的权限选择方式
 */
public enum PermissionUtils {
    /**
     * The only constant, so INSTANCE is the single shared instance.
     */
    INSTANCE;

    /**
     * 外部存储读取权限
     */
    public static final int READ_EXTERNAL_STATE = 0x01;
    /**
     * 相机权限
     */
    public static final int CAMERA_STATE = 0x02;
    /**
     * 外部存储写入权限
     */
    public static final int WRITE_EXTERNAL_STATE = 0x03;
    /**
     * 麦克风权限
     */
    public static final int RECORD_AUDIO_STATE = 0x04;

    /**
     * <p>6.0以上需要手动处理权限授权</p>
     *
     * @return true-需要申请手机权限，false-无法申请
     */
    public boolean needPermission() {
        // Runtime permission prompts start at API 23. Below it, permissions are granted at
        // install, so every request method returns false.
        return (Build.VERSION.SDK_INT >= 23);
    }

    /**
     * 请求相机权限
     *
     * @param activity activity
     * @return true-需要申请受限
     */
    public boolean requestCamera(Activity activity) {
        // 判断权限是否已经被允许
        if (needPermission()
                && (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            // 未被允许时申请
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    CAMERA_STATE);
            // True means a prompt was requested, not that the permission was granted.
            return true;
        }
        return false;
    }

    /**
     * 外部存储读取权限
     * @param activity activity
     * @return true-需要申请受限
     */
    public boolean requestReadExternalStorage(Activity activity) {
        if (needPermission()
                && (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STATE);
            return true;
        }

        return false;
    }

    /**
     * 申请麦克风权限
     *
     * @param activity activity
     * @return true-需要申请受限
     */
    public boolean requestRecordAudio(Activity activity) {

        if (needPermission()
                && (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO_STATE);
            return true;
        }
        return false;
    }

    /**
     * 申请外部存储写入权限
     *
     * @param activity activity
     * @return true-需要申请受限
     */
    public boolean requestWriteExternalStorage(Activity activity) {
        if (needPermission() && (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) {
            // Request code WRITE_EXTERNAL_STATE (3) identifies this request in the result
            // callback.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STATE);
            return true;
        }
        return false;
    }
}
