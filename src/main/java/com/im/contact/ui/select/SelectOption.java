/*
 * Serializable set of picker settings, filled through Builder and read directly by the picker
 * classes in this package through package-private fields. Only accountId can change after build(),
 * through setAccountId.
 */
package com.im.contact.ui.select;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Collection;

public class SelectOption implements Serializable {
    final String title;
    final boolean multi;
    /**
     * Upper bound on picked contacts in multi mode; the Builder default of -1 makes every tap pick
     * be refused.
     */
    final int multiSelectMaxNumber;
    /**
     * The builder's collection is kept by reference, not copied.
     */
    @Nullable final Collection<Long> selectedIds;// 默认勾选且不可勾掉的联系人
    /**
     * Adds a self entry at the top of the unsearched list and lowers the footer count by one.
     */
    final boolean myselfSelectable;
    final String eventExtraIdentifyCode;
    /**
     * Passed on as the last-seen flag when rows are bound.
     */
    final boolean supportLastSeen;
    /**
     * Not set by Builder; it stays 0 until setAccountId is called.
     */
    private long accountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        private String title;
        private int multiSelectMaxNumber = -1;
        private boolean multi;
        private Collection<Long> selectedIds;
        private boolean myselfSelectable;
        private String eventExtraIdentifyCode;
        private boolean supportLastSeen;
        
        private Builder() {
            
        }
        
        public Builder setEventExtraIdentifyCode(String eventExtraIdentifyCode) {
            this.eventExtraIdentifyCode = eventExtraIdentifyCode;
            return this;
        }
        
        public Builder setMulti(boolean multi) {
            this.multi = multi;
            return this;
        }
        
        public Builder setMultiSelectMaxNumber(int max) {
            this.multiSelectMaxNumber = max;
            return this;
        }
        
        public Builder setMyselfSelectable(boolean myselfSelectable) {
            this.myselfSelectable = myselfSelectable;
            return this;
        }

        public Builder setSelectedIds(Collection<Long> selectedIds) {
            this.selectedIds = selectedIds;
            return this;
        }
        
        /** Callers ask for search; the picker has no search option to set, so this changes nothing. */
        public Builder setSearchEnabled(boolean searchEnabled) {
            return this;
        }

        public Builder setSupportLastSeen(boolean supportLastSeen) {
            this.supportLastSeen = supportLastSeen;
            return this;
        }
        
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        /**
         * Each call makes a new option from the builder's current values, so one builder can
         * produce several.
         */
        public SelectOption build() {
            return new SelectOption(this);
        }
    }

    long getAccountId() {
        return accountId;
    }

    void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Copies each builder field; accountId is left at its default.
     */
    private SelectOption(Builder builder) {
        this.title = builder.title;
        this.multi = builder.multi;
        this.multiSelectMaxNumber = builder.multiSelectMaxNumber;
        this.selectedIds = builder.selectedIds;
        this.myselfSelectable = builder.myselfSelectable;
        this.eventExtraIdentifyCode = builder.eventExtraIdentifyCode;
        this.supportLastSeen = builder.supportLastSeen;
    }

}
