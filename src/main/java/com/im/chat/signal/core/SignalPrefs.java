/*
 * Reads and writes one SharedPreferences file per account, cached in PREFS, holding signal
 * bookkeeping under fixed keys. Dialog key sequences are stored as a "first,second" string per
 * dialog, message id lists as flat JSON arrays of alternating dialog id and message id, and
 * message ids and devices as string sets of Base64 protobuf bytes. Each read-modify-write of a
 * list or set is synchronized on the class, so concurrent adds and removes in this process do not
 * lose entries. Writes use apply, so they show in memory at once and reach disk later.
 */
package com.im.chat.signal.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Pair;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;

import im.Device;
import im.MessageId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Per-account signal state kept in the "signal_<uid>" preferences: dialog key sequences, the
 * device message offset, device message results still to be handled by the message engine
 * (deleted messages, receipts, lottery entries, read contents), new login devices and key save
 * errors.
 */
public class SignalPrefs {
    private static final String SEQUENCE = "sequence_";
    private static final String DEVICE_MESSAGE = "device_message_";
    private static final String DELETED = "deleted_messages";
    private static final String RECEIPTS = "receipt_messages";
    private static final String LOTTERY = "lottery_participated";
    private static final String CONTENT_READ = "content_read";
    private static final String NEW_DEVICES = "new_devices";
    private static final String NOTIFIED_DEVICES = "notified_devices";
    private static final String HANDLED_USERS = "handled_users";
    private static final String SECURE_OFFSET = "secure_offset";
    private static final String FORCE_UPDATE_OKEY = "force_update_okey";
    private static final String KEY_ERROR = "key_error_";

    /**
     * One preferences object per account id; clearCache drops the entry and the next access
     * fetches it again.
     */
    private static final Map<Long, SharedPreferences> PREFS = new ConcurrentHashMap<>();

    private static SharedPreferences prefs(long uid) {
        SharedPreferences prefs = PREFS.get(uid);
        if (prefs == null) {
            prefs = ApplicationUtil.getContext().getSharedPreferences("signal_" + uid, Context.MODE_PRIVATE);
            PREFS.put(uid, prefs);
        }
        return prefs;
    }

    // dialog key sequences: (key version or range start, iteration or range end)

    public static org.whispersystems.libsignal.util.Pair<Long, Long> getSequencePair(long uid, String dialogId) {
        // Stored as "keyVer,iteration", so "5,12" reads back as (5, 12); a missing entry gives (0,
        // 0), which hasSequence tells apart from a stored zero pair.
        String value = prefs(uid).getString(SEQUENCE + dialogId, null);
        if (value == null) {
            return new org.whispersystems.libsignal.util.Pair<>(0L, 0L);
        }
        String[] parts = value.split(",");
        return new org.whispersystems.libsignal.util.Pair<>(Long.parseLong(parts[0]), Long.parseLong(parts[1]));
    }

    public static boolean hasSequence(long uid, String dialogId) {
        return prefs(uid).contains(SEQUENCE + dialogId);
    }

    public static void saveSequence(long uid, String dialogId, long first, long second) {
        prefs(uid).edit().putString(SEQUENCE + dialogId, first + "," + second).apply();
    }

    public static void saveSequenceIfNewer(long uid, String dialogId, long first, long second) {
        // Compares only the second value: with (1, 10) stored, a call with (0, 11) replaces it and
        // one with (9, 10) does not.
        if (!hasSequence(uid, dialogId) || getSequencePair(uid, dialogId).second() < second) {
            saveSequence(uid, dialogId, first, second);
        }
    }

    /**
     * Keeps the newest key version and iteration received for the dialog.
     */
    public static void updateSequence(long uid, String dialogId, long keyVer, long iteration) {
        org.whispersystems.libsignal.util.Pair<Long, Long> current = getSequencePair(uid, dialogId);
        // Orders by version, then iteration: with (3, 10) stored, (3, 11) and (4, 0) are saved,
        // while (2, 99) and (3, 10) are ignored.
        if (!hasSequence(uid, dialogId) || keyVer > current.first() || (keyVer == current.first() && iteration > current.second())) {
            saveSequence(uid, dialogId, keyVer, iteration);
        }
    }

