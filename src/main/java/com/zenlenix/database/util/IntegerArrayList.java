/*
 * Mirrors add, addAll, clear and both remove forms onto stringList. getStringList then returns the
 * same values as decimal strings in the same order. Other ArrayList mutators are not overridden
 * and leave stringList unchanged.
 */
package com.zenlenix.database.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Integer list that keeps a parallel list of the values as strings.
 */

public class IntegerArrayList extends ArrayList<Integer> {

    /**
     * Index i holds the text of element i. A null element becomes "null".
     */
    List<String> stringList = new ArrayList<>();

    @Override
    public boolean addAll(@NonNull Collection<? extends Integer> ts) {

        Iterator<? extends Integer> iterator = ts.iterator();
        while (iterator.hasNext()) {
            Integer uid = iterator.next();
            stringList.add(uid + "");
        }
        return super.addAll(ts);
    }

    @Override
    public void clear() {
        super.clear();
        stringList.clear();
    }

    public List<String> getStringList() {
        return stringList;
    }

    @Override
    public boolean add(Integer integer) {
        stringList.add(integer + "");
        return super.add(integer);
    }

    @Override
    public Integer remove(int index) {
        // The string is removed first, so an out-of-range index throws before either list changes.
        stringList.remove(index);
        return super.remove(index);
    }

    @Override
    public boolean remove(@Nullable Object o) {
        boolean removed = super.remove(o);
        if (removed) {
            // Because both lists share the same order, removing the first string equal to the text
            // of o, for example "5", matches the element that super.remove dropped.
            stringList.remove(o + "");
        }
        return removed;
    }
}
