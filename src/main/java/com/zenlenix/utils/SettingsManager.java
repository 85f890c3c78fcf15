package com.zenlenix.utils;

/** TaskRunner under the name the settings code uses; a queue is a pool of the given size. */
public class SettingsManager extends TaskRunner {
    public static void registerQueue(String tag, int size) {
        setPoolSize(tag, size);
    }
}
