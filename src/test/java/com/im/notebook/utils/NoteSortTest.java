/*
 * Tests NotePrefs.sortNotes on lists built with the note helper. The first test sorts the same six
 * items three ways and compares each resulting order as a string of ids. The second test sorts 200
 * items with many equal times and checks only that both sorts finish and keep every item.
 */
package com.im.notebook.utils;

import static org.junit.Assert.assertEquals;

import com.im.notebook.model.NoteModel;
import com.zenlenix.database.RowNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The notebook list's orders: notebooks, starred notebooks, notes, starred notes; pinned first; by time. */
@RunWith(RobolectricTestRunner.class)
public class NoteSortTest {

    /**
     * Builds a note on an empty RowNote; whether it is a notebook goes in through setUpdateState
     * rather than a separate field.
     */
    private static NoteModel note(String id, boolean notebook, boolean starred, long time) {
        NoteModel note = new NoteModel(new RowNote());
        note.setLocalId(id);
        note.setUpdateState(notebook ? NoteModel.TYPE_NOTEBOOK : NoteModel.TYPE_NOTE);
        note.setStarred(starred);
        note.setUpdatedAt(time);
        return note;
    }

    /**
     * Every id in the first test is one letter, so each character of the result stands for one
     * note in list order.
     */
    private static String ids(List<NoteModel> list) {
        StringBuilder out = new StringBuilder();
        for (NoteModel n : list) out.append(n.getLocalId());
        return out.toString();
    }

    @Test
    public void groupsThenNewestFirstAndPinnedAhead() {
        // Worked order for the date sort: notebooks f(60) then b(20), starred notebook d, notes
        // e(50) then a(10), starred note c, giving fbdeac.
        List<NoteModel> list = new ArrayList<>(Arrays.asList(
                note("a", false, false, 10), note("b", true, false, 20), note("c", false, true, 30),
                note("d", true, true, 40), note("e", false, false, 50), note("f", true, false, 60)));
        NotePrefs.sortNotes(list, null, NotePrefs.SORT_BY_DATE, false);
        assertEquals("fbdeac", ids(list));

        // With the last argument true, the expected order is all six by time, oldest first, with
        // no grouping.
        NotePrefs.sortNotes(list, null, NotePrefs.SORT_BY_UPDATED, true);
        assertEquals("abcdef", ids(list));

        // the folder's pinned notes ("parent&id_" pairs) go ahead of the others in their group
        NoteModel folder = note("root", true, false, 0);
        folder.getNoteData().setLocation("root&a_");
        NotePrefs.sortNotes(list, folder, NotePrefs.SORT_BY_DATE, false);
        // Only a is pinned in root, so within the notes group a now comes before the newer e, and
        // the other groups keep their order.
        assertEquals("fbdaec", ids(list));
    }

    @Test
    public void notesWithTheSameTimeSortWithoutFailing() {
        List<NoteModel> list = new ArrayList<>();
        Random random = new Random(1);
        // e.g. notes that one sync stored with the same time
        for (int i = 0; i < 200; i++) list.add(note("n" + i, i % 7 == 0, false, 1000 + random.nextInt(3)));
        NotePrefs.sortNotes(list, null, NotePrefs.SORT_BY_DATE, false);
        assertEquals(200, list.size());
        NotePrefs.sortNotes(list, null, NotePrefs.SORT_BY_UPDATED, true);
        assertEquals(200, list.size());
    }
}
