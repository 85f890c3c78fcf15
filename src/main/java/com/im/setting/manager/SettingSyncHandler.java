/*
 * Collects static handlers, each tagged with @SettingShareSync and an exact preference key or a
 * key prefix, that apply server-synced SharedPreference data to the local component responsible
 * for it. Single-value handlers receive one SharedPreference, while those marked multiResult
 * receive a map of entries keyed by preference key. Most handlers hand the data straight to a
 * per-user manager. The pin blacklist, group remark and reminder handlers parse or filter entries
 * first.
 */
package com.im.setting.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.emot.sticker.RecentEmojiStickerManager;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.message.pinMsg.blacklist.PinBlackListUtil;
import com.im.chat.message.pinMsg.blacklist.PinBlackManager;
import com.im.chat.message.pinMsg.blacklist.ServerDialogBlackPinEntity;
import com.im.chat.signal.RemarkCipher;
import com.im.contact.ContactManager;
import com.im.main.CurrentUser;
import com.im.setting.constant.SettingShareSync;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.notification.AppRingtoneManager;
import com.im.setting.reminder.ReminderManager;
import com.im.setting.reminder.data.ReminderData;
import com.im.setting.reminder.utils.ReminderDataUtils;
import com.im.setting.screenlock.ScreenLock;
import com.im.user.uinfo.UserAccountManager2;

import im.SharedPreference;
import im.content.Remark;

import java.util.Map;

public class SettingSyncHandler {
    private static final String LOG_TAG = "l";

    @SettingShareSync("sticker_settings")
    public static void onStickerSettingsSync(long userId, SharedPreference sp) {
    }


    @SettingShareSync(value = "pinMessage_blacklist_", types = 4)
    public static void onPinBlacklistSync(long userId, SharedPreference sharedPreference) {
        // 21 = length of the "pinMessage_blacklist_" prefix
        String roomId = sharedPreference.getKey().substring(21);
        long lastUpdate = sharedPreference.getLastUpdated();
        String serverJson = sharedPreference.getValue();
        // A key that is exactly the prefix gives an empty room id. That case, or an empty value,
        // is ignored.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(serverJson)) {
            return;
        }
        long currentLocalBlackPinUdpateTime = SpUtil.getBlackPinLastUpdateTime(CurrentUser.getUserId(), roomId);
        // The stored per-room timestamp makes this idempotent: an entry that is the same age or
        // older than the last one applied is dropped.
        if (lastUpdate <= currentLocalBlackPinUdpateTime) {
            return;
        }
        try {
            ServerDialogBlackPinEntity serverDialogBlackListMap = PinBlackListUtil.parseServerJsonToEntity(serverJson);
            if (serverDialogBlackListMap != null) {
                PinBlackListUtil.log("handleServerSharePreference(): now server black list size=" + serverDialogBlackListMap.message_ids.size());
                PinBlackManager.getInstance(userId).handleNewBlackListFromServer(serverDialogBlackListMap.dialog_id, serverDialogBlackListMap);
                // The timestamp is recorded only after the list is handed over, so a null parse
                // result or an exception leaves it unchanged and a later delivery is tried again.
                SpUtil.setBlackPinLastUpdateTime(CurrentUser.getUserId(), roomId, lastUpdate);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the handler returns normally.
            LogUtils.logException(e);
        }
    }


    @SettingShareSync(value = "custom_ringtone_list", types = 15)
    public static void onCustomRingtoneSync(long userId, SharedPreference sp) {
        AppRingtoneManager.getInstanceForUid(userId).syncFromServer(sp);
    }

    @SettingShareSync("sticker_favorite")
    public static void onStickerFavoriteSync(long userId, SharedPreference sp) {
        UserStickerManager.getInstance(userId).updateFavStickersFromNet(userId, sp);
    }

    @SettingShareSync("gif_history")
    public static void onGifHistorySync(long userId, SharedPreference sp) {
        RecentEmojiStickerManager.getInstance(userId).updateGifHistoryFromNet(userId, sp);
    }

