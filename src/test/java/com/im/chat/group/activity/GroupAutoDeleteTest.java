/*
 * Drives the management screen of a group the signed-in user created with Bob. Flipping the
 * auto-delete switch on opens a time dialog, where the test clicks option 3 and confirms. It then
 * polls the fake server's store and the app's conversation record until both hold 3600, and checks
 * that the time row shows that duration formatted. A second flip turns the setting off, and the
 * test waits for the server value to fall to 0 and for the row to be hidden. serverTime reads the
 * shared store under its lock, and flip keeps tapping until the switch changes, then runs the main
 * looper past the switch's animation.
 */
package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.ui.AutoDeleteTimeDialog;
import com.im.chat.group.util.GroupUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.common.widget.MNewUISwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.SignedInRule;

/**
 * Limit message life in the group: on the owner's group management screen, turning "Auto-delete messages" on and
 * picking an hour sets the group chat's self-destruct time here and on the server
 * (UPDATE_SELF_DESTRUCT_TIME); turning it off sets 0 and hides the time row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen
public class GroupAutoDeleteTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerSetsAnHourThenTurnsItOff() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        // The team id comes back as a string; parsing it gives the int group id that both the
        // start intent and the dialog id below are built from.
        int gid = Integer.parseInt(GroupFixture.addGroup(rule, "Hikers", rule.userId, bob).getId());
        // The chat key is "G-" plus the group id, for example group 17 gives "G-17"; the server
        // store's chats and the conversation lookup are both read with this key.
        String dialogId = "G-" + gid;

        GroupGroupManagementActivity screen = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
        SignedInRule.idle();
        View label = ChatFixture.withText(screen.getWindow().getDecorView(), "Auto-delete messages");
        // The switch is searched inside the label's parent row; the row's grandparent is cast to a
        // ScrollView so the row can be scrolled into view before it is tapped.
        View row = (View) label.getParent();
        ((ScrollView) row.getParent().getParent()).scrollTo(0, row.getTop()); // as a user scrolls down to it
        MNewUISwitchButton autoDelete = ChatFixture.find(row, MNewUISwitchButton.class);
        flip(autoDelete);
        // The newest dialog after the flip is taken as the time picker the switch opened.
        AutoDeleteTimeDialog dialog = (AutoDeleteTimeDialog) ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.rv);
        // Under Robolectric the dialog's list has no size and no bound rows until it is measured
        // and laid out; without this pass findViewHolderForAdapterPosition would return null.
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        options.layout(0, 0, 1000, options.getMeasuredHeight());
        // Adapter position 3 is the option the test expects to mean one hour, which the waits
        // below check as 3600 on both sides.
        options.findViewHolderForAdapterPosition(3).itemView.performClick();
        dialog.findViewById(R.id.tv_ok).performClick();

        // waitFor re-checks its condition until it holds; the server value and the local
        // conversation's ttl are separate copies, so each is awaited before the screen is checked.
        SignedInRule.waitFor("an hour on the server", () -> serverTime(dialogId) == 3600);
        SignedInRule.waitFor("an hour here", () -> ConversationRouter.getInstance(rule.userId).queryConversation(dialogId, true).getTtlTime() == 3600);
        // Runs posted main-thread work so the screen's refresh after the change has happened
        // before visibility and text are read.
        SignedInRule.idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.vg_auto_delete_time).getVisibility());
        assertEquals(GroupUtils.formatDuration(3600), ((TextView) screen.findViewById(R.id.tv_auto_delete_time)).getText().toString());

        flip(autoDelete);
        SignedInRule.waitFor("off on the server", () -> serverTime(dialogId) == 0);
        // The idle sits inside the polled condition so that each poll first lets the screen's
        // posted updates run.
        SignedInRule.waitFor("time row hidden", () -> {
            SignedInRule.idle();
            return screen.findViewById(R.id.vg_auto_delete_time).getVisibility() == View.GONE;
        });
    }

    private int serverTime(String dialogId) {
        // The store is also written by the fake server's side, so it is read under its own lock.
        synchronized (rule.server.store) {
            return rule.server.store.chats.get(dialogId).selfDestructTime;
        }
    }

    /** Taps the switch as a user taps it; it reports its change when its 200 ms move has run. */
    private static void flip(MNewUISwitchButton button) throws InterruptedException {
        // The state before the tap is kept so tapUntil can repeat the tap until the checked state
        // differs from it.
        boolean before = button.isChecked();
        SignedInRule.tapUntil(() -> SignedInRule.tap(button), () -> button.isChecked() != before);
        // 300 ms of main-looper time covers the switch's 200 ms move, so its change is reported
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
