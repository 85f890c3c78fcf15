package com.zenlenix.utils;

/** The file helpers of AppFileUtils under the name some callers use. */
public class FileUtil extends AppFileUtils {
    public static boolean exists(String path) {
        return pathExists(path);
    }
}
