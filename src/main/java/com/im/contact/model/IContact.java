/*
 * Contract for anything listed as a contact: it reports a type code, string ids, a display name
 * and a self-style code, and loads its own avatar. It extends Serializable, so implementations
 * must keep their fields serializable.
 */
package com.im.contact.model;

import android.widget.ImageView;

import androidx.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IContact extends Serializable, HeadLoader {

    /**
     * Type codes 0 to 9; source-retained IntDef means only lint checks that getContactType returns
     * one of them.
     */
    @IntDef({
            Type.Unknown,
            Type.Friend,
            Type.Stranger,
            Type.Team,
            Type.TeamMember,
            Type.MyStorage,
            Type.Label,
            Type.Topic,
            Type.QrKeyword,
            Type.TopicTeam,
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
        int Unknown = 0;
        int Friend = 1;
        int Stranger = 2;
        int Team = 3;
        // 群成员
        int TeamMember = 4;
        // 我的存储
        int MyStorage = 5;
        // 标签
        int Label = 6;
        // 主题
        int Topic = 7;
        int QrKeyword = 8;
        // 主题群
        int TopicTeam = 9;
    }

    @Type
    int getContactType();

    /**
     * String form of the contact's id; ContactHelper.getContactId simply forwards to it.
     */
    String getContactId();

    String getDisplayName();

    // 获取原始的ID
    String getOriginalId();

    int getSelfStyle();

    @Override
    void loadHead(ImageView imageView);

    /**
     * Codes 0 to 2 returned by getSelfStyle, checked by lint only, like Type.
     */
    @IntDef({
            SelfStyle.myStore,
            SelfStyle.realContact,
            SelfStyle.aitMe})
    @Retention(RetentionPolicy.SOURCE)
    @interface SelfStyle {
        int myStore = 0;
        int realContact = 1;
        int aitMe = 2;
    }


}
