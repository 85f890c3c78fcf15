/*
 * Base RecyclerView adapter for a contact list that shows A-Z section labels, contact rows and
 * fixed labels. Contact data goes in through loadContacts or submitContacts and reaches the
 * ContactIndexCache plugin, which converts and indexes it and hands the sorted item list back
 * through setNewData. Plugins attach once the adapter is bound to a RecyclerView. They are
 * detached together when the adapter leaves the view or the lifecycle owner is destroyed.
 * Subclasses supply the contact row layout and its binding, and may replace the converter.
 */
package com.im.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.ChineseConverter;
import com.im.R;
import com.im.chat.chathistorycontent.stickyhead.StickyHeadDecorations;
import com.im.common.widget.adapter.BaseMultiItemQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.model.ContactBean;
import com.im.search.SearchMatcher;
import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 通讯录列表的Adapter
 */
public abstract class AbstractContactAdapter extends BaseMultiItemQuickAdapter<ContactUIItem, BaseViewHolder> {
    /**
     * 拼音分组归属到#
     */
    private static final String SECTION_DEFAULT = "#";

    /**
     * A-Z分组的拼音形式
     */
    private static final Pattern LETTER_PATTERN = Pattern.compile("[A-Z]");

    /**
     * AdapterPlugin 集合
     */
    private final Set<ContactAdapterPlugin> plugins = new HashSet<>();

    /**
     * 关联到哪个用户
     */
    public final long ownerId;

    /**
     * 关联到哪个生命周期
     */
    protected final LifecycleOwner lifecycleOwner;

    /**
     * 联系人数据缓存
     */
    protected final ContactIndexCache dataCache;

    /**
     * 当前RV是否Detach
     */
    private boolean detached;

    /**
     * 当前RV上的吸顶分组装饰
     */
    private RecyclerView.ItemDecoration stickyHeadDecoration;

    /**
     * tag for log
     */
    public final String tag;

