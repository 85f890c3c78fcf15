/*
 * Lazily creates one shared instance holding a timeout value. It also defines an entry type that
 * sums the disk sizes reported for a name and a path, and maps a limit index to a byte count.
 */
package com.im.setting.dataManager;

import com.zenlenix.utils.AppFileUtils;

public class CacheConfig {
    private final String TAG = CacheConfig.class.getSimpleName();
    private static volatile CacheConfig instance = null;

    private int timeoutMillis = 15000;

    /**
     * Both sizes are measured once, in the constructor, from the name and path strings.
     * getTotalSize only adds the two stored values, so later changes to the files are not
     * reflected.
     */
    class FileSizeEntry {
        public String name;
        long nameSize; // 文件名字所占磁盘
        public String path;
        long pathSize; // 文件路径所占磁盘

        public boolean selected; // 是否选中

        FileSizeEntry(String name, String path) {
            this.name = name;
            this.nameSize = AppFileUtils.getFileSize(this.name);
            this.path = path;
            this.pathSize = AppFileUtils.getFileSize(this.path);
        }

        long getTotalSize() {
            return pathSize + nameSize;
        }
    }

    private CacheConfig() {
    }

    public static CacheConfig getInstance() {
        if (instance == null) {
            synchronized (CacheConfig.class) {
                if (instance == null) {
                    instance = new CacheConfig();
                }
            }
        }
        return instance;
    }


    private void clearPending() {

    }

    /**
     * Shifting by 20 multiplies by 1,048,576, so index 0 gives 5,242,880 bytes. Indices 1 and 2
     * give 16 and 32 times that unit, and any other index gives 0.
     */
    private int getLimitBytes(int index) {
        switch (index) {
            case 0:
                return 5 << 20; // 5M
            case 1:
                return 16 << 20; // 16M
            case 2:
                return 32 << 20; // 32M
            default:
                return 0;
        }
    }
}
