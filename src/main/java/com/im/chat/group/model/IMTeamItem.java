/*
 * Wraps an IMTeam as a row for lists and search. It copies the id, display name, group name and a
 * localized member-count label, and keeps a lowercase pinyin spelling of the name for matching.
 * update does the copying and can be called again with a newer IMTeam to refresh the row. setName
 * recomputes the spelling, and ranking goes through SearchResultComparator using searchMatchType,
 * searchOrderWeight and the numeric team id.
 */
package com.im.chat.group.model;

import android.util.Pair;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.common.string.StringUtils2;
import com.im.common.util.PinyinConverter;
import com.im.search.SearchResultComparator;
import com.im.search.RankedSearchItem;

import java.io.Serializable;

public class IMTeamItem implements Serializable, RankedSearchItem {
    /**
     * TAG is an instance field built from the runtime class, so a subclass logs under its own
     * simple name.
     */
    private final String TAG = getClass().getSimpleName();
    private int searchMatchType = -1;
    private int searchOrderWeight = Integer.MAX_VALUE;
    private IMTeam imTeam;
    private String name;
    private String groupName;
    private String team_id;
    private int groupId;
    private String fullSpellStr;
    private String bottomMsg;
    private String countText;
    private boolean isSelected;
    private long lastMsgTime;

    /**
     * A null team leaves every field at its default, including a null name and a null team_id.
     */
    public IMTeamItem(IMTeam imTeam) {
        update(imTeam);
    }

    /**
     * The lowercased second element of the pinyin pair becomes the spelling, so that element must
     * be a non-null String. When no pair is returned, the spelling becomes "" and the failure is
     * logged.
     */
    private void obtainSpellStr() {
        Pair pair = PinyinConverter.getInstance().getPinyinPair(name);
        if (pair != null) {
            fullSpellStr = ((String) pair.second).toLowerCase();
        } else {
            fullSpellStr = "";
            LogUtils.error(TAG, "obtainSpellStr failed, name: " + name);
        }
    }

    @Override
    public int compareRank(RankedSearchItem another) {
        return SearchResultComparator.compareByRank(this, another);
    }

    @Override
    public int compareTo(Object another) {
        return SearchResultComparator.compareWith(this, another);
    }

    public String getBottomMsg() {
        return bottomMsg;
    }

    public String getCountText() {
        return countText;
    }

    public String getFullSpellStr() {
        return fullSpellStr;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public IMTeam getImTeam() {
        return imTeam;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    @Override
    public int getMatchType() {
        return searchMatchType;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int getOrderId() {
        // team_id must convert to a non-null Integer, because the result is unboxed to int on
        // return.
        Integer teamId = StringUtils2.convert(this.team_id, Integer.class);
        return teamId;
    }

    public String getTeam_id() {
        return team_id;
    }

    @Override
    public int getWeight() {
        return searchOrderWeight;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setBottomMsg(String bottomMsg) {
        this.bottomMsg = bottomMsg;
    }

    public void setCountText(String countText) {
        this.countText = countText;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    /**
     * The spelling is recomputed on each name change so that fullSpellStr always matches name.
     */
    public void setName(String name) {
        this.name = name;
        obtainSpellStr();
    }

    public void setSearchMatchType(int searchMatchType) {
        this.searchMatchType = searchMatchType;
    }

    public void setSearchOrderWeight(int searchOrderWeight) {
        this.searchOrderWeight = searchOrderWeight;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * groupId is not reparsed here, so after this call team_id and groupId can differ.
     */
    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public void update(IMTeam imTeam) {
        // A null argument leaves the previous state untouched.
        if (imTeam == null) return;
        this.imTeam = imTeam;
        this.team_id = imTeam.getId();
        // Integer.valueOf throws NumberFormatException if the team id is not a decimal int.
        this.groupId = Integer.valueOf(imTeam.getId());
        // name takes the team's display name, which prefers the remark, while groupName keeps the
        // raw name. For example, remark "Work" with name "Project" gives name "Work" and groupName
        // "Project".
        this.name = imTeam.getName();
        // This must follow the assignment to name, or the spelling would describe the old name.
        obtainSpellStr();
        this.groupName = imTeam.getGroupName();
        // The count is joined directly to the plural string chosen for that count, with no
        // separator added. For example, 5 members gives "5" followed by the plural text for 5.
        // BaseApplication must already be initialized for getInstance to supply the resources.
        this.countText = imTeam.getMemberCount() + BaseApplication.getInstance().getResources().getQuantityString(R.plurals.group_num_member, imTeam.getMemberCount());
    }
}
