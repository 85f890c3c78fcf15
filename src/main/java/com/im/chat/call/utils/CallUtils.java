/*
 * Static helpers for the call feature: formatting call durations as localized text, checking and
 * requesting the overlay permission, opening a WebRTC camera capturer with a chosen facing,
 * mapping server error codes to messages, and building participant display names, plus small
 * random-string and hashing helpers. The methods share no state; those that produce text read it
 * from application-level resources.
 */
package com.im.chat.call.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.group.util.TeamUtils;
import com.im.common.dialog.CommonDialog;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.lorrotor.ApplicationLoader;

import im.Meeting;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;

import app.user.callback.CallJoinCallback;

public class CallUtils {
    
    /**
     * Same as the two-argument form, with days folded into hours.
     */
    public static String formatDuration(long millis) {
        return formatDuration(millis, true);
    }

    /**
     * Each unit is taken from the total, minus the larger units already counted. Example with
     * 3_725_000 ms: days 0, hours 1, minutes 62 - 60 = 2, seconds 5000 / 1000 = 5. With ignoreDays
     * true, 90_000_000 ms gives 25 hours instead of a day.
     */
    public static String formatDuration(long millis, boolean ignoreDays) {
        // Zero or negative input gives an empty string.
        if (millis <= 0) {
            return "";
        }

        long days = ignoreDays ? 0 : millis / 86_400_000;
        long hours = millis / 3_600_000 - 24 * days;
        long minutes = millis / 60_000 - 24 * 60 * days - 60 * hours;
        long seconds = millis % 60_000 / 1_000;

        StringBuilder formatted = new StringBuilder();

        // Once days are counted, minutes and seconds are dropped: 90_000_000 ms with ignoreDays
        // false gives days 1 and hours 25 - 24 = 1, so the result is the day text followed by the
        // hour text.
        if (days > 0) {
            if (days > 1) {
                formatted.append(days).append(BaseApplication.getInstance().getString(R.string.days));
            } else {
                formatted.append(days).append(BaseApplication.getInstance().getString(R.string.day));
            }
        }
        // When days is positive, the hour part is appended even if it is zero; the singular text
        // is used for both 0 and 1.
        if (days > 0 || hours > 0) {
            if (hours > 1) {
                formatted.append(hours).append(BaseApplication.getInstance().getString(R.string.hours));
            } else {
                formatted.append(hours).append(BaseApplication.getInstance().getString(R.string.hour));
            }
        }
        // Parts under one are left out, so anything shorter than a second comes back empty.
        if (days <= 0) {
            if (minutes >= 1) {
                formatted.append(minutes).append(BaseApplication.getInstance().getString(minutes > 1 ? R.string.minutes : R.string.minute));
            }
            if (seconds >= 1) {
                formatted.append(seconds).append(BaseApplication.getInstance().getString(seconds > 1 ? R.string.seconds : R.string.second));
            }
        }
        return formatted.toString();
    }

    /**
     * 检查是否拥有悬浮窗权限
     */
    public static boolean hasOverlayPermission() {
        // MyApplication.online makes this return true without asking the system.
        return MyApplication.online || OverlayPermissionHelper.canDrawOverlays(ApplicationLoader.getContext());
    }

    /**
     * Creates a capturer that uses a camera with provided facing.
     */
    public static CameraVideoCapturer createCameraCapturer(Context context, CameraVideoCapturer.CameraEventsHandler handler, boolean front) {
        CameraEnumerator enumerator;
        // Camera2 is used when the device supports it; otherwise the Camera1 enumerator is used.
        if (Camera2Enumerator.isSupported(context)) {
            // supported camera 2
            enumerator = new Camera2Enumerator(context);
        } else {
            // supported camera 1
            enumerator = new Camera1Enumerator();
        }
        for (String name : enumerator.getDeviceNames()) {
            String cameraName = null;
            if (front) {
                if (enumerator.isFrontFacing(name)) {
                    cameraName = name;
                }
            } else {
                if (!enumerator.isFrontFacing(name)) {
                    cameraName = name;
                }
            }
            if (!TextUtils.isEmpty(cameraName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(cameraName, handler);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
                // 只尝试第一个匹配的摄像头
                break;
            }
        }
        // Reached when no device has the requested facing or the first match could not be opened,
        // so callers always get either a capturer or an exception.
        throw new IllegalStateException("Failed to create Camera Capture");
    }
    
    // ==================== Dialog Management ====================
    
    public static CommonDialog showOverlayPermissionDialog(Activity activity) {
        return buildOverlayPermissionDialog(activity, null);
    }

    /**
     * From Android M on, the dialog offers allow and deny; earlier versions show only a confirm
     * button, because the left button is cleared. Neither version can be cancelled, so a button
     * press decides. callback may be null, as in showOverlayPermissionDialog, and it only ever
     * receives onFailure: on deny, or when the settings screen cannot be opened.
     */
    public static CommonDialog buildOverlayPermissionDialog(Activity activity, CallJoinCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new CommonDialog.Builder(activity)
                    .setMessageRes(R.string.macall_overlay_permission_confirm)
                    .setRightButtonAction(R.string.common_allow, (dialog, which) -> 
                        onOverlayPermissionAllowed(activity, callback, dialog, which))
                    .setLeftButtonRes(R.string.common_deny, (dialog, which) -> 
                        onOverlayPermissionDenied(callback, dialog, which))
                    .setCancelable3(false)
                    .build();
        } else {
            return new CommonDialog.Builder(activity)
                    .setMessageRes(R.string.macall_overlay_permission_confirm)
                    .setRightButtonAction(R.string.common_confirm, (dialog, which) -> 
                        onOverlayPermissionConfirmed(activity, callback, dialog, which))
                    .setLeftButtonText(null, null)
                    .setCancelable3(false)
                    .build();
        }
    }

