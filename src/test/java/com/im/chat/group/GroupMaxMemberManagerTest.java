package com.im.chat.group;

import static org.junit.Assert.assertEquals;

import com.im.chat.group.util.GroupMemberUtils;

import im.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Keep group data current: the server's app config sets the super-group member limit for an
 * account, and the group member-count check (GroupMemberUtils.getGroupCountByType) answers with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMaxMemberManagerTest {

    @Test
    public void serverConfigSetsSuperGroupLimitUsedByMemberCountCheck() {
        long owner = 987_654_321L;
        GroupMaxMemberManager manager = GroupMaxMemberManager.getInstance();
        manager.removeGroupLimit(owner);

        manager.updateAppConfig(owner, AppConfig.newBuilder().setSuperGroupLimit(5000).build());
        assertEquals(5000, GroupMemberUtils.getGroupCountByType(owner, 1));
        assertEquals(256, GroupMemberUtils.getGroupCountByType(owner, 0));

        // A later config without a limit falls back to the default instead of keeping 5000.
        manager.updateAppConfig(owner, AppConfig.newBuilder().setSuperGroupLimit(0).build());
        assertEquals(100000, GroupMemberUtils.getGroupCountByType(owner, 1));

        manager.removeGroupLimit(owner);
    }
}
