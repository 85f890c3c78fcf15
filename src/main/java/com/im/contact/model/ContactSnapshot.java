/*
 * Mutable record of a contact's numeric id, nickname and remark, built directly, through of with
 * the same arguments, or from a ContactBean's numeric id, nick and remark.
 */
package com.im.contact.model;

public class ContactSnapshot {
    public long contactId;
    public String nick;
    public String remark;

    public ContactSnapshot(long userId, String nickName, String remark) {
        this.contactId = userId;
        this.nick = nickName;
        this.remark = remark;
    }

    public static ContactSnapshot of(long id, String nick, String remark) {
        return new ContactSnapshot(id, nick, remark);
    }

    public static ContactSnapshot fromBean(ContactBean bean) {
        return new ContactSnapshot(bean.getContactIdL(), bean.getNick(), bean.getRemark());
    }
}
