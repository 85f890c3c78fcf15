/*
 * Abstract runnable task that carries a priority, a type flag, a state and a name; subclasses
 * implement run and getData. Tasks order by ascending priority value, so a natural-ordering
 * priority queue yields LEVEL_LOW tasks before LEVEL_HIGH ones.
 */
package com.im.chat.signal;

import androidx.annotation.NonNull;

public abstract class PriorityTask<T> implements Runnable, Comparable<PriorityTask>  {

    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_HIGH = 2;

    public static final int FLAG_FIRST = 1;
    public static final int FLAG_SECOND = 2;
    public static final int FLAG_THIRD = 4;

    /**
     * 优先级
     */
    protected int priority = LEVEL_HIGH;

    /**
     * Starts at MODE_NONE and changes only through setState.
     */
    protected int state = MODE_NONE;

    protected int type;

    protected String name;

    public PriorityTask(int priority) {
        // A priority of 0 keeps the default LEVEL_HIGH.
        this.priority = priority != 0 ? priority : this.priority;
    }

    public PriorityTask(int priority, int flag) {
        this(priority);
        // The FLAG constants are distinct bits (1, 2, 4), so they can be combined with bitwise OR.
        this.type = flag;
    }

    /**
     * 计算任务
     * @return 任务结果
     */
    public abstract T getData();

    @Override
    public int compareTo(@NonNull PriorityTask o) {
        // For example, LEVEL_LOW compared with LEVEL_HIGH gives 1 - 2 = -1, so the low task sorts
        // first.
        return this.priority - (o.priority);
    }

    protected int getState() {
        return this.state;
    }

    protected void setState(int state) {
        this.state = state;
    }
}
