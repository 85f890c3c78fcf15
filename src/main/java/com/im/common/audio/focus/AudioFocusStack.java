/*
 * Keeps a stack of focus handlers keyed by an int priority, with the top entry at the end of the
 * list. Both collections are static, so every instance shares one stack. Handlers are held through
 * weak references. getTop prunes entries whose handler was collected or whose priority is 0 before
 * it answers.
 */
package com.im.common.audio.focus;

import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioFocusStack {


    private static HashMap<Integer, WeakReference<AudioFocusHandler>> listeners = new HashMap<>();
    private static List<Integer> priorities = new ArrayList<>();

    public AudioFocusStack() {
    }

    public synchronized void addListener(int priority, AudioFocusHandler focusHandler) {
        listeners.put(priority, new WeakReference<>(focusHandler));
        if (priorities.contains(priority)) {
            // Boxing to Integer makes remove drop that value rather than the element at that
            // index.
            priorities.remove(new Integer(priority));
        }
        priorities.add(priority);
    }

    public synchronized Pair<Integer, AudioFocusHandler> getTop() {
        if (priorities.size() == 0) return null;
        int priority = priorities.get(priorities.size() - 1);

        // Entries with priority 0 (NON) and handlers already garbage collected are removed, and
        // the search repeats below them; null means the stack emptied.
        if (priority == 0) {
            removeListener(priority);
            return getTop();
        }
        AudioFocusHandler h = listeners.get(priority).get();
        if (h == null) {
            removeListener(priority);
            return getTop();
        }
        return new Pair<>(priority, h);
    }

    /**
     * 插入到第一个优先级低于它的元素之前，没有则放在栈底
     */
    public synchronized void insertSorted(int priority, AudioFocusHandler focusListener) {

        listeners.put(priority, new WeakReference<>(focusListener));

        if (priorities.contains(priority)) {
            priorities.remove(new Integer(priority));
        }
        int insertPos = 0;
        // Scans from the top down for the first entry whose level is lower than the new one and
        // inserts just above it. Equal levels do not stop the scan, so a new entry goes below
        // existing entries of its level. Example: levels [1, 5] and a new level 3: i=1 fails, i=0
        // gives insertPos 1, and the result is [1, 3, 5].
        for (int i = priorities.size() - 1; i >= 0; i--) {
            int priorityAtI = priorities.get(i);
            int level = AudioFocusManager.priorityOf(priority);
            int otherLevel = AudioFocusManager.priorityOf(priorityAtI);
            if (level > otherLevel) {
                insertPos = i + 1;
                break;
            }
        }
        priorities.add(insertPos, priority);
    }

    public synchronized void removeListener(int priority) {
        // Removes the priority by value and drops its mapped handler too.
        priorities.remove(new Integer(priority));
        listeners.remove(priority);
    }

}
