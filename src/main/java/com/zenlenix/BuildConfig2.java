/*
 * Fixed build constants for a release build with no flavor, exposed as static fields.
 */
package com.zenlenix;

public final class BuildConfig2 {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenlenix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final Boolean DEBUG_BOXED = false;
}
