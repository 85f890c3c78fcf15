/*
 * Orders recently used files newest first by negating Long.compare on getLastUsed: for lastUsed
 * 200 against 100 it returns -1, so 200 comes first.
 */
package com.im.common.media.file.browser.sort;

import com.zenlenix.database.RecentUseFile;

import java.util.Comparator;

/**降序排列，lastUsed时间越大的排序越靠前，降序**/
public class DescendingTimeComparator implements Comparator<RecentUseFile> {

    @Override
    public int compare(RecentUseFile lhs, RecentUseFile rhs) {

            return -Long.compare(lhs.getLastUsed(), rhs.getLastUsed());

    }
}
