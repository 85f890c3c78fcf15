package com.lorrotor.utilities;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A single background thread that runs the waiting runnable of the highest priority first, and those of
 * one priority in the order they were posted.
 */
public class DispatchQueuePriority {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private final ThreadPoolExecutor executor;

    public DispatchQueuePriority(String name) {
        executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<>(),
                runnable -> new Thread(runnable, name));
    }

    /** Queues the runnable and returns the queued task, which cancelRunnable takes back out. */
    public Runnable postRunnable(Runnable runnable, int priority) {
        PriorityRunnable task = new PriorityRunnable(runnable, priority);
        executor.execute(task);
        return task;
    }

    /** Takes the queued task (or the runnable that postRunnable queued) out, if it has not started. */
    public void cancelRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        executor.getQueue().removeIf(task -> task == runnable || ((PriorityRunnable) task).runnable == runnable);
    }

    private static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
        final Runnable runnable;
        final int priority;
        final long sequence = SEQUENCE.getAndIncrement();

        PriorityRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityRunnable other) {
            if (priority != other.priority) {
                return Integer.compare(other.priority, priority);
            }
            return Long.compare(sequence, other.sequence);
        }
    }
}
