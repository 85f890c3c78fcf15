package com.im.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.group.ui.GroupCreateDialog;
import com.im.contact.ui.AddFriendActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SignedInRule;

/**
 * The home page's main menu: on the contacts tab, the header's button opens the menu (new group, add contact,
 * scan, meeting); "Add contact" opens the add-contact screen, "New group" the new group dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPopViewTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void theMenuOpensAddContactAndNewGroup() throws Exception {
        ViewPager pages = signedIn.home.findViewById(R.id.vp_main);
        SignedInRule.tap(signedIn.home.findViewById(R.id.nv_menu_contacts));
        SignedInRule.waitFor("the contacts page", () -> pages.getCurrentItem() == 1);
        View button = pages.findViewById(R.id.small_pop_v);

        SignedInRule.tap(openMenu(button).getContentView().findViewById(R.id.tv_add_friend));
        assertEquals(AddFriendActivity.class.getName(), shadowOf(signedIn.home).getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(1000); // the button takes one tap a second
        SignedInRule.tap(openMenu(button).getContentView().findViewById(R.id.tv_create_groupchat));
        SignedInRule.idle();
        assertNotNull(signedIn.home.getSupportFragmentManager().findFragmentByTag(GroupCreateDialog.class.getSimpleName()));
    }

    private static PopupWindow openMenu(View button) {
        SignedInRule.tap(button);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu;
    }
}
