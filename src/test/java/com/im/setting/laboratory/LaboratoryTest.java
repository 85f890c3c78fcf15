package com.im.setting.laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.widget.MNewUISwitchButton;
import com.im.search.SelectContactsActivity;
import com.im.setting.RandomMsgPreviewActivity;
import com.im.setting.SettingMoreActivity;
import com.im.setting.SettingsPagesTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import im.SharedPreference;
import im.feature.Feature;
import im.feature.FeatureState;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Lab features, in one signed-in session:
 * <ul>
 * <li>Turn on lab features: the lab page ("Laboratory" on the settings' "more" page) lists the features that the server says this account has activated;
 * switching one (online status) on enables it on the server and in the app.</li>
 * <li>Turn on lab features by invitation code: the lab page's "add" asks for a code; the code that the server
 * issued for a feature (the screenshot notification) activates that feature on the server, and the page
 * lists it, on.</li>
 * <li>Choose random-preview chats: the lab's random-preview page starts empty; "add chats" opens the
 * chat picker, and the chat picked there is uploaded to the server as the JSON list of the page
 * before the page lists it.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void labFeaturesAreTurnedOnAndRandomPreviewChatsChosen() throws Exception {
        // No feature activated yet: the lab page shows its empty view, not a blank screen.
        {
            LaboratoryActivity lab = open(signedIn);
            signedIn.settle();
            ViewGroup rows = lab.findViewById(R.id.content_container);
            assertNotNull("the lab page is blank", rows.findViewById(R.id.btn_add_more));
        }

        // Turn on lab features: an activated feature switched on.
        {
            synchronized (signedIn.server.store) {
                signedIn.server.store.account(signedIn.userId).features.put(Feature.ONLINE_STATUS_VALUE, FeatureState.DISABLED_VALUE);
            }
            LaboratoryActivity lab = open(signedIn);
            ViewGroup rows = lab.findViewById(R.id.content_container);
            String title = lab.getString(R.string.online_status);
            AtomicReference<MNewUISwitchButton> toggle = new AtomicReference<>();
            SignedInRule.waitFor("the feature's row", () -> {
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView name = rows.getChildAt(i).findViewById(butterknife.R.id.title);
                    if (name != null && title.contentEquals(name.getText())) toggle.set(rows.getChildAt(i).findViewById(R.id.btn_switch));
                }
                return toggle.get() != null;
            });
            assertFalse(toggle.get().isChecked());
            assertFalse(UserFeatures.current().isEnabled(Feature.ONLINE_STATUS));

            toggle.get().setChecked(true, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            SignedInRule.waitFor("the feature enabled on the server", () -> {
                synchronized (signedIn.server.store) {
                    return signedIn.server.store.account(signedIn.userId).features.get(Feature.ONLINE_STATUS_VALUE) == FeatureState.ENABLED_VALUE;
                }
            });
            SignedInRule.waitFor("the feature enabled in the app", () -> UserFeatures.current().isEnabled(Feature.ONLINE_STATUS));
        }

        // Turn on lab features by invitation code.
        {
            // (online status is on already: the code is for the screenshot notification)
            synchronized (signedIn.server.store) {
                signedIn.server.store.activationCodes.put("JOIN-LAB-7", Feature.SCREENSHOT_NOTIFICATION_VALUE);
            }
            LaboratoryActivity lab = LaboratoryTest.open(signedIn);
            signedIn.settle();
            android.widget.ImageView add = lab.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_imageview);
            assertNotNull("\"add\" shows no image", add.getDrawable());
            SettingsPagesTest.tap(add);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask instanceof InputCodeDialog);
            ((EditText) ask.findViewById(R.id.input)).setText(" JOIN-LAB-7 ");
            ask.findViewById(R.id.btn_confirm).performClick();

            SignedInRule.waitFor("the feature activated on the server", () -> {
                synchronized (signedIn.server.store) {
                    return Integer.valueOf(FeatureState.ENABLED_VALUE).equals(signedIn.server.store.account(signedIn.userId).features.get(Feature.SCREENSHOT_NOTIFICATION_VALUE));
                }
            });
            ViewGroup rows = lab.findViewById(R.id.content_container);
            String title = lab.getString(R.string.chat_screen_shot);
            AtomicReference<MNewUISwitchButton> toggle = new AtomicReference<>();
            SignedInRule.waitFor("the feature's row, on", () -> {
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView name = rows.getChildAt(i).findViewById(butterknife.R.id.title);
                    if (name != null && title.contentEquals(name.getText())) toggle.set(rows.getChildAt(i).findViewById(R.id.btn_switch));
                }
                return toggle.get() != null && toggle.get().isChecked();
            });
            assertTrue(UserFeatures.current().isEnabled(Feature.SCREENSHOT_NOTIFICATION));
        }

        // Choose random-preview chats: a picked chat is uploaded and listed.
        {
            int bob = ChatFixture.addChat(signedIn, "Bob Stone");
            RandomMsgPreviewActivity.start(signedIn.home);
            RandomMsgPreviewActivity page = Robolectric.buildActivity(RandomMsgPreviewActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
            signedIn.settle();

            page.findViewById(R.id.add_chat).performClick();
            Intent pick;
            do pick = shadowOf(page).getNextStartedActivity();
            while (pick != null && !SelectContactsActivity.class.getName().equals(pick.getComponent().getClassName()));
            assertNotNull("no chat picker", pick);
            SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
            picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
            ((EditText) picker.findViewById(R.id.searchView)).setText("bob");
            // the picker searches once the typing has paused for half a second
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            RecyclerView results = picker.findViewById(R.id.rv_result);
            View[] row = new View[1];
            SignedInRule.waitFor("Bob in the results", () -> (row[0] = row(results, "Bob Stone")) != null);
            row[0].performClick();
            SignedInRule.idle();
            picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

            String dialog = Store.privateDialogId(signedIn.userId, bob);
            SignedInRule.waitFor("Bob on the page", () -> ChatFixture.withText(page.findViewById(R.id.root_container), "Bob Stone") != null);
            SharedPreference stored;
            synchronized (signedIn.server.store) {
                stored = signedIn.server.store.account(signedIn.userId).prefs.get(SharedPreference.Type.RANDOM_PREVIEW_VALUE + "/RandomMessagePreviewKey");
            }
            assertNotNull("nothing uploaded", stored);
            assertEquals("[\"" + dialog + "\"]", stored.getValue());
        }
    }

    /** Opens the lab page through its row, "Laboratory", on the settings' "more" page. */
    static LaboratoryActivity open(SignedInRule signedIn) {
        SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class, new Intent(signedIn.home, SettingMoreActivity.class)).setup().get();
        SettingsPagesTest.tapText(more, more.getString(R.string.laboratory));
        return Robolectric.buildActivity(LaboratoryActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
    }

    /** The picker's row that shows this text. */
    private static View row(RecyclerView list, String text) {
        if (ChatFixture.withText(list.getRootView(), text) == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatFixture.withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        return null;
    }
}
