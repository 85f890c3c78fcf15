package com.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListDiffer {
    /**
     * These constants double as indexes into the list that diff returns, so they must stay 0, 1,
     * 2.
     */
    public static final int UPDATED = 0;
    public static final int REMOVED = 1;
    public static final int ADDED = 2;

    /**
     * items that exists in both lists are not considered moves
     * @param oldList list1 before diff
     * @param newList list2 after diff
     * @param <T> List item type
     * @return 差异,分为[更新, 删除, 增加]三组
     */
    public static <T> List<List<T>> diff(List<T> oldList, List<T> newList) {
        List<List<T>> diff = new ArrayList<>(3);
        for (int i = UPDATED; i <= ADDED; i++) {
            diff.add(new ArrayList<>());
        }
        Map<T, T> objectMap = new HashMap<>();
        for (T t : oldList) {
            objectMap.put(t, t);
        }
        for (T t : newList) {
            if (objectMap.containsKey(t)) {
                T old = objectMap.get(t);
                if (!old.equals(t)) {
                    diff.get(UPDATED).add(t);
                }
                objectMap.remove(t);
            } else {
                diff.get(ADDED).add(t);
            }
        }
        // iterate through the left objects in the old list, they are deletions
        for (Map.Entry<T, T> e : objectMap.entrySet()) {
            diff.get(REMOVED).add(e.getValue());
        }
        return diff;
    }

    public interface Keyed<T> {
        T getKey();
    }

    /**
     * Items are matched by getKey, and equals then decides UPDATED. If old items share a key, the
     * last one wins.
     */
    public static <M, T extends Keyed<M>> List<List<T>> diffKeyed(List<T> oldList, List<T> newList) {
        List<List<T>> diff = new ArrayList<>(3);
        for (int i = UPDATED; i <= ADDED; i++) {
            diff.add(new ArrayList<>());
        }
        Map<M, T> objectMap = new HashMap<>();
        for (T t : oldList) {
            objectMap.put(t.getKey(), t);
        }
        for (T t : newList) {
            M key = t.getKey();
            if (objectMap.containsKey(key)) {
                T old = objectMap.get(key);
                if (!old.equals(t)) {
                    diff.get(UPDATED).add(t);
                }
                objectMap.remove(key);
            } else {
                diff.get(ADDED).add(t);
            }
        }
        // iterate through the left objects in the old list, they are deletions
        for (Map.Entry<M, T> e : objectMap.entrySet()) {
            diff.get(REMOVED).add(e.getValue());
        }
        return diff;
    }
}
