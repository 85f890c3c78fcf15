/*
 * Exercises LabelDataProvider in memory. Replacing the tag list reports the added and the removed
 * tag ids through a callback, lookups by id and by name reflect the new list, and addDialogs
 * gathers chat ids per tag without counting repeats.
 */
package com.im.chat.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Tagging chats: a new tag list from the server tells which tags came and went, tags are found by
 * id and name, and each tag keeps the chats it was given.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelDataProviderTest {

    @Test
    public void tagListChangesAndChatsPerTag() {
        LabelDataProvider tags = new LabelDataProvider();
        // The first list is given no callback, so no change is reported for it.
        tags.setLabelList(Arrays.asList(new Label("1", "Work"), new Label("2", "Family")), null);

        List<List<String>> change = new ArrayList<>();
        // The callback is a Kotlin function, so it gets the added ids and then the removed ids,
        // and must return Unit.
        tags.setLabelList(Arrays.asList(new Label("2", "Family"), new Label("3", "Friends")),
                (added, removed) -> {
                    change.add(added);
                    change.add(removed);
                    return kotlin.Unit.INSTANCE;
                });
        // Tag 2 is in both lists, so it is in neither change list; 3 came and 1 went.
        assertEquals(Arrays.asList(Arrays.asList("3"), Arrays.asList("1")), change);
        assertEquals("3", tags.getLabelByName("Friends").getId());
        assertNull(tags.getLabelById("1"));
        assertEquals(2, tags.getLabelIds().size());

        assertFalse(tags.hasDialogMapping("3"));
        tags.addDialogs("3", Arrays.asList("C-1-7", "G-1-9"));
        // Adding a chat the tag already holds leaves the set at two, and the set of chats for that
        // tag is returned.
        Set<String> chats = tags.addDialogs("3", Arrays.asList("C-1-7"));
        assertEquals(2, chats.size());
        assertTrue(tags.hasDialogMapping("3"));
    }
}
