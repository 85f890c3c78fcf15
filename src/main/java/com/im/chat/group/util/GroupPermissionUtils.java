/*
 * Keeps a group member's permissions as one int bitmask and turns it into yes/no checks, localized
 * summaries and member-management decisions. Some bits grant a right when set (message, pin, add,
 * info, receipt, invite link, topic, send thread, flag 64), while others forbid it when set (edit
 * and delete own message, and every media-type bit). Each apply method therefore passes on or !on
 * to applyBit, and each check tests == or != to match. The describe methods read bits through
 * those checks and join string resources from the application context. The admin and removal
 * checks load the group from GroupManager, find the caller's own member entry and weigh member
 * types against permission bits, while the remaining methods copy the same six permission fields
 * between the server message, the local model and the database row.
 */
package com.im.chat.group.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.GroupMyPermissionsRow;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TimeUtils;
import com.im.R;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.constant.GroupConstants;
import com.im.chat.group.constant.TeamMemberType;
import com.im.chat.group.model.GroupMemberPerLocal;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.common.dialog.CommonDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.GroupManager;
import com.im.main.MyApplication;

import im.GroupMemberPermission;

public class GroupPermissionUtils {

    /**
     * Log tag passed to each LogUtils call in this class.
     */
    private static final String TAG = "i";

    //0000 0001
    public static final int PERMISSION_MESSAGE = 0x0001;
    //0000 0010
    public static final int PERMISSION_PIN = 0x0002;
    //0000 0100
    public static final int PERMISSION_ADD = 0x0004;
    //0000 1000
    public static final int PERMISSION_INFO = 0x0008;
    //0001 0000
    public static final int PERMISSION_EDIT_OWN_MSG = 0x0010;
    //0010 0000
    public static final int PERMISSION_DEL_OWN_MSG = 0x0020;
    //0100 0000
    public static final int PERMISSION_FLAG_64 = 0x0040;
    //1000 0000
    public static final int PERMISSION_RECEIPT = 0x0080;
    //0001 0000 0000
    public static final int PERMISSION_INVITE_LINK = 0x0100;
    //0010 0000 0000
    public static final int PERMISSION_MEDIA = 0x0200;
    //0100 0000 0000
    public static final int PERMISSION_STICKER = 0x0400;
    //1000 0000 0000
    public static final int PERMISSION_POLL = 0x0800;
    //0001 0000 0000 0000
    public static final int PERMISSION_TOPIC = 0x1000;
    //0010 0000 0000 0000
    public static final int PERMISSION_IMAGE = 0x2000;
    //0100 0000 0000 0000
    public static final int PERMISSION_VIDEO = 0x4000;
    //1000 0000 0000 0000
    public static final int PERMISSION_MUSIC = 0x8000;
    // 0001 0000 0000 0000 0000
    public static final int PERMISSION_FILE = 0x10000;
    // 0010 0000 0000 0000 0000
    public static final int PERMISSION_VOICE = 0x20000;
    // 0100 0000 0000 0000 0000
    public static final int PERMISSION_SEND_THREAD = 0x40000;
    // 1000 0000 0000 0000 0000
    public static final int PERMISSION_LOTTERY = 0x80000;

    /**
     * 应用PERMISSION_EDIT_OWN_MSG
     *
     *
     * @param on          开关:true/false
     * @param permissions 原始值
     * @return 执行开关后返回的值
     */
    public static int applyEditOwnMsg(boolean on, int permissions) {
        //该位为1表示不允许
        return applyBit(PERMISSION_EDIT_OWN_MSG, permissions, !on);
    }

    /**
     * 应用PERMISSION_MESSAGE
     *
     * @param on          开关:true/false
     * @param permissions 原始值
     * @return 执行开关后返回的值
     */
    public static int applyMessage(boolean on, int permissions) {
        // A set message bit means sending is allowed, so on goes to applyBit unchanged; compare
        // applyEditOwnMsg, which inverts it.
        return applyBit(PERMISSION_MESSAGE, permissions, on);
    }

