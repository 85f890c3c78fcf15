/*
 * Drives the picker's contact list and owns the selection state. Rows come from the base adapter's
 * converter, wrapped by filterItems, which either prepends a self entry or replaces the list with
 * keyword search results. A tap goes through onItemClick, which checks fixed ids, the max count
 * and the listener's canSelect before changing selectedContacts and telling the SelectionListener.
 * When an EventUpdatePlugin reports removed contacts, their ids wait in updatedIds until the next
 * setNewData, which deselects the ones that left the list.
 */
package com.im.contact.ui.select;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.common.ktx.ViewUtils;
import com.im.common.util.TintUtils;
import com.im.common.widget.adapter.BaseQuickAdapter;
import com.im.common.widget.adapter.BaseViewHolder;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.adapter.AbstractContactAdapter;
import com.im.contact.adapter.ContactUIItem;
import com.im.contact.adapter.EventUpdatePlugin;
import com.im.contact.adapter.FooterTipPlugin;
import com.im.contact.adapter.LetterIndexPlugin;
import com.im.contact.model.ContactBean;
import com.im.contact.utils.ContactUtils;
import com.im.search.SearchHelper;
import com.im.setting.appearance.AppearanceManager;

import androidx.arch.core.util.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps two id sets. selectedContacts holds what the user picked, in pick order. selectedIds holds
 * the ids fixed by SelectOption.selectedIds, which are drawn with grey checks and ignore taps.
 */
public class ContactSelectAdapter extends AbstractContactAdapter {
    // 选项配置
    private final SelectOption option;

    // 已选中的联系人
    private final Map<Long, ContactBean> selectedContacts = new java.util.LinkedHashMap<>(); // 使用 LinkedHashMap 保持插入顺序
    // 不可选的联系人
    private final Set<Long> selectedIds = new java.util.HashSet<>();

    //联系人变化
    private final Set<Long> updatedIds = new HashSet<>();

    /**
     * Trimmed search text; null or empty means the plain list, with the optional self entry.
     */
    protected String searchKeyword;
    private SelectionListener listener;
    
    // MARK: Interface & Callbacks
    public interface SelectionListener {
        /**
         * A true answer stops a tap from picking the contact (see isSelectionBlocked);
         * selectContact does not consult it.
         */
        boolean canSelect(ContactBean bean);
        
        /**
         * Called for tap picks, and for selectContact only when its notify flag is true.
         */
        void onContactSelected(ContactBean bean);
        
        void onContactDeselected(ContactBean bean);
    }
    
    /**
     * A fixed id wins over a user pick and gets the grey check. A user pick gets the green check
     * tinted with the owner's theme color. Anything else gets the unchecked icon on a transparent
     * background.
     */
    private static void updateCheckbox(long ownerId, ImageView iconView, boolean selectedIdValid, boolean isSelected) {
        int bgResId = R.drawable.white_oval_bg;
        int iconResId;
        int tintColor;
        if (selectedIdValid) {
            iconResId = R.drawable.im_contact_checkbox_checked_grey;
            tintColor = Integer.MAX_VALUE;
        } else if (isSelected) {
            iconResId = R.drawable.im_contact_checkbox_checked_green;
            tintColor = AppearanceManager.getThemeColor(ownerId);
        } else {
            bgResId = R.drawable.transparent;
            iconResId = R.drawable.ic_checkbox_unchecked;
            tintColor = Integer.MAX_VALUE;
        }
        
        iconView.setBackgroundResource(bgResId);
        iconView.setImageResource(iconResId);
        TintUtils.setImageTint(iconView, tintColor);
    }

    // ----------------------- Instances -----------------------

    public ContactSelectAdapter(long accountId, LifecycleOwner lifecycleOwner, SelectOption option) {
        super(accountId, lifecycleOwner);
        this.option = option;
        Collection<Long> items = option.selectedIds;
        if (items != null) {
            this.selectedIds.addAll(items);
        }
        setOnItemClickListener((a, v, p) -> onItemClick(option, a, v, p));
    }
    
    // ----------------------- Private Methods -----------------------

    private String buildCountText(Integer originalCount) {
        String countText;
        // When the self entry is prepended (self selectable, no search), the count drops by one: 5
        // becomes 4, and max(0, …) keeps 0 at 0.
        if (this.option.myselfSelectable && TextUtils.isEmpty(searchKeyword)) {
            // 底部总数不计算自己
            int countOnly = Math.max(0, originalCount - 1);
            countText = ApplicationUtil.getResources2().getQuantityString(R.plurals.contact_count_format, countOnly, countOnly);
        } else {
            countText = ApplicationUtil.getResources2().getQuantityString(R.plurals.contact_count_format, originalCount, originalCount);
        }
        return countText;
    }

