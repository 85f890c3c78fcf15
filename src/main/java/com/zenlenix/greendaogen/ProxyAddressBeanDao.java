/*
 * Stores ProxyAddressBean objects in the proxy_address_bean table, with a Long _id key that SQLite
 * generates on insert. createTable and dropTable manage the schema. The two bindValues overloads
 * copy the six fields into a statement in ordinal order, and readEntity either builds a new bean
 * from a cursor row or refreshes an existing one. After an insert, updateKeyAfterInsert copies the
 * new rowid into the bean, so hasKey is true for it from then on. The Properties ordinals, the
 * CREATE TABLE columns, the bind indexes (ordinal plus one) and the cursor indexes (offset plus
 * ordinal) must stay aligned.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.ProxyAddressBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "proxy_address_bean".
*/
public class ProxyAddressBeanDao extends AbstractDao<ProxyAddressBean, Long> {

    public static final String TABLENAME = "proxy_address_bean";

    /**
     * Properties of entity ProxyAddressBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id, not in the upper-case pattern of the other columns; queries
         * through Properties.Id use that name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProxyIp = new Property(1, String.class, "proxyIp", false, "PROXY_IP");
        public final static Property ProxyPort = new Property(2, int.class, "proxyPort", false, "PROXY_PORT");
        public final static Property Username = new Property(3, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
    }

    /**
     * Null unless the two-argument constructor was used; attachEntity hands whatever is stored
     * here to each bean.
     */
    private DaoSession daoSession;

    public ProxyAddressBeanDao(DaoConfig config) {
        super(config);
    }

    public ProxyAddressBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY AUTOINCREMENT makes _id the rowid alias, so inserting NULL there
        // lets SQLite choose an id larger than any this table has used before.
        db.execSQL("CREATE TABLE " + constraint + "\"proxy_address_bean\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"PROXY_IP\" TEXT," + // 1: proxyIp
                "\"PROXY_PORT\" INTEGER NOT NULL," + // 2: proxyPort
                "\"USERNAME\" TEXT," + // 3: username
                "\"PASSWORD\" TEXT," + // 4: password
                "\"TYPE\" INTEGER NOT NULL);"); // 5: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"proxy_address_bean\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProxyAddressBean entity) {
        // Clearing first means every nullable field left unbound below is written as NULL, not as
        // a value from an earlier bind on the same statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A bean with no id leaves parameter 1 NULL, which makes SQLite generate the key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String proxyIp = entity.getProxyIp();
        if (proxyIp != null) {
            stmt.bindString(2, proxyIp);
        }
        // proxyPort and type are primitive ints in NOT NULL columns, so they are bound
        // unconditionally; for example type, ordinal 5, lands at parameter 6.
        stmt.bindLong(3, entity.getProxyPort());
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
        stmt.bindLong(6, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ProxyAddressBean entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String proxyIp = entity.getProxyIp();
        if (proxyIp != null) {
            stmt.bindString(2, proxyIp);
        }
        stmt.bindLong(3, entity.getProxyPort());
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(4, username);
        }
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
        stmt.bindLong(6, entity.getType());
    }

    @Override
    protected final void attachEntity(ProxyAddressBean entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a row whose _id is NULL; otherwise the long is boxed.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProxyAddressBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order exactly; proxyPort and type are read with getInt and
        // no null check because their columns are NOT NULL.
        ProxyAddressBean entity = new ProxyAddressBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // proxyIp
            cursor.getInt(offset + 2), // proxyPort
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // username
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.getInt(offset + 5) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProxyAddressBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProxyIp(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setProxyPort(cursor.getInt(offset + 2));
        entity.setUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(ProxyAddressBean entity, long rowId) {
        // Writes the generated rowid into the bean so the caller's object carries its new key; the
        // first insert into a table that has never held a row gives rowId 1, so id becomes 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProxyAddressBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProxyAddressBean entity) {
        // A bean counts as stored once it has an id; unlike getKey, a null bean here throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