    /**
     * 应用PERMISSION_RECEIPT
     *
     * @param on          开关:true/false
     * @param permissions 原始值
     * @return 执行开关后返回的值
     */
    public static int applyReceipt(boolean on, int permissions) {
        // Positive bit: applyReceipt(true, 0) gives 0x0080, and hasReceipt then reads true.
        return applyBit(PERMISSION_RECEIPT, permissions, on);
    }

    /**
     * 应用PERMISSION_PIN
     *
     * @param on          开关:true/false
     * @param permissions 原始值
     * @return 执行开关后返回的值
     */
    public static int applyPin(boolean on, int permissions) {
        // Positive bit: turning pin on sets 0x0002, which hasPin tests.
        return applyBit(PERMISSION_PIN, permissions, on);
    }

    /**
     * 应用PERMISSION_ADD
     *
     * @param on          开关:true/false
     * @param permissions 原始值
     * @return 执行开关后返回的值
     */
    public static int applyAdd(boolean on, int permissions) {
        // Positive bit read by hasAddPermission; describePermissions shows it only for non-owners.
        return applyBit(PERMISSION_ADD, permissions, on);
    }

    /**
     * 应用PERMISSION_INFO
     *
     * @param on          开关:true/false
     * @param permissions 原始值
     * @return 执行开关后返回的值
     */
    public static int applyInfo(boolean on, int permissions) {
        // Positive bit read by hasInfoPermission.
        return applyBit(PERMISSION_INFO, permissions, on);
    }

    /**
     * 应用PERMISSION_DEL_OWN_MSG
     *
     * @param on          开关:true/false
     * @param permissions 原始值
     * @return 执行开关后返回的值
     */
    public static int applyDelOwnMsg(boolean on, int permissions) {
        //该位为1表示不允许
        return applyBit(PERMISSION_DEL_OWN_MSG, permissions, !on);
    }

    /**
     * 应用PERMISSION_FLAG_64
     *
     * @param on          开关:true/false
     * @param permissions 原始值
     * @return 执行开关后返回的值
     */
    public static int applyFlag64(boolean on, int permissions) {
        // Bit 0x0040 is the value canRemoveMemberOf returns once its role and inviter rules have
        // not already decided the case.
        return applyBit(PERMISSION_FLAG_64, permissions, on);
    }

    /**
     * Positive bit: set means invite links are allowed, as hasInviteLink reads it.
     */
    public static int applyInviteLink(boolean on, int permissions) {
        return applyBit(PERMISSION_INVITE_LINK, permissions, on);
    }

    /**
     * Positive bit: set means topics are allowed, which describeRestrictions checks for forum
     * groups.
     */
    public static int applyTopic(boolean on, int permissions) {
        return applyBit(PERMISSION_TOPIC, permissions, on);
    }

    /**
     * Sets or clears only the given bits and leaves all others untouched, so repeating a call
     * changes nothing: applyBit(0x0004, 0x0001, true) gives 0x0005, and applyBit(0x0004, 0x0005,
     * false) gives 0x0001 again.
     */
    public static int applyBit(int type, int permissions, boolean on) {
        return on ? (permissions | type) : (permissions & (~type));
    }

    /**
     * True only when the message bit is set; 0 means the member may not send messages.
     */
    public static boolean canSendMessage(int permissions) {
        return (permissions & PERMISSION_MESSAGE) == PERMISSION_MESSAGE;
    }

    /**
     * Applies nine content bits: image, video, sticker, music, file, voice, poll, lottery and
     * media. Because they are inverted, on=true clears all nine, while applyDefaults(false, 0)
     * sets them all and yields 0xBEE00; edit, delete, topic and send-thread bits are left as they
     * were.
     */
    public static int applyDefaults(boolean on, int permissions) {
        //这些位为1表示不允许
        return applyMedia(on, applyLottery(on,
                applyPoll(on, applyVoice(on, applyFile(on, applyMusic(on, applySticker(on,
                        applyVideo(on, applyImage(on, permissions)))))))));
    }

    /**
     * Positive bit; describeRestrictions consults it when messaging is off, before config is
     * loaded, for non-owners outside forums.
     */
    public static boolean hasSendThread(int permissions) {
        return (permissions & PERMISSION_SEND_THREAD) == PERMISSION_SEND_THREAD;
    }

