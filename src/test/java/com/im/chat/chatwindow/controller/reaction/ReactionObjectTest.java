package com.im.chat.chatwindow.controller.reaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import im.MessageReaction;

/**
 * The reactions of a message as pushes and answers update them: only a newer state replaces the
 * held one, a push that leaves out the user's own picks keeps them, a newer deleted state tells the
 * listeners of the deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactionObjectTest {
    private static MessageReaction reaction(long updated, boolean withMine, String... mine) {
        MessageReaction.Builder b = MessageReaction.newBuilder().setDialogId("C-1-2").setMessageId(7).setLastUpdated(updated)
                .setWithMyReactions(withMine).addGroups(MessageReaction.ReactionGroup.newBuilder().setEmoji("\uD83D\uDC4D").setCount((int) updated));
        for (String emoji : mine) b.addMyReactions(emoji);
        return b.build();
    }

    @Test
    public void newerStatesReplaceOlderOnesAndOwnPicksSurvive() {
        ReactionObject object = new ReactionObject("C-1-2", 7);
        List<String> heard = new ArrayList<>();
        ReactionObject.UpdateListener listener = new ReactionObject.UpdateListener() {
            @Override
            public void onReactionUpdate() {
                heard.add("update");
            }

            @Override
            public void onReactionDeleted() {
                heard.add("deleted");
            }
        };
        object.addListener(listener);

        assertTrue(object.updateByOther(reaction(10, true, "\uD83D\uDC4D"), false));
        // A newer push from someone else's side carries no picks of this user: theirs are kept.
        assertTrue(object.updateByOther(reaction(20, false), false));
        assertEquals(Collections.singletonList("\uD83D\uDC4D"), object.get().getMyReactionsList());
        assertEquals(20, object.get().getGroups(0).getCount());
        // An older or equal state is dropped.
        assertFalse(object.updateByOther(reaction(15, true), false));
        assertFalse(object.updateByOther(reaction(20, true), false));
        assertEquals(20, object.getLastUpdateTime());
        // A newer one that carries the picks replaces them, even with none.
        assertTrue(object.updateByOther(reaction(30, true), false));
        assertTrue(object.get().getMyReactionsList().isEmpty());
        // A forced one always applies.
        assertTrue(object.updateByOther(reaction(5, true, "x"), true));
        assertEquals(5, object.getLastUpdateTime());
        assertTrue(object.updateByOther(reaction(40, true).toBuilder().setDeleted(true).build(), false));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("update", "update", "update", "update", "deleted"), heard);
    }
}
