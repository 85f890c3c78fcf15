/*
 * Produces the status line for a chat: for a group the member count plus an online count, for a
 * contact either their status text or a last-seen phrase. Per owning user it keeps a
 * SharedPreferences file holding a set of contact id strings; addUid and removeUid edit that set,
 * and isLastSeenHidden reads it along with the contact's status text to choose the branch
 * getContactStatusText takes. The text is built from what GroupManager, ContactManager and
 * LastSeenManager return at call time, and the refresh flag only adds an update request.
 */
package com.im.contact.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.group.model.GroupPeopleNum;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.common.string.StringUtils2;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.LastSeenManager;
import com.im.contact.model.ContactBean;
import com.im.main.MyApplication;

import im.UserLastSeen;

import java.util.HashSet;
import java.util.Set;

public class ContactStatusUtils {
    private static final String TAG = "m";
    private static final String PREFS_NAME_PREFIX = "switch_lastseen";
    private static final int MAX_NAME_LENGTH = 16;
    private static final String KEY_UIDS = "uids";

    /**
     * The set read from preferences is copied into a new HashSet before adding, since Android
     * forbids editing the instance getStringSet returns; adding an id already present leaves the
     * set unchanged.
     */
    public static void addUid(int uid, int userId) {
        Set<String> uids = getUidSet(uid);
        Set<String> set = new HashSet<>(uids.size() + 1);
        set.addAll(uids);
        set.add(userId + "");
        SharedPreferences prefs = getLastSeenPrefs(uid);
        prefs.edit().putStringSet(KEY_UIDS, set).apply();
    }

    /**
     * Example: memberNum 5 and onlineNum 2 give "5", the plural member word for 5, ", 2", then the
     * online word; with onlineNum 0 or less the online part is left out.
     */
    public static String buildMemberText(int memberNum, int onlineNum) {
        StringBuffer textBuffer = new StringBuffer();
        textBuffer.append(memberNum);
        textBuffer.append(BaseApplication.getInstance().getResources().getQuantityString(R.plurals.group_num_member, memberNum));
        if (onlineNum > 0) {
            textBuffer.append(", ");
            textBuffer.append(onlineNum);
            textBuffer.append(BaseApplication.getInstance().getResources().getString(R.string.group_online_member));
        }
        return textBuffer.toString();
    }

    public static String getTeamMemberText(@NonNull IMTeam info) {
        int totalNum = info.getMemberCount();
        int onlineNum = TeamUtils.countOnlineMembers(info);
        return buildMemberText(totalNum, onlineNum);
    }

