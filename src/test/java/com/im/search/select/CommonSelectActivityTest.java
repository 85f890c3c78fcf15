/*
 * Drives the folder's chat picker inside Robolectric: a chat is added through the fixture, the
 * picker is started with a callback that appends whatever it hands back to a local list, and the
 * activity is built from the intent recorded on the home screen. The test types a query, then
 * polls by laying out the picker's window until a result row holds the chat's name. After that row
 * and the action bar's right button are clicked, the list must hold exactly one item and the
 * picker must be finishing.
 */
package com.im.search.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderHelper;
import com.im.search.select.bean.ISelectorData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Pick chats for folders and lists: the "included chats" picker of a folder finds a chat by its name; the picked
 * chat and the done button hand the choice back to the folder editor and close the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSelectActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void searchedChatIsPickedForTheFolder() throws Exception {
        ChatFixture.addChat(user, "Bob Stone");
        List<ISelectorData> picked = new ArrayList<>();
        // The callback is picked::addAll, so each hand-back is appended to picked, which lets the
        // test see both whether and how often the picker answered.
        CommonSelectActivity.startSelect(user.home, FolderHelper.createSelectParam(0, new FolderData()), picked::addAll);
        // startSelect only records the intent on the home activity's shadow, so the picker is
        // built from the next started intent; nothing else may start a screen in between.
        CommonSelectActivity picker = Robolectric.buildActivity(CommonSelectActivity.class, shadowOf(user.home).getNextStartedActivity()).setup().get();

        ((EditText) picker.findViewById(R.id.searchView)).setText("bob");
        // Moves the Robolectric clock one second on, so work the text change scheduled for later
        // can run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView results = picker.findViewById(R.id.rv_result);
        // A one-element array lets the lambda record the found row, since a local captured by a
        // lambda must be effectively final.
        View[] row = new View[1];
        SignedInRule.waitFor("Bob in the results", () -> {
            View root = picker.getWindow().getDecorView();
            // Each poll measures and lays out the whole window at 1080x1920; without a layout pass
            // the RecyclerView attaches no child views and getChildCount stays zero.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // A row matches if any TextView anywhere beneath it contains the name; when several
            // match, the last one is kept.
            for (int i = 0; i < results.getChildCount(); i++) if (holds(results.getChildAt(i), "Bob Stone")) row[0] = results.getChildAt(i);
            return row[0] != null;
        });
        row[0].performClick();
        SignedInRule.idle();
        picker.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        // The hand-back may come later than the click, so the list is polled rather than read at
        // once.
        SignedInRule.waitFor("the choice handed back", () -> !picked.isEmpty());
        assertEquals(1, picked.size());
        assertTrue(picker.isFinishing());
    }

    /**
     * Depth-first search: true at the first TextView whose text contains the string; views that
     * are neither TextView nor ViewGroup count as no match.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
