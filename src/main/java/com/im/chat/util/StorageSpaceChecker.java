/*
 * Watches free space on the data partition through a lazily created singleton. checkLowStorage
 * reads the free bytes in a background task. When the result is 100MB or less, it shows
 * LowStorageDialog on the main thread, and that dialog ends the app once a button is pressed.
 */
package com.im.chat.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.TaskRunner;

import java.io.File;

/**
 * Checks for low storage notifications
 *
 */
public class StorageSpaceChecker {
    private static final long MIN_FREE_BYTES = 0; // 0MB

    /**
     * 104857600 equals 100 × 1024 × 1024.
     */
    private static final long LOW_STORAGE_THRESHOLD = 104857600L; // 100MB

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static StorageSpaceChecker instance;

    private StorageSpaceChecker(){}

    public static StorageSpaceChecker getInstance () {
        if (instance == null) {
            synchronized (StorageSpaceChecker.class) {
                if (instance == null) {
                    instance = new StorageSpaceChecker();
                }
            }
        }
        return instance;
    }

    /**
     * Free bytes are the available blocks times the block size, read for the data directory.
     */
    private long getAvailableBytes() {
        File file = Environment.getDataDirectory();
        StatFs stat= new StatFs(file.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // 剩余空间大小。
        long availableSize = availableBlocks * blockSize;
        // MIN_FREE_BYTES is 0, so the sum is just the available size.
        return MIN_FREE_BYTES + availableSize;
    }

    private void showLowStorageDialog(final Context context) {
        // The dialog must be built on the main thread, so calls from other threads are posted
        // there.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            new LowStorageDialog().showStorageWarning(context);
        } else {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    new LowStorageDialog().showStorageWarning(context);
                }
            });
        }
    }

    public void checkLowStorage(final Context context) {
        TaskRunner.execute(true, new TaskRunner.TaskCallback(null) {
            @Override
            public Object run(Object data) throws InterruptedException {
                return getAvailableBytes();
            }

            @Override
            public void onResult(Object result) {
                // The test is strictly greater than, so exactly 100MB free still shows the dialog.
                // The result is the boxed long returned by run.
                if((long)result > LOW_STORAGE_THRESHOLD) {  // 足够的空间

                } else {
                    showLowStorageDialog(context);
                }
            }

            @Override
            public void onInterrupted(Object result) {

            }
        });


    }
}
