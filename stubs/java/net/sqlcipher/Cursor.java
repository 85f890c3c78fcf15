// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
// cannot load here: SQLCipher's cursor type, an android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
