// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
// cannot load here: the disk I/O error.
package net.sqlcipher.database;

public class SQLiteDiskIOException extends SQLiteException {
    public SQLiteDiskIOException() {
    }

    public SQLiteDiskIOException(String error) {
        super(error);
    }
}
