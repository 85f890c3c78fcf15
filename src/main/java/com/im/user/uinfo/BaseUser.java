/*
 * Serializable user record holding a numeric id with its string form, a name and a deletion flag;
 * the two setUserId overloads keep both id forms in step.
 */
package com.im.user.uinfo;

import java.io.Serializable;

public class BaseUser implements Serializable {
    protected long userId;

    protected String userIdStr;

    protected String userName;

    protected boolean isDelete;

    public long getUserId() {
        return userId;
    }

    public String getUserIdStr() {
        return userIdStr;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setUserId(long userId) {
        this.userIdStr = String.valueOf(userId);
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * parseLong throws on null or non-numeric text before any field changes, leaving both ids as
     * they were.
     */
    public void setUserId(String userIdStr) {
        this.userId = Long.parseLong(userIdStr);
        this.userIdStr = userIdStr;
    }

}
