/*
 * Collects the match ranges for one search hit: one list per matched field, plus a list of range
 * groups each tagged with a position. Lists are set and read through plain accessors and may stay
 * null. hasResults treats null and empty lists alike. It is true as soon as any one of them holds
 * an entry.
 */
package com.im.search.chat;

import com.im.chat.chatwindow.base.Pair2;

import java.util.List;

public class SearchResultBuckets {
    /**
     * Pairs a position with its own list of ranges.
     */
    public static class RangeGroup {
        public int position;
        public List<Pair2<Integer, Integer>> ranges;
    }

    /**
     * Null until setGroups is called; the setter keeps the caller's list, so later changes to that
     * list show here.
     */
    private List<RangeGroup> groups;

    private List<Pair2<Integer, Integer>> sectionRanges;
    private List<Pair2<Integer, Integer>> nameRanges;
    private List<Pair2<Integer, Integer>> remarkRanges;
    private List<Pair2<Integer, Integer>> phoneRanges;
    private List<Pair2<Integer, Integer>> emailRanges;
    private List<Pair2<Integer, Integer>> summaryRanges;
    private List<Pair2<Integer, Integer>> tagRanges;
    private List<Pair2<Integer, Integer>> contentRanges;

    public List<Pair2<Integer, Integer>> getContentRanges() {
        // Null when never set.
        return contentRanges;
    }


    public List<Pair2<Integer, Integer>> getNameRanges() {
        return nameRanges;
    }

    public void setNameRanges(List<Pair2<Integer, Integer>> nameRanges) {
        this.nameRanges = nameRanges;
    }


    public List<Pair2<Integer, Integer>> getRemarkRanges() {
        return remarkRanges;
    }

    public void setRemarkRanges(List<Pair2<Integer, Integer>> remarkRanges) {
        this.remarkRanges = remarkRanges;
    }

    public List<Pair2<Integer, Integer>> getSectionRanges() {
        return sectionRanges;
    }

    public void setSectionRanges(List<Pair2<Integer, Integer>> sectionRanges) {
        this.sectionRanges = sectionRanges;
    }

    public void setContentRanges(List<Pair2<Integer, Integer>> contentRanges) {
        this.contentRanges = contentRanges;
    }


    public List<Pair2<Integer, Integer>> getTagRanges() {
        return tagRanges;
    }

    public void setTagRanges(List<Pair2<Integer, Integer>> tagRanges) {
        this.tagRanges = tagRanges;
    }

    public List<Pair2<Integer, Integer>> getSummaryRanges() {
        return summaryRanges;
    }

    public void setSummaryRanges(List<Pair2<Integer, Integer>> summaryRanges) {
        this.summaryRanges = summaryRanges;
    }

    public List<Pair2<Integer, Integer>> getEmailRanges() {
        return emailRanges;
    }

    public void setEmailRanges(List<Pair2<Integer, Integer>> emailRanges) {
        this.emailRanges = emailRanges;
    }

    public List<Pair2<Integer, Integer>> getPhoneRanges() {
        return phoneRanges;
    }

    public void setPhoneRanges(List<Pair2<Integer, Integer>> phoneRanges) {
        this.phoneRanges = phoneRanges;
    }

    public List<RangeGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<RangeGroup> groups) {
        this.groups = groups;
    }

    /**
     * Checks each list in turn and returns on the first one that is non-null and non-empty, e.g. a
     * single phone range gives true, and all lists null or empty give false.
     */
    public boolean hasResults() {
        if (nameRanges != null && !nameRanges.isEmpty()) {
            return true;
        }
        if (remarkRanges != null && !remarkRanges.isEmpty()) return true;
        if (phoneRanges != null && !phoneRanges.isEmpty()) return true;
        if (emailRanges != null && !emailRanges.isEmpty()) return true;
        if (summaryRanges != null && !summaryRanges.isEmpty()) return true;
        if (sectionRanges != null && !sectionRanges.isEmpty()) return true;
        // A group counts even when its own range list is empty.
        if (groups != null && !groups.isEmpty()) return true;
        if (tagRanges != null && !tagRanges.isEmpty()) return true;
        // The content list decides the result when every earlier list is null or empty.
        return contentRanges != null && !contentRanges.isEmpty();
    }
}
