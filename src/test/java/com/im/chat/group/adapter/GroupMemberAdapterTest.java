package com.im.chat.group.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.im.contact.model.ContactBean;
import com.im.setting.appearance.AppearanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The members that could not be added to a group: a checked row's check box is tinted in the
 * theme colour (it took the chat background colour, white or near white, and vanished on the row).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberAdapterTest {

    @Test
    public void aCheckedRowTakesTheThemeColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<GroupMemberAdapter.Data> items = new ArrayList<>();
        items.add(new GroupMemberAdapter.Data(new ContactBean(0), true));
        GroupMemberAdapter adapter = new GroupMemberAdapter(activity, items, position -> { });
        GroupMemberAdapter.MemberViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(AppearanceManager.getThemeColor(0), holder.getSelectView().getImageTintList().getDefaultColor());
    }
}
