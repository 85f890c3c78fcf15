/*
 * An ordered set of VideoImageBean guarded by a read-write lock: writes take the write lock and
 * lookups take the read lock. add rejects duplicates by equals, while indexOf, contains and remove
 * match entries by file path, ignoring case. So two beans that are not equal but share a path can
 * both be added, yet the lookups treat them as one. Each guarded method logs any exception instead
 * of throwing it.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.VideoImageBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaSelectionList {
    
    private final List<VideoImageBean> items = new ArrayList();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void add(VideoImageBean bean) {
        if (bean != null) {
            try {
                lock.writeLock().lock();
                // The duplicate check uses the bean's equals, not the path comparison used by the
                // lookup methods.
                if (!items.contains(bean)) {
                    items.add(bean);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    public void clear() {
        try {
            lock.writeLock().lock();
            items.clear();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public List<VideoImageBean> snapshot() {
        try {
            lock.readLock().lock();
            // The copy is taken under the read lock, so the caller can iterate it while others
            // change the list.
            return new ArrayList(items);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            lock.readLock().unlock();
        }
        // Reached only when copying threw, so callers must handle a null result.
        return null;
    }

    /**
     * Returns the live backing list itself; size below likewise reads it without taking the lock.
     */
    public List<VideoImageBean> items() {
        return items;
    }

    /** Position of the item with the same path (ignoring case), or -2 if none. */
    public int indexOf(VideoImageBean mediaBean) {
        // Null input and a path that matches nothing both give -2. An exception during the scan,
        // such as one from a null stored path, is logged and also yields -2.
        if (mediaBean != null) {
            try {
                lock.readLock().lock();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getPath().equalsIgnoreCase(mediaBean.getPath())) {
                        return i;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                lock.readLock().unlock();
            }
        }
        return -2;
    }

    public int size() {
        return items.size();
    }

    public boolean contains(VideoImageBean mediaBean) {
        if (mediaBean != null) {
            try {
                lock.readLock().lock();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getPath().equalsIgnoreCase(mediaBean.getPath())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                lock.readLock().unlock();
            }
        }
        return false;
    }

    public void remove(VideoImageBean mediaBean) {
        if (mediaBean != null) {
            try {
                lock.writeLock().lock();
                Iterator<VideoImageBean> it = items.iterator();
                // Stops after the first path match, so only one entry is removed even if several
                // share the path.
                while (true) {
                    if (it.hasNext()) {
                        if (it.next().getPath().equalsIgnoreCase(mediaBean.getPath())) {
                            it.remove();
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    /**
     * The list is emptied before the copy, so a null argument leaves it empty.
     */
    public void replaceAll(List<VideoImageBean> newItems) {
        items.clear();
        if (newItems != null) {
            try {
                lock.writeLock().lock();
                items.addAll(newItems);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                lock.writeLock().unlock();
            }
        }
    }
}