    public static void removeDeviceMessage(long uid, String dialogId, long keyVer) {
        // The key is the prefix, then the dialog id and key version joined by an underscore.
        prefs(uid).edit().remove(DEVICE_MESSAGE + dialogId + "_" + keyVer).apply();
    }

    public static long getSecureOffset(long uid) {
        // 0 until an offset has been saved.
        return prefs(uid).getLong(SECURE_OFFSET, 0L);
    }

    public static void setSecureOffset(long uid, long offset) {
        prefs(uid).edit().putLong(SECURE_OFFSET, offset).apply();
    }

    public static boolean needsForceUpdate(long uid) {
        return prefs(uid).getBoolean(FORCE_UPDATE_OKEY, false);
    }

    public static void setForceUpdateOkey(long uid) {
        // Only ever sets the flag; nothing in this class sets it back to false, and
        // clearDeviceData leaves it.
        prefs(uid).edit().putBoolean(FORCE_UPDATE_OKEY, true).apply();
    }

    public static void saveKeyError(long uid, String kind, String detail) {
        LogUtils.error("signal--", "save " + kind + " failed: " + detail);
        // One entry per kind, so a newer error of the same kind overwrites the older detail.
        prefs(uid).edit().putString(KEY_ERROR + kind, detail).apply();
    }

    // (dialog id, message id) lists

