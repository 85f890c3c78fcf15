/*
 * Maps RowDialogPinMsg objects to the dialog_pin_msg table, which holds one optional MESSAGE_ID
 * per DIALOG_ID, the text primary key. AbstractDao uses the bind and read methods to move the two
 * fields between entity and row. This DAO also keeps the DaoSession it was built with and hands it
 * to each entity in attachEntity.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowDialogPinMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "dialog_pin_msg".
*/
public class RowDialogPinMsgDao extends AbstractDao<RowDialogPinMsg, String> {

    public static final String TABLENAME = "dialog_pin_msg";

    /**
     * Properties of entity RowDialogPinMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DialogId = new Property(0, String.class, "dialogId", true, "DIALOG_ID");
        public final static Property MessageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes null to the entity.
     */
    private DaoSession daoSession;

    public RowDialogPinMsgDao(DaoConfig config) {
        super(config);
    }

    public RowDialogPinMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DIALOG_ID is TEXT PRIMARY KEY NOT NULL, so each dialog has at most one row, and a plain
        // insert of a duplicate dialogId fails on the key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"dialog_pin_msg\" (" + //
                "\"DIALOG_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: dialogId
                "\"MESSAGE_ID\" TEXT);"); // 1: messageId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"dialog_pin_msg\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowDialogPinMsg entity) {
        // Cleared before binding so that a null messageId leaves position 2 NULL rather than an
        // earlier value. A null dialogId leaves the NOT NULL key unbound, and the write fails.
        stmt.clearBindings();
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(1, dialogId);
        }
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowDialogPinMsg entity) {
        // Same bindings for the platform statement type; keep this in step with the other
        // overload.
        stmt.clearBindings();
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(1, dialogId);
        }
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }
    }

    @Override
    protected final void attachEntity(RowDialogPinMsg entity) {
        // The base attach step runs first, then the entity receives the session stored in this
        // DAO.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RowDialogPinMsg readEntity(Cursor cursor, int offset) {
        // Both columns go through isNull checks, so either field of the built entity may be null.
        RowDialogPinMsg entity = new RowDialogPinMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // dialogId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // messageId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowDialogPinMsg entity, int offset) {
        entity.setDialogId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(RowDialogPinMsg entity, long rowId) {
        // The key is the caller-supplied dialogId; the generated rowId is not used.
        return entity.getDialogId();
    }

    @Override
    public String getKey(RowDialogPinMsg entity) {
        if (entity != null) {
            return entity.getDialogId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowDialogPinMsg entity) {
        // Always throws for this string-keyed entity, so callers relying on hasKey get
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