    /**
     * The adapter starts with no data; its list is filled only when the cache calls back into
     * setNewData. The observer removes itself after ON_DESTROY, so this path tears plugins down at
     * most once per lifecycle. createConverter is called here, before any subclass constructor
     * body has run, so an override must not depend on subclass fields.
     */
    public AbstractContactAdapter(long ownerId, LifecycleOwner lifecycleOwner) {
        super(null);
        this.ownerId = ownerId;
        this.lifecycleOwner = lifecycleOwner;
        // 生命周期结束时销毁Plugin
        final LifecycleEventObserver observer = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    destroyPlugins();
                    lifecycleOwner.getLifecycle().removeObserver(this);
                }
            }
        };
        lifecycleOwner.getLifecycle().addObserver(observer);
        dataCache = new ContactIndexCache(ownerId, this::setNewData, createConverter());
        addItemType(ContactUIItem.TYPE_CONTACT, getContactItemLayout());
        addItemType(ContactUIItem.TYPE_ABC_LABEL, R.layout.im_contacts_abc_item);
        addItemType(ContactUIItem.TYPE_STABLE_LABEL, R.layout.item_contacts_stable_label);
        tag = "BF109_" + getClass().getSimpleName() + "[" + ownerId + "]";
    }

    /**
     * bindToRecyclerView/setAdapter 之后如果要添加新的Plugin, 要使用这个方法
     */
    public final void addPlugin(ContactAdapterPlugin plugin) {
        // Null plugins and plugins already in the set are ignored, so onAttach runs only once for
        // a plugin while it stays registered.
        if (plugin == null || plugins.contains(plugin)) {
            return;
        }
        // Attaching needs a RecyclerView, so calling this before the adapter is bound throws
        // instead of handing the plugin a null view.
        if (getRecyclerView() == null) {
            throw new UnsupportedOperationException("this method must be called after adapter.bindToRecyclerView");
        }
        plugin.onAttach(getRecyclerView(), this);

        LogUtils.verbose(tag, "add plugin:" + plugin);
        plugins.add(plugin);
    }

    /**
     * Turns an index in the data list into an adapter position by skipping header views; for
     * example, index 3 with one header gives 4. Results of indexOfItem can be passed through here.
     */
    public int getPositionWithHeaders(int index) {
        return index + getHeaderLayoutCount();
    }

    /**
     * 根据给定的显示名截取A-Z字母，用于区分分组，对外可见
     *
     * @param displayName 显示名
     * @return 字母
     */
    @NonNull
    public static String getSectionLetter(@Nullable String displayName) {
        // Null or empty names go to the # section.
        if (TextUtils.isEmpty(displayName)) {
            return SECTION_DEFAULT;
        }
        final String first = displayName.charAt(0) + "";
        String letter = first.toUpperCase();
        // Only a single uppercase A-Z character passes this check; "alice" yields "A" directly,
        // while any other first character goes through conversion.
        if (!LETTER_PATTERN.matcher(letter).matches()) {
            // 中文或其他，转拼音
            try {
                final String converted = ChineseConverter.convert(first, 2);
                final String py = SearchMatcher.firstLetter(converted, true);
                letter = py != null ? py.toUpperCase() : SECTION_DEFAULT;
            } catch (Exception e) {
                LogUtils.errorWithThrowable("BF109", "failed parse initials for " + displayName, e);
            }
        }
        // Anything still outside A-Z ends in #, such as a null initial or a non-letter conversion
        // result.
        return LETTER_PATTERN.matcher(letter).matches() ? letter : SECTION_DEFAULT;
    }

    public static void bindItem(@Nullable HeadImageView headImageView, @Nullable TextView tvName, @Nullable TextView tvStatus,
                                long accountId, ContactBean contact, ViewParent parent, boolean isSearch) {
        // Only a RecyclerView parent in the idle scroll state counts as idle; any other parent,
        // including null, passes false to the binder.
        final boolean scrollIdle = parent instanceof RecyclerView && ((RecyclerView) parent).getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
        ContactItemBinder.bind(headImageView, tvName, tvStatus, accountId, contact, scrollIdle, isSearch);
    }

    /**
     * Adds one AbcLabelItem for each distinct section alongside the contact items, then sorts so
     * that each label lands directly before its contacts. For the names "bob", "Amy" and "ben",
     * the sections are B, A and B, and the sorted result is label A, Amy, label B, ben, bob. Null
     * input gives an empty list, and null entries are skipped.
     */
    public static class ContactItemConverter implements Function<List<ContactBean>, List<ContactUIItem>> {
        @Override
        public List<ContactUIItem> apply(List<ContactBean> contacts) {
            final List<ContactUIItem> convertResult = new ArrayList<>();
            final Set<String> labelSet = new HashSet<>(); // convert到AbcLabel的中间集合，因为数据乱序，label可能重复
            if (contacts != null) {
                for (int i = 0; i < contacts.size(); i++) {
                    final ContactBean bean = contacts.get(i);
                    if (bean == null) {
                        continue;
                    }
                    final String section = AbstractContactAdapter.getSectionLetter(bean.getDisplayName());
                    if (!labelSet.contains(section)) {
                        convertResult.add(new ContactUIItem.AbcLabelItem(section));
                        labelSet.add(section);
                    }
                    convertResult.add(new ContactUIItem.ContactEntryItem(bean, section));
                }
            }
            // sort items
            Collections.sort(convertResult);
            return convertResult;
        }
    }

    /**
     * Plugin
     */
    public static abstract class ContactAdapterPlugin {
        /**
         * 绑定的RV
         */
        private RecyclerView recyclerView;

        /**
         * 绑定的Adapter
         */
        private AbstractContactAdapter adapter;

        /**
         * 日志TAG
         */
        protected String logTag;

        /**
         * 由Adapter和Plugin组成的KEY
         */
        private String key;

        /**
         * owner id
         */
        private long adapterId;

        /**
         * 已经销毁
         */
        private boolean destroyed;

        /**
         * 返回关联的Adapter
         */
        @Nullable
        protected final AbstractContactAdapter getAdapter() {
            return adapter;
        }

        /**
         * 返回关联的RV
         */
        @Nullable
        protected final RecyclerView getRecyclerView() {
            return recyclerView;
        }

        /**
         * The key is set only in onAttach, so calling this earlier throws. It joins the adapter's
         * and the plugin's toString, and the adapter's includes its hash code, so the same plugin
         * class on two adapters for one owner gets distinct keys.
         */
        protected final String getKey() {
            if (TextUtils.isEmpty(key)) {
                throw new IllegalArgumentException("this method must be called after onCreate");
            }
            return key;
        }

        /**
         * 是否销毁了，在一些异步操作的回调中需要检查
         */
        protected final boolean isDestroyed() {
            return destroyed;
        }

        /**
         * Overrides must call super, because getAdapter, getRecyclerView, getKey, logTag and
         * toString all read the values stored here.
         */
        @CallSuper
        public void onAttach(@NonNull RecyclerView recyclerView, @NonNull AbstractContactAdapter adapter) {
            this.adapter = adapter;
            this.recyclerView = recyclerView;
            adapterId = adapter.ownerId;
            key = adapter + "_" + this;
            logTag = "BF109_" + this;
        }

        /**
         * Marks the plugin destroyed and drops its references. onAttach does not reset the flag,
         * so asynchronous callbacks that check isDestroyed stop their work from this point on.
         */
        @CallSuper
        public void onDetach(@NonNull RecyclerView recyclerView, @NonNull AbstractContactAdapter adapter) {
            destroyed = true;
            this.adapter = null;
            this.recyclerView = null;
        }

        @NonNull
        @Override
        public String toString() {
            // adapterId stays zero until onAttach, so a plugin that has not been attached prints
            // as [0].
            return getClass().getSimpleName() + "[" + adapterId + "]";
        }
    }

    @Override
    protected final void convert(BaseViewHolder holder, ContactUIItem entity) {
        // Dispatches by view type. Both label types bind only their label text into tv_label.
        // Contact rows are cast and handed to the subclass, which depends on the view type and the
        // entity class matching.
        switch (holder.getItemViewType()) {
            case ContactUIItem.TYPE_CONTACT:
                convertContactItem(holder, (ContactUIItem.ContactEntryItem) entity);
                break;
            case ContactUIItem.TYPE_ABC_LABEL:
            case ContactUIItem.TYPE_STABLE_LABEL:
                holder.setText(R.id.tv_label, entity.getLabel());
                break;
            default:
                break;
        }
    }

    /**
     * 具体渲染Item，给子类实现
     */
    protected abstract void convertContactItem(BaseViewHolder holder, ContactUIItem.ContactEntryItem entryItem);

    @CallSuper
    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        // Reset first, so isDetached reflects the attached state before any plugin is added below.
        detached = false;
        super.onAttachedToRecyclerView(recyclerView);
        final Context context = recyclerView.getContext();
        // Imposes a vertical linear layout and turns off layout and item animations on whichever
        // RecyclerView the adapter is attached to.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutAnimation(null);
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        // The decoration is kept in a field so onDetachedFromRecyclerView can remove it; without
        // that, each re-attach would stack another sticky header decoration.
        stickyHeadDecoration = new StickyHeadDecorations.DecorationBuilder(ContactUIItem.TYPE_ABC_LABEL).build();
        recyclerView.addItemDecoration(stickyHeadDecoration);
        // Keeps up to 30 recycled contact rows in the pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(ContactUIItem.TYPE_CONTACT, 30);
        // The data cache joins the plugin set last, after the view is configured; addPlugin
        // ignores it if it is still registered.
        addPlugin(dataCache);
    }

    @CallSuper
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        detached = true;
        super.onDetachedFromRecyclerView(recyclerView);
        if (stickyHeadDecoration != null) {
            recyclerView.removeItemDecoration(stickyHeadDecoration);
            stickyHeadDecoration = null;
        }
        // Tears down every plugin, including the data cache, which from then on reports itself
        // destroyed and skips loads and callbacks.
        destroyPlugins();
    }

    private void destroyPlugins() {
        // The set is emptied after each teardown, so a second call from the lifecycle observer or
        // a later detach does nothing.
        if (plugins.isEmpty()) {
            return;
        }
        for (ContactAdapterPlugin plugin : plugins) {
            plugin.onDetach(getRecyclerView(), this);
        }
        LogUtils.verbose(tag, "destroy plugins:" + plugins);
        plugins.clear();
    }

    /**
     * 找到对应的Plugin
     */
    public <T extends ContactAdapterPlugin> T findPlugin(Class<T> clazz) {
        for (ContactAdapterPlugin plugin : plugins) {
            // Matches the exact class only, so asking for a parent class does not find a subclass
            // instance; the first match in set iteration order wins.
            if (plugin.getClass() == clazz) {
                return (T) plugin;
            }
        }
        return null;
    }

    /**
     * 创建数据转换器，子类可覆盖
     */
    protected Function<List<ContactBean>, List<ContactUIItem>> createConverter() {
        return new ContactItemConverter();
    }

    /**
     * 返回当前界面索引到的联系人信息
     */
    @Nullable
    public final ContactBean getContactAt(int viewPosition) {
        // Negative positions, such as RecyclerView.NO_POSITION from a view holder, return null
        // without touching the list.
        if (viewPosition < 0) {
            return null;
        }
        final ContactUIItem item = getItem(viewPosition);
        // Label rows return null.
        if (!(item instanceof ContactUIItem.ContactEntryItem)) {
            return null;
        }
        return ((ContactUIItem.ContactEntryItem) item).getContact();
    }

    /**
     * 按类型统计Item数量
     */
    public final int countItemsOfType(@ContactUIItem.Type int type) {
        // Counts come from the cache's index, which is rebuilt before the new list is posted to
        // the adapter, so they can run ahead of the displayed data until setNewData runs.
        return dataCache.countOfType(type);
    }

    /**
     * 按类型迭代Item
     */
    public final Iterable<ContactUIItem> itemsOfType(@ContactUIItem.Type int type) {
        return dataCache.itemsOfType(type);
    }

    @NonNull
    @Override
    public String toString() {
        // The hash code keeps two adapters with the same owner apart in plugin keys.
        return getClass().getSimpleName() + "[" + ownerId + "](@" + hashCode() + ")";
    }

    /**
     * 返回指定类型的Item所在的下标
     */
    public final int indexOfItem(@ContactUIItem.Type int type, int itemKey) {
        // Looks up by contentHash, which is the narrowed contact id for contact rows and the
        // label's hash for labels. It returns an index into the data list, or -1; pass the index
        // through getPositionWithHeaders to get an adapter position.
        return dataCache.indexOf(type, itemKey);
    }

    /**
     * 返回Item的布局id，给子类实现
     */
    @LayoutRes
    protected abstract int getContactItemLayout();

    /**
     * 是否已从RV上Detach
     */
    protected final boolean isDetached() {
        return detached;
    }

    /**
     * 从DB加载联系人数据，直接把结果转换成界面数据集
     */
    public final void loadContacts() {
        // Reads friends from the database on the calling thread. It returns quietly when the
        // database is not ready or the cache has been detached.
        dataCache.loadContacts();
    }

    /**
     * 直接提交数据刷新，不和DB交互
     */
    public final void submitContacts(@Nullable List<ContactBean> contacts) {
        // Bypasses the database; a null list yields an empty item list.
        dataCache.submitContacts(contacts);
    }
}
