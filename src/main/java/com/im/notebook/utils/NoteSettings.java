/*
 * Stores per-note display settings and a per-note lock list in a separate SharedPreferences file
 * for each note id. Integer size levels are saved as set and turned into float line height and
 * paragraph spacing when read. getAppearanceParam bundles the levels and derived values for the
 * web editor. For locking, a static in-memory set of locked names is cached for one id at a time
 * and mirrored in preferences. The first lock starts a period that ends at the next local
 * midnight, and the period is cleared only when both the boot clock and the wall clock say it has
 * passed.
 */
package com.im.notebook.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.zenlenix.BaseApplication;
import com.im.notebook.webcom.param.WebInitAppearanceParam;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class NoteSettings {
    private static final String PREF_NAME_PREFIX = "note_sp_";
    // For font size, spacing size and height size
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_HEIGHT_SIZE = "height_size";
    private static final String KEY_SPACE_SIZE = "space_size";
    public static final int DEFAULT_HEIGHT_SIZE = 3;
    public static final int DEFAULT_FONT_SIZE = 3;
    public static final int DEFAULT_SPACE_SIZE = 5;
    public static final int MIN_SIZE = 0;
    public static final int MAX_SIZE = 10;
    public static final float LINE_HEIGHT_BASE = 1.2f;
    public static final float LINE_HEIGHT_STEP = 2.0f;
    public static final float PARAGRAPH_SPACING_BASE = 0.0f;
    public static final float PARAGRAPH_SPACING_STEP = 1.0f;

    /**
     * Returns DEFAULT_FONT_SIZE, which is 3, when no value has been saved for this id.
     */
    public static int getFontSize(long id) {
        return getPreferences(id).getInt(KEY_FONT_SIZE, DEFAULT_FONT_SIZE);
    }

    public static int getHeightSize(long id) {
        return getPreferences(id).getInt(KEY_HEIGHT_SIZE, DEFAULT_HEIGHT_SIZE);
    }

    public static int getSpaceSize(long id) {
        return getPreferences(id).getInt(KEY_SPACE_SIZE, DEFAULT_SPACE_SIZE);
    }

    public static int getMinFontSize() {
        return 8;
    }

    public static int getMaxFontSize() {
        return 10;
    }

    /**
     * Returns the stored font level widened to float, not a scaled factor: a stored 3 gives 3.0f.
     */
    public static float getFontScale(long id) {
        return getFontSize(id);
    }

    public static float getLineHeight(long id) {
        // Level divided by ten plus the base: the default 3 gives 0.3 + 1.2 = 1.5, and 10 gives
        // 2.2.
        return getHeightSize(id) / 10.0f + LINE_HEIGHT_BASE;
    }

    public static float getParagraphSpacing(long id) {
        // The base is 0, so the default 5 gives 0.5 and 0 gives 0.0.
        return getSpaceSize(id) / 10.0f + PARAGRAPH_SPACING_BASE;
    }

    public static int getMaxSpaceSize() {
        return 10;
    }

    /**
     * fontSize carries the raw level, while lineHeight and paragraphSpacing carry the derived
     * floats.
     */
    public static WebInitAppearanceParam getAppearanceParam(long id) {
        WebInitAppearanceParam param = new WebInitAppearanceParam();
        param.fontSize = NoteSettings.getFontSize(id);
        param.lineHeight = NoteSettings.getLineHeight(id);
        param.paragraphSpacing = NoteSettings.getParagraphSpacing(id);

        return param;
    }

    /**
     * The value is not clamped to MIN_SIZE..MAX_SIZE. apply() updates memory at once and writes to
     * disk later, so a following get sees the new value.
     */
    public static void setFontSize(long id, int size) {
        getPreferences(id).edit().putInt(KEY_FONT_SIZE, size).apply();
    }

    public static void setHeightSize(long id, int size) {
        getPreferences(id).edit().putInt(KEY_HEIGHT_SIZE, size).apply();
    }


    public static void setSpaceSize(long id, int size) {
        getPreferences(id).edit().putInt(KEY_SPACE_SIZE, size).apply();
    }
    

    /**
     * One file per note: id 42 reads and writes "note_sp_42".
     */
    private static SharedPreferences getPreferences(long id) {
        return BaseApplication.getInstance().getSharedPreferences(PREF_NAME_PREFIX + id, Context.MODE_PRIVATE);
    }

    // Lock note logic.
    // Set the lock expired time
    private static final String KEY_LOCK_TIME = "note_lock_time";
    private static final String KEY_LOCK_ELAPSE_TIME = "note_lock_elapsetime";
    private static final String KEY_LOCK_THROUGH_TIME = "note_lock_through_time";
    private static final String KEY_NOTE_NAMES = "note_name";
    /**
     * Holds names for the single id in noteNamesId only; asking for another id reloads it.
     */
    private static HashSet<String> noteNames;
    private static long noteNamesId;

    /**
     * Call this only after loadNoteNames, as isNoteLocked does, because it clears the cached set.
     * A stored lock time of 0 means no lock period is running.
     */
    public static void clearExpiredLock(long id) {
        long lockTime = getPreferences(id).getLong(KEY_LOCK_TIME, 0);
        if (lockTime == 0) {
            return;
        }
        long elapseTime = getPreferences(id).getLong(KEY_LOCK_ELAPSE_TIME, 0);
        long throughTime = getPreferences(id).getLong(KEY_LOCK_THROUGH_TIME, 0);
        boolean rightToRelock = false;
        boolean rightToRelock2 = false;
        // Check if got re-lock right through time counter.
        if (SystemClock.elapsedRealtime() - elapseTime >= throughTime || SystemClock.elapsedRealtime() - elapseTime < 0) {
            rightToRelock = true;
        }
        // Check if got re-lock right through System time.
        if (System.currentTimeMillis() - lockTime >= throughTime || System.currentTimeMillis() - lockTime < 0) {
            rightToRelock2 = true;
        }
        // Both clocks must agree. For example, locked at 22:00 with a 2-hour period, at 23:00 the
        // wall clock shows 1 hour, so the lock stays even if the boot clock alone would allow a
        // relock.
        if (rightToRelock && rightToRelock2) {
            noteNames.clear();
            getPreferences(id).edit()
                    .putLong(KEY_LOCK_TIME, 0)
                    .putLong(KEY_LOCK_ELAPSE_TIME, 0)
                    .putLong(KEY_LOCK_THROUGH_TIME, 0)
                    .remove(KEY_NOTE_NAMES).apply();
        }
    }

    /**
     * Loaded for the id asked for, and reloaded when a different id is asked for, under a lock on
     * the KEY_NOTE_NAMES constant. The stored set is copied because the one from getStringSet must
     * not be modified.
     */
    private static void loadNoteNames(long id) {
        if (noteNames == null || noteNamesId != id) {
            synchronized (KEY_NOTE_NAMES) {
                if (noteNames == null || noteNamesId != id) {
                    Set<String> names = getPreferences(id).getStringSet(KEY_NOTE_NAMES, null);
                    if (names == null) {
                        noteNames = new HashSet<>();
                    } else {
                        noteNames = new HashSet<>(names);
                    }
                    noteNamesId = id;
                }
            }
        }
    }

    /**
     * Loads first so the set exists, then clears an expired period, so a lock that has passed its
     * midnight reports false.
     */
    public static boolean isNoteLocked(long id, String name) {
        loadNoteNames(id);
        clearExpiredLock(id);
        return noteNames.contains(name);
    }

    public static void lockNote(long id, String name) {
        loadNoteNames(id);
        synchronized (KEY_NOTE_NAMES) {
            // Record lock time
            if (getPreferences(id).getLong(KEY_LOCK_TIME, 0) == 0) {
                Calendar calendar = Calendar.getInstance();
                long now = calendar.getTimeInMillis();
                calendar.add(Calendar.DATE, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // Milliseconds until the next local midnight. At 22:30:00 that is 1.5 hours, or
                // 5,400,000 ms. Milliseconds are not reset, but now and the target share the same
                // millisecond value, so they cancel.
                long tomorrow = calendar.getTimeInMillis() - now;

                getPreferences(id).edit()
                        .putLong(KEY_LOCK_TIME, now)
                        .putLong(KEY_LOCK_ELAPSE_TIME, SystemClock.elapsedRealtime())
                        .putLong(KEY_LOCK_THROUGH_TIME, tomorrow).apply();
            }

            noteNames.add(name);
            // A copy is stored so that later changes to the cached set are not applied to the set
            // handed to the editor.
            getPreferences(id).edit().putStringSet(KEY_NOTE_NAMES, new HashSet<>(noteNames)).apply();
        }
    }
}
