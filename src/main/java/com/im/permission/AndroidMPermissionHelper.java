/*
 * Entry point for runtime permission requests that report through a callback. requestPermissions
 * and requestPermissionsWithForce wrap their arguments in PermissionOptions and pass them to
 * dispatchRequest. dispatchRequest rewrites storage permissions for Android 13, answers at once
 * when everything is held or the API level is below M, and otherwise launches
 * AndroidMPermissionActivity with only the missing permissions. The activity and
 * startPermissionActivity share the EXTRA_ keys, ACTION_SECURITY_RESULT and a per-request long
 * code, and a one-shot local receiver turns the matching result into onGranted(false) or onDenied.
 * The helper also builds the localized text for the denial dialog from a static map that it fills
 * on first use.
 */
package com.im.permission;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.NoDoubleClickUtils;
import com.im.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AndroidMPermissionHelper {
    private static final String TAG = "AndroidMPermissionHelper";
    /**
     * Fixed int code for the system request; the activity handles results only for this value.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Local broadcast action that carries the activity's result back to the receiver registered in
     * startPermissionActivity.
     */
    public static final String ACTION_SECURITY_RESULT = "security_result_action";
    /**
     * Intent extra keys read in AndroidMPermissionActivity.onCreate; the result broadcast also
     * carries EXTRA_CODE.
     */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_FORCE_REQUEST = "forceRequest";
    public static final String EXTRA_SHOW_DIALOG_WHEN_DENIED = "show_dialog_when_denied";

    /**
     * Platform permission names used in equality checks and as keys of permissionMessages.
     */
    public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String PERMISSION_BODY_SENSORS = "android.permission.BODY_SENSORS";
    public static final String PERMISSION_WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    public static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_READ_SMS = "android.permission.READ_SMS";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
    public static final String PERMISSION_BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
    public static final String PERMISSION_NEARBY_WIFI_DEVICES = "android.permission.NEARBY_WIFI_DEVICES";
    public static final String PERMISSION_POST_NOTIFICATIONS = "android.permission.POST_NOTIFICATIONS";
    public static final String PERMISSION_READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO";
    public static final String PERMISSION_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    public static final String PERMISSION_READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";

    /**
     * Maps a permission name to its label. It stays null until buildRationaleMessage first needs
     * it, is then filled once and reused, so the labels are those resolved at that moment.
     */
    public static HashMap<String, String> permissionMessages;

    /**
     * Same option values as requestPermissionsWithForce with force set to false.
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String... permission) {
        PermissionOptions permissionOptions = new PermissionOptions(context, false, true, false, callback);
        dispatchRequest(permissionOptions, permission);
    }

    /**
     * Passes force on to PermissionOptions; isForceRequest later reaches the activity as
     * EXTRA_FORCE_REQUEST.
     */
    public static void requestPermissionsWithForce(Context context,boolean force, PermissionCallback callback, String... permission) {
        PermissionOptions permissionOptions = new PermissionOptions(context, false, true, force, callback);
        dispatchRequest(permissionOptions, permission);
    }

    /**
     * Chooses between an immediate callback and launching the request activity. When a fast repeat
     * is dropped, no callback runs at all, so a caller cannot rely on being called back in that
     * case.
     */
    public static void dispatchRequest(PermissionOptions options, String... permissions) {
        // A fast repeat is dropped only if the options ask to ignore it; otherwise the request
        // goes on.
        if (NoDoubleClickUtils.isFastDoubleClick()) {
            if (options.isIgnoreFastClick()) {
                return;
            }
        }
        // Null or empty input throws instead of calling back.
        if (permissions == null || permissions.length == 0) {
            throw new RuntimeException("permissions is null");
        }
        // Rewritten first, so the grant check and the request list both use the Android 13 media
        // names.
        permissions = adaptPermissionsForAndroid13(permissions);
        // Everything already held gives onGranted(true) with no UI, while the activity path
        // reports onGranted(false).
        if (hasAllPermissions(options.getContext(), permissions)) {
            if (options.getCallback() != null) {
                options.getCallback().onGranted(true);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (options.getCallback() != null) {
                options.getCallback().onDenied();
            }
        } else {
            // Only the missing permissions are requested; for example, with CAMERA held and
            // RECORD_AUDIO not, the activity gets [RECORD_AUDIO].
            String[] notGrantedPermissions = getNotGrantedPermissionsForRequest(options.getContext(), permissions);
            startPermissionActivity(options.getContext(), options, notGrantedPermissions);
        }
    }

    /**
     * Keeps, in input order, each permission whose status equals PERMISSION_DENIED. The request
     * variant below instead keeps anything that is not PERMISSION_GRANTED.
     */
    private static String[] getNotGrantedPermissions(Context context, String... permissions) {
        ArrayList<String> notGrantedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i) {
            int status = ContextCompat.checkSelfPermission(context, permissions[i]);
            if (status == PackageManager.PERMISSION_DENIED) {
                notGrantedList.add(permissions[i]);
            }
        }
        // Copied into an array of exactly the list's size; an empty list gives a zero-length
        // array.
        String[] notGrantedArray = new String[notGrantedList.size()];
        notGrantedList.toArray(notGrantedArray);
        return notGrantedArray;
    }

    /**
     * Pairs names with results by index while looping over grantResults, so permissions must be at
     * least as long. Every entry not equal to PERMISSION_GRANTED is kept in order; the camera and
     * microphone branches apply the same test as the last branch. Example: [CAMERA, RECORD_AUDIO]
     * with [GRANTED, DENIED] gives [RECORD_AUDIO]. Empty results give an empty list.
     */
    protected static ArrayList<String> getDeniedFromResults(String[] permissions, int[] grantResults) {
        ArrayList<String> deniedList = new ArrayList<>();
        for (int i = 0; i < grantResults.length; ++i) {
            if (permissions[i].equals(AndroidMPermissionHelper.PERMISSION_CAMERA)) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
                continue;
            } else if (permissions[i].equals(AndroidMPermissionHelper.PERMISSION_RECORD_AUDIO)) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permissions[i]);
                }
                continue;
            } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permissions[i]);
            }
        }

        return deniedList;
    }


    /**
     * Applies the same per-entry test as hasAllPermissions but collects every missing name in
     * input order instead of stopping at the first. The input is expected to be already rewritten
     * by adaptPermissionsForAndroid13.
     */
    private static String[] getNotGrantedPermissionsForRequest(Context context, String... permissions) {
        ArrayList<String> notGrantedList = new ArrayList<>();
        for (int i = 0; i < permissions.length; ++i) {
            if (permissions[i].equals(AndroidMPermissionHelper.PERMISSION_CAMERA)) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    notGrantedList.add(permissions[i]);
                }
                continue;
            } else if (permissions[i].equals(AndroidMPermissionHelper.PERMISSION_RECORD_AUDIO)) {
                if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    notGrantedList.add(permissions[i]);
                }
                continue;
            } else {
                int status = ContextCompat.checkSelfPermission(context, permissions[i]);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    notGrantedList.add(permissions[i]);
                }
            }
        }
        String[] notGrantedArray = new String[notGrantedList.size()];
        notGrantedList.toArray(notGrantedArray);
        return notGrantedArray;
    }

    /**
     * Builds the denial dialog text from the denied names; null input gives an empty string.
     */
    protected static String buildRationaleMessage(Context context, final ArrayList<String> deniedPermissions) {
        if (deniedPermissions == null) {
            return "";
        }
        if (permissionMessages == null) {
            initPermissionMessages();
        }

        //处理存储类合并权限
        if ((deniedPermissions.size() == 1 && (deniedPermissions.contains(AndroidMPermissionHelper.PERMISSION_WRITE_EXTERNAL_STORAGE) || deniedPermissions.contains(AndroidMPermissionHelper.PERMISSION_READ_EXTERNAL_STORAGE))) ||
                (deniedPermissions.size() == 2 && deniedPermissions.contains(AndroidMPermissionHelper.PERMISSION_WRITE_EXTERNAL_STORAGE) && deniedPermissions.contains(AndroidMPermissionHelper.PERMISSION_READ_EXTERNAL_STORAGE))) {
            // Exactly one storage permission, or exactly read plus write, collapses to the single
            // storage label. Any mix with other names goes through the map instead, so
            // [WRITE_EXTERNAL_STORAGE, CAMERA] yields two labels.
            return ApplicationUtil.getResString(R.string.str_permission_store);
        }
        // Labels are deduplicated, so names that share a label appear once. The two Bluetooth
        // permissions and NEARBY_WIFI_DEVICES give one label, and READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO give one.
        Set<String> permissionSet = new HashSet<>();
        for (String str : deniedPermissions) {
            String messageItem = permissionMessages.get(str);
            // Names with no label, or with an empty one, fall back to R.string.str_undef.
            if (TextUtils.isEmpty(messageItem)) {
                messageItem = ApplicationUtil.getResString(R.string.str_undef);
            }
            permissionSet.add(messageItem);
        }
        // HashSet iteration order is not the denied order, so the labels may be joined in any
        // order.
        List<String> permissionMessagesList = new ArrayList<String>(permissionSet);
        StringBuilder builder = new StringBuilder();
        // Joins with commas and no trailing separator, so labels A, B and C become A,B,C. An empty
        // denied list skips the storage case and joins to an empty string.
        for (int i = 0; i < permissionMessagesList.size(); ++i) {
            builder.append(permissionMessagesList.get(i));
            if (i < permissionMessagesList.size() - 1) {
                builder.append(",");
            }
        }
        // The joined labels are the one format argument passed to str_setting_open_permission.
        return context.getResources().getString(R.string.str_setting_open_permission, builder.toString());
    }

    /**
     * Fills the label map. The three Bluetooth and Wi-Fi names share one label, and the image and
     * video media names share another, so buildRationaleMessage shows each of those labels only
     * once.
     */
    private static void initPermissionMessages() {
        permissionMessages = new HashMap<>();
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_RECORD_AUDIO, ApplicationUtil.getResString(R.string.str_permission_microphone));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_BODY_SENSORS, ApplicationUtil.getResString(R.string.str_permission_sensors));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_WRITE_CALENDAR, ApplicationUtil.getResString(R.string.str_permission_calendar));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_CAMERA, ApplicationUtil.getResString(R.string.str_permission_camera));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_GET_ACCOUNTS, ApplicationUtil.getResString(R.string.str_permission_get_accounts));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_READ_PHONE_STATE, ApplicationUtil.getResString(R.string.str_permission_phone_state));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_ACCESS_FINE_LOCATION, ApplicationUtil.getResString(R.string.str_permission_location));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_READ_SMS, ApplicationUtil.getResString(R.string.str_permission_sms));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_WRITE_EXTERNAL_STORAGE, ApplicationUtil.getResString(R.string.str_write_permission_storage));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_READ_EXTERNAL_STORAGE, ApplicationUtil.getResString(R.string.str_read_permission_storage));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_BLUETOOTH_SCAN, ApplicationUtil.getResString(R.string.str_permission_bluetooth));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_BLUETOOTH_CONNECT, ApplicationUtil.getResString(R.string.str_permission_bluetooth));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_NEARBY_WIFI_DEVICES, ApplicationUtil.getResString(R.string.str_permission_bluetooth));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_POST_NOTIFICATIONS, ApplicationUtil.getResString(R.string.setting_system_notification_permissions));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_READ_MEDIA_AUDIO, ApplicationUtil.getResString(R.string.read_media_aural));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_READ_MEDIA_IMAGES, ApplicationUtil.getResString(R.string.read_media_visual));
        permissionMessages.put(AndroidMPermissionHelper.PERMISSION_READ_MEDIA_VIDEO, ApplicationUtil.getResString(R.string.read_media_visual));

    }

    /**
     * True only if every entry, after the Android 13 rewrite, is PERMISSION_GRANTED; it returns
     * false at the first entry that is not. The camera and microphone branches run the same check
     * as the general branch. An empty array gives true.
     */
    public static boolean hasAllPermissions(Context context, String... permissions) {
        // Rewriting input that was already rewritten changes nothing, because it no longer holds
        // storage names.
        permissions = adaptPermissionsForAndroid13(permissions);
        for (int i = 0; i < permissions.length; ++i) {
            if (permissions[i].equals(AndroidMPermissionHelper.PERMISSION_CAMERA)) {
                int status = ContextCompat.checkSelfPermission(context, permissions[i]);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else if (permissions[i].equals(AndroidMPermissionHelper.PERMISSION_RECORD_AUDIO)) {
                int status = ContextCompat.checkSelfPermission(context, permissions[i]);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else {
                int status = ContextCompat.checkSelfPermission(context, permissions[i]);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Index-paired like getDeniedFromResults; true only when every returned result is
     * PERMISSION_GRANTED, and also true for empty arrays.
     */
    protected static boolean allGranted(String[] permissions, int[] grantResults) {
        for (int i = 0; i < grantResults.length; ++i) {
            if (permissions[i].equals(AndroidMPermissionHelper.PERMISSION_CAMERA)) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else if (permissions[i].equals(AndroidMPermissionHelper.PERMISSION_RECORD_AUDIO)) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Launches the activity and waits for its broadcast. The current time in milliseconds serves
     * as the correlation code, and a receiver ignores results that carry another code.
     */
    private static void startPermissionActivity(Context context, PermissionOptions options, String... permissions) {
        long code = System.currentTimeMillis();
        Intent intent = new Intent(context, AndroidMPermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_CODE, code);
        intent.putExtra(EXTRA_SHOW_DIALOG_WHEN_DENIED, options.isShowDialogWhenDenied());
        intent.putExtra(EXTRA_FORCE_REQUEST, options.isForceRequest());
        // Needed because context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        // Registered before the activity starts, so it is in place when the result is sent.
        broadcastManager.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long resultCode = intent.getLongExtra(EXTRA_CODE, 0);
                // Results with other codes are ignored, and the receiver stays registered.
                if (resultCode == code) {
                    if (options.getCallback() != null) {
                        // A missing success extra counts as a denial.
                        boolean result = intent.getBooleanExtra("success", false);
                        if (result) {
                            // Passes false to mark that the activity path was taken, unlike the
                            // immediate grant in dispatchRequest.
                            options.getCallback().onGranted(false);
                        } else {
                            options.getCallback().onDenied();
                        }
                    }
                    // Unregisters only after its own matching result, whether or not a callback
                    // was set.
                    broadcastManager.unregisterReceiver(this);
                }
            }
        }, new IntentFilter(ACTION_SECURITY_RESULT));
        context.startActivity(intent);
        // No transition animation when launched from an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }

    }


    /**
     * onGranted receives true when everything was already held and false after the request
     * activity reported success.
     */
    public interface PermissionCallback {
        void onGranted(boolean firstRequest);

        void onDenied();
    }

    /**
     * 为android13做适配
     */
    private static String[] adaptPermissionsForAndroid13(String[] permissions) {
        //android13以下无需适配
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 the same array is returned, not a copy.
            return permissions;
        }
        // On API 33 and above, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are replaced, once
        // and at the first one's position, by READ_MEDIA_AUDIO, READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO; other names keep their order. Example: [CAMERA,
        // WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE] becomes [CAMERA, READ_MEDIA_AUDIO,
        // READ_MEDIA_IMAGES, READ_MEDIA_VIDEO].
        ArrayList<String> permissionList = new ArrayList<>();
        boolean isFind = false;
        for (String p : permissions) {
            if (TextUtils.equals(p, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    TextUtils.equals(p, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //媒体权限只添加一次
                if (!isFind) {
                    permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
                    permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
                    permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
                    isFind = true;
                }
                continue;
            }
            permissionList.add(p);
        }

        // This path always builds a new array, so the caller's array is left unchanged.
        String[] notGrantedArray = new String[permissionList.size()];
        permissionList.toArray(notGrantedArray);
        return notGrantedArray;
    }

    /**
     * Source-retention marker with no members; it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Permission {

    }
}
