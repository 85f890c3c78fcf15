/*
 * Keeps each user's recently used hashtags as one JSON list in per-user preferences, capped at 100
 * entries and read back newest first. migrateFromDb copies the newest rows of the old hashtag
 * table into that preference on a background task, then empties the table. addTag and removeTag
 * each load the whole list through getTags, edit it and write the whole list back. clearForUser
 * blanks the value for a given user id instead of the current user.
 */
package com.im.chat.chatwindow.helper.input.hashtag;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowHashTag;
import com.zenlenix.greendaogen.RowHashTagDao;
import com.zenlenix.utils.TaskRunner;
import com.google.gson.reflect.TypeToken;
import com.im.user.uinfo.UserSpManager;
import com.util.GsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;

public class RecentHashTags {

    private static final String KEY = "hashtag";

    /**
     * Limit used both for the migration query and for trimming in addTag.
     */
    private static final int MAX_SIZE = 100;

    public static void migrateFromDb(long userId) {
        // The query and the table deletion run through TaskRunner rather than on the caller's
        // thread, and the result is stored for the current user.
        TaskRunner.execute(new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                AbstractDao dao = DatabaseHelper.getGlobalSession().getRowHashTagDao();
                if (dao == null) {
                    return;
                }
                // Only the 100 most recently used rows are read, newest first, and each becomes a
                // HashTagItem stamped with the row's creation time.
                List<RowHashTag> hashtagList = dao.queryBuilder()
                        .orderDesc(RowHashTagDao.Properties.LastUsedTime)
                        .limit(MAX_SIZE)
                        .list();
                if (hashtagList != null && hashtagList.size() > 0) {
                    List<HashTagItem> tags = new ArrayList<>();
                    for (RowHashTag item : hashtagList) {
                        tags.add(new HashTagItem(item.getName(), item.getCreateTime()));
                    }
                    UserSpManager.getInstance().setCurrentUserString(KEY, GsonHelper.getInstance().toJson(tags));
                    // The table is emptied only after the JSON has been written and only when the
                    // query returned rows, so an empty table leaves the preference untouched.
                    dao.deleteAll();
                }
            }
        });
    }

    public static void clearForUser(long userId) {
        UserSpManager.getInstance().setUserString("" + userId, KEY ,"");
    }

    public static boolean removeTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return false;
        }
        List<HashTagItem> tags = getTags();
        // Returning straight after the removal means the loop never steps on through the list it
        // has just changed.
        for (HashTagItem item : tags) {
            if (tag.equals(item.getTag())) {
                tags.remove(item);
                UserSpManager.getInstance().setCurrentUserString(KEY, GsonHelper.getInstance().toJson(tags));
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static List<HashTagItem> getTags() {
        String tagStr = UserSpManager.getInstance().getCurrentUserString(KEY, "");
        TypeToken<List<HashTagItem>> type = new TypeToken<List<HashTagItem>>(){};
        List<HashTagItem> tags = GsonHelper.getInstance().fromJsonType(tagStr, type.getType());
        if (tags == null) {
            return new ArrayList<>();
        }
        // Sorting on every read puts the newest tag first whatever order the JSON was saved in.
        Collections.sort(tags, (HashTagItem o1, HashTagItem o2) -> compareByLastUsed(o1, o2));
        return tags;
    }

    public static void addTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        List<HashTagItem> tags = getTags();
        // Because the list is newest first, its last element is the oldest; dropping it before the
        // append keeps the size at 100, e.g. 100 stored, 99 after trimming, 100 after the add.
        if (tags.size() >= MAX_SIZE) {
            tags.remove(tags.size() - 1);
        }
        HashTagItem item = new HashTagItem(tag, System.currentTimeMillis());
        // Any stored item equal to the new one is removed before the append; the appended item
        // sits last in the JSON but, carrying the current time, is sorted to the front by the next
        // getTags.
        tags.remove(item);
        tags.add(item);
        UserSpManager.getInstance().setCurrentUserString(KEY, GsonHelper.getInstance().toJson(tags));
    }

    private static int compareByLastUsed(HashTagItem o1, HashTagItem o2) {
        // Arguments are swapped for a descending order: times 5 and 9 compare as Long.compare(9,
        // 5), which is positive, so 9 comes first.
        return Long.compare(o2.getTime(), o1.getTime());
    }
}
