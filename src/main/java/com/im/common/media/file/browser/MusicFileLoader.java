/*
 * Loads audio entries from the platform media store into an in-memory list and hands that list to
 * listeners. requestMusicList answers at once when a finished load is cached; otherwise loadAsync
 * runs loadMusicFromProvider through TaskRunner, queues listeners that arrive while it runs, and
 * then notifies the caller and the queued listeners. A content observer on the external and
 * internal audio URIs clears the loaded flag on every change, marks a reload pending if a load is
 * running, and posts a new load one second later on the main handler. The loaded list is guarded
 * by a read-write lock; the completion and change paths update the flags under the instance
 * monitor.
 */
package com.im.common.media.file.browser;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 加载媒体库中的音频文件，直接使用查询方式，不用扫描
 */
public class MusicFileLoader {
    /**
     * Volatile so that the double-checked creation in getInstance(Context) publishes a fully built
     * loader.
     */
    private static volatile MusicFileLoader sInstance;
    private ContentResolver resolver;

    private volatile boolean isLoading = false;
    private volatile boolean isLoaded = false;
    /**
     * Holds the result of the latest query that returned rows; it is refilled under the write
     * lock.
     */
    private List<MusicEntity> musicList = new ArrayList<>();
    /**
     * getMusicList clears and refills this one list on every call and returns it, so every
     * listener receives the same object and its contents change on the next call.
     */
    private List<MusicEntity> resultList = new ArrayList<>();

    /**
     * Set by the observer when media changes during a load; onResult reads and clears it to decide
     * whether to load again.
     */
    private boolean reloadPending = false;
    /**
     * Listeners that asked while a load was running; guarded by its own monitor, not by the
     * instance monitor.
     */
    private final List<OnMusicLoadListener> pendingListeners = new ArrayList<>();
    private MusicMediaObserver contentObserver = new MusicMediaObserver();
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final String tag = MusicFileLoader.class.getSimpleName();

    private MusicFileLoader(Context context) {
        this.resolver = context.getContentResolver();
        registerObservers();
    }

    public static MusicFileLoader getInstance() {
        return getInstance(BaseApplication.getInstance());
    }

