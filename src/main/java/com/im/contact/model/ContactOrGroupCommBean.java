package com.im.contact.model;

/**
 * One entry of the recent contacts and groups list, ordered by the time it was last opened.
 */
public class ContactOrGroupCommBean {
    private int id;
    private String name;
    private boolean group;
    private long clickTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }

    /**
     * Second line shown under a group's name in the recent list; null when none was given.
     */
    private String describe;

    public String getDescribe() {
        return describe;
    }
}
