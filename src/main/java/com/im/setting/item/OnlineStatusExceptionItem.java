/*
 * Wraps one contact id and its LastSeenSetting as an entry that search ranking can sort, loading
 * the contact lazily. getContactBean fetches the ContactBean from the current user's
 * ContactManager on first call and keeps it. getWeight and getMatchType only read that kept bean,
 * so until getContactBean or getDisplayName has run they return Integer.MAX_VALUE and -1.
 */
package com.im.setting.item;

import com.zenlenix.BaseApplication;
import com.im.R;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.search.RankedSearchItem;
import com.im.search.SearchResultComparator;

import im.user.LastSeenSetting;

import java.io.Serializable;

public class OnlineStatusExceptionItem implements Serializable, RankedSearchItem {

    private int id;

    private LastSeenSetting setting;
    /**
     * Null until getContactBean loads it; if the lookup finds no contact it stays null and each
     * later call retries.
     */
    private ContactBean contactBean;

    public OnlineStatusExceptionItem(int id, LastSeenSetting setting) {
        this.id = id;
        this.setting = setting;
    }

    @Override
    public int compareRank(RankedSearchItem another) {
        return SearchResultComparator.compareByRank(this, another);
    }

    @Override
    public int compareTo(Object o) {
        return SearchResultComparator.compareWith(this, o);
    }

    public ContactBean getContactBean() {
        if (contactBean == null) {
            contactBean = ContactManager.getInstance(CurrentUser.getUserId()).getContactByUserId(id);
        }
        return contactBean;
    }

    public int getContactId() {
        return id;
    }

    public String getDisplayName() {
        return getDisplayName(null);
    }

    @Override
    public int getMatchType() {
        if (contactBean != null) {
            return contactBean.getMatchType();
        }
        return -1;
    }

    @Override
    public int getOrderId() {
        return id;
    }

    public LastSeenSetting getSetting() {
        return setting;
    }

    @Override
    public int getWeight() {
        if (contactBean != null) {
            return contactBean.getWeight();
        }
        return Integer.MAX_VALUE;
    }

    public void setLastSeenSetting(LastSeenSetting setting) {
        this.setting = setting;
    }

    public String getDisplayName(String searchStr) {
        // Calling getContactBean first makes sure the field read below is loaded; with no contact
        // the undefined-name resource string is returned.
        if (getContactBean() != null) {
            // Any non-null searchStr, even an empty one, selects the search display name; the
            // string's content is not used.
            if (searchStr != null) {
                return contactBean.getSearchDisplayName();
            }
            return contactBean.getDisplayName();
        } else {
            return BaseApplication.getInstance().getString(R.string.str_undef);
        }
    }
}
