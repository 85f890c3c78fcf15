/*
 * Orders local files by getLastModified. It first groups folders before or after files according
 * to foldersFirst, then orders by modification time within the same kind, ascending or descending.
 */
package com.im.common.media.file.browser.sort;

import android.annotation.TargetApi;
import android.os.Build;

import com.im.common.media.file.browser.LocalFile;

import java.util.Comparator;

public class FileTimeComparator implements Comparator<LocalFile> {
        boolean foldersFirst;
        boolean ascending;

        public FileTimeComparator(boolean foldersFirst, boolean ascending) {
            this.foldersFirst = foldersFirst;
            this.ascending = ascending;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public int compare(LocalFile lhs, LocalFile rhs) {
            // With foldersFirst, a folder against a file returns -1 so folders lead; otherwise the
            // signs flip.
            if (foldersFirst) {
                if (!lhs.isFolder() && rhs.isFolder())
                    return 1;
                if (lhs.isFolder() && !rhs.isFolder())
                    return -1;
            } else {
                if (!lhs.isFolder() && rhs.isFolder())
                    return -1;
                if (lhs.isFolder() && !rhs.isFolder())
                    return 1;
            }
            if (ascending) {
                if (!(lhs.isFolder() ^ rhs.isFolder())) {
                    // For times 100 and 300 this gives -1, so older entries come first; the
                    // negated branch below puts 300 first.
                    return Long.compare(lhs.getLastModified(), rhs.getLastModified());
                }
            } else {
                if (!(lhs.isFolder() ^ rhs.isFolder())) {
                    return -Long.compare(lhs.getLastModified(), rhs.getLastModified());
                }
            }
            return 0;
        }

    }