    /**
     * The context is used only when the first instance is created; the public overload always
     * passes the application instance.
     */
    private static MusicFileLoader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MusicFileLoader.class) {
                if (sInstance == null) {
                    sInstance = new MusicFileLoader(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Does nothing after a load has finished. While a load runs, a listener passed in is kept and
     * called when that load ends.
     */
    private void loadAsync(final OnMusicLoadListener listener) {
        // isLoading is checked before isLoaded so that a request made during a running load is
        // queued, not dropped.
        if (isLoading) {
            if (listener != null) {
                synchronized (pendingListeners) {
                    pendingListeners.add(listener);
                }
            }
            return;
        }

        // A finished load is reused; only the observer resets isLoaded, which allows a new query.
        if (this.isLoaded) {
            return;
        }
        this.isLoading = true;

        // run does the query and onResult then settles the flags and notifies; onInterrupted does
        // nothing, so the flags keep their values if the task is interrupted.
        TaskRunner.execute(true, new TaskRunner.TaskCallback("") {
            @Override
            public void onInterrupted(Object reason) {
            }

            @Override
            public void onResult(Object result) {
                boolean reload;
                synchronized (MusicFileLoader.this) {
                    isLoading = false;
                    reload = reloadPending;
                    reloadPending = false;
                    // A change during the load makes its result stale.
                    isLoaded = !reload;
                }

                // The listener that started the load is called first, then every listener queued
                // meanwhile, each with the same list.
                if (listener != null) {
                    listener.onMusicLoaded(getMusicList());
                }
                List<OnMusicLoadListener> waiting;
                // The queue is copied and cleared under its lock, so listeners run outside the
                // lock and one that requests again during its callback is not lost.
                synchronized (pendingListeners) {
                    waiting = new ArrayList<>(pendingListeners);
                    pendingListeners.clear();
                }
                for (OnMusicLoadListener waitingListener : waiting) {
                    waitingListener.onMusicLoaded(getMusicList());
                }
                // Example: a change during a load sets reloadPending; this callback then clears
                // isLoading, leaves isLoaded false, notifies with the old rows and calls
                // loadAsync(null), which passes both checks and starts a fresh query.
                if (reload) {
                    loadAsync(null);
                }
            }

            @Override
            public Object run(Object source) throws InterruptedException {
                loadMusicFromProvider();
                // isLoaded is set in onResult together with clearing isLoading.
                return null;
            }
        });
    }

    /**
     * Unregistering first keeps a repeated call from adding the same observer twice.
     */
    private void registerObservers() {
        // Register content observers.
        resolver.unregisterContentObserver(contentObserver);
        boolean notifyForDescendants = false;
        // On Android Q and later, changes to descendant URIs of the audio tables are also
        // reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notifyForDescendants = true;
        }
        resolver.registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, notifyForDescendants, contentObserver);
        resolver.registerContentObserver(
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, notifyForDescendants, contentObserver);
    }

    /**
     * Copies under the read lock, so a caller never sees a list that is halfway through a swap.
     */
    public List<MusicEntity> getMusicList() {
        resultList.clear();
        rwLock.readLock().lock();
        resultList.addAll(musicList);
        rwLock.readLock().unlock();
        return resultList;
    }

    /**
     * Queries the external audio table sorted by display name. A row is skipped when
     * FileOpenUtil.shouldIgnore accepts its path, when the path is empty, missing or a directory,
     * or when the file check throws.
     */
    private void loadMusicFromProvider() {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE
        };
        Cursor c = resolver.query(uri, projection, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
        String path, name;
        try {
        // With no cursor or no rows, musicList is left as it was, so an empty query keeps the
        // previous entries.
        if (c != null && c.moveToFirst()) {
            // Rows are collected first and swapped in under the write lock in one step.
            List<MusicEntity> loadedList = new ArrayList<>();
            do {
                name = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                if (FileOpenUtil.shouldIgnore(path)) {
                    continue;
                }
                long size = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.SIZE));
                // The modification time comes from the file system, not from the provider; it
                // stays 0 only for rows that are skipped.
                long lastModifyTime = 0;
                try {
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }

                    File file = new File(path);
                    if (!file.exists() || file.isDirectory()) {
                        continue;
                    }
                    lastModifyTime = file.lastModified();
                } catch (Exception e) {
                    continue;
                }

                // An empty display name falls back to the file name taken from the path.
                if (TextUtils.isEmpty(name)) {
                    name = FileOpenUtil.getFileName(path);
                }

                MusicEntity musicEntity = new MusicEntity();
                musicEntity.setFileName(name);
                musicEntity.setFilePath(path);
                musicEntity.setFileSize(size);
                musicEntity.setModifyTime(lastModifyTime);
                loadedList.add(musicEntity);

                LogUtils.debug(tag, " music file:" + musicEntity.getFilePath());
            } while (c.moveToNext());

            // The whole list is replaced in one locked step, so readers see either the old entries
            // or the new ones.
            rwLock.writeLock().lock();
            musicList.clear();
            musicList.addAll(loadedList);
            rwLock.writeLock().unlock();

            LogUtils.debug(tag, " load music count from provider " + musicList.size());
        }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * A null listener returns without starting a load. While a load is running the listener is
     * called when it ends.
     */
    public void requestMusicList(OnMusicLoadListener listener) {
        // A null listener is ignored and does not start a load.
        if (listener == null) {
            return;
        }

        if (this.isLoaded) {
            listener.onMusicLoaded(getMusicList());
        } else {
            loadAsync(listener);
        }
    }

    public interface OnMusicLoadListener {
        void onMusicLoaded(List<MusicEntity> musicList);
    }

    /**
     * Built with no Handler, so onChange runs on whatever thread delivers it; the log below
     * records whether that is the main thread.
     */
    private class MusicMediaObserver extends ContentObserver {
        public MusicMediaObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);

            LogUtils.debug(tag, " audio change " + (uri != null ? uri.toString() : null));
            LogUtils.debug(tag, " run on main thread :" + (Looper.getMainLooper() == Looper.myLooper()));
            // Flags change under the same monitor that onResult uses, so a change either lands
            // before a load ends and marks reloadPending, or lands after it and clears isLoaded.
            synchronized (MusicFileLoader.this) {
                isLoaded = false;
                if (isLoading) {
                    reloadPending = true;
                }
            }
            // Each change posts its own delayed load. If a load is already running, that call
            // returns early; if nothing has changed since a load finished, the posted call finds
            // isLoaded true and returns.
            ApplicationUtil.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAsync(null);
                }
            }, 1000);
        }
    }

}
