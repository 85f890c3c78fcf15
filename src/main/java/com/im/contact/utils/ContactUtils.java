/*
 * Static helpers for the contact feature. They turn server protobuf Contact and PhotoSet messages
 * into ContactBean fields, storing photo keys and checksums as NO_WRAP Base64 and the high-res
 * photo as a JSON-printed Photo; getContactPhotoPair, createSelfContactBean and fillPhotoFromJson
 * read those strings back. Per-account sync offsets live in one private SharedPreferences file
 * under keys scoped by user id, and refreshContacts resumes a fetch from the stored contacts
 * offset. New contact requests raise a notification whose id is recorded in ContactManager's state
 * map, which is later used both to suppress repeats and to cancel the notification. Time checks
 * such as suspicious and focus use the TcpClient server time, not the device clock.
 */
package com.im.contact.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.emot.emoji.EmojiTextHelper;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.common.media.HeadImageManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.notice.NoticeManager3;
import com.im.common.notice.bean.NoticeBuilder;
import com.im.common.util.json.JsonUtil;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.ContactOrGroupCommBean;
import com.im.main.CurrentUser;
import com.im.main.ExtShareBridgeActivity;
import com.im.main.MyApplication;
import com.im.model.ServerData.ErrorUtils;
import com.im.setting.notification.AppNotificationManager;
import com.im.setting.screenlock.LockManager;
import com.im.user.TargetIntent;
import com.im.user.UserIntentHelper;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserSpManager;