    public static int applySendThread(boolean on, int permissions) {
        return applyBit(PERMISSION_SEND_THREAD, permissions, on);
    }

    public static boolean hasReceipt(int permissions) {
        return (permissions & PERMISSION_RECEIPT) == PERMISSION_RECEIPT;
    }

    public static boolean hasPin(int permissions) {
        return (permissions & PERMISSION_PIN) == PERMISSION_PIN;
    }

    public static boolean hasAddPermission(int permissions) {
        return (permissions & PERMISSION_ADD) == PERMISSION_ADD;
    }

    public static boolean hasInfoPermission(int permissions) {
        return (permissions & PERMISSION_INFO) == PERMISSION_INFO;
    }

    /**
     * Inverted test: canEditOwnMsg(0) is true and canEditOwnMsg(0x0010) is false.
     */
    public static boolean canEditOwnMsg(int permissions) {
        //该位为1表示不允许
        return (permissions & PERMISSION_EDIT_OWN_MSG) != PERMISSION_EDIT_OWN_MSG;
    }

    /**
     * Inverted like canEditOwnMsg: with 0x0020 set the member may not delete their own messages.
     */
    public static boolean canDeleteOwnMsg(int permissions) {
        //该位为1表示不允许
        return (permissions & PERMISSION_DEL_OWN_MSG) != PERMISSION_DEL_OWN_MSG;
    }

    public static boolean hasFlag64(int permissions) {
        return (permissions & PERMISSION_FLAG_64) == PERMISSION_FLAG_64;
    }

    /**
     * Inverted bit: applyMedia(true, 0x0200) gives 0, and applyMedia(false, 0) gives 0x0200,
     * meaning media is blocked.
     */
    public static int applyMedia(boolean on, int permissions) {
        return applyBit(PERMISSION_MEDIA, permissions, !on);
    }

    /**
     * This and the following apply methods for poll, image, video, music, file, voice and lottery
     * use the same inverted pattern as applyMedia.
     */
    public static int applySticker(boolean on, int permissions) {
        return applyBit(PERMISSION_STICKER, permissions, !on);
    }

    public static int applyPoll(boolean on, int permissions) {
        return applyBit(PERMISSION_POLL, permissions, !on);
    }

    public static int applyImage(boolean on, int permissions) {
        return applyBit(PERMISSION_IMAGE, permissions, !on);
    }

    public static int applyVideo(boolean on, int permissions) {
        return applyBit(PERMISSION_VIDEO, permissions, !on);
    }

    public static int applyMusic(boolean on, int permissions) {
        return applyBit(PERMISSION_MUSIC, permissions, !on);
    }

    public static int applyFile(boolean on, int permissions) {
        return applyBit(PERMISSION_FILE, permissions, !on);
    }

    public static int applyVoice(boolean on, int permissions) {
        return applyBit(PERMISSION_VOICE, permissions, !on);
    }

    public static int applyLottery(boolean on, int permissions) {
        return applyBit(PERMISSION_LOTTERY, permissions, !on);
    }

    public static boolean hasInviteLink(int permissions) {
        return (permissions & PERMISSION_INVITE_LINK) == PERMISSION_INVITE_LINK;
    }

    public static boolean hasTopic(int permissions) {
        return (permissions & PERMISSION_TOPIC) == PERMISSION_TOPIC;
    }

    /**
     * Inverted test: a set 0x0200 bit means media is forbidden; countPermissions does not count
     * this bit.
     */
    public static boolean canSendMedia(int permissions) {
        return (permissions & PERMISSION_MEDIA) != PERMISSION_MEDIA;
    }

    public static boolean canSendSticker(int permissions) {
        return (permissions & PERMISSION_STICKER) != PERMISSION_STICKER;
    }

    public static boolean canSendPoll(int permissions) {
        return (permissions & PERMISSION_POLL) != PERMISSION_POLL;
    }

    public static boolean canSendImage(int permissions) {
        return (permissions & PERMISSION_IMAGE) != PERMISSION_IMAGE;
    }

    public static boolean canSendVideo(int permissions) {
        return (permissions & PERMISSION_VIDEO) != PERMISSION_VIDEO;
    }