    /**
     * Dispatches on the runtime type: a UserLastSeen becomes a last-seen phrase, a GroupPeopleNum
     * becomes member text, and anything else, null included, is logged and yields the unknown-time
     * string.
     */
    public static String getLastSeenText(Object obj) {
        if (obj instanceof UserLastSeen) {
            UserLastSeen lastSeen = (UserLastSeen) obj;
            if (lastSeen != null) {
                return LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType());
            }
        } else if (obj instanceof GroupPeopleNum) {
            GroupPeopleNum groupPeopleNum = (GroupPeopleNum) obj;
            if (groupPeopleNum != null) {
                return buildMemberText(groupPeopleNum.getTotalNum(), groupPeopleNum.getOnlineNum());
            }
        }
        LogUtils.error(TAG, "convertLastSeenText obj:" + (obj != null ? obj.toString() : "is null"));
        return BaseApplication.getInstance().getString(R.string.time_unknown);
    }

    /**
     * Keeps the first character, counted by EmojiUtils2, apart; when ellipsize is set and the rest
     * is wider than MAX_NAME_LENGTH, the rest is cut to the longest prefix that fits and "..." is
     * appended. Any exception returns input unchanged.
     */
    public static String ellipsizeText(String input, boolean ellipsize) {
        try {
            CharSequence ch = EmojiUtils2.subSequenceByCount(input, 0, 1);
            String remainingText = input.substring(ch.length());

            if (ellipsize && StringUtils2.getDisplayWidth(remainingText) > MAX_NAME_LENGTH) {
                int len = EmojiUtils2.countChars(remainingText);

                int ellipsizeLength = 0;
                // Counts fitting prefixes and stops at the first too wide: with 20 remaining
                // characters of width 1, prefixes 1 to 16 fit, ellipsizeLength ends at 16, and the
                // result is the first character, 16 more, then "...".
                for (int i = 1; i < len; i++) {
                    int l = StringUtils2.getDisplayWidth(EmojiUtils2.subSequenceByCount(remainingText, 0, i).toString());
                    if (l <= MAX_NAME_LENGTH) {
                        ellipsizeLength++;
                    } else {
                        break;
                    }
                }
                CharSequence ellipsizeChars = EmojiUtils2.subSequenceByCount(remainingText, 0, ellipsizeLength);

                SpannableStringBuilder ssb = new SpannableStringBuilder(ch);
                ssb.append(ellipsizeChars).append("...");
                input = ssb.toString();
            }

        } catch (Exception ex) {

        }

        return input;
    }

    /**
     * Starts from a placeholder and swaps in live counts only for a cached team whose left time is
     * 0; a missing team or a refresh asks GroupManager to update, but the text is returned at
     * once.
     */
    private static String getMemberCountText(long userId, int groupId, boolean refresh) {
        String statusText = MyApplication.getInstance4().getString(R.string.group_tip_member_count);

        IMTeam team = GroupManager.getInstance().getGroupWithOption(userId, groupId, true);
        if (team != null && team.getLeftTime() == 0) {
            statusText = getTeamMemberText(team);
        }

        if (team == null || refresh) {
            GroupManager.getInstance().updateGroupInfoBackStage(userId, groupId);
        }
        return statusText;
    }


    public static String getStatusText(long userId, boolean isGroup, int groupId, boolean refresh) {
        return getStatusTextWithFlag(userId, isGroup, groupId, refresh, false);
    }


    public static String getStatusTextWithFlag(long userId, boolean isGroup, int groupId, boolean refresh, boolean ellipsize) {
        return isGroup ? getMemberCountText(userId, groupId, refresh) : getContactStatusText(userId, groupId, refresh, ellipsize);
    }

    private static SharedPreferences getLastSeenPrefs(int userId) {
        return MyApplication.getInstance4().getSharedPreferences(PREFS_NAME_PREFIX + userId, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty set when reading the preferences throws.
     */
    private static Set<String> getUidSet(int ownerId) {
        try {
            SharedPreferences prefs = getLastSeenPrefs(ownerId);
            return prefs.getStringSet(KEY_UIDS, new HashSet<String>());
        } catch (Exception ex) {
        }
        return new HashSet<String>();
    }

    /**
     * Returns null when the contact is not found; otherwise shows the contact's status text,
     * ellipsized as asked, unless it is empty or last seen is hidden, in which case
     * LastSeenManager supplies the text. refresh requests last seen whether or not the contact was
     * found.
     */
    private static String getContactStatusText(long userId, int contactId, boolean refresh, boolean ellipsize) {

        String onlineText = null;
        ContactBean contact = ContactManager.getInstance(userId).getContactByUserId(contactId);
        if (contact != null) {
            String userStatusText = contact.getDisplayUserStatusText(BaseApplication.getInstance());
            if (!TextUtils.isEmpty(userStatusText) && !isLastSeenHidden((int) userId, contactId)) {
                onlineText = ellipsizeText(userStatusText, ellipsize);
            } else {
                onlineText = LastSeenManager.getInstance(userId).getStatusText(contact, true);
            }
        }

        if (refresh) {
            LastSeenManager.getInstance(userId).requestLastSeen(contactId);
        }

        return onlineText;
    }

    /**
     * Hidden when the contact id is in the owner's stored set, or else when the cached contact
     * exists with an empty display status text; an unknown contact absent from the set is not
     * hidden.
     */
    public static boolean isLastSeenHidden(int userId, int contactId) {
        boolean hidden = false;

        Set<String> uids = getUidSet(userId);
        if ((uids != null && !uids.isEmpty())) {
            hidden = uids.contains(contactId + "");
        }

        if (!hidden) {
            ContactBean contact = ContactManager.getInstance(userId).getContactByUserId(contactId);
            hidden = (contact != null && TextUtils.isEmpty(contact.getDisplayUserStatusText()));
        }

        return hidden;
    }

    /**
     * Same copy-before-write as addUid; removing an absent id just rewrites the same set.
     */
    public static void removeUid(int uid, int userId) {
        Set<String> uids = getUidSet(uid);
        Set<String> set = new HashSet<>(uids.size());
        set.addAll(uids);
        set.remove(userId + "");

        SharedPreferences prefs = getLastSeenPrefs(uid);
        prefs.edit().putStringSet(KEY_UIDS, set).apply();
    }
}
