/*
 * Groups MonitoredTask instances by string key so that every task under a key can be cancelled
 * together, or only those that have run past a time limit. Each key maps to an ItemList in a
 * ConcurrentHashMap; each read or change of a list happens while holding that list's monitor, and
 * new lists are created under a lock on the map. addTask stamps the task's start time before
 * storing it, and that stamp is what cancelOverdueTasks measures against.
 */
package com.zenlenix.utils;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;

public class RunningTaskManager {
    private static final String TAG = "RunningTaskManager";
    private final Map<String, ItemList<MonitoredTask>> taskMap;

    public RunningTaskManager() {
        taskMap = new ConcurrentHashMap<>();
    }

    private static Unit cancelTaskInstance(MonitoredTask monitoredTask) {
        monitoredTask.cancel();
        // Returns null for the Kotlin Unit so the method reference matches a Unit-returning
        // callback.
        return null;
    }

    public void cancelTask(String key) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        ItemList<MonitoredTask> tasks = taskMap.get(key);
        if(tasks != null) {
            synchronized (tasks) {
                tasks.forEachItem(RunningTaskManager::cancelTaskInstance);
            }
        }
    }

    private static Unit cancelIfTimeout(long timeThreshhold, MonitoredTask monitoredTask) {
        // Tasks already canceling are skipped so cancel is not repeated; e.g. with a 5000 ms
        // threshold, a task started 6000 ms ago that is not canceling gets cancelled.
        if(monitoredTask.getRunningTimes() >= timeThreshhold && !monitoredTask.isCanceling()) {
            monitoredTask.cancel();
        }
        return null;
    }

    public void cancelOverdueTasks(String key, long timeThreshhold) {
        ItemList<MonitoredTask> tasks = taskMap.get(key);
        if(tasks != null) {
            synchronized (tasks) {
                tasks.forEachItem(task -> cancelIfTimeout(timeThreshhold, task));
            }
        }
    }
    public void removeTask(String key, MonitoredTask task) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        if(task == null) {
            return;
        }
        ItemList<MonitoredTask> tasks = taskMap.get(key);
        if(tasks != null) {
            synchronized (tasks) {
                tasks.remove(task);
            }
        }
    }

    public void addTask(String key, MonitoredTask task) {
        if(TextUtils.isEmpty(key)) {
            return;
        }
        if(task == null) {
            return;
        }
        task.onTaskStart();

        ItemList<MonitoredTask> tasks = this.taskMap.get(key);
        if(tasks == null) {
            // Double-checked creation: the second lookup under the map lock stops two threads that
            // both saw null from each installing a list and losing the other's task.
            synchronized (this.taskMap) {
                tasks = this.taskMap.get(key);
                if(tasks == null) {
                    tasks = new ItemList<>();
                    this.taskMap.put(key, tasks);
                }
            }
        }
        synchronized (tasks) {
            tasks.add(task);
        }
    }
}
