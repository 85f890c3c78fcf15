/*
 * Plugin that turns a raw contact list into sorted UI items, indexes them by item type, and
 * delivers the list to the adapter's callback on the main thread. Each submission becomes the
 * latest list, compared by reference. A result built from an older list is discarded both before
 * the index is rebuilt and before the callback runs. Large lists submitted on the main thread are
 * converted in the background, and index queries read the maps filled by the most recent accepted
 * build.
 */
package com.im.contact.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import androidx.arch.core.util.Function;

final class ContactIndexCache extends AbstractContactAdapter.ContactAdapterPlugin {
    /**
     * Receives each converted list on the main thread; the adapter passes its setNewData here.
     */
    private final CallbackUtils.Callback2<List<ContactUIItem>> callback;

    /**
     * 数据转换器
     */
    private final Function<List<ContactBean>, List<ContactUIItem>> converter;

    /**
     * 维护联系人索引信息
     */
    private final Map<Integer, Map<Integer, Integer>> positionsByType = new ConcurrentHashMap<>();

    /**
     * 类型-Item集合的映射，方便统计不同类型Item数量
     */
    private final Map<Integer, List<ContactUIItem>> itemsByType = new ConcurrentHashMap<>();

    /**
     * 管理层
     */
    private final ContactManager manager;

    /**
     * Guards clearing and refilling of the index maps.
     */
    private final Object indexLock = new Object();

    /**
     * The most recently submitted list; results built from any other list are dropped.
     */
    private volatile List<ContactBean> latestContacts;

    /**
     * The manager is looked up by owner id, so loads read that owner's contacts.
     */
    ContactIndexCache(long ownerId, CallbackUtils.Callback2<List<ContactUIItem>> callback, Function<List<ContactBean>, List<ContactUIItem>> converter) {
        this.callback = callback;
        this.converter = converter;
        manager = ContactManager.getInstance(ownerId);
    }

    @Override
    public void onAttach(@NonNull RecyclerView recyclerView, @NonNull AbstractContactAdapter adapter) {
        super.onAttach(recyclerView, adapter);
    }

    @Override
    public void onDetach(@NonNull RecyclerView recyclerView, @NonNull AbstractContactAdapter adapter) {
        super.onDetach(recyclerView, adapter);
    }

    public int countOfType(@ContactUIItem.Type int type) {
        // Counts distinct contentHash keys for the type, so items that share a key count once; a
        // type with no items gives 0.
        final Map<Integer, Integer> map = positionsByType.get(type);
        return map != null ? map.size() : 0;
    }

    public Iterable<ContactUIItem> itemsOfType(@ContactUIItem.Type int type) {
        // Returns a copy, which is empty for a type with no items, so a later rebuild does not
        // change what the caller iterates.
        final List<ContactUIItem> list = itemsByType.get(type);
        if (list == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list);
    }

    public int indexOf(@ContactUIItem.Type int type, int itemKey) {
        final Map<Integer, Integer> map = positionsByType.get(type);
        // -1 means the type has not been indexed or the key is absent.
        if (map != null && map.containsKey(itemKey)) {
            final Integer result = map.get(itemKey);
            return result != null ? result : -1;
        }
        return -1;
    }

    /**
     * 从DB加载联系人数据，直接把结果转换成界面数据集
     */
    public void loadContacts() {
        // These checks only log; nothing here retries, so the caller must load again once the
        // database is ready.
        if (isDestroyed()) {
            LogUtils.warn(logTag, "load contacts failed: repo is destroyed");
            return;
        }
        if (!manager.isDbReady()) {
            LogUtils.warn(logTag, "load contacts failed: db is not initialized, require restore load for event");
            return;
        }
        // load contacts from db
        final List<ContactBean> contacts = manager.listFriends();
        LogUtils.verbose(logTag, "load contacts, load size:" + (contacts != null ? contacts.size() : 0));
        submitContacts(contacts);
    }

    /**
     * 直接提交数据刷新，不和DB交互
     */
    public void submitContacts(@Nullable List<ContactBean> contacts) {
        // Recorded before any work, so a build still running for an earlier list sees that it is
        // stale and drops its result.
        latestContacts = contacts;
        // Off the main thread, or for a null list or fewer than 100 contacts, the build runs on
        // the calling thread. For example, 150 contacts submitted on the main thread go to the
        // background; if a 20-item list is then submitted on the main thread, it builds at once,
        // and the older build is dropped at the staleness check.
        if (ApplicationUtil.isMainThread() && contacts != null && contacts.size() >= 100) {
            // 主线程上超过100个联系人时在子线程处理
            ApplicationUtil.postToBg(() -> buildIndexAsync(contacts));
        } else {
            buildIndex(contacts);
        }
    }

    /**
     * 生成索引信息和转换后的Item，异步
     */
    private void buildIndexAsync(final List<ContactBean> contacts) {
        buildIndex(contacts);
    }

    /**
     * 生成索引信息和转换后的Item
     * @param contactBeans 联系人
     */
    private void buildIndex(@Nullable final List<ContactBean> contactBeans) {
        if (isDestroyed()) {
            return;
        }
        long l = System.currentTimeMillis();
        LogUtils.verbose(logTag, "start convert and notify, source size:" + (contactBeans != null ? contactBeans.size() : 0));
        // Conversion runs outside the lock, so two builds can convert in parallel; only the index
        // rebuild is serialized.
        final List<ContactUIItem> converted = converter.apply(contactBeans);
        long convertTime = System.currentTimeMillis() - l;
        l = System.currentTimeMillis();
        synchronized (indexLock) {
            // Only the list that is still the latest may replace the index. The comparison is by
            // reference, so resubmitting an equal but distinct list counts as new.
            if (contactBeans != latestContacts) {
                return;
            }
            positionsByType.clear();
            itemsByType.clear();
            for (int i = 0, size = converted.size(); i < size; i++) {
                final ContactUIItem item = converted.get(i);
                final int type = item.getItemType();
                Map<Integer, Integer> idMap = positionsByType.get(type);
                if (idMap == null) {
                    idMap = new ConcurrentHashMap<>();
                    positionsByType.put(type, idMap);
                }
                List<ContactUIItem> itemList = itemsByType.get(type);
                if (itemList == null) {
                    itemList = new ArrayList<>();
                    itemsByType.put(type, itemList);
                }
                // Each key maps to the item's index in the converted list, which is the list
                // setNewData will receive; a repeated key keeps the later index.
                idMap.put(item.contentHash(), i);
                itemList.add(item);
            }
        }
        long bindTime = System.currentTimeMillis() - l;
        LogUtils.verbose(logTag, "finish convert and notify, converted size:" + converted.size() + "\t[" + convertTime + " ms + " + bindTime + " ms]");
        // Checked again on the main thread, because a newer list may have been submitted after
        // this index was built; that newer build then delivers its own result.
        ApplicationUtil.runOnMain(() -> {
            if (contactBeans == latestContacts) {
                notifyCallback(converted);
            }
        });
    }

    /**
     * 回调
     */
    private void notifyCallback(List<ContactUIItem> converted) {
        // A detached cache never calls back, even for a result posted before it was detached.
        if (isDestroyed()) {
            return;
        }
        callback.onCallBack(converted);
    }
}
