// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher), whose native library
// cannot load here: the build constants of the library.
package net.sqlcipher;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
