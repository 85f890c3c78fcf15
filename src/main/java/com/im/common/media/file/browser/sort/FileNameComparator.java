/*
 * Orders local files by name with a Chinese-locale Collator. It first separates folders from
 * files, then compares names within the same kind in the chosen direction.
 */
package com.im.common.media.file.browser.sort;

import android.text.TextUtils;

import com.im.common.media.file.browser.LocalFile;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class FileNameComparator implements Comparator<LocalFile> {
        /**
         * When false, files come before folders.
         */
        boolean foldersFirst;
        boolean ascending;

        public FileNameComparator(boolean foldersFirst, boolean ascending) {
            this.foldersFirst = foldersFirst;
            this.ascending = ascending;
        }

        @Override
        public int compare(LocalFile lhs, LocalFile rhs) {
            // A new Collator is fetched on every comparison.
            Collator comp = Collator.getInstance(Locale.CHINA);
            // With foldersFirst, a folder against a file returns -1 so folders lead; the else
            // branch flips both signs.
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
                    // Ascending puts empty or null names first: an empty name against a gives -1,
                    // and two empty names give 0.
                    if (TextUtils.isEmpty(lhs.getName())) {
                        return TextUtils.isEmpty(rhs.getName()) ? 0 : -1;
                    }
                    if (TextUtils.isEmpty(rhs.getName())) {
                        return 1;
                    }
                    return comp.compare(lhs.getName(), rhs.getName());
                }
            } else {
                if (!(lhs.isFolder() ^ rhs.isFolder())) {
                    // Descending mirrors this, so empty names go last, and the collator result is
                    // negated.
                    if (TextUtils.isEmpty(lhs.getName())) {
                        return TextUtils.isEmpty(rhs.getName()) ? 0 : 1;
                    }
                    if (TextUtils.isEmpty(rhs.getName())) {
                        return -1;
                    }
                    return -comp.compare(lhs.getName(), rhs.getName());
                }
            }
            return 0;
        }

    }
