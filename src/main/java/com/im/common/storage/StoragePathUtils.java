package com.im.common.storage;

import com.zenlenix.utils.ApplicationUtil;

/**
 * Storage folders that exist whatever the state of the external storage.
 */
public class StoragePathUtils {

    /**
     * The app's private files folder, used when no account folder can be made.
     */
    public static String getDefaultDir() {
        return ApplicationUtil.getContext().getFilesDir().getAbsolutePath();
    }
}
