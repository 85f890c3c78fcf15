/*
 * Builds the notification-setting managers behind factory methods that return interface types. Two
 * of the three methods are package-private, so only this package can obtain those managers.
 */
package com.im.setting.notification;

import com.im.setting.manager.NoticeSettingStore;
import com.im.setting.manager.SettingPreferenceManager;

public class NotificationManagerFactory {

    static BaseNotificationManager createExceptionMentionManager(long uid) {
        return new InternalExceptionMentionManagerImpl(uid);
    }

    public static AppNotificationManager createAppNotificationManager(SettingPreferenceManager settingPreferenceManager) {
        return new AppNotificationManagerImpl(settingPreferenceManager);
    }

    static NoticeGlobalSettingManager createNoticeGlobalSettingManager(SettingPreferenceManager settingPreferenceManager, NoticeSettingStore noticeSettingStore) {
        return new NoticeSettingManagerImpl(settingPreferenceManager, noticeSettingStore);
    }
}
