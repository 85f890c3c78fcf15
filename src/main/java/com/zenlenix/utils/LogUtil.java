package com.zenlenix.utils;

/** The app's log (LogUtils) under the name some callers use. */
public class LogUtil extends LogUtils {
}
