/*
 * Write task carrying a list of SearchData and a listener; TaskDispatcher sends every DataTask
 * through its single queue, one per callback.
 */
package com.zenlenix.database.search.tasks;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.data.SearchData;

import java.util.List;

public class DataTask extends WriteTask {
    public List<SearchData> results;
    public final SearchApi.SearchCallback listener;

    public DataTask(int action, List<SearchData> results, SearchApi.SearchCallback listener) {
        this.type = action;
        this.results = results;
        this.listener = listener;
    }
}
