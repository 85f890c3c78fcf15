/*
 * Feeds eleven searches and a repeat into one account's recent list, then checks order, the cap,
 * isolation from another account and clearing.
 */
package com.im.notebook.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The notes search's recent searches: newest first, no repeats, at most ten, kept per account. */
@RunWith(RobolectricTestRunner.class)
public class NoteRecentSearchTest {

    @Test
    public void recentSearchesAreNewestFirstWithoutRepeats() {
        for (int i = 1; i <= 11; i++) NotePrefs.addRecentSearch(7L, "q" + i);
        // Re-adding q5 moves it to the front; with ten kept, q1, the oldest, has dropped out.
        NotePrefs.addRecentSearch(7L, "q5");
        assertEquals(Arrays.asList("q5", "q11", "q10", "q9", "q8", "q7", "q6", "q4", "q3", "q2"), NotePrefs.getRecentSearches(7L));
        assertTrue(NotePrefs.getRecentSearches(8L).isEmpty());

        NotePrefs.clearRecentSearch(7L);
        assertTrue(NotePrefs.getRecentSearches(7L).isEmpty());
    }
}