    private List filterItems(Function<List<ContactBean>, List<ContactUIItem>> converter, List<ContactBean> input) {
        if (TextUtils.isEmpty(searchKeyword)){
            List<ContactUIItem> items = converter.apply(input);
            if (option.myselfSelectable) {
                items.add(0, new ContactUIItem.ContactEntryItem(ContactUtils.createSelfContactBean(ownerId)));
            }
            return items;
        } else {
            // With a keyword, the rows are rebuilt as a flat list of contact entries from the
            // search result, so no self entry and no other row kinds appear; a null result gives
            // an empty list.
            List<ContactBean> items = SearchHelper.searchContacts(input, searchKeyword, true);
            List<ContactUIItem> result = new ArrayList<>();
            if (items != null) {
                for (ContactBean contact : items) {
                    result.add(new ContactUIItem.ContactEntryItem(contact));
                }
            }
            return result;
        }
    }
    
    // ----------------------- Override Methods -----------------------
    
    @Override
    protected void convertContactItem(BaseViewHolder helper, ContactUIItem.ContactEntryItem item) {
        ContactBean contact = item.getContact();
        if (contact == null) {
            return;
        }
        
        HeadImageView headImageView = helper.getView(R.id.contacts_item_head);
        TextView contactsItemName = helper.getView(R.id.contacts_item_name);
        TextView contactsItemDesc = helper.getView(R.id.contacts_item_desc);
        // Returns without binding if the row layout lacks any of these views.
        if (headImageView == null || contactsItemName == null || contactsItemDesc == null) {
            return;
        }
        
        // The null name view leaves the name to the code below, which uses the search form of the
        // name while a keyword is set.
        bindItem(headImageView, null, contactsItemDesc, ownerId, contact, getRecyclerView(), option.supportLastSeen);
        
        // 设置名字
        if (!TextUtils.isEmpty(searchKeyword)) {
            contactsItemName.setText(contact.getSearchDisplayName());
        } else {
            contactsItemName.setText(contact.getDisplayName());
        }
        
        // 选择框状态
        ImageView imageView = helper.getView(R.id.selectIcon);
        // The check icon is only shown in multi-select mode.
        ViewUtils.setGoneAll(!option.multi, imageView);
        boolean selectedIdValid = selectedIds.contains(contact.getContactIdL());
        boolean isSelected = selectedContacts.containsKey(contact.getContactIdL());
        updateCheckbox(ownerId, imageView, selectedIdValid, isSelected);

        int position = helper.getAbsoluteAdapterPosition();
        // The divider is visible only when a next row exists with the same view type as this one,
        // so the last row before a different row kind, or at the list end, has no divider.
        boolean hideLine = position + 1 < getItemCount() && getItemViewType(position+1) == item.getItemType();
        ViewUtils.setGoneAll(!hideLine, helper.getView(com.dorlalor.im.R.id.line));
    }

