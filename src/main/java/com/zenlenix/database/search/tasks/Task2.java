/*
 * Base for jobs a TaskLoop runs against the search database; cancel() only sets a volatile flag
 * that execute implementations must check themselves, and CompleteCallback adds an end-of-results
 * signal.
 */
package com.zenlenix.database.search.tasks;

import com.zenlenix.database.search.ftsdb.SearchFtsDb;

/**
 * 本地数据库中糅合的抽象，各种子类呈现执行任务的实体
 */
public abstract class Task2 {
    public String taskId = null;
    public volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }
    public abstract void execute(SearchFtsDb database);

    public interface Callback2<T> {
        void onSuccess(T result);
        void onError();
    }

    public abstract static class CompleteCallback<T> implements Callback2<T> {
        public abstract void onComplete();
    }
}
