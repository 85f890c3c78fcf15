/*
 * Builds a dialog search with SearchSqlBuilder.buildSearchQuery and runs it on an in-memory SQLite
 * table with the columns the test creates. The query text holds a format placeholder for the table
 * name, which String.format fills with "t". The one stored row is of the combined type and is sent
 * by 2, so an empty result means the leave-out rule won.
 */
package com.zenlenix.database.search;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * A dialog search for merged messages only, with merged messages left out, runs and finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSqlBuilderTest {

    @Test
    public void searchForOnlyCombinedWithCombinedLeftOutFindsNothing() {
        SearchSqlBuilder.SqlQuery query = SearchSqlBuilder.buildSearchQuery(1L, null,
                Collections.singletonList(SearchApi.FtsMsgType.combined), Collections.singletonList(2L), null, null, null, 10, true);
        // SQLiteDatabase.create(null) opens an in-memory database that is discarded when it
        // closes.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t(msg_uuid, msg_id, msg_subid, type, sender, send_time, info)");
        // The row has the very type being searched for, so only the exclusion can explain an empty
        // result.
        db.execSQL("INSERT INTO t VALUES('u1', 1, 0, " + SearchApi.FtsMsgType.combined.getValue() + ", 2, 1000, 'a')");
        try (Cursor c = db.rawQuery(String.format(query.sqlText, "t"), null)) {
            assertEquals(0, c.getCount());
        }
    }
}
