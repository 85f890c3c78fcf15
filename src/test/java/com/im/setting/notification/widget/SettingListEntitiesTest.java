package com.im.setting.notification.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A setting list's entities: once an entity is removed, the ones after it are found at their new
 * positions.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingListEntitiesTest {

    @Test
    public void positionsFollowARemoval() {
        SettingListItem.EntitiesContainer<String> list = new SettingListItem.EntitiesContainer<>(0, null);
        for (String name : new String[]{"Work", "Family", "Friends"}) {
            list.addEntity(new SettingListItem.Entity<>(name, name, true));
        }
        list.removeEntity(list.get(0));
        assertEquals(1, list.getPositionOf("Friends"));
    }
}
