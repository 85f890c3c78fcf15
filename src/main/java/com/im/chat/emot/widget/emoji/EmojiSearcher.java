/*
 * Looks up emoji by keyword in a SQLite database that ships in the app's assets and is copied to
 * the external cache directory on first use. A single shared instance opens the database. search
 * hands the query to the stage handler, which reads the current locale's row and picks an exact,
 * prefix-range or LIKE query. It then collects the emoji with variation selectors removed and
 * posts the list back through the ui handler. Empty keywords or an unopened database are answered
 * at once with an empty list on the calling thread.
 */
package com.im.chat.emot.widget.emoji;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.lorrotor.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.locale.MultiLanguageUtil;

public class EmojiSearcher {

    private static final String TAG = "EmojiSearcher";
    private static final String DB_NAME = "emoji_keywords.db";

    public interface SearchCallback {
        void onResult(String keyword, List<String> emojiList);
    }

    private static EmojiSearcher instance;
    private SQLiteDatabase database;
    private boolean ready;

    /**
     * If the copy fails, the partial file is deleted and ready stays false, so the next
     * getInstance call retries the copy. A file that already exists is opened without checking its
     * contents.
     */
    private EmojiSearcher(Context context) {
        File dbFile = new File(context.getExternalCacheDir(), DB_NAME);
        if (!dbFile.exists()) {
            // Copy the bundled keyword database out of the assets on first use
            try (InputStream in = context.getResources().getAssets().open(DB_NAME);
                 FileOutputStream out = new FileOutputStream(dbFile)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                out.flush();
                out.close();
                in.close();
                database = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
                ready = true;
                return;
            } catch (IOException e) {
                LogUtils.logException(e);
                dbFile.delete();
                return;
            }
        }

        database = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);
        ready = true;
    }

    /**
     * The context is only used until a call has copied and opened the database.
     */
    public static EmojiSearcher getInstance(Context context) {
        // An instance whose database was not opened is replaced on the next call, so a failed copy
        // is retried using the newly passed context.
        if (instance == null || !instance.ready) {
            synchronized (EmojiSearcher.class) {
                if (instance == null || !instance.ready) {
                    instance = new EmojiSearcher(context);
                }
            }
        }
        return instance;
    }

    public void search(String keyword, @NonNull SearchCallback callback) {
        searchInternal(keyword, false, callback);
    }

    /**
     * When useConstant is true, only keywords equal to the lowercased input match. Otherwise every
     * keyword starting with it matches.
     */
    public void searchInternal(String keyword, boolean useConstant, @NonNull SearchCallback callback) {
        if (!ready || TextUtils.isEmpty(keyword)) {
            callback.onResult(keyword, Collections.emptyList());
            return;
        }
        Utilities.stage().post(() -> queryKeywords(callback, keyword, useConstant));
    }

    private void queryKeywords(SearchCallback callback, String keyword, boolean useConstant) {
        Cursor cursor = null;
        try {
            Set<String> emojiSet = new LinkedHashSet<>();

            final String lang = MultiLanguageUtil.toLocaleKey(MultiLanguageUtil.resolveLocale()).replace("_", "-");
            // If the current language has no alias row, the empty result is delivered straight
            // from the stage thread instead of through the ui handler.
            cursor = database.query("emoji_keywords_info_v2", new String[]{"alias"}, "lang = ?", new String[]{lang}, null, null, null);

            if (!cursor.moveToNext()) {
                callback.onResult(keyword, Collections.emptyList());
                return;
            }
            cursor.getString(0);
            String lowerKeyword = keyword.toLowerCase();
            // Build the exclusive upper bound for a prefix range query
            StringBuilder s = new StringBuilder(lowerKeyword);
            String end = null;
            int pos = s.length();
            // The loop increments the last character. If that wraps to zero, it moves one
            // character left and tries again. For example, "cat" gives "cau", so keyword >= "cat"
            // AND keyword < "cau" selects every keyword with that prefix.
            while (pos > 0) {
                --pos;
                char next1 = (char) (s.charAt(pos) + 1);
                s.setCharAt(pos, next1);
                if (next1 != 0) {
                    end = s.toString();
                    break;
                }
            }
            cursor.close();

            if (useConstant) {
                cursor = database.query("emoji_keywords_v2", new String[]{"emoji", "keyword"}, "keyword = ?", new String[]{lowerKeyword}, null, null, null);
            } else if (end != null) {
                cursor = database.query("emoji_keywords_v2", new String[]{"emoji", "keyword"}, "keyword >= ? AND keyword < ?", new String[]{lowerKeyword, end}, null, null, null);
            } else {
                // Reached only when every character wrapped past U+FFFF, which leaves no usable
                // upper bound.
                cursor = database.query("emoji_keywords_v2", new String[]{"emoji", "keyword"}, "keyword LIKE ?", new String[]{lowerKeyword.concat("%")}, null, null, null);
            }
            while (cursor.moveToNext()) {
                String rawEmoji = cursor.getString(0);
                // Dropping U+FE0F lets an emoji and its emoji-presentation form collapse into one
                // entry in the insertion-ordered set.
                String normalEmoji = rawEmoji.replace("\uFE0F", "");
                emojiSet.add(normalEmoji);
            }

            Utilities.ui().post(() -> deliverResult(callback, keyword, emojiSet));
        } catch (Exception e) {
            LogUtils.error(TAG, "search failed: " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.error(TAG, "close failed: " + e);
                }
            }
        }
    }

    private static void deliverResult(SearchCallback callback, String keyword, Set<String> results) {
        callback.onResult(keyword, new ArrayList<>(results));
    }

}