    /**
     * 根据错误码获取错误信息
     */
    public static String getErrorMessageByCode(int errorCode) {
        // forNumber on a protobuf enum returns null for unknown numbers.
        return getErrorMessage(im.Error.forNumber(errorCode));
    }

    /**
     * 根据错误码获取错误信息，如果错误码为0，则根据isShownError返回默认错误信息
     */
    public static String getErrorMessageOrDefault(int errorCode, boolean isShownError) {
        // A zero code carries no server reason, so isShownError picks the message: the network
        // retry text when true, the unknown error text when false.
        if (errorCode != 0) {
            return getErrorMessageByCode(errorCode);
        } else {
            if (isShownError) {
                return ApplicationLoader.getContext().getResources().getString(R.string.appuser_neterror_retry_again_later);
            } else {
                return ApplicationLoader.getContext().getResources().getString(R.string.chat_unknown_error);
            }
        }
    }

    /**
     * 根据错误码获取错误信息
     */
    public static String getErrorMessage(im.Error errorCode) {
        String strError;
        // A null value, which an unknown code produces, gets the same generic server error text as
        // the default branch.
        if (errorCode == null) {
            return ApplicationLoader.getContext().getResources().getString(R.string.server_err_after_try);
        }
        switch (errorCode) {
            case SOURCE_BLOCKED:
                strError = ApplicationLoader.getContext().getResources().getString(R.string.chat_user_block);
                break;
            case USER_BUSY:
                strError = ApplicationLoader.getContext().getResources().getString(R.string.macall_call_busy);
                break;
            case TARGET_REJECT:
                strError = ApplicationLoader.getContext().getResources().getString(R.string.user_reject_call);
                break;
            case NOT_MUTUAL_CONTACT:
                strError = ApplicationLoader.getContext().getResources().getString(R.string.system_msg_author_error);
                break;
            case MEETING_LINK_LIMIT_EXCEED:
                strError = ApplicationLoader.getContext().getResources().getString(R.string.av_call_error_link_limit);
                break;
            case NO_ACTIVE_MEETING:
                strError = ApplicationLoader.getContext().getResources().getString(R.string.av_call_join_failed_not_active);
                break;
            case MEETING_LIMIT_EXCEED:
                strError = ApplicationUtil.getResString(R.string.meeting_full);
                break;
            case TOO_MANY_REQUESTS:
                strError = ApplicationUtil.getResString(R.string.appuser_too_many_requests);
                break;
            case INVALID_PASSWORD:
                strError = ApplicationLoader.getContext().getResources().getString(R.string.setting_error_pwd);
                break;
            default:
                strError = ApplicationLoader.getContext().getResources().getString(R.string.server_err_after_try);
        }
        return strError;
    }

    public static String getMeetingDialogId(long userId, Meeting meeting) {
        // A null meeting gives an empty string; userId does not affect the result.
        return meeting == null ? "" : meeting.getDialogId();
    }

    /**
     * 根据用户ID获取用户昵称
     */
    public static String getUserDisplayNames(long fk, String meetingId) {
        // Wraps the single id in a one-element list with includeSelf true, so getDisplayNames does
        // not try to remove from it.
        return getDisplayNames(Collections.singletonList(fk), meetingId, true);
    }