import im.Contact;
import im.ContactRequest;
import im.Photo;
import im.PhotoSet;
import im.User;
import im.UserReferer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class ContactUtils {

    /**
     * One preferences file holds the offsets for every account. The keys below are passed through
     * UserSpManager.userKey with the user id, so each account's values sit apart.
     */
    public static final String CONTACT_OFFSET_CONFIG_PREF = "contact_offset_config";
    public static final String CONTACTS_OFFSET_KEY = "contacts_offset";
    public static final String CONTACT_REQUEST_OFFSET_KEY = "contact_request_offset";
    /**
     * getRecentContactList applies this cap twice: once to the friend entries alone, and again
     * after the recent groups are merged in.
     */
    private static final int MAX_RECENT_CONTACTS = 100;

    /**
     * True only while server time is strictly before the bean's suspicious-until time. A null
     * bean, or a time already past, gives false.
     */
    public static boolean isSuspicious(long userId, @Nullable ContactBean bean) {
        if (bean == null) {
            return false;
        }
        long currentTime = TcpClient.getInstance(userId).getServerTime();
        return currentTime < bean.getSuspiciousUntil();
    }

    /**
     * A null callback means nothing runs. An empty dialog id answers false at once on the caller's
     * thread. Otherwise the lookup runs on a background thread and the answer comes back on the
     * main thread.
     */
    public static void hasConversationAsync(@NonNull String dialogId, CallbackUtils.Callback2<Boolean> cb) {
        if (cb == null)
            return;

        if (TextUtils.isEmpty(dialogId)) {
            cb.onCallBack(false);
        } else {
            ApplicationUtil.postToBg(() -> checkHasConversation(dialogId, cb));
        }
    }

    /**
     * The comparison is strict, so a target equal to the current server time counts as not before.
     */
    public static boolean isTimeBefore(long userId, long targetTime) {
        long currentTime = TcpClient.getInstance(userId).getServerTime();
        return currentTime < targetTime;
    }

    /**
     * Orders by click time, newest first. With bean1 at 100 and bean2 at 200 this returns 1, so
     * bean2 sorts ahead. Explicit branches are used rather than subtraction.
     */
    private static int compareByClickTime(ContactBean bean1, ContactBean bean2) {
        if (bean2.getClickTime() > bean1.getClickTime()) {
            return 1;
        } else if (bean2.getClickTime() < bean1.getClickTime()) {
            return -1;
        } else return 0;
    }

    /**
     * The same newest-first ordering, applied to the merged list of contacts and groups.
     */
    private static int compareContactOrGroupByClickTime(ContactOrGroupCommBean bean1, ContactOrGroupCommBean bean2) {
        return bean2.getClickTime() - bean1.getClickTime() > 0 ? 1 : bean2.getClickTime() == bean1.getClickTime() ? 0 : -1;
    }

    private static void notifyCallback(CallbackUtils.Callback2 cb, boolean hasConversation) {
        cb.onCallBack(hasConversation);
    }

    /**
     * Runs on the background thread started by hasConversationAsync. A conversation counts as
     * existing when the message cache has a latest visible message for the dialog. The result is
     * then handed back to the main thread.
     */
    private static void checkHasConversation(String dialogId, CallbackUtils.Callback2 cb) {
        boolean hasConversation = ImMessageCache.getInstance(CurrentUser.getUserId()).getLatestVisibleMsg(dialogId) != null;
        ApplicationUtil.runOnMain(() -> notifyCallback(cb, hasConversation));
    }

    /**
     * For example, contact 42 gives "remark_42".
     */
    public static String getRemarkKey(long contactId) {
        return "remark_" + contactId;
    }

    /**
     * Any exception is swallowed: no clip, no items, or a non-text item all give "" instead of a
     * crash. Callers therefore cannot tell an empty clipboard from a failed read.
     */
    public static String getClipboardText() {
        String result = "";
        try {
            ClipboardManager cmb = (ClipboardManager) MyApplication.getInstance4().
                    getSystemService(Context.CLIPBOARD_SERVICE);
            result = cmb.getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    public static void updateRecentContact(long userId, long contactId) {
        ConversationRouter.getConversationStore(userId).updateByContactId(contactId);

    }

    /**
     * Clears both offsets for this account only. apply() writes asynchronously, so the next read
     * in the same process already sees the removal.
     */
    public static void removeContactOffsets(long userId) {
        Context context = MyApplication.getInstance4();
        SharedPreferences preferences = context.getSharedPreferences(CONTACT_OFFSET_CONFIG_PREF, Context.MODE_PRIVATE);
        preferences.edit().remove(UserSpManager.userKey(userId, CONTACTS_OFFSET_KEY))
                .remove(UserSpManager.userKey(userId, CONTACT_REQUEST_OFFSET_KEY))
                .apply();
    }

    /**
     * Written with apply(), so the call does not block on disk. It is read back by
     * getContactRequestOffset.
     */
    public static void saveContactRequestOffset(long userId, long offset) {
        Context context = MyApplication.getInstance4();
        SharedPreferences preferences = context.getSharedPreferences(CONTACT_OFFSET_CONFIG_PREF, Context.MODE_PRIVATE);
        preferences.edit().putLong(UserSpManager.userKey(userId, CONTACT_REQUEST_OFFSET_KEY), offset).apply();
    }

    /**
     * Written with apply(). refreshContacts reads this value back as the starting offset for the
     * next page fetch.
     */
    public static void saveContactsOffset(long userId, long offset) {
        Context context = MyApplication.getInstance4();
        SharedPreferences preferences = context.getSharedPreferences(CONTACT_OFFSET_CONFIG_PREF, Context.MODE_PRIVATE);
        preferences.edit().putLong(UserSpManager.userKey(userId, CONTACTS_OFFSET_KEY), offset).apply();
    }

    /**
     * Exits early, in this order, when there is no request or sender, when detailed notifications
     * are off, when the sender is already a friend, or when the state map already holds the
     * sender. After a notice is shown, its id is recorded so a second request from the same sender
     * is not announced again, and so cancelRequestNotification can remove it.
     */
    public static void notifyContactRequest(long userId, ContactRequest serverRequest, long requestTime) {
        if (serverRequest == null || !serverRequest.hasSender()) {
            return;
        }
        boolean newRequestNotification = AppNotificationManager.getInstance(userId).isShowDetail();
        if (!newRequestNotification) {
            return;
        }
        User user = serverRequest.getSender();

        ContactManager manager = ContactManager.getInstance(userId);
        if (manager.isFriend(user.getUserId())) {
            // already friend, skip notify
            return;
        }
        if (manager.getStateMap().containsKey(user.getUserId())) {
            // has notified, skip notify
            return;
        }
        String title = MyApplication.getInstance4().getString(R.string.contact_new_request);
        String text = EmojiTextHelper.identity(MyApplication.getInstance4().getString(R.string.contact_request_add, user.getName()));
        int noticeKey = NoticeManager3.getInstance(userId).showNotice(
                NoticeBuilder.create()
                        .setSubText(title)
                        .setContentTitle(text)
                        .setContentIntent(getRequestPendingIntent(userId))
        );
        // A result of -1 means no notice was shown, so nothing is recorded and a later request can
        // still notify.
        if (noticeKey == -1) {
            return;
        }
        manager.putStateMapping(user.getUserId(), noticeKey);
    }

    /**
     * Does nothing unless the TCP connection is in the connected state. The page fetch starts from
     * the stored offset. When the page's update time differs from that offset, the data has moved
     * on and a "CTT-UPDT" named event is posted. Errors are ignored.
     */
    public static void refreshContacts(long userId) {
        if (TcpClient.getInstance(userId).getConnectState() != TcpClient.ConnectState.connected) {
            return;
        }
        long offset = getContactsOffset(userId);
        ContactManager.getInstance(userId).fetchContactsPage(offset, userId, false, false, null, new ContactManager.ContactPageCallback() {
            @Override
            public void onPage(List<ContactBean> list, long updateTime, Object param) {
                if (offset != updateTime) {
                    AppEventPoster.postNamedEvent(userId, "CTT-UPDT", null);
                }
            }

            @Override
            public void onError(String errMsg) {
            }
        });
    }

    /**
     * Looks up the notice id recorded by notifyContactRequest, cancels that notification and drops
     * the mapping. Dropping it lets a new request from the same contact notify again. A missing
     * map or missing entry is a no-op.
     */
    public static void cancelRequestNotification(long userId, int contactId) {
        ConcurrentHashMap<Integer, Integer> map = ContactManager.getInstance(userId).getStateMap();
        if (map == null || map.isEmpty()) {
            return;
        }
        Integer value = map.get(contactId);
        if (value == null) {
            return;
        }
        NoticeManager3.cancelNotification(value);
        map.remove(contactId);
    }

    /**
     * Closes activities down to the conversation for this contact. If no conversation exists, it
     * only logs and returns.
     */
    public static void closeChatByContact(long userId, long contact) {
        Conversation conv = ConversationRouter.getInstance(userId).getConversationByContactId(contact, false);
        if (conv == null) {
            LogUtils.error("BF109", "close chat by contact id:" + contact + ", can't find conversation");
            return;
        }
        LogUtils.warn("BF109", "close chat by contact id:" + contact + ", dialog id:" + conv.getNormalizedDialogId());
        BaseUI.closeActivitiesUntil(conv.getNormalizedDialogId());
    }

    /**
     * Returns the bean unchanged, possibly null, when the contact is null or has no user. With a
     * null bean it reuses the cached contact for that user id, so existing local fields survive,
     * and creates a new bean only if none is cached. A referer that fails to print to JSON is
     * stored as null.
     */
    public static ContactBean fillContactBean(long userId, ContactBean bean, Contact c, int contactType) {
        if (c != null && c.hasUser()) {
            if (bean == null) {
                bean = ContactManager.getInstance(userId).getAnyContact(c.getUser().getUserId());
                if (bean == null) {
                    bean = new ContactBean(userId);
                }
            }
            bean.setContactId(c.getUser().getUserId());
            bean.setContactType(contactType);
            bean.setUserName(c.getUser().getImId());
            bean.setNick(c.getUser().getName());
            bean.setUserType(c.getUser().getTypeValue());
            bean.setCertified(c.getUser().getCertified());
            bean.setLocalNoteName(c.getAlias());
            PhotoSet photoSet = c.getUser().getPhotoSet();
            fillPhotoFields(userId, bean, photoSet);
            UserReferer userReferer = c.getReferer();
            String referer = null;
            try {
                referer = JsonUtil.printer().print(userReferer);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
            bean.setReferer(referer);
            // fillPhotoFields has just copied the low-res id and key. The decrypted local file is
            // the photo path plus ".dec", and it is used only when that file exists on disk;
            // otherwise the new path is cleared so the photo is fetched again. Without low-res,
            // fillPhotoFields has already cleared the paths.
            if (photoSet.hasLoRes()) {
                String photoFile = ContactManager.getInstance(userId).getPhotoPath(c.getUser().getUserId(), photoSet.getLoRes().getFileId()) + ".dec";
                if (bean.getPhotoFileId() != null
                        && bean.getPhotoFileDecryptKey() != null) {
                    File file = new File(photoFile);
                    if (file.exists() && file.isFile()) {
                        bean.setNewPhotoFilePath(userId, photoFile);
                        bean.setPhotoFilePath(photoFile);
                    } else {
                        bean.setNewPhotoFilePath(userId, null);
                    }
                } else {
                    bean.setNewPhotoFilePath(userId, null);
                }
            }
            long updateTime = c.getUpdateTime();
            // Keeps the later of the two timestamps. A contact update time of 100 and a user
            // update time of 150 store 150.
            bean.setUpdateTime(c.getUser().getUpdateTime() > updateTime ? c.getUser().getUpdateTime() : updateTime);
            bean.setUserDeleted(c.getUser().getDeleted());
            bean.setBio(c.getUser().getBio().toStringUtf8());
            bean.setUserStatus(c.getUser().getStatus());
            // Commands are overwritten only when the server sends them. A reused bean keeps its
            // previous commands otherwise.
            if(c.getUser().hasCommands()){
                bean.setBotCommands(c.getUser().getCommands());
            }
            bean.setSuspiciousUntil(c.getUser().getSuspiciousUntil());
            bean.setFocusUntil(c.getUser().getFocusUntil());
        }
        return bean;
    }

    /**
     * Uses contact type 2.
     */
    public static ContactBean toContactBean(long userId, Contact c) {
        return toContactBeanWithType(userId, c, 2);
    }

    public static ContactBean toContactBeanWithType(long userId, Contact c, int contactType) {
        return fillContactBean(userId, null, c, contactType);
    }

    /**
     * The throwable is only logged. The message depends solely on netError.
     */
    public static String getRequestErrorMessage(Throwable throwable, boolean netError) {
        if (throwable != null) {
            LogUtils.debug("error info", throwable.getMessage() + "  " + netError);
        }
        if (netError) {
            return ApplicationUtil.getResString(R.string.contact_request_net_error);
        } else {
            return ApplicationUtil.getResString(R.string.contact_request_fail);
        }
    }

    /**
     * A pseudo contact for the user's own storage: it uses the user's own id as the contact id and
     * contact type 5.
     */
    public static ContactBean createStorageContactBean(long userId) {
        ContactBean bean = new ContactBean(userId);
        bean.setContactId(userId);
        bean.setNick(ApplicationUtil.getResString(R.string.my_storage));
        bean.setContactType(5);
        return bean;
    }

    /**
     * The first element is the low-res Photo JSON, rebuilt by decoding the Base64 key and checksum
     * stored by fillPhotoFields; it is null when there is no file id or printing fails. A null
     * checksum becomes an empty ByteString. The second element is the stored high-res JSON as is.
     */
    public static Pair<String, String> getContactPhotoPair(ContactBean bean) {
        if (bean == null) {
            return null;
        }
        String imPhoto = null;
        if (!TextUtils.isEmpty(bean.getPhotoFileId())) {
            Photo.Builder builder = Photo.newBuilder()
                    .setKey(ByteString.copyFrom(Base64.decode(bean.getPhotoFileDecryptKey(), Base64.NO_WRAP)))
                    .setType(bean.getPhotoFileType())
                    .setFileId(bean.getPhotoFileId())
                    .setChecksum(bean.getPhotoFileChecksum() != null ?
                            ByteString.copyFrom(Base64.decode(bean.getPhotoFileChecksum(), Base64.NO_WRAP)) : ByteString.EMPTY);

            try {
                imPhoto = JsonUtil.printer().print(builder.build());
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
        }
        String photo = bean.getHighPhotoFile();
        return new Pair<>(imPhoto, photo);
    }

    /**
     * Each element is the JSON of one resolution, or null when that resolution is absent or fails
     * to print. A null photo set returns null, not a pair of nulls.
     */
    public static Pair<String, String> getPhotoSetPair(PhotoSet photoSet) {
        if (photoSet == null)
            return null;
        String res = null;
        if (photoSet.hasLoRes()) {
            try {
                res = JsonUtil.printer().print(photoSet.getLoRes());
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
        }
        String photo = null;
        if (photoSet.hasHiRes()) {
            try {
                photo = JsonUtil.printer().print(photoSet.getHiRes());
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
        }
        return new Pair<>(res, photo);
    }

    /**
     * Built from the cached account info, or from an empty UserInfo when none is cached. Contact
     * type is 0. The high-res photo is stored as JSON only when its file id is set, with a missing
     * key or type replaced by empty values.
     */
    public static ContactBean createSelfContactBean(long userId) {
        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        ContactBean bean = new ContactBean(userId);
        bean.setContactId(userInfo.getUserId());
        bean.setUserName(userInfo.getAppId());
        bean.setPhotoFileId(userInfo.photoFileId);
        bean.setPhotoFilePath(userInfo.photoPath);
        bean.setPhotoFileDecryptKey(userInfo.photoFileDecryptKey);
        bean.setPhotoFileType(userInfo.photoFileType);
        bean.setNick(userInfo.getNick());
        bean.setBio(userInfo.getBio());
        bean.setContactType(0);
        if (!TextUtils.isEmpty(userInfo.photoHighFileId)) {
            Photo photo = Photo.newBuilder()
                    .setFileId(userInfo.photoHighFileId)
                    .setKey(userInfo.photoHighFileDecryptKey != null ? ByteString.copyFrom(Base64.decode(userInfo.photoHighFileDecryptKey, Base64.NO_WRAP)) : ByteString.EMPTY)
                    .setType(userInfo.photoHighFileType != null ? userInfo.photoHighFileType : "")
                    .build();
            String json = null;
            try {
                json = JsonUtil.printer().print(photo);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
            bean.setHighPhotoFile(json);
        }

        return bean;
    }

    /**
     * Known contact codes map to fixed strings. Any other code tries ErrorUtils first, then the
     * name of the matching im.Error constant, and finally the generic failure text, so the result
     * is not empty.
     */
    public static String getErrorMessage(int err) {
        String res;
        switch (err) {
            case 5201:
                res = ApplicationUtil.getResString(R.string.contact_invalid_alias);
                break;
            case 5202:
                res = ApplicationUtil.getResString(R.string.contact_invalid_desc);
                break;
            case 5203:
                res = ApplicationUtil.getResString(R.string.contact_max_tips_title);
                break;
            case 429:
                res = ApplicationUtil.getResString(R.string.str_too_many_requests);
                break;
            case 404:
                res = ApplicationUtil.getResString(R.string.contact_not_found);
                break;
            case 5205:
                res = ApplicationUtil.getResString(R.string.contact_request_limit_alert);
                break;
            case 5701:
                res = ApplicationUtil.getResString(R.string.contact_invalid_state_transition);
                break;
            case 5702:
                res = ApplicationUtil.getResString(R.string.contact_friend_expired);
                break;
            default:
                res = ErrorUtils.getErrorTipStrRes(err);
                if (TextUtils.isEmpty(res)) {
                    im.Error errEnum = im.Error.forNumber(err);
                    if (errEnum != null) {
                        res = errEnum.toString();
                    } else {
                        res = ApplicationUtil.getResString(R.string.contact_request_fail);
                    }
                }
                break;
        }
        return res;
    }

    /**
     * Returns false if the clipboard service or the write throws, and true otherwise.
     */
    public static boolean copyToClipboard(String text) {
        try {
            ClipboardManager cmb = (ClipboardManager) MyApplication.getInstance4().
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Label", text);
            cmb.setPrimaryClip(clipData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 when nothing is stored or the read throws.
     */
    public static long getContactRequestOffset(long userId) {
        try {
            Context context = MyApplication.getInstance4();
            SharedPreferences preferences = context.getSharedPreferences(CONTACT_OFFSET_CONFIG_PREF, Context.MODE_PRIVATE);
            return preferences.getLong(UserSpManager.userKey(userId, CONTACT_REQUEST_OFFSET_KEY), 0L);
        } catch (Exception e) {
            // ignore
        }
        return 0L;
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes every request notification share one
     * PendingIntent, which is updated in place. FLAG_IMMUTABLE is added only from API 23, where it
     * exists.
     */
    private static PendingIntent getRequestPendingIntent(long userId) {
        Context ctx = MyApplication.getInstance4();
        TargetIntent intent = new TargetIntent(ExtShareBridgeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("contact_request");
        intent.putExtra("user_id", userId);
        Intent mainIntent = UserIntentHelper.buildMainIntent(ctx, userId, intent);

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.getActivity(ctx, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getActivity(ctx, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 5204 with a dialog id gives a formatted message naming the dialog. 404 from a scan result
     * means the request was withdrawn. Anything else falls through to getErrorMessage, so 404
     * outside a scan becomes contact_not_found.
     */
    public static String getAddErrorMessage(@Nullable String dialogId, int err, boolean fromScanResult) {
        if (err == 5204 && !TextUtils.isEmpty(dialogId)) {
            return ApplicationUtil.getResStringFormatted(R.string.contact_max_tips_add, dialogId);
        }
        if (fromScanResult && err == 404) {
            return ApplicationUtil.getResString(R.string.add_request_withdrawn);
        }
        String res = getErrorMessage(err);
        return res;
    }

    /**
     * Returns 0 when nothing is stored or the read throws. That 0 is the offset refreshContacts
     * starts from on a fresh account.
     */
    public static long getContactsOffset(long userId) {
        try {
            Context context = MyApplication.getInstance4();
            SharedPreferences preferences = context.getSharedPreferences(CONTACT_OFFSET_CONFIG_PREF, Context.MODE_PRIVATE);
            return preferences.getLong(UserSpManager.userKey(userId, CONTACTS_OFFSET_KEY), 0L);
        } catch (Exception e) {
            // ignore
        }
        return 0L;
    }

    /**
     * Returns an empty list in destroyed mode or when there are no friends. Friends with a
     * positive click time, newest first and at most 100, are merged with the recent groups, sorted
     * again and cut to 100. For example, 100 friends plus 30 groups sort to 130 entries and keep
     * the newest 100.
     */
    public static List<ContactOrGroupCommBean> getRecentContactList() {
        if (LockManager.getInstance().isDestroyedMode()) {
            // reset return empty
            return new ArrayList<>();
        }
        long userId = CurrentUser.getUserId();
        List<ContactBean> tempList = ContactManager.getInstance(userId).listFriends();
        if (tempList == null) {
            return new ArrayList<>();
        }
        // The newest-first sort means friends with a zero click time come last, so once one is
        // reached none of the rest are added.
        Collections.sort(tempList, (bean1, bean2) -> compareByClickTime(bean1, bean2));

        List<ContactOrGroupCommBean> finalList = new ArrayList<>();
        for (ContactBean item : tempList) {
            if (item.getClickTime() > 0) {
                ContactOrGroupCommBean commBean = new ContactOrGroupCommBean();
                commBean.setId((int) item.getContactIdL());
                commBean.setName(item.getDisplayName());
                commBean.setGroup(false);
                commBean.setClickTime(item.getClickTime());
                finalList.add(commBean);
            }
            // Checked after each friend, so the loop ends as soon as 100 friend entries exist.
            if (finalList.size() >= MAX_RECENT_CONTACTS) {
                break;
            }
        }
        List<ContactOrGroupCommBean> groupList = GroupPermissionManager.getInstance().obtainRecentUseGroups(CurrentUser.getUserId());
        if (groupList != null) {
            finalList.addAll(groupList);
        }
        Collections.sort(finalList, (bean1, bean2) -> compareContactOrGroupByClickTime(bean1, bean2));
        if (finalList.size() > MAX_RECENT_CONTACTS) {
            finalList = finalList.subList(0, MAX_RECENT_CONTACTS);
        }
        return finalList;
    }

    /**
     * Blocks the caller, so it must not run on the main thread. It tries the group member nick
     * first (for groups only), then the local contact lookup, and only then a load from the
     * server. It returns "" if every source fails.
     */
    @WorkerThread
    public static String getContactNick(long userId, boolean group, String groupId, long userUid) {
        String nickname = "";
        if (group) {
            int teamId = TeamUtils.parseGroupId(groupId);
            IMTeamMember groupMember = GroupManager.getInstance().getGroupMemberWithOption(
                    userId, teamId, userUid, false);
            if (groupMember != null) {
                nickname = groupMember.getNick();
            }
        }

        if (TextUtils.isEmpty(nickname)) {
            ContactBean contact = ContactManager.getInstance(userId).findContact(userUid, true);
            if (contact != null) {
                nickname = contact.getNick();
            }
        }

        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        // Either callback releases the latch. On error, result[0] stays null and the empty
        // nickname is kept. An interrupt is logged and whatever result is present is used.
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] result = new String[1];
        ContactManager.getInstance(userId).loadContactWithCallback(userId, userUid, null, false, new ContactManager.ContactLoadCallback() {
            @Override
            public void onLoaded(ContactBean bean, Object param) {
                result[0] = bean.getNick();
                latch.countDown();
            }

            @Override
            public void onError(String err) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            LogUtils.logException(e);
        }


        if (!TextUtils.isEmpty(result[0])) {
            nickname = result[0];
        }
        return nickname;
    }

    /**
     * A null bean returns a new empty bean and ignores the photo set. When there is no usable
     * low-res photo, the cached head drawable is evicted so the old avatar is not shown. Low-res
     * and high-res are filled or cleared independently. When low-res is present, file paths are
     * left alone for fillContactBean to set.
     */
    public static ContactBean fillPhotoFields(long userId, ContactBean contactBean, PhotoSet photoSet) {
        if (contactBean == null) {
            return new ContactBean(userId);
        }
        if (photoSet == null || !photoSet.hasLoRes() || TextUtils.isEmpty(photoSet.getLoRes().getFileId())) {
            HeadImageManager.getInstance().removeUserHeadDrawableInCache(userId, (int) contactBean.getContactIdL());
        }
        if (photoSet == null) {
            contactBean.setPhotoFileId(null);
            contactBean.setPhotoFileType(null);
            contactBean.setPhotoFileDecryptKey(null);
            contactBean.setPhotoFileChecksum(null);
            contactBean.setHighPhotoFile(null);
            contactBean.setPhotoFilePath(null);
            contactBean.setNewPhotoFilePath(userId, null);
            return contactBean;
        }
        if (photoSet.hasLoRes()) {
            Photo photo = photoSet.getLoRes();
            contactBean.setPhotoFileId(photo.getFileId());
            contactBean.setPhotoFileType(photo.getType());
            // Stored with NO_WRAP Base64 so getContactPhotoPair and createSelfContactBean can
            // decode these strings with the same flag.
            contactBean.setPhotoFileDecryptKey(Base64.encodeToString(photo.getKey().toByteArray(), Base64.NO_WRAP));
            contactBean.setPhotoFileChecksum(Base64.encodeToString(photo.getChecksum().toByteArray(), Base64.NO_WRAP));
        } else {
            contactBean.setPhotoFileId(null);
            contactBean.setPhotoFileType(null);
            contactBean.setPhotoFileDecryptKey(null);
            contactBean.setPhotoFileChecksum(null);
            contactBean.setPhotoFilePath(null);
            contactBean.setNewPhotoFilePath(userId, null);
        }

        if (photoSet.hasHiRes()) {
            Photo photo = photoSet.getHiRes();
            String json = null;
            try {
                json = JsonUtil.printer().print(photo);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
            contactBean.setHighPhotoFile(json);
        } else {
            contactBean.setHighPhotoFile(null);
        }
        return contactBean;
    }

    /**
     * Restores photo fields from stored JSON strings. The low-res JSON is parsed leniently. A
     * parsed photo without a file id clears the low-res fields and returns before the high-res
     * value is set. A parse failure is logged and leaves the low-res fields as they were, but the
     * high-res string is still applied.
     */
    public static void fillPhotoFromJson(ContactBean contactBean, String loresPhotoName, String highPhotoName) {
        if (contactBean == null) {
            return;
        }

        if (!TextUtils.isEmpty(loresPhotoName)) {
            Photo.Builder builder = Photo.newBuilder();
            try {
                JsonUtil.parser().lenient().merge(loresPhotoName, builder);
                Photo photo = builder.build();
                if (TextUtils.isEmpty(photo.getFileId())) {
                    contactBean.setPhotoFileId(null);
                    contactBean.setPhotoFileType(null);
                    contactBean.setPhotoFileDecryptKey(null);
                    contactBean.setPhotoFileChecksum(null);
                    contactBean.setPhotoFilePath(null);
                    return;
                }
                contactBean.setPhotoFileId(photo.getFileId());
                contactBean.setPhotoFileType(photo.getType());
                contactBean.setPhotoFileDecryptKey(Base64.encodeToString(photo.getKey().toByteArray(), Base64.NO_WRAP));
                contactBean.setPhotoFileChecksum(Base64.encodeToString(photo.getChecksum().toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            contactBean.setPhotoFileId(null);
            contactBean.setPhotoFileType(null);
            contactBean.setPhotoFileDecryptKey(null);
            contactBean.setPhotoFileChecksum(null);
            contactBean.setPhotoFilePath(null);
        }
        contactBean.setHighPhotoFile(highPhotoName);
    }

    /**
     * A null activity counts as gone.
     */
    public static boolean isActivityGone(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True while server time is before the bean's focus-until time. A null bean gives false.
     */
    public static boolean isFocused(long userId, @Nullable ContactBean bean) {
        if (bean == null)
            return false;
        return isTimeBefore(userId, bean.getFocusUntil());
    }
}
