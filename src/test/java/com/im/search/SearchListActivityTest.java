package com.im.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.chat.chatwindow.ChatFixture;
import com.im.search.model.SearchFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Search inside a chat, from the search pages: the server's hits in one chat (as the global search's message
 * result hands them over) open that chat's hit list, which shows each hit decrypted, the other messages not.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void serverHitsOfAChatAreListed() throws Exception {
        int bob = ChatFixture.addChat(user, "Bob Stone");
        int hit = ChatFixture.receive(user, bob, "the budget draft is attached");
        ChatFixture.receive(user, bob, "lunch at noon?");
        String dialog = Store.privateDialogId(user.userId, bob);
        Message found;
        synchronized (user.server.store) {
            found = user.server.store.chats.get(dialog).messages.get(hit);
        }

        SearchListActivity.start(user.home, dialog, "budget", new SearchFilter(), Collections.singletonList(found));
        Intent open = shadowOf(user.home).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), open.getComponent().getClassName());
        SearchListActivity list = Robolectric.buildActivity(SearchListActivity.class, open).setup().get();
        RecyclerView hits = list.findViewById(com.dorlalor.im.R.id.recycler_view);
        SignedInRule.waitFor("the hit in the list", () -> {
            layOut(list.getWindow().getDecorView());
            return holds(hits, "the budget draft is attached");
        });
        assertEquals(1, hits.getAdapter().getItemCount());
        assertEquals(false, holds(hits, "lunch at noon?"));
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
