/*
 * Orders local files by getSize. It first groups folders before or after files according to
 * foldersFirst, then orders by size within the same kind, ascending or descending.
 */
package com.im.common.media.file.browser.sort;

import android.annotation.TargetApi;
import android.os.Build;

import com.im.common.media.file.browser.LocalFile;

import java.util.Comparator;

public class FileSizeComparator implements Comparator<LocalFile> {
        boolean foldersFirst;
        boolean ascending;

        public FileSizeComparator(boolean foldersFirst, boolean ascending) {
            this.foldersFirst = foldersFirst;
            this.ascending = ascending;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public int compare(LocalFile lhs, LocalFile rhs) {
            // A folder against a file is settled here by kind alone; sizes only matter between two
            // folders or two files.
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
                    // For sizes 10 and 20 this gives -1 ascending; the negation below gives 1
                    // descending, which puts 20 first.
                    return Long.compare(lhs.getSize(), rhs.getSize());
                }
            } else {
                if (!(lhs.isFolder() ^ rhs.isFolder())) {
                    return -Long.compare(lhs.getSize(), rhs.getSize());
                }
            }
            return 0;
        }

    }
