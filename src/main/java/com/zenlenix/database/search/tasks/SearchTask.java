/*
 * Abstract Task2 base holding a search's keyword, dialog ids, type, filter, time range, sender,
 * limit and callback as public fields set once by the constructor.
 */
package com.zenlenix.database.search.tasks;

import com.zenlenix.database.search.SearchApi;

import java.util.List;

public abstract class SearchTask<T> extends Task2 {
    public String keyword;
    public List<String> dialogIds;
    public SearchApi.FtsMsgType msgType;
    public String filter;
    public Long startTime;
    public Long endTime;
    public Integer limit;
    public Long senderId;
    /**
     * Stored as the raw Callback2 type, so the T given to the constructor is not kept on the
     * field.
     */
    public Task2.Callback2 callback;

    public SearchTask(String keyword, List<String> dialogIds, String filter, SearchApi.FtsMsgType type,
                      Long startTime, Long endTime, Long senderId, Integer limit, Callback2<T> callback) {
        this.keyword = keyword;
        this.filter = filter;
        this.msgType = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.senderId = senderId;
        this.limit = limit;
        this.callback = callback;
        this.dialogIds = dialogIds;
    }
}
