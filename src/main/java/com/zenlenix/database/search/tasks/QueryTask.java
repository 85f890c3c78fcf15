package com.zenlenix.database.search.tasks;

import com.zenlenix.database.search.SearchApi;

import java.util.List;

/**
 * A search over the full-text index with its criteria; the result goes to callback. The two id
 * lists are read under the names of each task: senders to include or exclude, and the sub dialogs
 * or senders to match.
 */
public abstract class QueryTask<T> extends Task2 {
    public final List<String> dialogIds;
    public final String keyword;
    public final List<SearchApi.FtsMsgType> msgTypes;
    public final List<Long> senderIds;
    public final List<Long> exceptSenders;
    public final List<Long> chatIds;
    public final List<Long> senders;
    public final Long startTime;
    public final Long endTime;
    public final Integer limit;
    public final Callback2<T> callback;

    public QueryTask(List<String> dialogIds, String keyword, List<SearchApi.FtsMsgType> msgTypes, List<Long> firstIds,
                     List<Long> secondIds, Long startTime, Long endTime, Integer limit, Callback2<T> callback) {
        this.dialogIds = dialogIds;
        this.keyword = keyword;
        this.msgTypes = msgTypes;
        this.senderIds = firstIds;
        this.exceptSenders = firstIds;
        this.chatIds = secondIds;
        this.senders = secondIds;
        this.startTime = startTime;
        this.endTime = endTime;
        this.limit = limit;
        this.callback = callback;
    }
}
