/*
 * Builds a search row for a group; name, match type and weight come from the team when one is
 * given.
 */
package com.im.search.model;

import android.content.Context;
import android.text.TextPaint;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;

public class SearchGroupResult extends SearchResult {

    private final IMTeam imTeam;

    public SearchGroupResult(Conversation conversation, IMTeam team, String search) {
        super(conversation, search);
        this.imTeam = team;
        // A null team leaves match type at -1, weight at Integer.MAX_VALUE and name unset, so
        // getName falls back to the conversation.
        if (team != null) {
            setMatchType(team.getMatchType());
            setWeight(team.getWeight());
            name = TeamUtils.getTeamDisplayName(team);
        }
    }

    @Override
    public void clickAction(Context context, long userId) {
        super.clickAction(context, userId);
        if (conversation != null) {
            // Records the group as recently used, passing the conversation's user id and its read
            // time narrowed to int.
            GroupPermissionManager.getInstance()
                    .saveRecentUseGroup(conversation.getUserId(), (int) conversation.getReadTime());
        }
    }

    @Override
    public CharSequence getShowMessage(TextPaint nameTextPaint, int dp80) {
        // Chosen in order: interactive groups show a fixed tip, otherwise the member count plus
        // its plural label (for example 5 followed by the plural text for 5). Without a team, the
        // base class returns an empty string.
        if (conversation != null && conversation.isGroupInteractive()) {
            return ApplicationUtil.getResString(R.string.group_tip_member_count);
        }
        if (imTeam != null) {
            return imTeam.getMemberCount() + ApplicationUtil.getContext().getResources()
                    .getQuantityString(R.plurals.group_num_member, imTeam.getMemberCount());
        }
        return super.getShowMessage(nameTextPaint, dp80);
    }
}