    private static List<Pair<String, Long>> getPairs(long uid, String key) {
        List<Pair<String, Long>> pairs = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(uid).getString(key, "[]"));
            // Reads the array two elements at a time and ignores a trailing unpaired element, so
            // ["d1", 5, "d2"] yields only (d1, 5).
            for (int i = 0; i + 1 < array.length(); i += 2) {
                pairs.add(new Pair<>(array.getString(i), array.getLong(i + 1)));
            }
        } catch (Exception e) {
            // On a parse failure the pairs read so far are returned, possibly none.
            LogUtils.logException(e);
        }
        return pairs;
    }

    private static void putPairs(long uid, String key, List<Pair<String, Long>> pairs) {
        JSONArray array = new JSONArray();
        for (Pair<String, Long> pair : pairs) {
            array.put(pair.first);
            array.put(pair.second);
        }
        prefs(uid).edit().putString(key, array.toString()).apply();
    }

    /**
     * Appends without checking for duplicates, so adding the same pair twice stores it twice.
     */
    private static synchronized void addPairs(long uid, String key, List<Pair<String, Long>> added) {
        List<Pair<String, Long>> pairs = getPairs(uid, key);
        pairs.addAll(added);
        putPairs(uid, key, pairs);
    }

    private static synchronized void removePairs(long uid, String key, List<Pair<String, Long>> removed) {
        // A null list is ignored and the stored list is left untouched.
        if (removed == null) return;
        List<Pair<String, Long>> pairs = getPairs(uid, key);
        // Pair equality compares both members, so an entry goes only when its dialog id and
        // message id both match; removeAll drops every copy of a duplicated pair.
        pairs.removeAll(removed);
        putPairs(uid, key, pairs);
    }

    public static void addDeletedMessages(long uid, List<Pair<String, Long>> messages) {
        addPairs(uid, DELETED, messages);
    }

    /**
     * Returns the pairs stored by addDeletedMessages.
     */
    public static List<Pair<String, Long>> getBlockedUsers(long uid) {
        return getPairs(uid, DELETED);
    }

    public static void removeDeletedMessages(long uid, List<Pair<String, Long>> messages) {
        removePairs(uid, DELETED, messages);
    }

    public static void addReceiptMessages(long uid, List<Pair<String, Long>> messages) {
        addPairs(uid, RECEIPTS, messages);
    }

    /**
     * Returns the pairs stored by addReceiptMessages.
     */
    public static List<Pair<String, Long>> getMutedUsers(long uid) {
        return getPairs(uid, RECEIPTS);
    }

    public static void removeReceiptMessages(long uid, List<Pair<String, Long>> messages) {
        removePairs(uid, RECEIPTS, messages);
    }

    public static void addLotteryParticipated(long uid, List<Pair<String, Long>> entries) {
        addPairs(uid, LOTTERY, entries);
    }

    /**
     * Returns the pairs stored by addLotteryParticipated.
     */
    public static List<Pair<String, Long>> getRecentUsers(long uid) {
        return getPairs(uid, LOTTERY);
    }

    // message ids whose contents were read on another device

    private static Set<String> encoded(long uid, String key) {
        // Copies the stored set so callers can change it without altering the instance the
        // preferences returned.
        return new HashSet<>(prefs(uid).getStringSet(key, new HashSet<>()));
    }

    public static List<MessageId> getContentRead(long uid) {
        List<MessageId> ids = new ArrayList<>();
        for (String value : encoded(uid, CONTENT_READ)) {
            try {
                // Entries that fail to parse as a MessageId are logged and skipped; the order
                // follows the HashSet, not insertion.
                ids.add(MessageId.parseFrom(Base64.decode(value, Base64.NO_WRAP)));
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
        }
        return ids;
    }

    public static List<MessageId> getPendingMessageIds(long uid) {
        // Same list as getContentRead.
        return getContentRead(uid);
    }

    public static synchronized void addContentRead(long uid, List<MessageId> ids) {
        Set<String> values = encoded(uid, CONTENT_READ);
        for (MessageId id : ids) {
            // Stored as Base64 of the protobuf bytes, so an id already present is not added twice.
            values.add(Base64.encodeToString(id.toByteArray(), Base64.NO_WRAP));
        }
        prefs(uid).edit().putStringSet(CONTENT_READ, values).apply();
    }

    public static synchronized void removeContentRead(long uid, List<MessageId> ids) {
        if (ids == null) return;
        Set<String> values = encoded(uid, CONTENT_READ);
        for (MessageId id : ids) {
            // Removal matches on the identical encoded bytes of the id.
            values.remove(Base64.encodeToString(id.toByteArray(), Base64.NO_WRAP));
        }
        prefs(uid).edit().putStringSet(CONTENT_READ, values).apply();
    }

    // devices that logged in to the account

    public static List<Device> getLoginDevices(long uid) {
        List<Device> devices = new ArrayList<>();
        for (String value : encoded(uid, NEW_DEVICES)) {
            try {
                // Entries that fail to parse are logged and skipped.
                devices.add(Device.parseFrom(Base64.decode(value, Base64.NO_WRAP)));
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
        }
        return devices;
    }

    /**
     * Returns every new device not yet shown, the added ones included.
     */
    public static synchronized List<Device> addNewDevices(long uid, List<Device> devices) {
        Set<String> values = encoded(uid, NEW_DEVICES);
        for (Device device : devices) {
            values.add(Base64.encodeToString(device.toByteArray(), Base64.NO_WRAP));
        }
        prefs(uid).edit().putStringSet(NEW_DEVICES, values).apply();
        // Reads back the whole stored set, so devices added earlier and not yet shown come back
        // with the new ones, in no fixed order.
        return getLoginDevices(uid);
    }

    public static void markNewLoginShown(long uid) {
        // Clears the whole pending set; notified devices are kept.
        prefs(uid).edit().remove(NEW_DEVICES).apply();
    }

    public static Set<String> getNotifiedDevices(long uid) {
        return encoded(uid, NOTIFIED_DEVICES);
    }

    public static synchronized void addNotifiedDevice(long uid, String deviceId) {
        Set<String> values = encoded(uid, NOTIFIED_DEVICES);
        values.add(deviceId);
        prefs(uid).edit().putStringSet(NOTIFIED_DEVICES, values).apply();
    }

    public static boolean isHandledUser(long uid, String userId) {
        // Compares against the stored string ids.
        return encoded(uid, HANDLED_USERS).contains(userId);
    }

    /**
     * Drops the device message results and devices; sequences, offset and keys stay.
     */
    public static void clearDeviceData(long uid) {
        // Device message entries, handled users, the force-update flag and key errors are left in
        // place as well.
        prefs(uid).edit().remove(DELETED).remove(RECEIPTS).remove(LOTTERY).remove(CONTENT_READ)
                .remove(NEW_DEVICES).remove(NOTIFIED_DEVICES).apply();
    }

    /**
     * Lets go of the account's preferences object; the stored values stay.
     */
    public static void clearCache(long uid) {
        // Only the in-memory map entry goes; a later call for the same uid loads the file again.
        PREFS.remove(uid);
    }
}
