package com.zenlenix.database.util;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An unbounded queue that hands out its elements in batches.
 */
public class CacheQueue<T> {
    private final LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<>();

    public void put(T item) throws InterruptedException {
        queue.put(item);
    }

    /**
     * Moves up to max elements, oldest first, into out and returns how many were moved.
     */
    public int takeAll(List<T> out, int max) {
        return queue.drainTo(out, max);
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }
}
