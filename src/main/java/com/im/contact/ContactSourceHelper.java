/*
 * Converts contact origins between UserReferer.Type numbers, enum values and lowercase source
 * strings, and builds localized text describing where a contact came from. describeSource answers
 * synchronously from resources, the cached contact or the cached group. describeSourceAsync first
 * delivers that answer when it is non-empty, then, for group or card sources with a positive id,
 * fetches the group or contact and delivers a second formatted string. getSourceDescriptionAsync
 * routes results to the main thread through postCallback, and describeInviterAsync turns a pending
 * group member's inviter into "invited by" text.
 */
package com.im.contact;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.group.model.IMTeam;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import im.PendingGroupMember;
import im.UserReferer;

public class ContactSourceHelper {

    public static final String SOURCE_NONE = "none";
    public static final String SOURCE_PHONE = "phone";
    public static final String SOURCE_IMID = "imid";
    public static final String SOURCE_GROUP = "group";
    public static final String SOURCE_QR_CODE = "qr_code";
    /**
     * toReferrerType compares against SOURCE_QR_CODE, so "qrcode" maps to NONE there.
     */
    public static final String SOURCE_QRCODE = "qrcode";
    public static final String SOURCE_CARD = "card";
    /**
     * Checked by isUnknownSource; the conversions never produce it.
     */
    public static final String SOURCE_UNRECOGNIZED = "unrecognized";

    /**
     * UserReferer.Type 编号 -> 字符串
     */
    public static String toSourceName(int type) {
        // Mapping: 1 qr_code, 2 phone, 3 imid, 4 group, 5 card; any other number, e.g. 0 or 7,
        // yields "none".
        if (type == 4) return SOURCE_GROUP;
        if (type == 2) return SOURCE_PHONE;
        if (type == 3) return SOURCE_IMID;
        if (type == 1) return SOURCE_QR_CODE;
        // 注意：NONE类型也会返回"none"
        if (type == 5) return SOURCE_CARD;
        return SOURCE_NONE;
    }

    /**
     * UserReferer.Type -> 字符串
     */
    public static String toSourceNameFromType(UserReferer.Type type) {
        // A null type is handled like NONE.
        if (type == null) return SOURCE_NONE;
        return toSourceName(type.getNumber());
    }
    /**
     * 字符串 -> UserReferer.Type
     */
    public static UserReferer.Type toReferrerType(String type) {
        if (type != null) {
            // Lowercasing makes matching case-insensitive, e.g. "GROUP" gives GROUP; null stays
            // null and ends as NONE.
            type = type.toLowerCase();
        }
        // 无法匹配时返回 NONE
        UserReferer.Type result = UserReferer.Type.NONE;
        if (TextUtils.equals(type, SOURCE_GROUP)) {
            result = UserReferer.Type.GROUP;
        } else if (TextUtils.equals(type, SOURCE_PHONE)) {
            result = UserReferer.Type.PHONE;
        } else if (TextUtils.equals(type, SOURCE_IMID)) {
            result = UserReferer.Type.IM_ID;
        } else if (TextUtils.equals(type, SOURCE_QR_CODE)) {
            result = UserReferer.Type.QR_CODE;
        } else if (TextUtils.equals(type, SOURCE_CARD)) {
            result = UserReferer.Type.CARD;
        }
        return result;
    }

    /**
     * 字符串 -> UserReferer.Type 编号
     */
    public static int toReferrerNumber(String type) {
        // E.g. "card" gives CARD's number, and an unmatched string gives NONE's number.
        return toReferrerType(type).getNumber();
    }

    @Nullable
    public static String getSourceDescription(long userId, @Nullable UserReferer userReferer) {
        // The related id is turned into a string even when it is 0, so describeSource receives "0"
        // and may look up id 0.
        if (userReferer == null) return null;
        String description = describeSource(userId, toSourceName(userReferer.getType().getNumber()), String.valueOf(userReferer.getRelatedId()), userReferer.getRelatedName());
        return description;
    }

    /**
     * 同步获取来源描述信息
     * @param sourceDesc  来源名称，为空时按 sourceIdStr 查找
     */
    @Nullable
    public static String describeSource(long userId, String sourceName, String sourceIdStr, String sourceDesc) {
        // A null or empty source name has no description.
        if (TextUtils.isEmpty(sourceName)) {
            return null;
        }
        // Phone, qr_code and imid always yield a resource string; card and group need a name,
        // passed in or found in a cache, else return null; every other name returns null.
        switch (sourceName) {
            case SOURCE_PHONE: {
                return ApplicationUtil.getResString(R.string.contact_source_phone);
            }
            case SOURCE_QR_CODE: {
                return ApplicationUtil.getResString(R.string.contact_source_qrcode);
            }
            case SOURCE_CARD: {
                // The cache is consulted only when no name was passed; parseLong throws
                // NumberFormatException on a non-numeric id.
                if (TextUtils.isEmpty(sourceDesc) && !TextUtils.isEmpty(sourceIdStr)) {
                    long sourceId = Long.parseLong(sourceIdStr);
                    final ContactBean contact = ContactManager.getInstance(userId).getContactByUserId(sourceId);
                    if (contact != null && contact.getDisplayName() != null) {
                        sourceDesc = contact.getDisplayName();
                    }
                }
                if (!TextUtils.isEmpty(sourceDesc)) {
                    return ApplicationUtil.getResStringFormatted(R.string.contact_source_card, sourceDesc);
                }
                break;
            }
            case SOURCE_IMID: {
                // The app name fills the placeholder of the imid template.
                return ApplicationUtil.getResStringFormatted(R.string.contact_source_eid, ApplicationUtil.getResString(R.string.app_name));
            }
            case SOURCE_GROUP: {
                if (TextUtils.isEmpty(sourceDesc) && !TextUtils.isEmpty(sourceIdStr)) {
                    long sourceId = Long.parseLong(sourceIdStr);
                    // Reads the group cache synchronously; a missing or unnamed group leaves
                    // sourceDesc empty, so the method returns null.
                    IMTeam group = GroupManager.getInstance().getGroup(userId, sourceId);
                    if (group != null) {
                        sourceDesc = group.getName();
                    }
                }
                if (!TextUtils.isEmpty(sourceDesc)) {
                    return ApplicationUtil.getResStringFormatted(R.string.contact_source_group, sourceDesc);
                }
                break;
            }
            default: {
                break;
            }
        }

        return null;
    }

