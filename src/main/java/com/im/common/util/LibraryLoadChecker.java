/*
 * Decides whether a native library is mapped into the current process by reading this process's
 * /proc/<pid>/maps text line by line. The name is first made to end in .so, and then the path part
 * of each line is suffix-matched against it, with the first hit ending the scan. A missing or
 * unreadable maps file and any read error both give false, and each case is logged.
 */
package com.im.common.util;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 功能说明：检测 so 库是否已被加载到进程中，通过 /proc/pid/maps 判断。
 */
public class LibraryLoadChecker {
    /**
     * 日志标签。
     */
    private static final String TAG = "b0";

    /**
     * 判断给定的 so 库是否已加载到当前进程。
     * <p>
     * 读取 /proc/&lt;pid&gt;/maps 文件，逐行扫描以 library.so 路径结尾的行。
     * 能匹配任意完整路径（如 /data/app/lib/arm64/xxx.so），不做包名匹配。
     *
     * @param key 库名（如 libnative.so 或 libnative）
     * @return true 表示已加载，false 表示未加载
     */
    public static boolean isLibraryLoaded(String key) {
        boolean b = false;
        if (TextUtils.isEmpty(key)) {
            return b;
        }

        // For example key "libnative" becomes "libnative.so", while "libnative.so" is kept as it
        // is.
        if (!key.endsWith(".so")) {
            // 传入的是无后缀的版本
            key += ".so";
        }

        int pid = android.os.Process.myPid();
        File file = new File("/proc/" + pid + "/maps");
        if (file.exists() && file.canRead()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int index = line.indexOf("/");
                    // This is a plain suffix test, so key "libfoo.so" also matches
                    // "/data/app/lib/mylibfoo.so". Lines with no slash, such as anonymous
                    // mappings, are skipped.
                    if (index >= 0 && line.substring(index).endsWith(key)) {
                        // 可以匹配任意完整去路径，不做包名路径匹配
                        b = true;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "isLibLoaded: exception", e);
                return false;
            }
        } else {
            LogUtils.error(TAG, "isLibLoaded: error !file.exists() || !file.canRead()");
        }
        return b;
    }

}
