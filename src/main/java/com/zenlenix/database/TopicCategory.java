package com.zenlenix.database;

import java.io.Serializable;

/**
 * A topic category of a group with topics. Kept in TopicCategoryInfo (stored as JSON with the
 * conversation). closed is the local collapsed state of the category in the topic list.
 */
public class TopicCategory implements Serializable {
    private String id;
    private String name;
    private boolean closed;

    public TopicCategory() {
    }

    public TopicCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public String toString() {
        return "TopicCategory{id='" + id + "', name='" + name + "', closed=" + closed + '}';
    }
}
