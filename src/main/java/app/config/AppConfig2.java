/*
 * Compile-time build constants mark a release, non-debug build and record its package name and a
 * default flag that is off.
 */
package app.config;

/**
 * Build configuration constants.
 */

public final class AppConfig2 {
  public static final boolean isDebug = false;
  public static final java.lang.String packageName = "com.velraro";
  public static final java.lang.String buildType = "release";
  public static final Boolean defaultFlag = false;

}
