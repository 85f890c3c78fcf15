package com.im;

/**
 * Build switches of the app's own code; DEBUG follows the build type (app.config.AppConfig2).
 */
public final class AppConfig {
    public static final Boolean DEBUG = app.config.AppConfig2.isDebug;
}
