package com.zenlenix.database;

/**
 * A deleted user whose messages are no longer shown: the account name and the user id
 * (deletedAt, as the callers read it). RowNonShowMsgDeletedUserDao.
 */
public class NonShowMsgDeletedUser {
    private Long id;
    private String account;
    private long deletedAt;

    public NonShowMsgDeletedUser() {
    }

    public NonShowMsgDeletedUser(Long id, String account, long deletedAt) {
        this.id = id;
        this.account = account;
        this.deletedAt = deletedAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(long deletedAt) {
        this.deletedAt = deletedAt;
    }
}
