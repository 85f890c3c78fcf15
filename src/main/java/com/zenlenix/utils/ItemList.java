package com.zenlenix.utils;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A list of items that can be walked while the action adds or removes items: the walk goes over a copy.
 * Not synchronized; callers lock it.
 */
public class ItemList<T> {
    private final ArrayList<T> items = new ArrayList<>();

    public void add(T item) {
        items.add(item);
    }

    public boolean remove(T item) {
        return items.remove(item);
    }

    public void forEachItem(Function1<T, Unit> action) {
        for (T item : new ArrayList<>(items)) {
            action.invoke(item);
        }
    }
}
