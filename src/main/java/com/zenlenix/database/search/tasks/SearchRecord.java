/*
 * Write task that carries one SearchData record, with the task id stored in the inherited type
 * field.
 */
package com.zenlenix.database.search.tasks;

import com.zenlenix.database.search.data.SearchData;

public class SearchRecord extends WriteTask {

    public SearchData searchData;

    public SearchRecord(int taskId, SearchData data) {
        this.type = taskId;
        this.searchData = data;
    }

}
