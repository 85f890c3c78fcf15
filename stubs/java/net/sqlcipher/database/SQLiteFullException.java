// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
// cannot load here: the "database or disk is full" error.
package net.sqlcipher.database;

public class SQLiteFullException extends SQLiteException {
    public SQLiteFullException() {
    }

    public SQLiteFullException(String error) {
        super(error);
    }
}
