/*
 * Mutable holder for one popup menu entry: id, title and count, plus an optional context, a
 * subtitle and a session type. The two-argument constructor sets count to 0; the five-argument one
 * also fills the context and session fields.
 */
package com.im.common.widget.popupmenu;

import android.content.Context;

import com.im.chat.message.constant.SessionTypeEnum;

public class PopupMenuItem {

    public PopupMenuItem(int menuId, int count, String title) {
        this.menuId = menuId;
        this.count = count;
        this.title = title;
    }

    public PopupMenuItem(int menuId, String title) {
        this(menuId, 0, title);
    }

    /**
     * The session id is kept as the subtitle, so getSubtitle returns it.
     */
    public PopupMenuItem(Context context, int menuId, String sessionId, SessionTypeEnum sessionType, String title) {
        this(menuId, title);
        this.context = context;
        this.subtitle = sessionId;
        this.sessionType = sessionType;
    }

    private Context context;

    private String subtitle;

    private SessionTypeEnum sessionType;

    /** 菜单标识 */
    private int menuId;

    /** 菜单标题 */
    private String title;

    /**
     * Count is 0 unless given to the three-argument constructor or set later.
     */
    private int count;

    public Context getContext() {
        return context;
    }

    public int getCount() {
        return count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getTitle() {
        return title;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
