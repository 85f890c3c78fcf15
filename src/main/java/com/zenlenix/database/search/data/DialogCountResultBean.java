/*
 * Holds one dialog's search match result: a match count, one matched record and a list of
 * combined-message matches, with lookups over both by UUID.
 */
package com.zenlenix.database.search.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DialogCountResultBean implements Serializable {
    public long matchCount;
    public SearchData singleOneData;
    public List<SearchData> combineMatchList;
    public String dialogId;

    public DialogCountResultBean() {
        matchCount = 0;
    }

    /**
     * Collects UUIDs in a HashSet, so duplicates collapse and the returned order is not fixed.
     * singleOneData counts only when it is a combined message, while every list entry counts
     * whatever its type.
     */
    public List<String> getCombineUuidList() {
        Set<String> uuidList = new HashSet<>();
        if (singleOneData != null && singleOneData.isCombinedMessage()) {
            uuidList.add(singleOneData.mUUID);
        }
        if (combineMatchList != null && combineMatchList.size() > 0) {
            for (SearchData data : combineMatchList) {
                uuidList.add(data.mUUID);
            }
        }

        return new ArrayList<>(uuidList);
    }

    /**
     * Checks singleOneData first, whatever its type, then the list in order, and returns the first
     * UUID match; null when nothing matches.
     */
    public SearchData getSearchData(String uuid) {
        if (singleOneData != null && TextUtils.equals(singleOneData.mUUID, uuid)) {
            return singleOneData;
        }
        if (combineMatchList != null && combineMatchList.size() > 0) {
            for (SearchData data : combineMatchList) {
                if (TextUtils.equals(data.mUUID, uuid)) {
                    return data;
                }
            }
        }
        return null;
    }
}
