package com.zenlenix.utils;

/** The app's log (LogUtils) under the name the connection code uses. */
public class AppLog extends LogUtils {
}
