/*
 * Holds the options for a contact, chat and group picker and applies them: filterContact,
 * filterConversation and filterTeam each return true when an item must be left out. They check the
 * exclude flags, the filterUids list and, for forward actions, group send permission. Most setters
 * return this so options can be chained, while four return void. The nested ShowTables decides
 * which tabs appear, which opens first and whether a switcher is needed. Both types are
 * Serializable, so every non-transient field must stay serializable.
 */
package com.im.search.model;

import com.zenlenix.database.Conversation;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager2;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterParam implements Serializable {

    /**
     * The actionType value that isForwardType tests; with it, filterConversation drops
     * conversations with flag bit 512 and filterTeam requires send permission in the group.
     */
    public static final int ACTION_FORWARD_MSG = 1;
    /**
     * Used for maxSelectCount when setMaxSelectCount is never called.
     */
    public static final int MAX_SELECT_NUM_DEFAULT = 9;

    /**
     * Ids to leave out of results; null means none. isIncludeFilterUid looks them up for contacts,
     * conversations and teams alike.
     */
    private ArrayList<Long> filterUids;
    private boolean noFinish;
    private boolean excludeContact;
    private boolean excludeGroup;
    private boolean excludeMyStorage;
    private boolean excludeAnonymous;
    private boolean excludeRobot;
    private boolean excludeOfficial;
    private boolean excludeTag;
    private boolean tagExpand;
    private boolean excludeMentions;
    private boolean fixedSelectModel;
    /**
     * Starts true, unlike every other boolean here, which starts false.
     */
    private boolean flatLabels = true;

    private int maxSelectCount = MAX_SELECT_NUM_DEFAULT;

    private String title;
    private String subTitle;
    private ArrayList<Long> selectedUids;
    private ArrayList<Long> selectedGroupIds;
    private String rightActionName;
    private int actionType;
    private boolean multiSelectModel;
    private boolean canReselectedItem;
    private boolean needConfirm;
    /**
     * The default instance shows all three tabs with chats first; it is replaced only through
     * setShowTables.
     */
    private ShowTables showTables = new ShowTables();
    /**
     * When false, filterConversation drops any conversation for which isGroupInteractive is true.
     */
    private boolean includeLeft;

    public int getActionType() {
        return actionType;
    }

    public ArrayList<Long> getFilterUids() {
        return filterUids;
    }

    public int getMaxSelectCount() {
        return maxSelectCount;
    }

    public String getRightActionName() {
        return rightActionName;
    }

    public ArrayList<Long> getSelectedGroupIds() {
        return selectedGroupIds;
    }

    public ArrayList<Long> getSelectedUids() {
        return selectedUids;
    }

    public ShowTables getShowTables() {
        return showTables;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanReselectedItem() {
        return canReselectedItem;
    }

    public boolean isExcludeAnonymous() {
        return excludeAnonymous;
    }

    public boolean isExcludeContact() {
        return excludeContact;
    }

    public boolean isExcludeGroup() {
        return excludeGroup;
    }

    public boolean isExcludeMentions() {
        return excludeMentions;
    }

    public boolean isExcludeMyStorage() {
        return excludeMyStorage;
    }

    public boolean isExcludeOfficial() {
        return excludeOfficial;
    }

    public boolean isExcludeRobot() {
        return excludeRobot;
    }

    public boolean isExcludeTag() {
        return excludeTag;
    }

    public boolean isFixedSelectModel() {
        return fixedSelectModel;
    }

    public boolean isFlatLabels() {
        return flatLabels;
    }

    /**
     * True only when actionType equals ACTION_FORWARD_MSG (1); the default 0 is not a forward.
     */
    public boolean isForwardType() {
        return actionType == ACTION_FORWARD_MSG;
    }

    /**
     * A null list filters nothing; the long is boxed to Long, so contains matches by value.
     */
    public boolean isIncludeFilterUid(long uid) {
        return filterUids != null && filterUids.contains(uid);
    }

    public boolean isIncludeLeft() {
        return includeLeft;
    }

    /**
     * The same null-safe lookup as isIncludeFilterUid, but over selectedUids; none of the filter
     * methods here consult it.
     */
    public boolean isIncludeSelectedUid(long uid) {
        return selectedUids != null && selectedUids.contains(uid);
    }

    public boolean isMultiSelectModel() {
        return multiSelectModel;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public boolean isNoFinish() {
        return noFinish;
    }

    public boolean isTagExpand() {
        return tagExpand;
    }

    public FilterParam setActionType(int actionType) {
        this.actionType = actionType;
        return this;
    }

    public FilterParam setCanReselectedItem(boolean canReselectedItem) {
        this.canReselectedItem = canReselectedItem;
        return this;
    }

    public FilterParam setExcludeAnonymous(boolean excludeAnonymous) {
        this.excludeAnonymous = excludeAnonymous;
        return this;
    }

    public FilterParam setExcludeContact(boolean excludeContact) {
        this.excludeContact = excludeContact;
        return this;
    }

    public FilterParam setExcludeGroup(boolean excludeGroup) {
        this.excludeGroup = excludeGroup;
        return this;
    }

    /**
     * Returns void, as do setIncludeLeft, setSelectedGroupIds and setShowTables, so none of these
     * four can sit inside a call chain.
     */
    public void setExcludeMentions(boolean excludeMentions) {
        this.excludeMentions = excludeMentions;
    }

    public FilterParam setExcludeMyStorage(boolean excludeMyStorage) {
        this.excludeMyStorage = excludeMyStorage;
        return this;
    }

    public FilterParam setExcludeOfficial(boolean excludeOfficial) {
        this.excludeOfficial = excludeOfficial;
        return this;
    }

    public FilterParam setExcludeRobot(boolean excludeRobot) {
        this.excludeRobot = excludeRobot;
        return this;
    }

    public FilterParam setExcludeTag(boolean excludeTag) {
        this.excludeTag = excludeTag;
        return this;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list change what is
     * filtered.
     */
    public FilterParam setFilterUids(ArrayList<Long> filterUids) {
        this.filterUids = filterUids;
        return this;
    }

    public FilterParam setFixedSelectModel(boolean fixedSelectModel) {
        this.fixedSelectModel = fixedSelectModel;
        return this;
    }

    public FilterParam setFlatLabels(boolean flatLabels) {
        this.flatLabels = flatLabels;
        return this;
    }

    public void setIncludeLeft(boolean includeLeft) {
        this.includeLeft = includeLeft;
    }

    public FilterParam setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
        return this;
    }

    public FilterParam setMultiSelectModel(boolean multiSelectModel) {
        this.multiSelectModel = multiSelectModel;
        return this;
    }

    public FilterParam setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
        return this;
    }

    public FilterParam setNoFinish(boolean noFinish) {
        this.noFinish = noFinish;
        return this;
    }

    public FilterParam setRightActionName(String rightActionName) {
        this.rightActionName = rightActionName;
        return this;
    }

    public void setSelectedGroupIds(ArrayList<Long> selectedGroupIds) {
        this.selectedGroupIds = selectedGroupIds;
    }

    public FilterParam setSelectedUids(ArrayList<Long> selectedUids) {
        this.selectedUids = selectedUids;
        return this;
    }

    public void setShowTables(ShowTables showTables) {
        this.showTables = showTables;
    }

    public FilterParam setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        return this;
    }

    public FilterParam setTagExpand(boolean tagExpand) {
        this.tagExpand = tagExpand;
        return this;
    }

    public FilterParam setTitle(String title) {
        this.title = title;
        return this;
    }


    /**
     * Checks run in order and stop at the first match: a null contact, a deleted user, user type 1
     * when robots are excluded, a certified account when officials are excluded, an id in
     * filterUids, then the my-storage rule. Example: a certified contact with excludeOfficial
     * false and an id not in the list reaches the end, returns false and is kept.
     */
    public boolean filterContact(ContactBean contact) {
        if (contact == null) {
            return true;
        }
        if (contact.isUserDeleted()) {
            return true;
        }
        if (isExcludeRobot() && contact.getUserType() == 1) {
            return true;
        }
        if (isExcludeOfficial() && contact.isCertified()) {
            return true;
        }
        if (isIncludeFilterUid(contact.getContactIdL())) {
            return true;
        }
        // With excludeMyStorage set, a contact whose id equals getUserId4 from the account manager
        // is dropped.
        if (isExcludeMyStorage() && contact.getContactIdL() == UserAccountManager2.getInstance().getUserId4()) {
            return true;
        }
        return false;
    }

    /**
     * Looks the contact up for the current user. An id with no contact returns false and is kept,
     * whereas the ContactBean overload drops a null.
     */
    public boolean filterContact(long contactId) {
        ContactBean contact = ContactManager.getInstance(CurrentUser.getUserId())
                .getContactByUserId(contactId);
        if (contact == null) {
            return false;
        }
        return filterContact(contact);
    }

    /**
     * The conversation must not be null, since it is dereferenced at once. Returns true at the
     * first rule that matches and false if none do.
     */
    public boolean filterConversation(Conversation conversation) {
        if (!isIncludeLeft() && conversation.isGroupInteractive()) {
            return true;
        }
        if (isIncludeFilterUid(conversation.getReadTime())) {
            return true;
        }
        // Conversations with flag bit 512 are dropped only in forward mode.
        if (isForwardType() && conversation.hasFlagBit512()) {
            return true;
        }
        if (isExcludeMyStorage() && conversation.isSelfChat()) {
            return true;
        }
        if (isExcludeGroup() && conversation.isGroupChat()) {
            return true;
        }
        if (isExcludeMentions() && conversation.isChannelC5()) {
            return true;
        }
        if (isExcludeOfficial() && conversation.isMuteLevelOne()) {
            return true;
        }
        return false;
    }

    /**
     * A null team, or an id that does not parse as a long, is dropped before any other check. For
     * example, id "abc" returns true here.
     */
    public boolean filterTeam(IMTeam team) {
        if (team == null) {
            return true;
        }
        long teamId;
        try {
            teamId = Long.parseLong(team.getId());
        } catch (Exception ignore) {
            return true;
        }
        if (isIncludeFilterUid(teamId)) {
            return true;
        }
        // The permission check parses the id as an int. An id outside the int range cannot be
        // checked, so the team is excluded. For example, "3000000000" passes the long parse above,
        // fails Integer.parseInt here and is excluded. Any other throw is swallowed and the team
        // is kept.
        if (isForwardType()) {
            try {
                if (!GroupPermissionManager.getInstance()
                        .hasSendMsgPermissionInGroup(CurrentUser.getUserId(), Integer.parseInt(team.getId()))) {
                    return true;
                }
            } catch (NumberFormatException e) {
                return true;
            } catch (Throwable e) {
            }
        }
        // Anonymous teams are dropped only when excludeAnonymous is set. This runs after the
        // permission check, so a team lacking send permission has already been dropped.
        if (isExcludeAnonymous() && team.isAnonymous()) {
            return true;
        }
        return false;
    }

    /**
     * Controls tab visibility for the picker; CHATS, CONTACTS and TAGS are the values defaultTable
     * takes.
     */
    public static class ShowTables implements Serializable {

        public static final int CHATS = 0;
        public static final int CONTACTS = 1;
        public static final int TAGS = 2;

        private boolean showChats = true;
        private boolean showContacts = true;
        private boolean showTags = true;
        /**
         * Off by default; it is set together with selfStyle through setShowSelf.
         */
        private boolean showSelf = false;
        private int defaultTable = CHATS;
        private int selfStyle;

        public int getDefaultTable() {
            return defaultTable;
        }

        @IContact.SelfStyle
        public int getSelfStyle() {
            return selfStyle;
        }

        public boolean isShowChats() {
            return showChats;
        }

        public boolean isShowContacts() {
            return showContacts;
        }

        public boolean isShowSelf() {
            return showSelf;
        }

        /**
         * Counts the visible tabs among chats, contacts and tags; showSelf does not count.
         * Example: all three true by default gives 3, so true; with contacts and tags hidden the
         * count is 1 and the result is false.
         */
        public boolean isShowSwitcher() {
            int select = 0;
            if (showChats) {
                select++;
            }
            if (showContacts) {
                select++;
            }
            if (showTags) {
                select++;
            }
            return select > 1;
        }

        public boolean isShowTags() {
            return showTags;
        }

        public void setDefaultTable(int defaultTable) {
            this.defaultTable = defaultTable;
        }

        public void setShowChats(boolean showChats) {
            this.showChats = showChats;
        }

        public void setShowContacts(boolean showContacts) {
            this.showContacts = showContacts;
        }

        /**
         * Sets both fields in one call, so a style always arrives with the flag.
         */
        public void setShowSelf(boolean showSelf, @IContact.SelfStyle int selfStyle) {
            this.showSelf = showSelf;
            this.selfStyle = selfStyle;
        }

        public void setShowTags(boolean showTags) {
            this.showTags = showTags;
        }

    }
}
