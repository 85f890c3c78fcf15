package com.zenlenix.utils;

/** The file helpers of AppFileUtils under the name some callers use. */
public class FileUtils extends AppFileUtils {
    public static boolean isFileExists(String path) {
        return isRegularFile(path);
    }
}
