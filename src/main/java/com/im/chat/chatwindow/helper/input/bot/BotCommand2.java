/*
 * Mutable holder for one bot command (name, description, numeric id and avatar string), which
 * BotView lists, filters and reports on tap.
 */
package com.im.chat.chatwindow.helper.input.bot;

public class BotCommand2 {
    private String name;
    private String desc;
    /**
     * BotView loads a row's avatar from this id as a decimal string, not from avatar.
     */
    private long id;
    private String avatar;

    public BotCommand2(String name, String desc, long id, String avatar) {
        this.name = name;
        this.desc = desc;
        this.id = id;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setId(long id) {
        this.id = id;
    }
}
