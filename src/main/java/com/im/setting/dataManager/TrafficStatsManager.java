/*
 * Counts the bytes each account sends and receives, split by network type and by eight message
 * categories, and persists the counters in that account's DataManagerConfig preferences file.
 * getOrLoadRecord loads a record lazily for each account and caches it in memory. The add methods
 * and resetStats change the cached arrays and then call scheduleSave, which writes the whole
 * record on a single dispatch queue at most once per second across all accounts. The add methods
 * take an explicit account id, while the getters, getResetDate and resetStats act on the current
 * account.
 */
package com.im.setting.dataManager;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.zenlenix.utils.LogUtils;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.utilities.DispatchQueue;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 管理流量统计
 * 对应网络类型（wifi或移动网络）和对应消息类型下的发生流量
 *
 * sent_bytes0_0 ~ 7,	sent_bytes1_0 ~ 7
 * received_bytes0_0 ~ 7,	received_bytes1_0 ~ 7
 * reset_stats_date0,	reset_stats_date1
 */
public class TrafficStatsManager {
    /**
     * Only types 0 and 1 have storage; every method here rejects 2 as out of range.
     */
    public static final int NET_TYPE_MOBILE = 0;
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_OTHER = 2;

    /**
     * Indices into the second dimension of each counter array, whose width is CATEGORY_COUNT.
     */
    public static final int CATEGORY_TEXT = 0;
    public static final int CATEGORY_IMAGE = 1;
    public static final int CATEGORY_VOICE = 2;
    public static final int CATEGORY_VIDEO = 3;
    public static final int CATEGORY_FILE = 4;
    public static final int CATEGORY_EMOJI = 5;
    public static final int CATEGORY_LOCATION = 6;
    public static final int CATEGORY_OTHER = 7;
    public static final int CATEGORY_COUNT = 8; // 分类总数

    private static String sentBytesKey = "sent_bytes"; // + 网络类型 + "_" + 分类
    private static String receivedBytesKey = "received_bytes"; // + 网络类型 + "_" + 分类
    private static String resetStatsDateKey = "reset_stats_date"; // + 网络类型

    private static int minSaveIntervalMillis = 1000;
    private final String TAG = TrafficStatsManager.class.getSimpleName();

    // 存储的SharedPreferences (下面属性的目的都是减少读写preferences文件的操作
    private DispatchQueue saveQueue; // 保存的队列
    /**
     * Starting one interval in the past lets the first save run without waiting. The value is
     * static, so the throttle is shared by all accounts.
     */
    private final static AtomicLong lastSaveTime = new AtomicLong(System.currentTimeMillis() - minSaveIntervalMillis);

    private static volatile TrafficStatsManager instance = null;
    /**
     * Cached records keyed by account id; pendingSaves marks accounts whose save is already
     * queued.
     */
    private Map<Long, TrafficRecord> records = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, Boolean> pendingSaves = new ConcurrentHashMap<>();

    /**
     * 统计每次流量统计的信息
     */
    class TrafficRecord {
        public long accountId;
        // 流量数值统计：[网络类型 0-1][分类 0-7]
        public long[][] sentBytes;
        public long[][] receivedBytes;
        public long[] resetDates;

        TrafficRecord() {
            Class<?> componentType = long.class;
            // Array.newInstance with long.class and dimensions 2 and 8 yields a long[2][8] filled
            // with zeros.
            sentBytes = (long[][]) Array.newInstance(componentType, 2, 8);
            receivedBytes = (long[][]) Array.newInstance(componentType, 2, 8);
            resetDates = new long[2];
        }
    }


    // 将类型映射为流量统计的分类下标，不支持的类型返回 -1
    public static int toTrafficIndex(int type) {
        return switch (type) {
            case 1 -> 3;
            case 2 -> 1;
            case 3, 5, 18, 19, 130, 131 -> 4;
            case 4 -> 7;
            case 6 -> 5;
            case 32 -> 2;
            default -> -1;
        };
    }

    private TrafficStatsManager() {
        saveQueue = new DispatchQueue("statsSaveQueue");
    }

