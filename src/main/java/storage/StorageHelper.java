package storage;

import android.os.StatFs;
import android.text.TextUtils;

/**
 * Sizes of a storage volume, looked up by a path on it.
 */
public class StorageHelper {

    /**
     * Total bytes of the volume holding path, or the bytes in use when used is true. 0 when the
     * path is empty or cannot be read.
     */
    public static long getStorageSize(String path, boolean used) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSizeLong();
            long total = stat.getBlockCountLong() * blockSize;
            if (!used) {
                return total;
            }
            return total - stat.getAvailableBlocksLong() * blockSize;
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
