/*
 * Static entry point that keeps one ExportTaskLoader per key of the form accountId_dialogKey, with
 * accountId_all_dialog for the whole account. Most loader work runs on a single HandlerThread, so
 * posted requests are handled one at a time in posting order. Loader keys are also saved in a
 * per-account SharedPreferences file, and clearAccount uses the live map to cancel and delete an
 * account's loaders and files. A per-account flag guards the move of synced messages into the
 * database. Plain queries and deletions go straight to MessageDbHelper.
 */
package com.im.chat.message.loader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.core.util.Pair;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.MessageDbHelper;
import com.im.chat.message.MsgFileUtil;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.loader.load.AsyncLoadConfig;
import com.im.chat.recent.ConversationUtils;
import com.im.main.MainActivity;
import com.im.setting.dataManager.KeepMessageUtil;
import com.im.setting.dataManager.syncmsg.SyncRequestDialog;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 加载数据库和统计加载任务
 */
public class LoaderService {
    private static final String LOG_TAG = MsgFileUtil.TAG;
    private static final String SERVICE_NAME = "LoaderService";
    private static final String SERVICE_TAG = SERVICE_NAME;
    private static final String TYPE_PREFIX = "v";
    static final String ALL_DIALOG_KEY = "all_dialog";
    /**
     * Keyed by buildLoaderKey output. getOrCreateLoader adds entries, and removeDialog and
     * clearAccount remove them.
     */
    private static final ConcurrentHashMap<String, ExportTaskLoader> dialogLoaders;
    /**
     * Bound to the looper of the thread started in the static block. Every post method and the
     * move retry run on it.
     */
    private static final Handler handler;
    /**
     * Per-account flag that is set while a sync-message move is scheduled or running. Within this
     * class the sparse array is read and written under the LoaderService class lock.
     */
    public static LongSparseArray<AtomicBoolean> movingFlags;

    /**
     * True only for this account's exact key accountId_all_dialog.
     */
    static boolean isAllDialogKey(final String key, final long accountId) {
        return TextUtils.equals(buildLoaderKey(accountId, ALL_DIALOG_KEY), key);
    }

    /**
     * The trailing underscore keeps account 12 from matching keys of account 123, because "123_x"
     * does not start with "12_".
     */
    private static boolean belongsToAccount(long accountId, String dialogKey) {
        return dialogKey.startsWith(accountId + "_");
    }