    public static void describeInviterAsync(long userId, @NonNull PendingGroupMember pendingMember, @NonNull CallbackUtils.Callback2<String> callback) {
        // Inviter id 0 means there is no inviter, so the callback gets null at once and nothing is
        // loaded.
        if (pendingMember.getInviterId() == 0) {
            callback.onCallBack(null);
            return;
        }
        ContactManager.getInstance(userId).loadContactWithCallback(userId, pendingMember.getInviterId(), null, false, new ContactManager.ContactLoadCallback<Object>() {
            @Override
            public void onLoaded(ContactBean obj, Object data) {
                // Only a non-empty display name yields the "invited by" text; a missing contact or
                // an error gives null.
                if (obj  != null &&  !TextUtils.isEmpty(obj.getDisplayName())) {
                    callback.onCallBack(MyApplication.getInstance4().getString(R.string.group_invited_by, obj.getDisplayName()));
                } else {
                    callback.onCallBack(null);
                }
            }

            @Override
            public void onError(String errMsg) {
                LogUtils.error("BF109", "getSourceDescriptionAsync failed for PendingGroupMember: " + errMsg);
                callback.onCallBack(null);
            }
        });

    }

    public static void getSourceDescriptionAsync(long userId, UserReferer userReferer, @NonNull CallbackUtils.Callback2<String> callback) {
        // Each value describeSourceAsync delivers, possibly twice, is posted to the main thread
        // through postCallback.
        describeSourceAsync(userId, toSourceName(userReferer.getTypeValue()), String.valueOf(userReferer.getRelatedId()), userReferer.getRelatedName(), new CallbackUtils.Callback2<String>() {
            public void onCallBack(String sourceDescription) {
                String resultStr = sourceDescription;
                postCallback(callback, resultStr);
            }
        });
    }

    public static void describeSourceAsync(long userId, String sourceName, String sourceIdStr, String sourceDesc, CallbackUtils.Callback2<String> consumer) {
        String description = describeSource(userId, sourceName, sourceIdStr, sourceDesc);
        // The synchronous result goes out first; the lookups below may call consumer again, so
        // callers can receive two values.
        if (!TextUtils.isEmpty(description)) {
            consumer.onCallBack(description);
        }

        if (TextUtils.isEmpty(sourceIdStr)) {
            return;
        }

        // A parse failure leaves -1, which the next check rejects just like 0 or a negative id.
        long sourceId = -1;
        try {
            sourceId = Long.parseLong(sourceIdStr);
        } catch (Exception e) {
        }
        if (sourceId <= 0) {
            return;
        }

        if (TextUtils.equals(sourceName, SOURCE_GROUP)) {
            GroupManager.getInstance().getGroupInfo(userId, sourceId, false, null, false, new GroupManager.GroupInfoCallback<Object>() {
                @Override
                public void onGroupInfoGetSuccess(IMTeam obj, Object data) {
                    // A missing or unnamed group still yields the group template filled with an
                    // empty name.
                    String groupName = "";
                    if (obj != null && !TextUtils.isEmpty(obj.getName())) {
                        groupName = obj.getName();
                    }
                    consumer.onCallBack(ApplicationUtil.getResStringFormatted(R.string.contact_source_group, groupName));
                }

                // Errors deliver nothing, so consumer may get only the synchronous result, or no
                // call at all.
                @Override
                public void onGroupInfoGetError(String errMsg) {

                }
            });


        } else if (TextUtils.equals(sourceName, SOURCE_CARD)) {
            ContactManager.getInstance(userId).loadContactWithCallback(userId, sourceId, null, false, new ContactManager.ContactLoadCallback<Object>() {
                @Override
                public void onLoaded(ContactBean obj, Object data) {
                    // A missing contact or empty display name still yields the card template with
                    // an empty name.
                    String cardName = "";
                    if (obj != null && !TextUtils.isEmpty(obj.getDisplayName())) {
                        cardName = obj.getDisplayName();
                    }
                    consumer.onCallBack(ApplicationUtil.getResStringFormatted(R.string.contact_source_card, cardName));

                }

                // Errors deliver nothing here either.
                @Override
                public void onError(String errMsg) {

                }
            });

        }
    }

    /**
     * 判断来源是无法识别的
     */
    public static boolean isUnknownSource(String sourceName) {
        // Null or empty counts as unknown; otherwise only the exact "unrecognized" string does, so
        // "none" is not unknown.
        if (TextUtils.isEmpty(sourceName)) {
            return true;
        }
        return TextUtils.equals(sourceName, SOURCE_UNRECOGNIZED);
    }

    private static void postCallback(CallbackUtils.Callback2<String> callback , String str) {
        // On the main thread, every pair of adjacent double quotes is removed, e.g. text
        // containing "" loses that pair, and null becomes an empty string, so the callback never
        // receives null.
        ApplicationUtil.runOnMain(() -> {
            String resultStr = str;
            if (resultStr != null) {
                resultStr = resultStr.replace("\"\"", "");
            }
            callback.onCallBack(resultStr == null ? "" : resultStr);
        });
    }
}
