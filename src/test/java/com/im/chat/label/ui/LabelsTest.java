/*
 * Runs two steps in one sign-in against the stub server. First a tag is created through the list
 * and editor screens, and the editor's result and the app's tag list are checked. Then the test
 * builds a chat with the user on the server, pushes it to the client, creates "Work" through
 * LabelManger, and ticks it on the chat's tag screen. Screens open by capturing the started intent
 * with Robolectric and building the activity from it. waitFor polls each asynchronous step.
 */
package com.im.chat.label.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.label.Label;
import com.im.chat.label.LabelManger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import im.Dialog;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Tag chats:
 * <ul>
 * <li>the tags themselves: from the tag list (contacts page), "add" opens the tag editor; a name and "create" save the
 * new tag ("Friends") on the server, the editor closes with OK and the app lists the tag under its id;</li>
 * <li>a tag made on the server ("Work"), then, from a chat's tag screen, the tag ticked and "Done": the server takes the
 * chat's new tag and the screen closes with OK; the chat is then listed under the tag.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class LabelsTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void makeATagThenTagAChat() throws Exception {
        // Tag chats, the tags themselves (was EditLabelActivityTest)
        aNewTagIsSavedAndListed();
        // Tag chats, a chat tagged (was DialogLabelActivityTest)
        tagAChat();
    }

    private void aNewTagIsSavedAndListed() throws InterruptedException {
        // launch only records the intent on the home activity; the list screen is built from that
        // recorded intent.
        LabelListActivity.launch(signedIn.home);
        LabelListActivity tags = Robolectric.buildActivity(LabelListActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        signedIn.settle();
        tags.launchAddLabel();
        Intent add = shadowOf(tags).getNextStartedActivity();
        assertEquals(EditLabelActivity.class.getName(), add.getComponent().getClassName());
        EditLabelActivity editor = Robolectric.buildActivity(EditLabelActivity.class, add).setup().get();
        ((EditText) editor.findViewById(R.id.edittext)).setText("Friends");
        // Lets the typed name reach the editor's main-looper handlers before "create" is pressed.
        SignedInRule.idle();
        findText(editor.getWindow().getDecorView(), editor.getString(R.string.markd_create)).performClick();

        // The editor finishes only after the save has come back, so the test waits for that before
        // reading the result code.
        SignedInRule.waitFor("the editor closed", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Label saved = null;
        for (Label label : LabelManger.getInstance(signedIn.userId).getLabels()) if ("Friends".equals(label.getName())) saved = label;
        // A non-empty id shows that the saved tag carries an id in the app's list.
        assertFalse(saved.getId().isEmpty());
    }

    /**
     * Lays out the window at 1080×1920 and returns the view whose whole text equals the given
     * text; unlike find, it does not climb to a clickable parent.
     */
    private static View findText(View view, String text) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return searchText(view, text);
    }

    private static View searchText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = searchText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void tagAChat() throws InterruptedException {
        // The push below is only sent once the stub server reports the user online.
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        Store store = signedIn.server.store;
        // A private chat of the user with themself: its only member is the user, and its update
        // time comes from the store's clock, set under the store lock.
        Store.Chat chat = new Store.Chat();
        synchronized (store) {
            chat.id = Store.privateDialogId(signedIn.userId, signedIn.userId);
            chat.members.add(signedIn.userId);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
        }
        // Tells the client about the chat, with -1 and 67 as given; the tag screen later needs the
        // chat to be known locally.
        signedIn.server.push(signedIn.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(
                Dialog.newBuilder().setDialogId(chat.id).setTargetId(signedIn.userId).setUpdateTime(chat.updateTime)).build());
        // Waits until ConversationRouter holds the chat.
        SignedInRule.waitFor("the chat", () -> com.im.chat.recent.ConversationRouter.getInstance(signedIn.userId).getConversation(chat.id, true) != null);
        LabelManger labels = LabelManger.getInstance(signedIn.userId);
        AtomicReference<Label> work = new AtomicReference<>();
        // An empty id asks for a new tag; the callback hands back the saved label, whose server id
        // is used at the end.
        labels.createOrUpdateLabel(new Label("", "Work"), new ArrayList<>(), new ArrayList<>(), (label, code) -> work.set(label));
        SignedInRule.waitFor("the new tag", () -> work.get() != null);

        DialogLabelActivity.start(signedIn.home, chat.id);
        Intent open = shadowOf(signedIn.home).getNextStartedActivity();
        DialogLabelActivity screen = Robolectric.buildActivity(DialogLabelActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Rows appear asynchronously; find runs once more to click, because the polled value is
        // only null-checked.
        SignedInRule.waitFor("the Work row", () -> find(list, "Work") != null);
        find(list, "Work").performClick();
        SignedInRule.idle();
        find(screen.getWindow().getDecorView(), screen.getString(R.string.done)).performClick();

        SignedInRule.waitFor("the screen closed", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The tag must list exactly this one chat.
        SignedInRule.waitFor("the chat under the tag", () -> labels.getDialogIdsByLabel(work.get().getId()).equals(Collections.singletonList(chat.id)));
    }

    /** The (laid out) view whose text is this, or the row that holds it; null when there is none. */
    private static View find(View view, String text) {
        // Lays out the window at 1080×1920 so that RecyclerView rows exist before the search.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return search(view, text);
    }

    /**
     * On an exact text match it climbs parents until it reaches a clickable view, the direct child
     * of a RecyclerView, or a parent that is not a View. The click therefore lands on the row
     * rather than on its label.
     */
    private static View search(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            return row;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = search(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
