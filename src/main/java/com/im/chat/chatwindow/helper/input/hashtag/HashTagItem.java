/*
 * Holds one recent hash tag with a time value. Equality and hashing use only the tag.
 */
package com.im.chat.chatwindow.helper.input.hashtag;

import java.util.Objects;

public class HashTagItem {

    private String tag;
    private long time;

    public HashTagItem(String tag, long time) {
        this.tag = tag;
        this.time = time;
    }

    public String getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Two items with the same tag but different times are equal, so list removal and contains
     * checks ignore the time.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        HashTagItem other = (HashTagItem) obj;
        return Objects.equals(this.tag, other.tag);
    }

    @Override
    public int hashCode() {
        return tag != null ? tag.hashCode() : 0;
    }

}
