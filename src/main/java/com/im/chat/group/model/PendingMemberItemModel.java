package com.im.chat.group.model;

import android.text.TextUtils;

import com.im.search.RankedSearchItem;
import com.im.search.SearchResultComparator;

import im.PendingGroupMember;

/**
 * Search row for a member who is waiting to join a group. Name, note, flags and ids come from
 * setters, and search state comes from `setSearchMatchType` and `setSearchOrderWeight`. Ordering
 * is delegated to `SearchResultComparator`. `resetSearchData` returns the row to its unmatched
 * state.
 */
public class PendingMemberItemModel implements RankedSearchItem {
    private String name;
    private PendingGroupMember member;
    private boolean selected;
    private String noteName;
    private String groupNickName;
    /**
     * As in `MemberItemModel`, `Integer.MAX_VALUE` and -1 mean "not matched", and
     * `resetSearchData` restores them.
     */
    private int searchOrderWeight = Integer.MAX_VALUE;
    private int searchMatchType = -1;
    /**
     * Defaults to false, so a row counts as disabled until `setEnable(true)` is called.
     */
    private boolean enable;
    private boolean canShowIdentity;
    private String identity;
    private int groupId;

    @Override
    public int compareRank(RankedSearchItem item) {
        return SearchResultComparator.compareByRank(this, item);
    }

    /**
     * Only weights 1 (note name) and 2 (the user-info name) produce a bracket. Any other weight
     * gives empty. The bracket is dropped when the matched text equals `name`. For example, name
     * "Li" with weight 2 and user-info name "Lily" gives " (Lily)". Unlike `MemberItemModel`, any
     * match type other than -1 takes this path.
     */
    public String getBracketMatchTypeWeightStr() {
        String bracketShowStr = "";
        if (searchMatchType != -1) {
            switch (searchOrderWeight) {
                case 1:
                    if (!TextUtils.isEmpty(noteName)) {
                        if (!name.equals(noteName)) {
                            bracketShowStr = noteName;
                        }
                    }
                    break;
                case 2:
                    if (member != null) {
                        // The nickname comes from the pending member's user info, not from a
                        // separately stored field.
                        String nickName = member.getUserInfo().getName();
                        if (!TextUtils.isEmpty(nickName)) {
                            if (!name.equals(nickName)) {
                                bracketShowStr = nickName;
                            }
                        }
                    }
                    break;
                default:
                    bracketShowStr = "";
            }
        }
        bracketShowStr = TextUtils.isEmpty(bracketShowStr) ? "" : " (" + bracketShowStr + ")";
        return bracketShowStr;
    }

    public PendingGroupMember getMember() {
        return member;
    }

    public String getNoteName() {
        return noteName;
    }

    @Override
    public int compareTo(Object o) {
        return SearchResultComparator.compareWith(this, o);
    }

    public int getSearchMatchType() {
        return searchMatchType;
    }

    public int getSearchOrderWeight() {
        return searchOrderWeight;
    }

    public String getGroupNickName() {
        return groupNickName;
    }

    public String getIdentity() {
        return identity;
    }

    @Override
    public int getMatchType() {
        return searchMatchType;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getOrderId() {
        if (member != null) {
            // The order id is the pending user's id, used as the final tie-break in search
            // ordering. A row with no member returns 0.
            return member.getUserInfo().getUserId();
        }
        return 0;
    }

    @Override
    public int getWeight() {
        return searchOrderWeight;
    }


    public int getGroupId() {
        return groupId;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isCanShowIdentity() {
        return canShowIdentity;
    }

    /**
     * Clears only the search state. The name, selection and identity fields are kept.
     */
    public void resetSearchData() {
        searchMatchType = -1;
        searchOrderWeight = Integer.MAX_VALUE;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMember(PendingGroupMember member) {
        this.member = member;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoteName(String noteName) {
        this.noteName = noteName;
    }

    public void setSearchMatchType(int searchMatchType) {
        this.searchMatchType = searchMatchType;
    }

    public void setSearchOrderWeight(int searchOrderWeight) {
        this.searchOrderWeight = searchOrderWeight;
    }

    public void setGroupNickName(String groupNickName) {
        this.groupNickName = groupNickName;
    }


    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setCanShowIdentity(boolean canShowIdentity) {
        this.canShowIdentity = canShowIdentity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
