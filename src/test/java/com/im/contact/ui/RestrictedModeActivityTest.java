package com.im.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.contact.ui.usercard.UsercardActivity;
import com.im.setting.appearance.widget.SettingCheckable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Restrict a chat: the "restricted mode" row of Bob's card opens the chat's restricted mode; the
 * switch that turns on all restrictions, saved, sets the chat's three restriction flags (copy and
 * forward, screenshots, media saving) on the server and closes the screen with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class RestrictedModeActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void allRestrictionsSavedOnTheServer() throws Exception {
        int bob = ChatFixture.addChat(account, "Bob");
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        View row = card.findViewById(R.id.restrictedMode);
        SignedInRule.waitFor("the restricted mode row", () -> row.getVisibility() == View.VISIBLE);
        while (shadowOf(card).getNextStartedActivityForResult() != null) ; // screens opened before
        row.performClick();
        ShadowActivity.IntentForResult open = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(RestrictedModeActivity.class.getName(), open.intent.getComponent().getClassName());

        RestrictedModeActivity screen = Robolectric.buildActivity(RestrictedModeActivity.class, open.intent).setup().get();
        firstSwitch(screen.getWindow().getDecorView()).setChecked(true); // "all restrictions"
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the screen closing", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        synchronized (account.server.store) {
            assertEquals(1 << 12 | 1 << 13 | 1 << 14, account.server.store.chats.get(Store.privateDialogId(account.userId, bob)).flags);
        }
    }

    /** The first switch on the screen, the one above the three single restrictions. */
    private static SettingCheckable firstSwitch(View view) {
        if (view instanceof SettingCheckable) return (SettingCheckable) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SettingCheckable found = firstSwitch(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
