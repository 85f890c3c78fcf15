/*
 * Keeps per-account note settings in a SharedPreferences file named after the account id. The sort
 * type lives only in memory. Recent searches and views are cached in memory after their first load
 * and are written back as one separator-joined string on each change. The class also sorts note
 * lists, either by timestamp alone or into notebook and note groups with pinned entries first, and
 * hands out ids from a stored pool.
 */
package com.im.notebook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import com.zenlenix.utils.ApplicationUtil;
import com.im.common.util.PinyinConverter;
import com.im.notebook.model.NoteModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotePrefs {

    /**
     * The sort codes overlap: SORT_BY_TIME equals SORT_BY_DATE (1), and SORT_BY_NAME equals
     * SORT_BY_PINNED (3). The comparators therefore treat 1 as newest first and 3 as name order.
     */
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_COUNT = 2;
    public static final int SORT_BY_PINNED = 3;
    public static final int SORT_BY_TIME = 1;
    public static final int SORT_BY_NAME = 3;
    public static final int SORT_BY_UPDATED = 4;
    public static final String KEY_BUNDLE_NOTE = "bundle_note";
    public static final String KEY_BUNDLE_NOTE_ID = "bundle_note_id";
    public static final String KEY_BUNDLE_NOTE_PARENT_ID = "bundle_note_parent_id";
    public static final String KEY_BUNDLE_NOTE_NAME = "bundle_note_name";
    public static final String KEY_PWD_ACTION = "pwd_action";
    public static final String KEY_SHOW_ACTION_BAR = "show_action_bar";
    public static final String KEY_SHOW_ACTION_BAR_ANIM = "show_action_bar_anim";
    public static final String KEY_LOAD_ALL_FROM_SERVER = "load_all_from_server";
    public static final String ATTACHMENT_ICON = "\uD83D\uDCCE";
    public static final String AUDIO_ICON = "\uD83D\uDD09";
    public static final String CHARACTER_SET = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ,.*?+-_|=)([]{}*&^%$#@!~`<>:;";
    public static final int LIST_PAGE_SIZE = 60;

    private static final String KEY_AVAILABLE_IDS = "available_ids";
    private static final String KEY_ROOT_NOTE_ID = "root_note_id";
    private static final String KEY_SHARE_NOTE_ID = "share_note_id";
    private static final String KEY_TRASH_NOTE_ID = "trash_note_id";
    private static final String KEY_NOTE = "note";
    private static final String KEY_OVERVIEW = "overview";
    private static final String KEY_SORT_TYPE = "sort_type";
    private static final String KEY_OFFSET = "offset";
    private static final String KEY_RECENT_SEARCH = "recent_search";
    private static final String KEY_RECENT_VIEW = "recent_view";
    /**
     * String.split reads this as a regex, and because it holds no regex metacharacters it matches
     * literally.
     */
    private static final String SEPARATOR = "#&#";
    private static final int MAX_RECENT_ITEMS = 10;

    public static int currentSortType = SORT_BY_DATE;

    /**
     * getPaletteColor reads these with alpha forced to 255, so an index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] COLOR_PALETTE = {
            16754980,
            8896779,
            4817905,
            9918972,
            15497191,
            16733268,
    };
    /**
     * These are per-account caches keyed by miid. Recent lists are loaded from prefs on first
     * access and then shared by reference. Sort types are never persisted, so after a process
     * restart getSortType falls back to SORT_BY_DATE.
     */
    private static final LongSparseArray<List<String>> recentSearchCache = new LongSparseArray<>(3);
    private static final LongSparseArray<List<String>> recentViewCache = new LongSparseArray<>(3);
    private static final LongSparseArray<Integer> sortTypeCache = new LongSparseArray<>(3);

    /**
     * Keeps the red, green and blue bytes and sets alpha to 255, discarding any alpha in the
     * input.
     */
    public static int toOpaqueColor(int color) {
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getPaletteColor(int index) {
        return toOpaqueColor(COLOR_PALETTE[index]);
    }

    public static long getOffset(long miId) {
        return prefs(miId).getLong(KEY_OFFSET, 0);
    }

    /**
     * These ids read as an empty string rather than null when unset.
     */
    public static String getRootNoteId(long miid) {
        return prefs(miid).getString(KEY_ROOT_NOTE_ID, "");
    }

    public static String getShareNoteId(long miid) {
        return prefs(miid).getString(KEY_SHARE_NOTE_ID, "");
    }

    public static String getTrashNoteId(long miid) {
        return prefs(miid).getString(KEY_TRASH_NOTE_ID, "");
    }

    public static int getSortType(long miid) {
        return sortTypeCache.get(miid, SORT_BY_DATE);
    }

    public static boolean isOverview(long miid) {
        return prefs(miid).getBoolean(KEY_OVERVIEW, true);
    }

    /**
     * Appends the non-empty pieces of the stored string to list, which the caller passes in empty.
     * The trailing separator that saveList writes leaves an empty last piece that split drops, so
     * a#&#b#&# loads as [a, b]. A missing or empty value adds nothing.
     */
    private static void loadList(List<String> list, long miid, String key) {
        String storedValue = prefs(miid).getString(key, null);
        if (!TextUtils.isEmpty(storedValue)) {
            String[] splits = storedValue.split(SEPARATOR);
            if (splits != null && splits.length > 0) {
                for (String word : splits) {
                    if (!TextUtils.isEmpty(word)) {
                        list.add(word);
                    }
                }
            }
        }
    }

    /**
     * Writes each entry followed by the separator. An empty list is stored as an empty string,
     * which loadList reads as no entries.
     */
    private static void saveList(List<String> list, long miid, String key) {
        if (list.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String word : list) {
                sb.append(word);
                sb.append(SEPARATOR);
            }
            prefs(miid).edit().putString(key, sb.toString()).apply();
        } else {
            prefs(miid).edit().putString(key, "").apply();
        }
    }


    /**
     * The first call for an account reads prefs. Later calls return the same cached list object,
     * so any caller change to it shows up in the cache and in the next save.
     */
    public static synchronized List<String> getRecentSearches(long miid) {
        List<String> list = recentSearchCache.get(miid);
        if (list == null) {
            list = new ArrayList<>();
            loadList(list, miid, KEY_RECENT_SEARCH);
            recentSearchCache.put(miid, list);
        }
        return list;
    }

    public static synchronized List<String> getRecentViews(long miid) {
        List<String> list = recentViewCache.get(miid);
        if (list == null) {
            list = new ArrayList<>();
            loadList(list, miid, KEY_RECENT_VIEW);
            recentViewCache.put(miid, list);
        }
        return list;
    }

    public static void addRecentSearch(long miid, String fileId) {
        List<String> list = getRecentSearches(miid);
        addToRecentList(list, miid, KEY_RECENT_SEARCH, fileId);
    }

    public static void addRecentView(long miid, String fileId) {
        List<String> list = getRecentViews(miid);
        addToRecentList(list, miid, KEY_RECENT_VIEW, fileId);
    }

    public static void removeRecentView(long miid, String fileId) {
        List<String> list = getRecentViews(miid);
        removeFromRecentList(list, miid, KEY_RECENT_VIEW, fileId);
    }

    public static void clearRecentSearch(long miid) {
        List<String> list = getRecentSearches(miid);
        clearList(list, miid, KEY_RECENT_SEARCH);
    }

    public static void clearRecentView(long miid) {
        List<String> list = getRecentViews(miid);
        clearList(list, miid, KEY_RECENT_VIEW);
    }

    /**
     * If entry is already first, nothing changes and nothing is saved. Otherwise any earlier copy
     * is removed, the entry is inserted at 0, index 10 is dropped if the list grew past ten, and
     * the list is saved. For example, [a, b, c] plus c becomes [c, a, b].
     */
    private static synchronized void addToRecentList(List<String> list, long miid, String key, String entry) {
        boolean changed;
        if (list.size() > 0 && TextUtils.equals(list.get(0), entry)) {
            changed = false;
        } else {
            list.remove(entry);
            changed = true;
        }

        if (changed) {
            list.add(0, entry);
            if (list.size() > MAX_RECENT_ITEMS) {
                list.remove(MAX_RECENT_ITEMS);
            }
            saveList(list, miid, key);
        }
    }

    /**
     * Saves only when the entry was present; an absent entry or an empty list leaves prefs
     * untouched.
     */
    private static synchronized void removeFromRecentList(List<String> list, long miid, String key, String entry) {
        if (list != null && list.size() != 0) {
            if (list.remove(entry)) {
                saveList(list, miid, key);
            }
        }
    }

    private static synchronized void clearList(List<String> list, long miid, String key) {
        if (list != null) {
            list.clear();
        }
        // Putting null for a key removes it from SharedPreferences, so later loads find nothing.
        prefs(miid).edit().putString(key, null).apply();
    }


    public static void setOffset(long miid, long offset) {
        prefs(miid).edit().putLong(KEY_OFFSET, offset).apply();
    }


    public static void setRootNoteId(long miid, String id) {
        prefs(miid).edit().putString(KEY_ROOT_NOTE_ID, id).apply();
    }

    public static void setShareNoteId(long miid, String id) {
        prefs(miid).edit().putString(KEY_SHARE_NOTE_ID, id).apply();
    }

    public static void setTrashNoteId(long miid, String id) {
        prefs(miid).edit().putString(KEY_TRASH_NOTE_ID, id).apply();
    }

    public static void setSortType(long miid, int sortType) {
        sortTypeCache.put(miid, sortType);
    }


    public static void setOverview(long miid, boolean overview) {
        prefs(miid).edit().putBoolean(KEY_OVERVIEW, overview).apply();
    }

    /**
     * Replaces the whole pool that popAvailableId draws from.
     */
    public static void setAvailableIds(long miid, HashSet<String> ids) {
        prefs(miid).edit().putStringSet(KEY_AVAILABLE_IDS, ids).apply();
    }

    public static void setLoadAllFromServer(long miId) {
        prefs(miId).edit().putInt(KEY_LOAD_ALL_FROM_SERVER, 1).apply();
    }

    /**
     * Returns true until setLoadAllFromServer stores 1. An unset flag reads 0 and 1 > 0 holds;
     * after the set, 1 > 1 fails.
     */
    public static boolean shouldLoadAllFromServer(long miId) {
        return 1 > prefs(miId).getInt(KEY_LOAD_ALL_FROM_SERVER, 0);
    }

    /**
     * Clears only the persisted values for this account. Recent lists and sort types already in
     * the memory caches stay as they are.
     */
    public static void clearPrefs(long miId) {
        prefs(miId).edit().clear().apply();
    }

    /**
     * SORT_BY_DATE sorts newest first and SORT_BY_UPDATED oldest first. Any other code returns 0,
     * and because Collections.sort is stable, the list then keeps its input order.
     */
    private static int compareByTime(int sortType, NoteModel note1, NoteModel note2) {
        switch (sortType) {
            case SORT_BY_DATE:
                return Long.compare(note2.getTimeStamp(), note1.getTimeStamp());
            case SORT_BY_UPDATED:
                return Long.compare(note1.getTimeStamp(), note2.getTimeStamp());
            default:
                return 0;
        }
    }

    /**
     * Higher getType() values sort first, and only notes of equal type fall through to the sort
     * code. SORT_BY_COUNT orders by creation time, newest first. Name order compares the second
     * part of the pinyin pair of each lower-cased display title, and any exception there counts as
     * equal.
     */
    private static int compareByPinnedAndSort(int sortType, NoteModel note1, NoteModel note2) {
        if (note2.getType() != note1.getType()) {
            return note2.getType() - note1.getType();
        }
        switch (sortType) {
            case SORT_BY_DATE:
                return Long.compare(note2.getTimeStamp(), note1.getTimeStamp());
            case SORT_BY_COUNT:
                return Long.compare(note2.getCreateTime(), note1.getCreateTime());
            case SORT_BY_NAME:
                try {
                    String name1 = PinyinConverter.getInstance().getPinyinPair(note1.getDisplayTitle().toLowerCase()).second;
                    String name2 = PinyinConverter.getInstance().getPinyinPair(note2.getDisplayTitle().toLowerCase()).second;
                    return name1.compareTo(name2);
                } catch (Exception e) {
                    return 0;
                }
            case SORT_BY_UPDATED:
                return Long.compare(note1.getTimeStamp(), note2.getTimeStamp());
            default:
                return 0;
        }
    }

    /**
     * With byTime set, only the timestamp comparator runs, with no grouping. Otherwise, notes
     * named by the bundle's pinned pairs are pulled out first, in pinned order, and marked to
     * ignore changes; the rest are sorted and unmarked. The list is rebuilt as notebooks, starred
     * notebooks, notes, starred notes, each group with its pinned entries first. For example,
     * pinned [n3] with list [n1 notebook, n2 note, n3 note] gives [n1, n3, n2].
     */
    public static void sortNotes(List<NoteModel> list, NoteModel bundleNote, int sortType, boolean byTime) {
        if (list == null || list.size() <= 0) {
            return;
        }

        if (byTime) {
            Collections.sort(list, (note1, note2) -> compareByTime(sortType, note1, note2));
            return;
        }

        boolean hasPinned = bundleNote != null && bundleNote.getPinnedPairs().size() > 0;
        List<NoteModel> notebooks = new ArrayList<>();
        List<NoteModel> notes = new ArrayList<>();
        List<NoteModel> starredNotes = new ArrayList<>();
        List<NoteModel> starredNotebooks = new ArrayList<>();
        // Maps local id to note so that each pinned pair's second value finds its note; pairs
        // naming no note in the list are skipped.
        HashMap<String, NoteModel> map = new HashMap<>(list.size());
        for (NoteModel note : list) {
            map.put(note.getLocalId(), note);
        }

        if (hasPinned) {
            List<Pair<String, String>> pinnedNotes = new ArrayList<>(bundleNote.getPinnedPairs());
            for (Pair<String, String> pair : pinnedNotes) {
                NoteModel note = map.get(pair.second);
                if (note != null) {
                    note.setIgnoreChanges(true);
                    // Removing the pinned note keeps it out of the sort and out of the second pass
                    // below.
                    list.remove(note);
                    if (note.isNotebook()) {
                        if (note.isStarred()) {
                            starredNotebooks.add(note);
                        } else {
                            notebooks.add(note);
                        }
                    } else {
                        if (note.isStarred()) {
                            starredNotes.add(note);
                        } else {
                            notes.add(note);
                        }
                    }
                }
            }
        }

        map.clear();
        Collections.sort(list, (o1, o2) -> NotePrefs.compareByPinnedAndSort(sortType, o1, o2));

        for (NoteModel note : list) {
            note.setIgnoreChanges(false);
            if (note.isNotebook()) {
                if (note.isStarred()) {
                    starredNotebooks.add(note);
                } else {
                    notebooks.add(note);
                }
            } else {
                if (note.isStarred()) {
                    starredNotes.add(note);
                } else {
                    notes.add(note);
                }
            }
        }

        list.clear();
        list.addAll(notebooks);
        list.addAll(starredNotebooks);
        list.addAll(notes);
        list.addAll(starredNotes);
    }

    /**
     * 从可用队列中取出一个id
     *
     * @param id
     * @return <ul>
     * <li>pair.first总数</li>
     * <li>pair.second取出的id</li>
     * </ul>
     */
    public static Pair<Integer, String> popAvailableId(long id) {
        // Takes whichever id the stored set iterates first and writes back a new set without it.
        // It returns the set's size before removal together with that id. For example, a pool of
        // three ids returns 3 and one id, leaving two; an empty or missing pool returns 0 and
        // null.
        Set<String> availables = NotePrefs.prefs(id).getStringSet(KEY_AVAILABLE_IDS, null);
        if (availables == null || availables.isEmpty()) {
            return new Pair<>(0, null);
        }
        ArrayList<String> list = new ArrayList<>(availables);
        String first = list.remove(0);
        NotePrefs.prefs(id).edit().putStringSet(KEY_AVAILABLE_IDS, new HashSet<>(list)).apply();

        return new Pair<>(availables.size(), first);
    }


    /**
     * Each account gets its own private file named after its id, so id 42 gives 42_note.
     */
    private static SharedPreferences prefs(long miId) {
        return ApplicationUtil.getContext().getSharedPreferences(miId + "_" + KEY_NOTE,
                Context.MODE_PRIVATE);
    }
}
