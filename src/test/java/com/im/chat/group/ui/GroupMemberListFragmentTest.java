package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.im.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A group's member list page: what the screen shows or hides on it while it is up stays so when
 * the page's view is made anew.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberListFragmentTest {

    @Test
    public void visibilitySetWhileShownOutlivesTheView() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupMemberListFragment page = GroupMemberListFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.setMemberListVisible(true);
        page.setInvisibleTipState(true, true);
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();

        assertEquals(View.VISIBLE, page.getMemberList().getVisibility());
        assertEquals(View.VISIBLE, page.requireView().findViewById(R.id.tv_member_invisible_tip).getVisibility());
    }
}
