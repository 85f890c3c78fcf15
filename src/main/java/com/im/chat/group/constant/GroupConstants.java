/*
 * Holds group-feature settings: a request timeout, storage key prefixes, length and count limits,
 * status values and the RecentActions int codes for group activity entries. Besides final
 * constants it has several public static mutable flags and a config version, shared process-wide
 * by any code that reads or writes them, with no synchronization shown. RecentActions is a
 * source-retention IntDef, so its annotation only guides lint on annotated int parameters; the
 * codes themselves are plain ints.
 */
package com.im.chat.group.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GroupConstants {
    /**
     * 15 * 1000 is int arithmetic widened to long, giving 15000 ms.
     */
    public static final long REQUEST_TIMEOUT_MILLIS = 15 * 1000;//15s
    public static final String RECENT_GROUPS_KEY_PREFIX = "recent_use_groups-";//群使用key prefix
    public static final String CONFIGURATION_KEY_PREFIX = "group_configuration-";//群配置key prefix
    public static final String DATA_KEY_PREFIX = "group_data-";
    /**
     * The flags and configVersion below are mutable statics, so any code in the process can change
     * them at runtime.
     */
    public static boolean isDebugEnabled = false;
    public static boolean isRecentLoaded = false;
    public static boolean isConfigLoaded = false;
    public static int configVersion = 1;
    /** When set, a changed slow-mode interval in a group push posts no GROUP-SENDMESSAGEINTERVAL-UPDATE. */
    public static boolean SKIP_SEND_INTERVAL_EVENT = false;
    public static final int MAX_NAME_LENGTH = 256;//群名称长度
    public static final int MAX_DESC_LENGTH = 256;//群简介长度
    /**
     * Tag and alias limits are shorts, 64 and 50, unlike the int limits for name and description.
     */
    public static final short MAX_TAG_LENGTH = 64;//群标签长度
    public static final short MAX_ALIAS_LENGTH = 50;

    public static final String FILE_DEC_SUFFIX = ".dec";

    /**
     * RECENT_LIMIT is 19, one below DEFAULT_RECENT_COUNT; the two are separate values, so changing
     * one leaves the other as is.
     */
    public static final int RECENT_LIMIT = 19;//recentLimit限制

    public static final int DEFAULT_RECENT_COUNT = 20;

    public static final int MAX_MESSAGE_COUNT = 1000;

    /**
     * 255 is the largest value an unsigned 8-bit byte can hold.
     */
    public static final int MAX_BYTE_VALUE = 255;
    /**
     * 群状态
     */
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_IDLE = 0;
    public static final int MAX_GROUP_MEMBERS = 100000;//群成员限制

    public static final int PAGE_SIZE = 100;//群成员列表Size

    /**
     * Lists all 35 codes from 0 to 34; a new RecentActions code must be added here as well or lint
     * will flag its use as an annotated argument.
     */
    @IntDef({RecentActions.UNKNOWN, RecentActions.MEMBER_JOINED, RecentActions.MEMBER_JOINED_BY_LINK, RecentActions.ADMIN_ADD, RecentActions.ADMIN_CANCEL, RecentActions.NAME_EDITED, RecentActions.PHOTO_EDITED, RecentActions.TOGGLED_ALL_IS_ADMIN_ON, RecentActions.TOGGLED_ALL_IS_ADMIN_OFF, RecentActions.MEMBER_KICKED, RecentActions.MEMBER_LEFT, RecentActions.NICKNAME_EDITED, RecentActions.UPGRADED, RecentActions.MESSAGE_REVOKED, RecentActions.OWNER_TRANSFER, RecentActions.MESSAGE_EDITED, RecentActions.BIO_EDITED, RecentActions.PROTECT_EDITED, RecentActions.BLOCK_MEMBER, RecentActions.UNBLOCK_MEMBER, RecentActions.UPDATE_GLOBAL_PERMISSIONS, RecentActions.UPDATE_FACE_BLUR, RecentActions.UPDATE_HIDE_LIST, RecentActions.UPDATE_MEMBER_PERMISSIONS, RecentActions.UPDATE_RESTRICTED, RecentActions.HANDLE_PENDING_USER, RecentActions.GROUP_LINK_EDITED, RecentActions.GROUP_JOIN_RANGE_EDITED, RecentActions.GROUP_LEFT_RANGE_EDITED, RecentActions.EDIT_AUTO_DELETE, RecentActions.UPDATE_MESSAGE_LIMIT, RecentActions.SEND_MSG_INTERVAL, RecentActions.UPDATE_TOPIC, RecentActions.UPDATE_DISMISS_AT, RecentActions.UPDATE_SHOW_ADMIN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RecentActions {
        // Codes run from 0 to 34 without gaps, so each value names exactly one action.
        int UNKNOWN = 0;
        int MEMBER_JOINED = 1;//1：邀请用户
        int MEMBER_JOINED_BY_LINK = 2;//2：用户自行加入(没有邀请人，链接邀请等)
        int ADMIN_ADD = 3;//3：设置管理员
        int ADMIN_CANCEL = 4;//4：取消管理员
        int NAME_EDITED = 5;//5：修改群名
        int PHOTO_EDITED = 6;//6：修改群头像
        int TOGGLED_ALL_IS_ADMIN_ON = 7;//7：开启全体管理员
        int TOGGLED_ALL_IS_ADMIN_OFF = 8;//8：关闭全体管理员
        int MEMBER_KICKED = 9;//9：将成员踢出群聊
        int MEMBER_LEFT = 10;//10：用户自行离开群聊
        int NICKNAME_EDITED = 11;//11：用户更改了群聊中的名称
        int UPGRADED = 12;//12：群聊已升级
        int MESSAGE_REVOKED = 13;// 13: 删除了一条消息
        int OWNER_TRANSFER = 14;//14:群主转让
        int MESSAGE_EDITED = 15;//15:编辑了一条消息
        int BIO_EDITED = 16;//群简介编辑;
        int PROTECT_EDITED = 17;
        int BLOCK_MEMBER = 18; //屏蔽群成员
        int UNBLOCK_MEMBER = 19; //屏蔽用户解除
        int UPDATE_GLOBAL_PERMISSIONS = 20; //更新群级权限
        int UPDATE_FACE_BLUR = 21;
        int UPDATE_HIDE_LIST = 22; //更新隐藏列表
        int UPDATE_MEMBER_PERMISSIONS = 23; //更新群组权限
        int UPDATE_RESTRICTED = 24;
        int HANDLE_PENDING_USER = 25; //用户同意进群事件
        int GROUP_LINK_EDITED = 26;
        int GROUP_JOIN_RANGE_EDITED = 27;
        int GROUP_LEFT_RANGE_EDITED = 28;
        int EDIT_AUTO_DELETE = 29;
        int UPDATE_MESSAGE_LIMIT = 30;
        int SEND_MSG_INTERVAL = 31;
        int UPDATE_TOPIC = 32;

        int UPDATE_DISMISS_AT = 33;
        int UPDATE_SHOW_ADMIN = 34;
    }

}
