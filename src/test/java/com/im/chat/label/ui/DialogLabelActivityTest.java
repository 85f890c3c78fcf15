package com.im.chat.label.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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
 * Tag chats: a tag made on the server, then, from a chat's tag screen, the tag ticked and "Done": the
 * server takes the chat's new tag and the screen closes with OK; the chat is then listed under the tag.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogLabelActivityTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void tagAChat() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        Store store = user.server.store;
        Store.Chat chat = new Store.Chat();
        synchronized (store) {
            chat.id = Store.privateDialogId(user.userId, user.userId);
            chat.members.add(user.userId);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
        }
        user.server.push(user.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(
                Dialog.newBuilder().setDialogId(chat.id).setTargetId(user.userId).setUpdateTime(chat.updateTime)).build());
        SignedInRule.waitFor("the chat", () -> com.im.chat.recent.ConversationRouter.getInstance(user.userId).getConversation(chat.id, true) != null);
        LabelManger labels = LabelManger.getInstance(user.userId);
        AtomicReference<Label> work = new AtomicReference<>();
        labels.createOrUpdateLabel(new Label("", "Work"), new ArrayList<>(), new ArrayList<>(), (label, code) -> work.set(label));
        SignedInRule.waitFor("the new tag", () -> work.get() != null);

        DialogLabelActivity.start(user.home, chat.id);
        Intent open = shadowOf(user.home).getNextStartedActivity();
        DialogLabelActivity screen = Robolectric.buildActivity(DialogLabelActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        SignedInRule.waitFor("the Work row", () -> find(list, "Work") != null);
        find(list, "Work").performClick();
        SignedInRule.idle();
        find(screen.getWindow().getDecorView(), screen.getString(R.string.done)).performClick();

        SignedInRule.waitFor("the screen closed", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SignedInRule.waitFor("the chat under the tag", () -> labels.getDialogIdsByLabel(work.get().getId()).equals(Collections.singletonList(chat.id)));
    }

    /** The (laid out) view whose text is this, or the row that holds it; null when there is none. */
    private static View find(View view, String text) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return search(view, text);
    }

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
