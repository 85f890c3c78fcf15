/*
 * Keeps one ContactManager per user id in a static concurrent map, creating managers on first
 * request and cleaning them on release. It also maintains each user's contact and contact-request
 * offsets in the "contact_offset_config" preferences: it migrates the keys, zeroes them for low
 * version codes, and drops the offsets of accounts whose numeric database name is missing from a
 * login event's list. The event subscription is registered in a static initializer, so it is
 * active once the class is loaded.
 */
package com.im.contact;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.im.contact.utils.ContactUtils;
import com.im.main.MyApplication;
import com.im.user.uinfo.UserSpManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 联系人管理器注册表
 */
public final class ContactManagerRegistry {
    /**
     * Entries are added by getOrCreateManager and removed by releaseManager; keys are user ids.
     */
    private static final ConcurrentHashMap<Long, ContactManager> managers = new ConcurrentHashMap<>();
    
    public static ContactManager getOrCreateManager(long userId){
        ContactManager contactManager = managers.get(userId);
        if(contactManager == null){
            // The second lookup under the lock stops two threads that both missed the first get
            // from each building a manager for the same id.
            synchronized (managers){
                contactManager = managers.get(userId);
                if(contactManager == null){
                    contactManager = new ContactManager(userId);
                    managers.put(userId, contactManager);
                }
            }
        }
        return contactManager;
    }

    public static void clearContactOffsets(long userId) {
        SharedPreferences sharedPreferences = ApplicationUtil.getContext().getSharedPreferences("contact_offset_config", 0);
        // Both keys are handed to UserSpManager.migrateKey with Long as their type, in this user's
        // offset preferences.
        UserSpManager.migrateKey(userId, sharedPreferences, "contacts_offset", Long.class);
        UserSpManager.migrateKey(userId, sharedPreferences, "contact_request_offset", Long.class);
    }
// 版本小于2254重置offset
    public static void resetOffsetsForOldVersion(long userId, int currentVersionCode, int previousVersionCode) {
        // Only currentVersionCode is compared; e.g. 2253 zeroes both offsets and logs, while 2254
        // leaves them as they are.
        if (currentVersionCode < 2254) {
            ContactUtils.saveContactsOffset(userId, 0);
            ContactUtils.saveContactRequestOffset(userId, 0);
            LogUtils.error("BF109", "reset contact offset, " + userId);
        }
    }
    // 清除不在列表中的账号（以数据库名为账号id）的offset
    private static void removeInvalidOffsets(List<Long> userIds) {
        LogUtils.debug("BF109", "removeInvalidOffsetsBeforeDeleteDb is called");
        // A null list becomes empty, so every numeric database name is then treated as an account
        // to clear.
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        // String forms let database file names be compared directly with the kept ids.
        List<String> strList = new ArrayList<>(userIds.size());
        for (Long userId : userIds) {
            strList.add(userId.toString());
        }
        String[] databases = BaseApplication.getInstance().databaseList();
        if (!(databases == null || databases.length == 0)) {
            SharedPreferences.Editor editor = null;
            for (String databaseName : databases) {
                long oldId = -1;
                try {
                    // Only positive integers without a leading zero qualify, e.g. "12345"; "0123"
                    // or "abc" are skipped. A number too large for a long makes parseLong throw,
                    // which is logged and leaves oldId at -1.
                    if (!TextUtils.isEmpty(databaseName) && !strList.contains(databaseName) && databaseName.matches("^[1-9]\\d*$")) {
                        oldId = Long.parseLong(databaseName);
                    }
                } catch (Exception e) {
                    LogUtils.warn("BF109", "removeInvalidOffsetsBeforeDeleteDb:" + e.getMessage());
                }
                if (oldId != -1) {
                    // The editor is created only when needed, so nothing is written if no database
                    // qualifies.
                    if (editor == null) {
                        editor = MyApplication.getInstance4().getSharedPreferences("contact_offset_config", 0).edit();
                    }
                    editor.remove(UserSpManager.userKey(oldId, "contacts_offset")).remove(UserSpManager.userKey(oldId, "contact_request_offset"));
                }
            }
            if (editor != null) {
                // One synchronous commit covers all removals.
                editor.commit();
            }
        }
    }
    // 用户登录清除旧数据时移除无效的offset
    private static final EventActionManager.Observer clearOldDataSubscriber = new EventActionManager.Observer(Long.MIN_VALUE).addHandler("EVENT_USER_LOGIN_CLEAR_OLD_DATA",
            new EventHandler(true) {

                @Override
                protected void handle(EventActionManager.Event event) {
                    // Events without a real positive user id are ignored.
                    if (event.getUserId() != Long.MIN_VALUE && event.getUserId() > 0) {
                        Object eventObject = event.getData();
                        List<Long> userIds = Collections.emptyList();
                        // Non-list data stays an empty list, which clears the offsets of every
                        // numeric database.
                        if (eventObject instanceof List) {
                            userIds = (List) eventObject;
                        }
                        removeInvalidOffsets(userIds);
                    }
                }
            });
    static {
        EventActionManager.addObserver(clearOldDataSubscriber);
    }

    public static void refreshContacts(long userId) {
        getOrCreateManager(userId).initLoadLocal();
    }

    /**
     * Removing before clean means a later getOrCreateManager for this id builds a fresh manager.
     */
    public static void releaseManager(long userId) {
        ContactManager manager = managers.remove(userId);
        if (manager != null) {
            manager.clean();
        }
    }
}
