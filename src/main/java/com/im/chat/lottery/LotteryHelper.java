/*
 * Helpers for lotteries: converting a stored lottery row into its protobuf message, and counting
 * the members of the group behind a dialog.
 */
package com.im.chat.lottery;

import com.zenlenix.database.RowLottery;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.contact.GroupManager;

import im.Lottery;

import java.util.List;

public class LotteryHelper {
    public static final int TYPE_1  = 1;
    public static final int TYPE_2  = 2;
    public static final int TYPE_3  = 3;

    /**
     * Returns null for a null row. Total, dialog id and owner are always copied, and the owner is
     * narrowed from long to int. A row with a red envelope gets only the red-packet part. The
     * prize branch is used only when there is no red envelope; it adds the ttl and the prize
     * quantities, plus the finish time when that is positive.
     */
    public static Lottery toProto(RowLottery lottery) {
        if (null != lottery) {
            Lottery.Builder builder = Lottery.newBuilder()
                    .setTotal(lottery.getTotal()).setDialogId(lottery.getDialog_id())
                    .setOwner((int) lottery.getOwner());

            if (lottery.getRedEnv() != null)
                builder.setRedPacket(Lottery.RedPacket.newBuilder()
                        .setAmount(lottery.getRedEnv().amount)
                        .setRandom(lottery.getRedEnv().random)
                        .build());
            else if (lottery.getPrize() != null) {
                if (lottery.getFinish_time() > 0)
                    builder.setFinishTime(lottery.getFinish_time());

                builder.setTtl(lottery.getTtl())
                        .setPrize(Lottery.Prize.newBuilder()
                                .addAllQuantity(lottery.getPrize().quantity)
                                .build());
            }

            return builder.build();
        }

        return null;
    }

    /**
     * For a group of type 1 the team's own member count is used. For any other type the non-bot
     * members are loaded and counted, which gives 0 when that list is null.
     */
    public static int getMemberCount(long accountId, String dialogId) {
        int groupId = TeamUtils.parseGroupId(dialogId);
        IMTeam team = GroupManager.getInstance().getGroupWithOption(accountId, groupId, true);

        if (team.getGroupType() == 1)
            return team.getMemberCount();
        else {
            List<IMTeamMember> members = GroupMemberUtils.getNonBotMembers(accountId,
                    TeamUtils.parseGroupId(dialogId));

            return null != members ? members.size() : 0;
        }
    }
}
