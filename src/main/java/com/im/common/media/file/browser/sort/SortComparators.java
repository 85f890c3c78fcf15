package com.im.common.media.file.browser.sort;

import com.im.common.media.file.browser.LocalFile;

import java.util.Comparator;

/**
 * The comparator for a browser sort mode: 1 name ascending, 3 name descending, 5 size ascending,
 * 7 size descending, 9 time ascending, 11 time descending. Folders always come first.
 */
public class SortComparators {

    public static Comparator<LocalFile> forMode(int sortMode) {
        switch (sortMode) {
            case 3:
                return new FileNameComparator(true, false);
            case 5:
                return new FileSizeComparator(true, true);
            case 7:
                return new FileSizeComparator(true, false);
            case 9:
                return new FileTimeComparator(true, true);
            case 11:
                return new FileTimeComparator(true, false);
            case 1:
            default:
                return new FileNameComparator(true, true);
        }
    }
}
