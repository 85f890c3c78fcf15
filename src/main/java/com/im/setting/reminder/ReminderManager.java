/*
 * Acts as one process-wide entry point that passes each reminder call to the per-account
 * ReminderManager2 module found by uid. Each method looks the module up again, so a call for an
 * account without a module is logged and dropped. Queries then return a default value instead of
 * throwing. Reminder saves and deletes, network updates, listener registration, unread counts and
 * file upload tracking all pass through here with their arguments unchanged.
 */
package com.im.setting.reminder;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.ModuleManager;
import com.im.chat.chatwindow.base.Pair2;
import com.im.setting.reminder.data.ReminderData;

import java.util.ArrayList;
import java.util.List;

public class ReminderManager {
    private static final String TAG = "c";

    private final static String REMINDER_DEVICE_KEY = "reminder_device";

    /**
     * Goes through ModuleManager on every call without caching, and may return null, which each
     * method checks.
     */
    private ReminderManager2 getReminderInner(long uid) {
        return ModuleManager.Companion.getLazyInstance().getModule(uid, ReminderManager2.class);
    }

    /**
     * volatile is needed for double-checked locking, so that a thread seeing a non-null value sees
     * a fully built instance.
     */
    private static volatile ReminderManager instance;
    private ReminderManager() {
    }

    /**
     * The lock is taken only while no instance exists yet.
     */
    public static ReminderManager getInstance() {
        if (instance == null) {
            synchronized (ReminderManager.class) {
                if (instance == null) {
                    instance = new ReminderManager();
                }
            }
        }
        return instance;
    }