    //MARK: -- onAttachedToRecyclerView --
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        installPlugins();
    }

    protected void installPlugins() {
        // 添加尾部"XX联系人"提示
        FooterTipPlugin footerTipPlugin = new FooterTipPlugin();
        // The footer text comes from buildCountText, so it follows the self-entry and search rules
        // there.
        footerTipPlugin.setCountFormatter(this::buildCountText);
        addPlugin(footerTipPlugin);
        //更新plugins
        addPlugin(new EventUpdatePlugin() {
            @Override
            protected void onItemsRemoved(@NonNull AbstractContactAdapter adapter, @NonNull List<ContactBean> contacts, @NonNull String event) {
                // Ids are cleared first so only the latest removal event is kept, and recorded
                // before super runs; an empty event just clears them and skips super.
                updatedIds.clear();
                if (contacts.isEmpty()) {
                    return;
                }
                for (ContactBean contactBean : contacts) {
                    updatedIds.add(contactBean.getContactIdL());
                }
                super.onItemsRemoved(adapter, contacts, event);
            }
        });
    }

    @Override
    protected int getContactItemLayout() {
        return R.layout.item_contact_select;
    }

    //--  set data
    @Override
    protected Function<List<ContactBean>, List<ContactUIItem>> createConverter() {
        Function<List<ContactBean>, List<ContactUIItem>> defaultConverter = super.createConverter();
        return input -> filterItems(defaultConverter, input);
    }
    
    protected boolean isSelectionBlocked(ContactBean item) {
        // True only when a listener exists and its canSelect returns true; with no listener
        // nothing is blocked.
        return listener != null && listener.canSelect(item);
    }
    
    @Override
    public void setNewData(@Nullable List<ContactUIItem> data) {
        super.setNewData(data);
        
        // Nothing was removed since the last load, so the selection is left alone.
        if (updatedIds.isEmpty()) {
            return;
        }

        List<Long> informIds = new ArrayList<>();
        // When rows of type 1089 exist, a picked id is dropped only if it was in the removal event
        // and is no longer found among those rows. With none of those rows, every removed id is
        // passed on, and deselectById ignores ids that were never picked.
        if (countItemsOfType(1089) > 0) {
            // Ids are collected first and deselected after the loop, since deselectById removes
            // from the map being iterated.
            for (Long lastSeenContactId : selectedContacts.keySet()) {
                boolean isModified = updatedIds.contains(lastSeenContactId);
                boolean isDeleted = indexOfItem(1089, lastSeenContactId.intValue()) < 0;
                if (isDeleted && isModified) {
                    informIds.add(lastSeenContactId);
                }
            }
        } else {
            informIds.addAll(updatedIds);
        }
        if (!informIds.isEmpty()) {
            for (Long id : informIds) {
                deselectById(id);
            }
        }
        updatedIds.clear();
    }

    // ---------------------------- Public Methods -----------------------
    public void selectContact(@NonNull ContactBean contact, boolean notify) {
        // An already picked contact gets no callback and no redraw. This path skips the max count,
        // canSelect and fixed-id checks that a tap goes through.
        if (selectedContacts.containsKey(contact.getContactIdL())) {
            return;
        }
        selectedContacts.put(contact.getContactIdL(), contact);
        if (notify && listener != null) listener.onContactSelected(contact);
        // -1 means the contact has no row in the current list, so there is nothing to redraw.
        int index = indexOfItem(1089, (int) contact.getContactIdL());
        if (index != -1) {
            notifyItemChanged(index);
        }
    }
    
    public void removeContactById(long contactId) {
        // The listener hears onContactDeselected only if the id was picked; the row is redrawn
        // either way when present.
        deselectById(contactId);
        int index = indexOfItem(1089, (int) contactId);
        if (index != -1) notifyItemChanged(index);
    }

    public void setSearchKeyword(String keyword) {
        LetterIndexPlugin plugin = findPlugin(LetterIndexPlugin.class);
        if (plugin != null) plugin.setIndexHidden(!TextUtils.isEmpty(keyword));
        // Stored before loadContacts() so the reload and row binding read the new keyword.
        searchKeyword = keyword != null ? keyword.trim() : null;
        loadContacts();
    }
    
    public void setOnContactsSelectListener(SelectionListener listener) {
        this.listener = listener;
    }
    
    // MARK: private methods --------------------------------------
    private void onItemClick(SelectOption option, BaseQuickAdapter adapter, View view, int position) {
        ContactBean contact = getContactAt(position);
        if (contact == null) {
            return;
        }
        // Fixed ids can never be toggled.
        if (selectedIds.contains(contact.getContactIdL())) {
            return;
        }
        // 多选逻辑
        if (option.multi) {
            // 判断当前是否已经选中，支持取消
            if (selectedContacts.containsKey(contact.getContactIdL())) {
                deselectById(contact.getContactIdL());
            } else {
                // 未选中，检查是否超过最大数量
                if (selectedContacts.size() + 1 > option.multiSelectMaxNumber) {
                    PopTipUtils.showShortToast(ApplicationUtil.getResStringFormatted(R.string.select_contact_max, option.multiSelectMaxNumber));
                    return;
                }
                // The max check runs before canSelect, so a full selection shows the toast without
                // asking the listener.
                if (isSelectionBlocked(contact)) {
                    return;
                }
                selectedContacts.put(contact.getContactIdL(), contact);
                if (listener != null) listener.onContactSelected(contact);
            }
            // 通知当前 item 刷新 UI（选中状态变化）
            notifyItemChanged(position);
        } else {
            // 单选直接通知上层
            if (isSelectionBlocked(contact)) {
                return;
            }
            // Single mode keeps one entry: the previous pick is dropped without
            // onContactDeselected, and no row is redrawn here.
            selectedContacts.clear();
            selectedContacts.put(contact.getContactIdL(), contact);
            if (listener != null) {
                listener.onContactSelected(contact);
            }
        }
    }

    private void deselectById(long id) {
        // Removing an id that is not present returns null, so no callback is made.
        ContactBean removedContact = selectedContacts.remove(id);
        if (listener != null && removedContact != null) {
            listener.onContactDeselected(removedContact);
        }
    }
}