    /**
     * One preference file per account, named accountId_LoaderService, holds the saved loader keys
     * and the shouldShowSyn flag.
     */
    private static SharedPreferences getAccountPrefs(long accountId) {
        return ApplicationUtil.getContext().getSharedPreferences(accountId + "_" + SERVICE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPrefs(String name) {
        return ApplicationUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String buildLoaderKey(long accountId, String dialogKey) {
        return accountId + "_" + dialogKey;
    }

    static {
        ExecutorsManager.preloadExecutor(BaseRangeLoader.THREAD_NAME, 4);
        // The thread is started once when the class loads, and every loader is built on its
        // looper.
        final HandlerThread loaderThread = new HandlerThread(SERVICE_NAME);
        loaderThread.start();

        dialogLoaders = new ConcurrentHashMap<>();
        handler = new Handler(loaderThread.getLooper());
        movingFlags = new LongSparseArray<>();
    }

    public static List<MsgRecord> queryRange(final long accountId, final String dialogKey, long startId, int limit,
                                             boolean less, boolean cached) {
        return MessageDbHelper.queryMessages(accountId, dialogKey, startId, limit, less);
    }

    public static List<MsgRecord> queryMessages(final long accountId, final String dialogKey, long startTime,
                                                long endTime, boolean single) {
        return null;
    }

    public static boolean isDialogLoaded(final long accountId, final String dialogKey) {
        return MessageDbHelper.hasMessages(accountId, dialogKey);
    }

    /**
     * Ready means a positive account id and an account-wide loader that is not paused. getLoader
     * creates that loader if it does not exist yet.
     */
    public static boolean isReady(final long accountId) {
        if (accountId <= 0) {
            return false;
        }
        final ExportTaskLoader loader = getLoader(accountId);
        if (loader == null || loader.isPaused()) {
            return false;
        }
        return true;
    }

    /**
     * 会话加载开启状态改变
     *
     * @param enabled   启用
     */
    public static void onLoaderEnabledChanged(long accountId, final boolean enabled) {
    }

    public static void queryAsync(long accountId, final String dialogKey, long fromTime, long untilTime,
                                  CallbackUtils.CodeResultCallback<List<MsgRecord>> listener) {
    }

    public static List<MsgRecord> queryByIds(final long accountId, final String dialogKey, final Collection<Long> ids) {
        return MessageDbHelper.queryMessagesByIds(accountId, dialogKey, ids);
    }

    public static void onCollectionCleared(long accountId, Collection<Long> ids) {
    }

    public static void onIntentReceived(long accountId, Intent intent) {
    }

    /**
     * 显示同步消息对话框, 并记录已显示
     */
    private static void markSyncPromptShown(long accountID) {
        // Shows the prompt only when the current activity is a MainActivity, then sets
        // shouldShowSyn to false so it is not offered again. If an exception is thrown before that
        // write, it is swallowed and the flag stays true.
        try {
            BaseActivity activity = BaseActivity.instance;
            if (activity instanceof MainActivity) {
                // 显示弹窗
                SyncRequestDialog.showSyncRequest(activity, accountID);
                getAccountPrefs(accountID).edit().putBoolean("shouldShowSyn", false).apply();
            }
        } catch (Exception ignore) {
        }
    }

    public static ExportTaskLoader getLoader(long accountId) {
        // Non-positive account ids yield null. Otherwise the account-wide loader is created on
        // first request.
        return accountId <= 0 ? null : getOrCreateLoader(accountId, buildLoaderKey(accountId, ALL_DIALOG_KEY));
    }

    /**
     * 获取会话的导出状态实例
     */
    private static ExportTaskLoader getOrCreateLoader(final long accountId, String dialogKey) {
        // A lock-free get serves the common case, then a second get under the class lock ensures
        // one loader per key. The key is saved to preferences whenever the slow path runs, even if
        // another thread created the loader first.
        ExportTaskLoader status = dialogLoaders.get(dialogKey);
        if (status == null) {
            synchronized (LoaderService.class) {
                saveDialogKey(accountId, dialogKey);
                status = dialogLoaders.get(dialogKey);
                if (status == null) {
                    // Every loader gets the same loader-thread looper.
                    status = new ExportTaskLoader(accountId, dialogKey, handler.getLooper());
                    dialogLoaders.put(dialogKey, status);
                }
            }
        }
        return status;
    }

    public static List<MsgRecord> queryPage(final long accountId, final int offset) {
        return MessageDbHelper.queryValidMessages(accountId, offset);
    }

    /**
     * Returns MessageDbHelper.getLatestTime for the dialog and id; BaseRangeLoader.getMessageTime
     * uses the value as a message time.
     */
    public static long countMessages(final long accountId, final String dialogKey, final long nextId) {
        return MessageDbHelper.getLatestTime(accountId, dialogKey, nextId);
    }

    /**
     * Removes the account's move flag, then cancels every live loader whose key starts with
     * accountId_ and deletes its preference file. Finally it clears and deletes the account
     * preference file and the keep-time settings.
     */
    public static void clearAccount(long accountId) {
        if (accountId <= 0) {
            return;
        }
        synchronized (LoaderService.class) {
            movingFlags.remove(accountId);
        }
        final Set<String> allDialogKeys = getAccountPrefs(accountId).getAll().keySet();
        // A ConcurrentHashMap key-set iterator supports remove, and doing so removes the map
        // entry.
        for (Iterator<String> keyIt = dialogLoaders.keySet().iterator(); keyIt.hasNext(); ) {
            String key = keyIt.next();
            if (!belongsToAccount(accountId, key)) {
                continue;
            }
            // 取消加载任务, 移除任务
            dialogLoaders.get(key).cancel();
            keyIt.remove();
            allDialogKeys.remove(key);

            // 删除对应的配置文件
            MsgFileUtil.deleteSharedPrefsFile(key);
        }

        // commit writes synchronously, so the clear reaches disk before the file is deleted on the
        // next line.
        getAccountPrefs(accountId).edit().clear().commit();
        MsgFileUtil.deleteSharedPrefsFile(accountId + "_" + SERVICE_NAME);
        KeepMessageUtil.clearKeepTimePrefs(accountId);
    }

    /**
     * 加载所有会话
     */
    private static void loadAllDialogs(final long accountId, final ExportTaskLoader.TaskListener callback) {
        // The sync prompt is considered only when all of these hold: the account is not registered
        // with UserAccountManager2, shouldShowSyn is still true and AsyncLoadConfig.clearIfEmpty
        // returns true. The prompt itself is posted to the UI thread.
        if (!UserAccountManager2.getInstance().isRegistered(accountId)) {
            boolean shouldShowSyn = getAccountPrefs(accountId).getBoolean("shouldShowSyn", true);
            if (shouldShowSyn) {
                if (new AsyncLoadConfig(accountId).clearIfEmpty()) {
                    // 发送弹窗请求
                    BaseAndroidUtilities.runOnUiThread(() -> markSyncPromptShown(accountId));
                }
            }
        }
        ExportTaskLoader loader;
        final String key = buildLoaderKey(accountId, ALL_DIALOG_KEY);
        loader = getOrCreateLoader(accountId, key);
        // The listener is added whatever state the loader is in. A finished loader also triggers
        // MessageDbHelper.clearAll for the account.
        loader.addListener(callback);

        if (loader.isFinished()) {
            MessageDbHelper.clearAll(accountId);
        }
    }

    /**
     * 加载所有会话
     */
    public static void load(long accountId, ExportTaskLoader.TaskListener callback) {
        loadDelayed(accountId, callback, 0L);
    }

    /**
     * 异步加载指定的会话
     */
    public static void postDialogsLoad(long accountId, final String... dialogKeys) {
        // Each key's loader is created if needed and resumed on the loader thread, in the order
        // given.
        if (accountId <= 0 || dialogKeys == null || dialogKeys.length == 0) {
            return;
        }
        handler.post(() -> {
            for (String dialogKey : dialogKeys) {
                ExportTaskLoader loader = getOrCreateLoader(accountId, buildLoaderKey(accountId, dialogKey));
                loader.resume();
            }
        });
    }

    public static void postPairRangeLoad(final long accountId, final String dialogKey,
                                         List<Pair<Integer, Integer>> ranges) {
        // Bad input is dropped silently; PairListRangeLoader filters the individual pairs later.
        if (accountId <= 0 || TextUtils.isEmpty(dialogKey) || ranges == null
                || ranges.size() == 0) {
            return;
        }
        handler.post(() -> {
            final ExportTaskLoader loader = getOrCreateLoader(accountId, buildLoaderKey(accountId, dialogKey));
            // Setting the range loader and resuming run in the same posted task, so no other
            // posted request can run between them.
            loader.setRangeLoader(new PairListRangeLoader(accountId, dialogKey, ranges));
            loader.resume();
        });
    }

    /**
     * 异步加载会话
     */
    public static void postSingleRangeLoad(final long accountId, final String dialogKey, long startId, long stopId) {
        // Both ids must be positive; their order is not checked here.
        if (accountId <= 0 || TextUtils.isEmpty(dialogKey) || startId <= 0 || stopId <= 0) {
            return;
        }
        handler.post(() -> {
            final String loaderKey = buildLoaderKey(accountId, dialogKey);
            final ExportTaskLoader loader = getOrCreateLoader(accountId, loaderKey);
            loader.setRangeLoader(new SingleDialogRangeLoader(accountId, dialogKey, startId, stopId));
            loader.resume();
        });
    }

    /**
     * 删除缓存
     */
    public static void removeCache(long accountId, String dialogKey) {
        MessageDbHelper.deleteSession(accountId, dialogKey);
    }

    /**
     * 删除会话中的消息
     */
    public static void removeDialogs(final long accountId, final String dialogKey, final Collection<Long> messageIds) {
        if (TextUtils.isEmpty(dialogKey) || messageIds == null || messageIds.size() == 0) {
            return;
        }
        MessageDbHelper.deleteMessages(accountId, dialogKey, messageIds);
    }

    /**
     * Drops the loader from the map without cancelling it.
     */
    public static void removeDialog(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        dialogLoaders.remove(key);
    }

    private static void saveDialogKey(long accountId, final String dialogKey) {
        getAccountPrefs(accountId).edit().putString(dialogKey, dialogKey).apply();
    }

    public static void onLoadStarted(long accountId) {
    }

    public static void onLoadFinished(long accountId) {
    }

    public static void onLoaderReset(long accountId) {
    }

    public static void postRangeUpdate(final long accountId, final String dialogKey, long lastId1, long lastId2) {
        handler.post(() -> {
            applyRange(accountId, dialogKey, lastId1, lastId2);
        });
    }

    /**
     * Every progress update also tries to start the sync-message move; tryMarkMoving makes repeats
     * a no-op while one is pending.
     */
    private static void applyRange(long accountId, String dialogKey, long lastId1, long lastId2) {
        LoaderService.startMoveSyncMsgs2DB(accountId);
        ExportTaskLoader status = getOrCreateLoader(accountId, dialogKey);
        status.onDecryptProgress(lastId1, lastId2);
    }

    public static void postDialogRefresh(final long accountId, final String dialogKey, boolean init, boolean maxId) {
        handler.post(() -> {
            refreshDialog(accountId, dialogKey, init, maxId);
        });
    }

    private static void refreshDialog(long accountId, String dialogKey, boolean init, boolean maxId) {
        // The state change is always passed on. Only when init or maxId is set is a per-dialog
        // loader dropped from the map and its task removed; the account-wide loader is kept.
        final ExportTaskLoader status = getOrCreateLoader(accountId, dialogKey).onDecryptStateChanged(init, maxId);
        if (!init && !maxId) {
            return;
        }
        if (isAllDialogKey(dialogKey, accountId)) {
            return;
        }
        removeDialog(dialogKey);

        // 删除任务
        final String taskId = status.getTaskId();
        MsgFileUtil.removeTask(accountId, taskId);
    }

    /**
     * At most one move per account is scheduled at a time: the flag set here is cleared by
     * stopMoveSyncMsgs2DB, or dropped by clearAccount. The runnable posts itself again every
     * second until ConversationUtils reports the dialogs refreshed, then starts the move.
     */
    public static void startMoveSyncMsgs2DB(long accountId) {
        if (!tryMarkMoving(accountId)) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ConversationUtils.isDialogsRefreshed(accountId)) {
                    // 等待会话加载完之后才移动消息
                    handler.postDelayed(this, 1000L);
                    return;
                }
                LogUtils.debug(LOG_TAG, "-----startMoveSyncMsgs2DB----");
                MsgManager.getInstance(accountId).runMoveSyncMsgAsync();
            }
        }, 1000);
    }

    private static boolean tryMarkMoving(long accountId) {
        AtomicBoolean flag;
        synchronized (LoaderService.class) {
            flag = movingFlags.get(accountId);
            if (flag == null) {
                flag = new AtomicBoolean();
                movingFlags.put(accountId, flag);
            }
        }
        // compareAndSet returns true only for the caller that flips false to true, so concurrent
        // callers cannot both schedule a move.
        return flag.compareAndSet(false, true);
    }

    /**
     * Clears the flag so the next startMoveSyncMsgs2DB can schedule again; nothing happens if the
     * account never had a flag.
     */
    public static void stopMoveSyncMsgs2DB(long accountId) {
        LogUtils.debug(LOG_TAG, "----msgFileIsEmpty stopMoveSyncMsgs2DB---- " + accountId);
        AtomicBoolean flag;
        synchronized (LoaderService.class) {
            flag = movingFlags.get(accountId);
        }
        if (flag != null) {
            flag.compareAndSet(true, false);
        }
    }

    /**
     * 延时加载所有会话
     */
    public static void loadDelayed(long accountId, ExportTaskLoader.TaskListener callback, long delay) {
        // Ignored without a valid account or callback. The sync-message move is started at once,
        // and the load runs after delay milliseconds on the loader thread.
        if (accountId <= 0 || callback == null) {
            return;
        }
        LoaderService.startMoveSyncMsgs2DB(accountId);
        handler.postDelayed(() -> loadAllDialogs(accountId, callback), delay);
    }

    public static void postListener(final long accountId, ExportTaskLoader.TaskListener callback) {
        if (accountId <= 0 || callback == null) {
            return;
        }
        handler.post(() -> attachListener(accountId, callback));
    }

    private static void attachListener(long accountId, ExportTaskLoader.TaskListener callback) {
        final ExportTaskLoader loader = getOrCreateLoader(accountId, buildLoaderKey(accountId, ALL_DIALOG_KEY));
        loader.removeListener(callback);
    }
}
