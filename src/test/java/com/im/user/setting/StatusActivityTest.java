package com.im.user.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.contact.ContactFixture;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import im.UserStatus;
import stubs.server.SignedInRule;

/**
 * Set a personal status: the profile's "status" row opens the status screen; an emoji picked,
 * "busy" turned on and saved, the account's status on the server has that emoji and the busy flag,
 * and the screen closes with RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void pickedEmojiAndBusyAreSaved() throws Exception {
        SignedInRule.waitFor("the preset statuses", () -> UserAccountManager2.getInstance().getUserInfo().getStatusEntities() != null);
        UserProfileSettingActivity.start(account.home);
        UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.layout_status).performClick();
        ShadowActivity.IntentForResult open = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(StatusActivity.class.getName(), open.intent.getComponent().getClassName());
        StatusActivity screen = Robolectric.buildActivity(StatusActivity.class, open.intent).setup().get();

        RecyclerView statuses = screen.findViewById(R.id.status_content);
        statuses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        statuses.layout(0, 0, 1080, 2000);
        assertTrue(statuses.getChildCount() > 1);
        statuses.getChildAt(0).performClick();
        ((com.im.common.widget.MNewUISwitchButton) screen.findViewById(R.id.switch_busy)).setChecked(true, true);
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the screen closing", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        UserStatus status;
        synchronized (account.server.store) {
            status = ContactFixture.account(account, account.userId).status;
        }
        assertFalse(status.getEmoji().isEmpty());
        assertTrue(status.getBusy());
    }
}
