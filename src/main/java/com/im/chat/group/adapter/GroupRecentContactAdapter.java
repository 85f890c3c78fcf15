/*
 * Extends the contact selection adapter for recent contacts. It installs a plugin with empty add
 * and remove handlers and converts each ContactBean to exactly one entry row, with no other row
 * kinds. Rows whose contact id is in a pinned set get a highlight background.
 */
package com.im.chat.group.adapter;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LifecycleOwner;

import com.im.common.widget.adapter.BaseViewHolder;
import com.im.contact.adapter.AbstractContactAdapter;
import com.im.contact.adapter.ContactUIItem;
import com.im.contact.adapter.EventUpdatePlugin;
import com.im.contact.model.ContactBean;
import com.im.contact.ui.select.ContactSelectAdapter;
import com.im.contact.ui.select.SelectOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 最近联系人选择列表适配器
 */
public class GroupRecentContactAdapter extends ContactSelectAdapter {

    /**
     * 需要高亮显示（背景色）的置顶会话ID集合
     */
    private Set<Long> pinnedIds = new HashSet<>();

    public GroupRecentContactAdapter(long ownerId, LifecycleOwner lifecycleOwner, SelectOption option) {
        super(ownerId, lifecycleOwner, option);
    }

    @Override
    protected void installPlugins() {
        // installPlugins is overridden without calling super, so this plugin is the one installed
        // here; added and removed contact events reach only these empty methods.
        addPlugin(new EventUpdatePlugin() {
            @Override protected void onItemsAdded(@NonNull AbstractContactAdapter adapter, @NonNull List<ContactBean> items, @NonNull String tag) {}
            @Override protected void onItemsRemoved(@NonNull AbstractContactAdapter adapter, @NonNull List<ContactBean> items, @NonNull String tag) {}
        });
    }

    public void setPinnedIds(@NonNull Set<Long> ids) {
        // Copies the ids into the adapter's own set; rows already bound keep their background
        // until they are bound again, since nothing here notifies the adapter.
        this.pinnedIds.clear();
        this.pinnedIds.addAll(ids);
    }

    @Override
    protected void convertContactItem(BaseViewHolder helper, ContactUIItem.ContactEntryItem item) {
        super.convertContactItem(helper, item);
        ContactBean bean = item.getContact();
        // 置顶会话行整体加背景色，做视觉高亮
        if (bean != null && pinnedIds.contains(bean.getContactIdL())) {
            helper.itemView.setBackgroundResource(com.im.R.color.pin_item_bg);
        } else {
            // The else branch clears the highlight on recycled rows that previously showed a
            // pinned contact.
            helper.itemView.setBackgroundResource(com.im.R.color.transparent);
        }
    }

    @Override
    protected Function<List<ContactBean>, List<ContactUIItem>> createConverter() {
        return GroupRecentContactAdapter::convertToUiItems;
    }

    private static List<ContactUIItem> convertToUiItems(List<ContactBean> contactBeans) {
        // One entry per bean, in input order; an empty list gives no rows.
        List<ContactUIItem> items = new ArrayList<>();
        for (ContactBean bean : contactBeans) {
            items.add(new ContactUIItem.ContactEntryItem(bean));
        }
        return items;
    }
}
