package com.im.contact.ui.usercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.widget.StackableOptionsDialog;
import com.im.contact.model.ChatLimitViewModel;
import com.im.contact.ui.RestrictedModeActivity;
import com.im.databinding.FragmentChatLengthLimitBinding;
import com.im.setting.appearance.widget.SettingCheckable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * The chat settings on Bob's card, one job after the other on the same chat with Bob:
 * <ul>
 * <li>Limit chat message length: the "Message limits" row of Bob's card, tapped where it shows, opens the chat's limits; the first
 * length level picked and saved (confirmed), the server keeps that length for the chat and the screen closes.</li>
 * <li>Mute a conversation: the "mute" button of Bob's card opens the notification options of the chat; "mute
 * forever" mutes the chat on the server.</li>
 * <li>Restrict a chat: the "Restricted mode" row of Bob's card, tapped where it shows, opens the chat's restricted mode; the switch that
 * turns on all restrictions, saved, sets the chat's three restriction flags (copy and forward, screenshots, media
 * saving) on the server and closes the screen with RESULT_OK.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatCardSettingsTest {
    @Rule
    public final SignedInRule account = new SignedInRule();

    @Test
    public void lengthLimitMuteAndRestrictedMode() throws Exception {
        int bob = ChatFixture.addChat(account, "Bob");

        // Limit chat message length (was ChatLengthLimitActivityTest)
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity card = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        View row = card.findViewById(R.id.chatLengthLimit);
        SignedInRule.waitFor("the length limit row", () -> row.getVisibility() == View.VISIBLE);
        while (shadowOf(card).getNextStartedActivity() != null) ; // screens opened before
        ContactCardTest.tapRow(card, card.getString(R.string.group_msg_limit));
        Intent open = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatLengthLimitActivity.class.getName(), open.getComponent().getClassName());

        ChatLengthLimitActivity screen = Robolectric.buildActivity(ChatLengthLimitActivity.class, open).setup().get();
        SignedInRule.idle();
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);
        FragmentChatLengthLimitBinding binding = DataBindingUtil.getBinding(fragment.getView());
        binding.firstOptionView.performClick();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.optionsContainer);
        options.getChildAt(1).performClick(); // the first level after "off"
        SignedInRule.idle();
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();

        SignedInRule.waitFor("the screen closing", screen::isFinishing);
        synchronized (account.server.store) {
            assertEquals((int) ChatLimitViewModel.ChatLimitFormatter.getLengthLevels().get(0),
                    account.server.store.chats.get(Store.privateDialogId(account.userId, bob)).messageLimit.getLength());
        }

        // Mute a conversation (was ConversationNotificationSettingDialogTest)
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity muteCard = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        View[] mute = new View[1];
        SignedInRule.waitFor("the mute button", () -> (mute[0] = withTag(muteCard.getWindow().getDecorView(), UsercardButton.Mute)) != null);
        mute[0].performClick();

        View forever = withTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.ringtone_mute_forever);
        forever.performClick();
        long now = System.currentTimeMillis();
        SignedInRule.waitFor("the chat muted on the server", () -> {
            synchronized (account.server.store) {
                return account.server.store.chats.get(Store.privateDialogId(account.userId, bob)).seat(account.userId).muteUntil > 0;
            }
        });
        synchronized (account.server.store) {
            // forever: far beyond any real date
            assertTrue(account.server.store.chats.get(Store.privateDialogId(account.userId, bob)).seat(account.userId).muteUntil > now + 100L * 365 * 86_400_000L);
        }

        // Restrict a chat (was RestrictedModeActivityTest)
        while (shadowOf(account.home).getNextStartedActivity() != null) ; // screens opened before
        UsercardActivity.openUsercardById(account.home, bob);
        UsercardActivity restrictCard = Robolectric.buildActivity(UsercardActivity.class,
                shadowOf(account.home).getNextStartedActivity()).setup().get();
        View restrictedRow = restrictCard.findViewById(R.id.restrictedMode);
        SignedInRule.waitFor("the restricted mode row", () -> restrictedRow.getVisibility() == View.VISIBLE);
        while (shadowOf(restrictCard).getNextStartedActivityForResult() != null) ; // screens opened before
        ContactCardTest.tapRow(restrictCard, restrictCard.getString(R.string.chat_restricted_mode));
        ShadowActivity.IntentForResult openRestricted = shadowOf(restrictCard).getNextStartedActivityForResult();
        assertEquals(RestrictedModeActivity.class.getName(), openRestricted.intent.getComponent().getClassName());

        RestrictedModeActivity restricted = Robolectric.buildActivity(RestrictedModeActivity.class, openRestricted.intent).setup().get();
        firstSwitch(restricted.getWindow().getDecorView()).setChecked(true); // "all restrictions"
        restricted.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the screen closing", restricted::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(restricted).getResultCode());
        synchronized (account.server.store) {
            assertEquals(1 << 12 | 1 << 13 | 1 << 14, account.server.store.chats.get(Store.privateDialogId(account.userId, bob)).flags);
        }
    }

    /** The shown view whose tag is the button, or the option with that id. */
    private static View withTag(View view, Object tag) {
        if (view.getVisibility() != View.VISIBLE) return null;
        Object own = view.getTag();
        if (own == tag || own instanceof StackableOptionsDialog.Option && tag.equals(((StackableOptionsDialog.Option) own).getId())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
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