    @SettingShareSync(value = "GROUP_REMARK", types = 13, multiResult = true)
    public static void onGroupRemarkSync(long userId, Map<String, SharedPreference> values) {
        // Each value is Base64 without line wraps, holding a Remark protobuf. Its content is
        // decrypted with its own salt before it is stored.
        for (SharedPreference sharedPreference : values.values()) {
            LogUtils.debug(LOG_TAG, "updateGroupRemark sp key: " + sharedPreference.getKey() + ", value: " + sharedPreference.getValue());
            try {
                Remark remark = Remark.parseFrom(Base64.decode(sharedPreference.getValue(), Base64.NO_WRAP));
                String remarkName = RemarkCipher.decryptRemarkContent(userId, remark.getContent().toByteArray(), remark.getSalt().toByteArray());
                LogUtils.debug(LOG_TAG, "updateGroupRemark: targetId: " + remark.getTargetId() + ", remarkName: " + remarkName);
                GroupPermissionManager.getInstance().updateGroupRemark(userId, remark, remarkName);
            } catch (InvalidProtocolBufferException | IllegalArgumentException e) {
                LogUtils.error(LOG_TAG, "updateGroupRemark: exception " + e.getMessage());
            }
        }
    }

    @SettingShareSync("mobileNotification")
    public static void onMobileNotificationSync(long userId, SharedPreference sp) {
        AppNotificationManager.getInstance(userId).restoreFromPreference(sp);
    }

    @SettingShareSync(value = "ringtone_", types = 16)
    public static void onRingtoneSync(long userId, SharedPreference sp) {
        // The prefixed ringtone keys take the same restore path as mobileNotification.
        AppNotificationManager.getInstance(userId).restoreFromPreference(sp);
    }

    @SettingShareSync("RandomMessagePreviewKey")
    public static void onRandomMessagePreviewSync(long userId, SharedPreference sp) {
        UserAccountManager2.getInstance().savePreference(userId, sp);
    }

    @SettingShareSync(value = "USER_REMARK", types = 12, multiResult = true)
    public static void onUserRemarkSync(long userId, Map<String, SharedPreference> values) {
        ContactManager.getInstance(userId).applyRemarks(values);
    }

    @SettingShareSync(value = "REMINDER", types = 7, multiResult = true)
    public static void onReminderSync(long userId, Map<String, SharedPreference> values) {
        for (SharedPreference sharedPreference : values.values()) {
            LogUtils.debug(LOG_TAG, "updateReminders sp key: " + sharedPreference.getKey() + ", value: " + sharedPreference.getValue());
            // An empty value marks a deleted reminder, which is removed by its key. Otherwise the
            // entry is converted and applied, and both paths pass the server timestamp.
            if (TextUtils.isEmpty(sharedPreference.getValue())) {
                ReminderManager.getInstance().deleteReminderFromNet(userId, sharedPreference.getKey(), sharedPreference.getLastUpdated());
            } else {
                ReminderData reminderData = ReminderDataUtils.sp2ReminderData(userId, sharedPreference);
                ReminderManager.getInstance().updateReminderFromNet(userId, reminderData, sharedPreference.getLastUpdated());
            }
        }
    }

    @SettingShareSync(value = "slh_", types = 22, multiResult = true)
    public static void onScreenLockSync(long userId, Map<String, SharedPreference> values) {
        ScreenLock.getInstanceForUid(userId).putPreferences(values);
    }

    @SettingShareSync("UserStatusListSetting")
    public static void onUserStatusListSync(long userId, SharedPreference sharedPreference) {
        UserAccountManager2.getInstance().loadPreference(userId, sharedPreference);
    }

    @SettingShareSync("firstNoData")
    public static void onFirstNoDataSync(long userId, SharedPreference sp) {
        // The incoming value is ignored, and the local mobile notification settings are submitted
        // to the server instead.
        AppNotificationManager.getInstance(userId).submitMobileNotificationToServer(true, null);
    }
}