    public static boolean canSendMusic(int permissions) {
        return (permissions & PERMISSION_MUSIC) != PERMISSION_MUSIC;
    }

    public static boolean canSendFile(int permissions) {
        return (permissions & PERMISSION_FILE) != PERMISSION_FILE;
    }

    public static boolean canSendVoice(int permissions) {
        return (permissions & PERMISSION_VOICE) != PERMISSION_VOICE;
    }

    public static boolean canSendLottery(int permissions) {
        return (permissions & PERMISSION_LOTTERY) != PERMISSION_LOTTERY;
    }

    /**
     * Builds one localized entry per permission, choosing the yes or no string from the bit, and
     * joins the entries with ", ". The message, pin, info, edit and delete entries are always
     * added, so the result is never empty. The add entry is skipped for owners, the receipt entry
     * appears only when groupType is 0 and the member is not the owner, and the invite-link entry
     * appears for non-owners or when customIsManagerViewInviteLink is true.
     */
    public static String describePermissions(int groupType, boolean isOwner, boolean customIsManagerViewInviteLink, int permissions) {
        StringBuilder permissionBuilder = new StringBuilder();
        Context context = BaseApplication.getInstance();
        if (!canSendMessage(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_message)).append(", ");
        } else {
            permissionBuilder.append(context.getString(R.string.group_permission_yes_message)).append(", ");
        }
        if (!hasPin(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_pin)).append(", ");
        } else {
            permissionBuilder.append(context.getString(R.string.group_permission_yes_pin)).append(", ");
        }
        if (!isOwner) {
            if (!hasAddPermission(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_permission_no_add)).append(", ");
            } else {
                permissionBuilder.append(context.getString(R.string.group_permission_yes_add)).append(", ");
            }
        }

        if (!hasInfoPermission(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_info)).append(", ");
        } else {
            permissionBuilder.append(context.getString(R.string.group_permission_yes_info)).append(", ");
        }
        //删除编辑已发布的消息
        if (!canEditOwnMsg(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_edit_ownmsg)).append(", ");
        } else {
            permissionBuilder.append(context.getString(R.string.group_permission_yes_edit_ownmsg)).append(", ");
        }

        if (!canDeleteOwnMsg(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_del_ownmsg)).append(", ");
        } else {
            permissionBuilder.append(context.getString(R.string.group_permission_yes_del_ownmsg)).append(", ");
        }

        if (groupType == 0 && !isOwner) {
            if (!hasReceipt(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_permission_no_send_receipt_msg)).append(", ");
            } else {
                permissionBuilder.append(context.getString(R.string.gmp_receipt)).append(", ");
            }
        }

        if (!isOwner || customIsManagerViewInviteLink) {
            if (!hasInviteLink(permissions)) {
                permissionBuilder.append(context.getString(R.string.link_cannot_invite_users)).append(", ");
            } else {
                permissionBuilder.append(context.getString(R.string.link_manage_invite)).append(", ");
            }
        }
        // Every entry ends in ", ", so the last two characters are cut. For example, "A, B, "
        // becomes "A, B"; a string of two characters or fewer is returned unchanged.
        String permissionStr = permissionBuilder.toString();
        return permissionStr.length() > 2 ? permissionStr.substring(0, permissionStr.length() - 2) : permissionStr;
    }

    /**
     * Lists only the rights that are denied, as a ", "-joined localized string, and returns ""
     * when nothing is denied. The first checks mirror describePermissions with the same owner,
     * groupType and invite-link conditions; after them come content-type denials that depend on
     * the GroupConstants flags and on isForum.
     */
    public static String describeRestrictions(int permissions, int groupType, boolean isOwner, boolean customIsManagerViewInviteLink, boolean isForum) {
        StringBuilder permissionBuilder = new StringBuilder();
        Context context = BaseApplication.getInstance();
        if (!canSendMessage(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_message)).append(", ");
        }
        if (!hasPin(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_pin)).append(", ");
        }
        if (!isOwner) {
            if (!hasAddPermission(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_permission_no_add)).append(", ");
            }
        }

        if (!hasInfoPermission(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_info)).append(", ");
        }
        //删除编辑已发布的消息
        if (!canEditOwnMsg(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_edit_ownmsg)).append(", ");
        }

        if (!canDeleteOwnMsg(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_permission_no_del_ownmsg)).append(", ");
        }

        if (groupType == 0 && !isOwner) {
            if (!hasReceipt(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_permission_no_send_receipt_msg)).append(", ");
            }
        }

        if (!isOwner || customIsManagerViewInviteLink) {
            if (!hasInviteLink(permissions)) {
                permissionBuilder.append(context.getString(R.string.link_cannot_invite_users)).append(", ");
            }
        }

        // Sticker and poll denials are listed only while isDebugEnabled is false; owners never get
        // the poll entry.
        if (!GroupConstants.isDebugEnabled) {
            if (!canSendSticker(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_sticker)).append(", ");
            }
            if (!isOwner && !canSendPoll(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_poll)).append(", ");
            }
        }

        // The topic denial matters only in forum groups and is skipped elsewhere.
        if (isForum && !hasTopic(permissions)) {
            permissionBuilder.append(context.getString(R.string.group_setting_exception_no_topic)).append(", ");
        }

        // The send-thread entry is added only before config is loaded, for a non-owner outside a
        // forum who cannot send messages and lacks the send-thread bit.
        if (!GroupConstants.isConfigLoaded) {
            if (!isOwner && !isForum) {
                if (!canSendMessage(permissions)) {
                    if (!hasSendThread(permissions)) {
                        permissionBuilder.append(context.getString(R.string.group_setting_exception_no_send_thread)).append(", ");
                    }
                }
            }
        }

        // Once config is loaded, a single media entry replaces the six per-type entries (image,
        // video, music, file, voice, lottery) listed before that.
        if (GroupConstants.isConfigLoaded) {
            if (!canSendMedia(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_media)).append(", ");
            }
        } else {
            if (!canSendImage(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_image)).append(", ");
            }
            if (!canSendVideo(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_video)).append(", ");
            }
            if (!canSendMusic(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_music)).append(", ");
            }
            if (!canSendFile(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_file)).append(", ");
            }
            if (!canSendVoice(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_voice)).append(", ");
            }
            if (!canSendLottery(permissions)) {
                permissionBuilder.append(context.getString(R.string.group_setting_exception_no_lottery)).append(", ");
            }
        }

        // Same trailing ", " removal as describePermissions; with no denials the builder is empty
        // and "" comes back.
        String permissionStr = permissionBuilder.toString();
        return permissionStr.length() > 2 ? permissionStr.substring(0, permissionStr.length() - 2) : permissionStr;
    }

    /**
     * True when at least one of the eight types counted by countPermissions is still allowed. For
     * example, 0 gives 8 and true, while 0xBEE00 gives 0 and false.
     */
    public static boolean hasRestrictions(int permissions) {
        return countPermissions(permissions) > 0;
    }

    /**
     * Counts how many of eight content types are allowed (image, video, sticker, music, file,
     * voice, poll, lottery), from 0 to 8; the media bit is not included.
     */
    public static int countPermissions(int permissions) {
        int total = 0;
        if (canSendImage(permissions)) {
            total++;
        }
        if (canSendVideo(permissions)) {
            total++;
        }
        if (canSendSticker(permissions)) {
            total++;
        }
        if (canSendMusic(permissions)) {
            total++;
        }
        if (canSendFile(permissions)) {
            total++;
        }
        if (canSendVoice(permissions)) {
            total++;
        }
        if (canSendPoll(permissions)) {
            total++;
        }
        if (canSendLottery(permissions)) {
            total++;
        }
        return total;
    }

    /**
     * Turns an absolute clear time, compared against the TCP client's server time, into a short
     * localized span such as "3 days", "one week", "2 hours" or "5 minutes". The largest non-zero
     * unit wins.
     */
    public static String getClearAfterText(long tid, long clearAfterValue, boolean isForText) {
        Resources resource = MyApplication.getInstance4().getResources();
        String clearAfterStr = "";
        // A value of 0 is checked first and returns the "never" text without touching the server
        // clock.
        if (clearAfterValue == 0) {
            return resource.getString(R.string.group_permission_clear_never);
        }
        long currentTime = TcpClient.getInstance(tid).getServerTime();
        // Negative values and clear times already at or before server time yield the empty string.
        if (clearAfterValue <= 0 || currentTime >= clearAfterValue) {
            return clearAfterStr;
        }
        // Adds 40 seconds (40 * 1000) to the target before formatting the span against the current
        // time.
        long expireTime = clearAfterValue + 40 * 1000;
        String time = TimeUtils.formatTimeSpan(expireTime, currentTime);
        // Expects the formatted span as "<day> <hour>:<minute>…": "2 05:30" splits into day "2",
        // hour "05" and minute "30".
        String[] s = time.split(" ");
        String day = s[0];
        String hour = s[1];
        String[] hourStr = hour.split(":");
        String minute = hourStr[1];
        hour = hourStr[0];
        int dayNum = 0;
        // Only the day field is guarded; a day that does not parse is logged and the empty string
        // is returned.
        try {
            if (!TextUtils.isEmpty(day)) {
                dayNum = Integer.valueOf(day);
            }
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, "obtainClearAfterStr: transfor day exception " + e.getMessage());
            return clearAfterStr;
        }
        int hourNum = 0;
        if (!TextUtils.isEmpty(hour)) {
            hourNum = Integer.valueOf(hour);
        }
        int minuteNum = 0;
        if (!TextUtils.isEmpty(minute)) {
            minuteNum = Integer.valueOf(minute);
        }
        // Exactly 7 and 30 days map to the week and month strings; 1 takes the singular "day" and
        // any other count the plural "days".
        if (dayNum > 0) {
            if (dayNum > 1) {
                if (dayNum == 7) {
                    //one week
                    return resource.getString(R.string.group_one_week);
                } else if (dayNum == 30) {
                    //one month
                    return resource.getString(R.string.group_one_month);
                } else {
                    return dayNum + " " + resource.getString(R.string.days);
                }
            } else {
                return dayNum + " " + resource.getString(R.string.day);
            }
        }

        // Reached only when dayNum is 0; "0 01:05" gives hourNum 1 and the text "1 hour".
        if (hourNum > 0) {
            if (hourNum > 1) {
                return hourNum + " " + resource.getString(R.string.hours);
            } else {
                return hourNum + " " + resource.getString(R.string.hour);
            }
        }

        // Reached when days and hours are both 0; minute values of 1 or less take the singular
        // label.
        if (minuteNum > 1) {
            return minuteNum + " " + resource.getString(R.string.minutes);
        } else {
            return minuteNum + " " + resource.getString(R.string.minute);
        }
    }

    /**
     * Resolves the group, the target member (from the members map keyed by long uid) and the
     * caller's own member entry, logging and returning false if any is missing, then lets
     * canAdminMemberIn decide.
     */
    public static boolean canAdminMember(long tid, int groupType, int targetUid) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(tid, groupType, true);
        if (imTeam == null) {
            LogUtils.error(TAG, "canAdminMember: error imTeam == null");
            return false;
        }
        IMTeamMember targetMember = imTeam.getMembers().get((long) targetUid);
        if (targetMember == null) {
            LogUtils.error(TAG, "canAdminMember: error targetMember == null, targetUid: " + targetUid);
            return false;
        }
        IMTeamMember selfMember = GroupMemberUtils.findSelfMember(tid, imTeam);
        if (selfMember == null) {
            LogUtils.error(TAG, "canAdminMember: error selfMember == null, targetUid: " + targetUid);
            return false;
        }

        return canAdminMemberIn(tid, imTeam, selfMember, targetMember);
    }

    public static boolean canAdminMemberIn(long tid, @NonNull IMTeam imTeam, @NonNull IMTeamMember selfMember, @NonNull IMTeamMember targetMember) {
        if (imTeam == null || selfMember == null || targetMember == null) {
            LogUtils.error(TAG, "canAdminMember: error imTeam == null || selfMember == null || targetMember == null");
            return false;
        }
        // The caller must be the owner. The group must not be anonymous unless it is partially
        // anonymous. While the manager limit is reached, a Normal target is refused and any other
        // target type stays allowed. Finally, the target's userType must not be 1.
        return selfMember.getMemberType() == TeamMemberType.Owner.getValue()
                && (!imTeam.isAnonymous() || (imTeam.isAnonymous() && imTeam.isPartialAnonymous()))
                && !(GroupMemberUtils.isManagerLimitReached(tid, imTeam) && targetMember.getMemberType() == TeamMemberType.Normal.getValue())
                && targetMember.getUserType() != 1;
    }

    /**
     * Returns false when the group is missing or has no members, or when either the caller's or
     * the target's entry cannot be found; otherwise it defers to canRemoveMemberOf.
     */
    public static boolean canRemoveMember(long tid, int groupType, int targetUid) {
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(tid, groupType, true);
        if (imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().isEmpty()) {
            LogUtils.error(TAG, "canRemoveMember: error imTeam == null || imTeam.getMembers() == null || imTeam.getMembers().isEmpty(), groupId " + groupType);
            return false;
        }
        IMTeamMember selfMember = GroupMemberUtils.findSelfMember(tid, imTeam);
        IMTeamMember targetMember = imTeam.getMembers().get((long) targetUid);
        if (selfMember == null || targetMember == null) {
            LogUtils.error(TAG, "canRemoveMember: error selfMember == null || targetMember == null");
            return false;
        }
        return canRemoveMemberOf(tid, selfMember, targetMember);
    }

    /**
     * Decides removal in stages: first the numeric member-type comparison and the inviter match,
     * then the caller's stored permission value, then an anonymous-group rule, and last the
     * flag-64 bit.
     */
    public static boolean canRemoveMemberOf(long groupid, IMTeamMember selfMember, IMTeamMember targetMember) {
        if (selfMember == null || targetMember == null) {
            return false;
        }
        // Member types are compared as plain numbers: a caller whose type is below the target's is
        // always refused.
        if (selfMember.getMemberType() < targetMember.getMemberType()) {
            return false;
        } else if (selfMember.getMemberType() > targetMember.getMemberType()) {
            // With a higher type, owners and the member who invited the target (matched by uid or
            // realUserId) may remove; anyone else falls through to the permission check.
            if (selfMember.getMemberType() == TeamMemberType.Owner.getValue() || selfMember.getUid() == targetMember.getInviterId() || selfMember.getRealUserId() == targetMember.getInviterId()) {
                return true;
            }
        } else {
            // With equal types, a Manager can never remove another Manager, and only the inviter,
            // matched by uid or by a positive realUserId, is approved here.
            if (targetMember.getMemberType() == TeamMemberType.Manager.getValue()) {
                return false;
            }
            if (selfMember.getUid() == targetMember.getInviterId() || (selfMember.getRealUserId() > 0 && selfMember.getRealUserId() == targetMember.getInviterId())) {
                return true;
            }
        }
        // The stored permission value for this group and the caller's tid. A result of 0 is
        // treated as allowing the removal outright, before the group is even loaded.
        int perm = GroupPermissionManager.getInstance().findValidPermissions(groupid, Integer.parseInt(selfMember.getTid()));
        if (perm == 0) {
            return true;
        }
        // The group is looked up again, this time with the value parsed from selfMember.getTid()
        // as the second argument.
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(groupid, Long.parseLong(selfMember.getTid()), true);
        if (imTeam == null) {
            LogUtils.error(TAG, "canRemoveMember: error imTeam == null, groupid: " + selfMember.getTid());
            return false;
        }
        if (imTeam.isAnonymous() && selfMember.getMemberType() == TeamMemberType.Manager.getValue() && targetMember.getRealUserId() == 0) {
            //匿名群中管理员不能移除realUserId为0的成员
            return false;
        }
        // Non-zero permissions decide by the 0x0040 bit alone: 0x0041 allows the removal and
        // 0x0001 does not.
        return hasFlag64(perm);
    }

    /**
     * Fills an existing local Permissions object from the server message, copying the same six
     * fields that fromServerPermission copies into a new object.
     */
    public static void copyPermissionFrom(@NonNull GroupMemberPerLocal.Permissions permissionSqro, @NonNull GroupMemberPermission permission) {
        permissionSqro.setGroupId(permission.getGroupId());
        permissionSqro.setDeleted(permission.getDeleted());
        permissionSqro.setPermissions(permission.getPermissions());
        permissionSqro.setUid(permission.getUserId());
        permissionSqro.setUntil(permission.getUntil());
        permissionSqro.setUpdateTime(permission.getUpdateTime());
    }

    /**
     * Returns true to let the caller show the member and false after showing a blocking notice.
     * Viewing is allowed when targetUid equals groupid, or when the group or member is not cached
     * yet.
     */
    public static boolean checkCanViewMember(long groupid, @NonNull Context context, int groupType, int targetUid, @NonNull String errorMessage) {
        if (targetUid == groupid) {
            return true;
        }
        IMTeam imTeam = GroupManager.getInstance().getGroupWithOption(groupid, groupType, true);
        if (imTeam == null) {
            LogUtils.warn(TAG, "checkCanViewMemberShowError warning not found imTeam, maybe not initialized yet");
            return true;
        }
        if (imTeam.getMembers() == null || imTeam.getMembers().get((long) targetUid) == null) {
            LogUtils.warn(TAG, "checkCanViewMemberShowError warning imTeam.getMembers() == null || imTeam.getMembers().get((long) uid) == null, maybe not initialized yet or member is left");
            return true;
        }

        // In private mode the dialog has a single OK button that just dismisses it and cannot be
        // cancelled by back. show() does not wait, so false is returned while the dialog is still
        // on screen.
        if (GroupPermissionManager.getInstance().isGroupPrivateModeIgnoreRole(groupid, groupType)) {
            //显示提示
            new CommonDialog.Builder(context)
                    .setMessageText(context.getString(R.string.group_warning_private_mode))
                    .setRightButtonAction(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setLeftButtonLabel("")
                    .setCancelable(false)
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes the six permission fields into the database row, using the row's column names;
     * fromRecord reads them back the same way, so a row written here reads back as the same
     * values.
     */
    public static void writeToRecord(@NonNull GroupMyPermissionsRow record, @NonNull GroupMemberPerLocal.Permissions permission) {
        record.setId(permission.getGroupId());
        record.setEnabled(permission.isDeleted());
        record.setStatus(permission.getPermissions());
        record.setRole(permission.getUid());
        record.setCreatedAt(permission.getUntil());
        record.setExpireAt(permission.getUpdateTime());
    }

    public static GroupMyPermissionsRow toRecord(@NonNull GroupMemberPerLocal.Permissions permission) {
        GroupMyPermissionsRow groupMyPermissionsRow = new GroupMyPermissionsRow();
        writeToRecord(groupMyPermissionsRow, permission);
        return groupMyPermissionsRow;
    }

    public static GroupMemberPerLocal.Permissions fromRecord(@NonNull GroupMyPermissionsRow record) {
        GroupMemberPerLocal.Permissions permission = new GroupMemberPerLocal.Permissions();
        // The row id is stored as a long and cast back to int for groupId, the reverse of setId in
        // writeToRecord.
        permission.setGroupId((int) record.getId());
        permission.setDeleted(record.getEnabled());
        permission.setPermissions(record.getStatus());
        permission.setUid(record.getRole());
        permission.setUntil(record.getCreatedAt());
        permission.setUpdateTime(record.getExpireAt());
        return permission;
    }

    /**
     * Builds a new local Permissions object from the server message, using the same field mapping
     * as copyPermissionFrom.
     */
    public static GroupMemberPerLocal.Permissions fromServerPermission(@NonNull GroupMemberPermission permission) {
        GroupMemberPerLocal.Permissions permissionSqro = new GroupMemberPerLocal.Permissions();
        permissionSqro.setGroupId(permission.getGroupId());
        permissionSqro.setDeleted(permission.getDeleted());
        permissionSqro.setPermissions(permission.getPermissions());
        permissionSqro.setUid(permission.getUserId());
        permissionSqro.setUntil(permission.getUntil());
        permissionSqro.setUpdateTime(permission.getUpdateTime());
        return permissionSqro;
    }
}