    public static TrafficStatsManager getInstance() {
        // Reading the volatile field once into a local keeps the unsynchronized path to a single
        // volatile read.
        TrafficStatsManager localInstance = instance;
        if (localInstance == null) {
            synchronized (TrafficStatsManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new TrafficStatsManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Yields 34 keys: two per category plus one reset date for each network type. The order is
     * sent_bytes0_0, received_bytes0_0 and onward through received_bytes0_7 and reset_stats_date0,
     * then the same for network type 1.
     */
    public static List<String> getAllStatKeys() {
        List<String> keys = new ArrayList<>();
        for (int netType = 0; netType < 2; netType++) {
            for (int catType = 0; catType < CATEGORY_COUNT; catType++) {
                keys.add(sentBytesKey + netType + "_" + catType);
                keys.add(receivedBytesKey + netType + "_" + catType);
            }
            keys.add(resetStatsDateKey + netType);
        }

        return keys;
    }

    /**
     * Synchronized so two threads cannot load and insert the same account twice. A non-positive id
     * returns null, and each caller then returns 0 or does nothing.
     */
    private synchronized TrafficRecord getOrLoadRecord(long accountId) {
        if (accountId <= 0) {
            return null;
        }
        TrafficRecord trafficData = records.get(accountId);
        if (trafficData == null) {
            trafficData = new TrafficRecord();
            trafficData.accountId = accountId;
            loadRecord(trafficData);
            records.put(accountId, trafficData);
        }
        return trafficData;
    }

    /**
     * A stored reset date of 0 means it was never set. It is replaced by the current time and a
     * save is scheduled, which the one-second throttle may delay.
     */
    private void loadRecord(TrafficRecord trafficData) {
        if (trafficData == null) {
            return;
        }
        boolean needSave = false;
        // 加载时，如果重置日期为空，则设为当前时间，并写入到preferences
        for (int netType = 0; netType < 2; ++netType) {
            // 重置日期
            trafficData.resetDates[netType] = DataManagerConfig.getInstance().getPreferences(trafficData.accountId).
                    getLong(resetStatsDateKey + netType, 0);
            // 发送和接收数据的分类加载
            for (int catogery = 0; catogery < 8; ++catogery) {
                // 数据读取
                trafficData.sentBytes[netType][catogery] = DataManagerConfig.getInstance().getPreferences(trafficData.accountId).
                        getLong(sentBytesKey + netType + "_" + catogery, 0);
                // Absent keys read as 0, so an account with nothing stored starts from zero
                // counters.
                trafficData.receivedBytes[netType][catogery] = DataManagerConfig.getInstance().getPreferences(trafficData.accountId).
                        getLong(receivedBytesKey + netType + "_" + catogery, 0);
            }

            if (trafficData.resetDates[netType] == 0) {
                trafficData.resetDates[netType] = System.currentTimeMillis(); // 重置日期为当前时间
                needSave = true;
            }
        }
        if (needSave) {
            scheduleSave(trafficData.accountId);
        }
    }

    /**
     * Writes all counters and both reset dates in one editor. If the record was removed before the
     * queued save runs, nothing is written.
     */
    private void saveRecord(long accountId) {
        TrafficRecord trafficData = records.get(accountId);
        if (trafficData != null) {
            @SuppressLint("CommitPrefEdits")
            SharedPreferences.Editor editor = DataManagerConfig.getInstance().getPreferences(accountId).edit();
            for (int netType = 0; netType < 2; ++netType) {
                // 发送和接收数据的分类统计数据存储
                for (int catogery = 0; catogery < 8; ++catogery) {
                    editor.putLong(sentBytesKey + netType + "_" + catogery, trafficData.sentBytes[netType][catogery]);
                    editor.putLong(receivedBytesKey + netType + "_" + catogery, trafficData.receivedBytes[netType][catogery]);
                }
                // 保存重置统计数据的日期
                editor.putLong(resetStatsDateKey + netType, trafficData.resetDates[netType]);
            }
            try {
                editor.apply();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * At most one save runs per second across all accounts. A call inside that window posts a
     * save that waits for the window to end, and at most one save is pending per account. Math.abs
     * keeps a backwards clock step from blocking saves.
     */
    private void scheduleSave(long accountId) {
        // Changes made before the queued task runs still reach disk, because saveRecord reads the
        // live cached record.
        if (pendingSaves.putIfAbsent(accountId, Boolean.TRUE) != null) {
            return;
        }
        saveQueue.post(() -> {
            // For example, with the last save 400 ms ago, the task sleeps 600 ms before writing.
            final long diff = Math.abs(System.currentTimeMillis() - lastSaveTime.get());
            if (diff < minSaveIntervalMillis) {
                try {
                    Thread.sleep(minSaveIntervalMillis - diff);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
            // Clearing the flag before writing lets a change that arrives during the write queue
            // another save instead of being dropped.
            pendingSaves.remove(accountId);
            lastSaveTime.set(System.currentTimeMillis());
            saveRecord(accountId);
        });
    }

    /**
     * Drops only the cached copy; the stored values stay, and the next access reloads them.
     */
    public void removeRecord(long accountId) {
        records.remove(accountId);
    }

    /**
     * Invalid indices are logged and give 0, as does a non-positive current account id.
     */
    public long getReceivedBytes(int type, int category) {
        if (type < 0 || type >= 2 || category < 0 || category >= CATEGORY_COUNT) {
            LogUtils.error(TAG, " getReceivedBytes param invalid");
            return 0;
        }
        TrafficRecord trafficData = getOrLoadRecord(UserAccountManager2.getInstance().getUserId4());
        return trafficData != null ? trafficData.receivedBytes[type][category] : 0;
    }

    /**
     * Returns the current account's reset time in milliseconds, or 0 for an invalid type or a
     * non-positive account id. A zero date is replaced in memory by the current time.
     */
    public long getResetDate(int type) {
        if (type < 0 || type >= 2) {
            return 0;
        }
        TrafficRecord trafficData = getOrLoadRecord(UserAccountManager2.getInstance().getUserId4());
        if (trafficData != null) {
            if (trafficData.resetDates[type] == 0) {
                trafficData.resetDates[type] = System.currentTimeMillis();
                DataManagerConfig.getInstance().getPreferences(trafficData.accountId).edit()
                        .putLong(resetStatsDateKey + type, trafficData.resetDates[type]);
                DataManagerConfig.getInstance().getPreferences(trafficData.accountId).edit().apply();
            }
            return trafficData.resetDates[type];
        }
        return 0;
    }

    public long getSentBytes(int type, int category) {
        if (type < 0 || type >= 2 || category < 0 || category >= CATEGORY_COUNT) {
            LogUtils.error(TAG, " getSentBytes param invalid");
            return 0;
        }
        TrafficRecord trafficData = getOrLoadRecord(UserAccountManager2.getInstance().getUserId4());
        return trafficData != null ? trafficData.sentBytes[type][category] : 0;
    }

    /**
     * Zeroes all eight categories of one network type, stamps its reset date with the current
     * time, and schedules a save; the other network type is untouched.
     */
    public void resetStats(int type) {
        if (type < 0 || type >= 2) {
            return;
        }
        TrafficRecord trafficData = getOrLoadRecord(UserAccountManager2.getInstance().getUserId4());
        if (trafficData != null) {
            trafficData.resetDates[type] = System.currentTimeMillis();
            // 统计数据重置为0
            for (int catogery = 0; catogery < 8; ++catogery) {
                trafficData.sentBytes[type][catogery] = 0;
                trafficData.receivedBytes[type][catogery] = 0;
            }
            scheduleSave(trafficData.accountId);
        }
    }

    /**
     * Non-positive byte counts are rejected. For example, addReceivedBytes(42, 1, 2, 500) adds 500
     * to receivedBytes[1][2], which is persisted as received_bytes1_2. The id is used as given, so
     * an id of 0 counts nothing.
     */
    public void addReceivedBytes(long accountId, int netType, int category, long bytes) {
        if (netType < 0 || netType >= 2 || category < 0 || category >= 8 || bytes <= 0) {
            LogUtils.error(TAG, " setReceivedBytes param invalid");
            return;
        }
        TrafficRecord trafficData = getOrLoadRecord(accountId);
        if (trafficData != null) {
            trafficData.receivedBytes[netType][category] += bytes;
            scheduleSave(accountId);
        }
    }

    /**
     * Works like addReceivedBytes, but for the sent counters, which are stored under sent_bytes
     * keys.
     */
    public void addSentBytes(long accountId, int netType, int category, long bytes) {
        if (netType < 0 || netType >= 2 || category < 0 || category >= CATEGORY_COUNT || bytes <= 0) {
            LogUtils.error(TAG, " setSentBytes param invalid");
            return;
        }
        TrafficRecord trafficData = getOrLoadRecord(accountId);
        if (trafficData != null) {
            trafficData.sentBytes[netType][category] += bytes;
            scheduleSave(accountId);
        }
    }
}