    /**
     * When the module is missing, the listener is never called, neither onSaved nor onError.
     */
    public void addNewReminder(long uid, @NonNull ReminderData reminderData, boolean needEncrypt,
                               OnReminderSavedListener listener) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "addNewReminder: error inner == null, uid " + uid);
        } else {
            inner.addReminder(reminderData, needEncrypt, listener);
        }
    }

    /**
     * As with addNewReminder, a missing module means the listener gets no call.
     */
    public void updateReminder(long uid, @NonNull ReminderData reminderData,
                               boolean hasAttachChanged, boolean isEncrypt,
                               OnReminderSavedListener listener) {

        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "updateReminder: error inner == null, uid " + uid);
        } else {
            inner.updateReminder(reminderData, hasAttachChanged, isEncrypt, listener);
        }
    }

    /**
     * Passes the whole list in one call, and a missing module likewise leaves the listener
     * uncalled.
     */
    public void updateReminderList(long uid,@NonNull List<ReminderData> reminderDataList,
                                   boolean hasAttachmentChanged, boolean isEncrypt,
                                   OnReminderSavedListener listener) {

        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "updateReminder: list error inner == null, uid " + uid);
        } else {
            inner.updateReminders(reminderDataList, hasAttachmentChanged, isEncrypt, listener);
        }
    }

    public void deleteReminders(long uid, @NonNull List<ReminderData> reminderDataList,
                                boolean needUpdateLocal,
                                OnReminderSavedListener onReminderSavedListener) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "deleteReminder: error inner == null, uid " + uid);
        } else {
            inner.deleteReminders(reminderDataList, needUpdateLocal, onReminderSavedListener);
        }
    }

    public void deleteReminderFromNet(long uid, String reminderId, long last_update) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "deleteReminderFromNet: error inner == null, uid " + uid);
        } else {
            inner.deleteReminderFromNet(reminderId, last_update);
        }
    }

    public void updateReminderFromNet(long uid, @NonNull ReminderData reminderData, long serverTime) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "updateReminderFromNet: error inner == null, uid " + uid);
        } else {
            inner.updateReminderFromNet(reminderData, serverTime);
        }
    }

    /**
     * When the module is missing the registration is lost, so no change events will arrive for
     * this listener.
     */
    public void registerCallback(long uid,@NonNull ReminderChangeListener listener) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "registerCallback: error inner == null, uid " + uid);
        } else {
            inner.registerCallback(listener);
        }
    }

    public void unRegisterCallback(long uid,@NonNull ReminderChangeListener listener) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "unRegisterCallback: error inner == null, uid " + uid);
        } else {
            inner.unregisterCallback(listener);
        }
    }

    public void triggerUpdateList(long uid) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "triggerUpdateList: error inner == null, uid " + uid);
        } else {
            inner.notifyCallbacksRefresh();
        }
    }

    /**
     * Returns a new empty list when the module is missing, so callers can iterate without a null
     * check.
     */
    public List<ReminderData> obtainAllReminders(long uid) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "obtainAllReminders: error inner == null, uid " + uid);
            return new ArrayList<>();
        }

        return inner.getReminderList();
    }

    // 新设备提醒数量
    public int obtainNewDeviceNum(long uid) {
        // Returns -1 when the module is missing, which keeps that case apart from a real count of
        // 0.
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "obtainNewDeviceNum: error inner == null, uid " + uid);
            return -1;
        }

        return inner.obtainNewDeviceNum();
    }

    /**
     * Returns (0, 0) when the module is missing; otherwise curTime is passed to countReminders.
     */
    public Pair2<Integer, Integer> obtainUnReadCount(long uid, long curTime) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "obtainUnReadCount: error inner == null, uid " + uid);
            return new Pair2<>(0, 0);
        }

        return inner.countReminders(curTime);
    }

    public void resetNotifyUnReadState(long uid) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "resetNotifyUnReadState: error inner == null, uid " + uid);
        } else {
            inner.notifyUnReadReminders();
        }
    }

    public void operateFromNotification(long uid, String reminderId, int type) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "operateFromNotification: error inner == null, uid " + uid);
        } else {
            inner.operateFromNotification(reminderId, type);
        }
    }

    public void enqueueSyncDbRunnable(long uid) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "enqueSyncDbRunnable: error inner == null, uid " + uid);
        } else {
            inner.wakeSyncThread();
        }
    }

    /**
     * Returns null when the module is missing, without calling the listener, just as
     * ReminderFileManager.uploadFile does for a bad path.
     */
    public String uploadFile(long uid, @NonNull ReminderData reminderData, int fileType,
                             @NonNull String filePath, ReminderFileManager.UploadCallback listener) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "uploadFile: error inner == null, uid " + uid);
            return null;
        }

        return inner.buildRemindMessage(reminderData, fileType, filePath, listener);
    }

    /**
     * Forwards reminderId and messageUniqueId to the module's removeRecord.
     */
    public void updateReminderId(long uid, @NonNull String reminderId, @NonNull String messageUniqueId) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "updateReminderId: error inner == null, uid " + uid);
        } else {
            inner.removeRecord(reminderId, messageUniqueId);
        }
    }

    /**
     * Forwards both ids to the module's setRemindRecord.
     */
    public void removeFileData(long uid, String reminderId, String messageUniqueId) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "removeFileData: error inner == null, uid " + uid);
        } else {
            inner.setRemindRecord(reminderId, messageUniqueId);
        }
    }

    /**
     * Forwards the ids and listener to the module's getRecordCallback.
     */
    public void updateFileListener(long uid, String reminderId, String messageUniqueId,
                                   ReminderFileManager.UploadCallback listener) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "updateFileListener: error inner == null, uid " + uid);
        } else {
            inner.getRecordCallback(reminderId, messageUniqueId, listener);
        }
    }

    /**
     * Forwards to the module's saveRecordWithTime with the new timestamp.
     */
    public void updateLastUpdate(long uid, @NonNull String reminderId, @NonNull String messageUniqueId, long lastUpdate) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "updateLastUpdate: error inner == null, uid " + uid);
        } else {
            inner.saveRecordWithTime(reminderId, messageUniqueId, lastUpdate);
        }
    }

    /**
     * Returns null when the module is missing; otherwise it returns the module's
     * getReminderSchedule result.
     */
    public ReminderFileManager.FileData queryFileData(long uid, @NonNull String reminderId) {
        ReminderManager2 inner = getReminderInner(uid);
        if (inner == null) {
            LogUtils.error(TAG, "queryFileData: error inner == null, uid " + uid);
            return null;
        }
        return inner.getReminderSchedule(reminderId);
    }

    public interface OnReminderSavedListener {
        void onSaved(ReminderData reminderData);
        void onError(String errorMsg);
    }

    public interface ReminderChangeListener {
        void onReminderAdded(@NonNull ReminderData reminderData);

        void onReminderUpdated(@NonNull ReminderData reminderData);

        void onRemindersUpdated(@NonNull List<ReminderData> reminderList);

        void onRemindersDeleted(@NonNull List<ReminderData> reminderList);
    }

    /**
     * A constant expression, so its value is copied into the code that reads it.
     */
    public static final boolean ENABLED = true;
}
