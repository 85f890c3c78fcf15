/*
 * Process-wide singleton that fans video-edit events out to listeners registered under string
 * tags. Each notify method walks the map under the read lock and calls one callback on every
 * listener, on the caller's thread. addListener and removeListener take the write lock, so a
 * registration waits for any broadcast in progress and a broadcast waits for any registration.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import com.zenlenix.utils.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class VideoEditStateManager {
    private static final VideoEditStateManager INSTANCE = new VideoEditStateManager();
    /**
     * Final and set once, so getCurrentState returns EIdle for the instance's whole life.
     */
    private final EVideoEditState state = EVideoEditState.EIdle;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * One listener per tag; ConcurrentHashMap iteration order is unspecified, so listeners are not
     * called in registration order.
     */
    private final ConcurrentHashMap<String, EditStateListener> listeners = new ConcurrentHashMap<>();

    private VideoEditStateManager() {
    }

    public static VideoEditStateManager getInstance() {
        return INSTANCE;
    }

    public EVideoEditState getCurrentState() {
        return state;
    }

    public void notifyProgress(final long currPos, final long duration, final boolean needLoadImageIfNotLoaded) {
        // The read lock is held while callbacks run, so a callback that calls addListener or
        // removeListener on the same thread blocks for good, because ReentrantReadWriteLock cannot
        // upgrade a read lock to a write lock.
        lock.readLock().lock();
        try {
            // A listener that throws ends the loop, so the listeners after it miss this event; the
            // exception is logged and not passed to the caller.
            for (ConcurrentHashMap.Entry<String, EditStateListener> entry : listeners.entrySet()) {
                entry.getValue().onProgress(currPos, duration, needLoadImageIfNotLoaded);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void notifyFileProgress(String id, long curr, long total) {
        lock.readLock().lock();
        try {
            for (ConcurrentHashMap.Entry<String, EditStateListener> entry : listeners.entrySet()) {
                entry.getValue().onFileProgress(id, curr, total);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void notifyError(Exception exception) {
        lock.readLock().lock();
        try {
            for (ConcurrentHashMap.Entry<String, EditStateListener> entry : listeners.entrySet()) {
                // The reported exception is handed unchanged to each listener; a failure inside a
                // listener is caught separately as e and logged.
                entry.getValue().onError(exception);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void notifyFinished(String videoPath) {
        lock.readLock().lock();
        try {
            for (ConcurrentHashMap.Entry<String, EditStateListener> entry : listeners.entrySet()) {
                entry.getValue().onFinished(videoPath);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void notifyReset() {
        lock.readLock().lock();
        try {
            for (ConcurrentHashMap.Entry<String, EditStateListener> entry : listeners.entrySet()) {
                entry.getValue().onReset();
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void notifyFlagChanged(String flag, boolean enable) {
        lock.readLock().lock();
        try {
            for (ConcurrentHashMap.Entry<String, EditStateListener> entry : listeners.entrySet()) {
                entry.getValue().onFlagChanged(flag, enable);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void notifyClipChanged(boolean play, int state) {
        lock.readLock().lock();
        try {
            for (ConcurrentHashMap.Entry<String, EditStateListener> entry : listeners.entrySet()) {
                entry.getValue().onClipChanged(play, state);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void notifyTimeChanged(long time, boolean scroll) {
        lock.readLock().lock();
        try {
            for (ConcurrentHashMap.Entry<String, EditStateListener> entry : listeners.entrySet()) {
                entry.getValue().onTimeChanged(time, scroll);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void addListener(String tag, EditStateListener listener) {
        lock.writeLock().lock();
        try {
            // A null tag or listener is ignored, and a tag already present keeps its first
            // listener, so replacing a listener needs removeListener first.
            if (null != tag && null != listener) {
                if (!listeners.containsKey(tag)) {
                    listeners.put(tag, listener);
                }
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void removeAllListeners() {
        // Clears without taking the lock; ConcurrentHashMap lets this run alongside a broadcast,
        // whose loop may or may not still reach the removed listeners.
        listeners.clear();
    }

    public void removeListener(String tag) {
        lock.writeLock().lock();
        try {
            // Null is skipped because ConcurrentHashMap.remove throws NullPointerException on a
            // null key.
            if (null != tag) {
                listeners.remove(tag);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public enum EVideoEditState {

        EIdle(0),  //空闲状态
        EClipViewNormal(1),  //显示截取界面
        EClipViewProgressBarDragging(2),  //进度条正在拖动
        EClipViewClipBarDragging(3),  //进度截取框正在拖动
        EResolutionConverting(4),  //分辨率正在转换
        EResolutionConverted(5);  //分辨率已改变

        /**
         * The codes run from 0 to 5 in declaration order, matching each constant's ordinal.
         */
        public final int state;

        EVideoEditState(int state) {
            this.state = state;
        }

        public final int getState() {
            return state;
        }
    }

    /**
     * Each notify method maps onto one callback here; onProgress's third argument gets
     * needLoadImageIfNotLoaded from notifyProgress, and onFileProgress's url gets the id.
     */
    public interface EditStateListener {
        void onProgress(long currentTimeUS, long videoDurationUS, boolean play);
        void onFileProgress(String url, long uploaded, long size);
        void onError(Exception exception);
        void onFinished(String converterPath);
        void onReset();
        void onFlagChanged(String flag, boolean enable);
        void onClipChanged(boolean play, int state);
        void onTimeChanged(long time, boolean scroll);
    }
}