    /**
     * 将用户列表中的昵称连接起来
     */
    public static String joinUserNames(List<UserObject> userObjects, boolean includeSelf) {
        if (userObjects == null || userObjects.isEmpty()) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < userObjects.size(); i++) {
                UserObject user = userObjects.get(i);
                // An entry is skipped when it is null, has no name, or, unless includeSelf is set,
                // belongs to the current user. Kept names are joined with bare commas, so users A,
                // B and self with includeSelf false give "A,B".
                if (user != null && !TextUtils.isEmpty(user.getName())
                        && (includeSelf || user.getUserId() != CurrentUser.getUserId())) {
                    sb.append(sb.length() > 0 ? "," : "").append(user.getName());
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 根据用户ID和会议ID获取用户昵称
     */
    @WorkerThread
    public static String getDisplayNames(List<Long> fk, String meetingId, boolean includeSelf) {
        // A null or empty id list, an empty meeting id, or any exception all return an empty
        // string.
        try {
            if (fk == null || fk.isEmpty()) {
                return "";
            }
            if (TextUtils.isEmpty(meetingId)) {
                return "";
            }
            // When includeSelf is false, remove is called on the caller's own list, so an
            // unmodifiable list throws and the method returns an empty string.
            if (!includeSelf) {
                fk.remove(CurrentUser.getUserId());
            }
            long userId = CurrentUser.getUserId();
            StringBuilder sb = new StringBuilder();
            // Meeting ids starting with "G-" are group meetings, whose names come from the group
            // id parsed out of the meeting id; any other meeting id is used directly as the
            // single-chat id. Each user id is narrowed to int for the lookup.
            boolean isTeam = meetingId.startsWith("G-");
            for (int i = 0; i < fk.size(); i++) {
                long current = fk.get(i);
                if (isTeam) {
                    sb.append(ChatInfoManager.getInstance().getSingleNameFromGroup(userId, TeamUtils.parseGroupId(meetingId), (int) current, true));
                } else {
                    sb.append(ChatInfoManager.getInstance().getSingleNameFromSingleChat(userId, meetingId, (int) current, true));
                }
                // A comma goes between entries but not after the last, so three ids give
                // "name1,name2,name3".
                sb.append(i == fk.size() - 1 ? "" : ",");
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
    
    // ==================== String Generation Utilities ====================
    
    public static String generateRandomString(int length) {
        // Each character is drawn from the 36 in ALPHANUMERIC_CHARS using java.util.Random. A
        // length of 0 gives an empty string, and a negative length makes the StringBuilder
        // constructor throw.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHANUMERIC_CHARS.charAt(random.nextInt(ALPHANUMERIC_CHARS.length())));
        }
        return sb.toString();
    }
    
    /**
     * Ten digits followed by the 26 lowercase letters, 36 characters in all; as a static final
     * field, it is set when the class loads, before any method can use it.
     */
    private static final String ALPHANUMERIC_CHARS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    
    // ==================== Crypto Utilities ====================
    
    public static byte[] sha256(byte[] data) {
        try {
            // Returns null when the SHA-256 algorithm is unavailable, so callers must check the
            // result before using it.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(data);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logException(e);
            return null;
        }
    }
    
    // ==================== Private Dialog Callbacks ====================
    
    private static void onOverlayPermissionAllowed(Activity activity, CallJoinCallback callback, 
                                                   DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = OverlayPermissionHelper.getOverlayPermissionIntent(activity);
        if (intent != null) {
            try {
                // The result comes back to the activity's onActivityResult under request code
                // 10000; the grant itself is not reported to callback here.
                activity.startActivityForResult(intent, 10000);
            } catch (Exception e) {
                // Failing to open the settings screen is treated as a refusal: a toast is shown
                // and callback gets onFailure.
                LogUtils.error("CALL_DEBUG_TAG_", "1 showOverlayPermissionConfirmDialog onClick: exception "
                        + e.getMessage());
                PopTipUtils.showShortToastRes(R.string.macall_permission_error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        } else {
            LogUtils.error("CALL_DEBUG_TAG_", "1 showOverlayPermissionConfirmDialog onClick: error intent == null");
        }
    }

    /**
     * Denying is reported to callback as onFailure, if a callback was given.
     */
    private static void onOverlayPermissionDenied(CallJoinCallback callback, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (callback != null) {
            callback.onFailure();
        }
    }

    /**
     * The pre-M version of the allow handler, with the same steps and request code; only the log
     * prefix differs.
     */
    private static void onOverlayPermissionConfirmed(Activity activity, CallJoinCallback callback, 
                                                    DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = OverlayPermissionHelper.getOverlayPermissionIntent(activity);
        if (intent != null) {
            try {
                activity.startActivityForResult(intent, 10000);
            } catch (Exception e) {
                LogUtils.error("CALL_DEBUG_TAG_", "2 showOverlayPermissionConfirmDialog onClick: exception "
                        + e.getMessage());
                PopTipUtils.showShortToastRes(R.string.macall_permission_error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        } else {
            LogUtils.error("CALL_DEBUG_TAG_", "2 showOverlayPermissionConfirmDialog onClick: error intent == null");
        }
    }
}
