/*
 * Builds each outgoing request frame. A method fills a protobuf request from its arguments and
 * wraps it in a Packet with that request's command number, so serialization, flag and length all
 * come from the Packet constructor. The factory is one shared instance with no mutable state of
 * its own. Only connectPacket and buildSignAuth read wider app state: network config, server time,
 * session keys and stored user info. Several profile edits share command 43 and differ only in
 * which UpdateUserReq field is set. Requests without a body pass null, giving a zero-length frame.
 */
package com.im.common.pbManageCenter;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenlenix.utils.AppUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.SystemInfoUtils;
import com.google.protobuf.ByteString;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.LocalServerConfigNetData;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.util.UserSessionHelper;

import app.locale.MultiLanguageUtil;

import im.AuthReq;
import im.BitMap;
import im.ConnectReq;
import im.ContactRequest;
import im.DeviceMessage;
import im.Key;
import im.Photo;
import im.PhotoSet;
import im.UserReferer;
import im.UserStatus;
import im.account.CheckAccountReq;
import im.account.CreateAccountReq;
import im.account.SendCodeReq;
import im.chat.ArchiveDialogReq;
import im.chat.DeleteMessageReq;
import im.chat.DeleteMessagesByTimeReq;
import im.chat.GetDialogReq;
import im.chat.ListDeviceMessagesReq;
import im.chat.SendDeviceMessageReq;
import im.chat.ShareDialogKeyReq;
import im.chat.UpdateDialogKeyReq;
import im.chat.UpdateMessageContentReq;
import im.user.CheckImIDReq;
import im.user.DeleteContactReq;
import im.user.GetFullUserReq;
import im.user.GetDeviceBundleReq;
import im.user.GetGroupKeyBundleReq;
import im.user.GetKeyBundleReq;
import im.user.GetKeysReq;
import im.user.HandleContactRequestReq;
import im.user.KeyQuery;
import im.user.ListContactRequestsReq;
import im.user.ListUsersReq;
import im.user.PutOKeysReq;
import im.user.ReadContactRequestsReq;
import im.user.SearchUserReq;
import im.user.SendContactRequestReq;
import im.user.TryAddContactReq;
import im.user.UnlinkDevicesReq;
import im.user.UpdateContactReq;
import im.user.UpdateEmailReq;
import im.user.UpdateFocusReq;
import im.user.UpdatePhoneReq;
import im.user.UpdateSKeyReq;
import im.user.UpdateUserReq;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class PbRequestFactory {

    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Created once at class load; getInstance always returns this object.
     */
    static final PbRequestFactory INSTANCE = new PbRequestFactory();

    /**
     * Reads the user-visible device name from global settings. It returns an empty string when the
     * setting is absent or the lookup throws, because protobuf string setters reject null.
     */
    private String getDeviceName() {
        String name = null;
        try {
            name = Settings.Global.getString(ApplicationUtil.getContext().getContentResolver(),
                    Settings.Global.DEVICE_NAME);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public static PbRequestFactory getInstance() {
        return INSTANCE;
    }

    public Packet searchUserPacket(String query) {
        SearchUserReq bean = SearchUserReq.newBuilder()
                .setQuery(query)
                .build();
        return new Packet((short) 45, bean);
    }

    public Packet sendCodePacket(SendCodeReq sendCodeReq) {
        return new Packet((short) 21, sendCodeReq);
    }

    /**
     * The long uid is cast to int for the request. Desc and alias must be non-null, since protobuf
     * setters throw on null.
     */
    public Packet contactRequestPacket(long uid, UserReferer referer, String desc, String alias) {
        SendContactRequestReq bean = SendContactRequestReq.newBuilder()
                .setContactUid((int) uid)
                .setReferer(referer)
                .setDesc(desc)
                .setAlias(alias)
                .build();
        return new Packet((short) 55, bean);
    }

    public Packet addContactPacket(long uid, UserReferer referer) {
        TryAddContactReq bean = TryAddContactReq.newBuilder()
                .setContactUid((int) uid)
                .setReferer(referer)
                .build();
        return new Packet((short) 54, bean);
    }

    /**
     * The password is set only when non-empty, so a null or empty password sends the request
     * without that field.
     */
    public Packet unlinkDevicesPacket(List<Integer> deviceIds, String password) {
        UnlinkDevicesReq.Builder req = UnlinkDevicesReq.newBuilder().addAllDeviceIds(deviceIds);
        if (!TextUtils.isEmpty(password)) {
            req.setPassword(password);
        }
        return new Packet((short) 47, req.build());
    }

    /**
     * Like the other command-43 builders, this sets a single UpdateUserReq field so the request
     * carries only that setting.
     */
    public Packet updateAllowNsfwPacket(boolean set) {
        UpdateUserReq bean = UpdateUserReq.newBuilder()
                .setAllowNsfwContents(set).build();
        return new Packet((short) 43, bean);
    }

    public Packet updateContact(long uid, String remark) {
        UpdateContactReq bean = UpdateContactReq.newBuilder()
                .setContactUid((int) uid)
                .setRemark(remark)
                .build();
        return new Packet((short) 52, bean);
    }

    /**
     * keyVer is narrowed to int, and the device messages are added in list order.
     */
    public Packet updateDialogKey(String dialogId, long keyVer, List<DeviceMessage> deviceMessages) {
        UpdateDialogKeyReq bean = UpdateDialogKeyReq.newBuilder()
                .setDialogId(dialogId)
                .setKeyVer((int) keyVer)
                .addAllDeviceMessages(deviceMessages)
                .build();
        return new Packet((short) 69, bean);
    }

    public Packet updateEmailPacket(UpdateEmailReq bean) {
        return new Packet((short) 272, bean);
    }

    public Packet updateFocusPacket(boolean focus) {
        UpdateFocusReq bean = UpdateFocusReq.newBuilder()
                .setFocus(focus)
                .build();
        return new Packet((short) 263, bean);
    }

    public Packet updatePhonePacket(UpdatePhoneReq updatePhoneReq) {
        return new Packet((short) 144, updatePhoneReq);
    }

    public Packet updateReportFocusPacket(boolean status) {
        UpdateUserReq bean = UpdateUserReq.newBuilder()
                .setReportFocusStatus(status).build();
        return new Packet((short) 43, bean);
    }

    /**
     * Wraps version, public key and signature into one Key and places it in UpdateSKeyReq.
     */
    public Packet updateSKeyPacket(int ver, ByteString sign, ByteString pk) {
        UpdateSKeyReq bean = UpdateSKeyReq.newBuilder()
                .setSkey(Key.newBuilder().setVer(ver).setPk(pk).setSign(sign))
                .build();
        return new Packet((short) 35, bean);
    }

    /**
     * The field receives !hidden, so passing true sends false.
     */
    public Packet updateHideReactionPacket(boolean hidden) {
        UpdateUserReq bean = UpdateUserReq.newBuilder()
                .setHideReaction(!hidden).build();
        return new Packet((short) 43, bean);
    }

    public Packet updateUsernamePacket(String imid) {
        UpdateUserReq bean = UpdateUserReq.newBuilder()
                .setImId(imid).build();
        return new Packet((short) 43, bean);
    }

    /**
     * The bio goes out as UTF-8 bytes, not as a string field; "hi" becomes two bytes.
     */
    public Packet updateBioPacket(String bio) {
        UpdateUserReq bean = UpdateUserReq.newBuilder()
                .setBio(ByteString.copyFromUtf8(bio)).build();
        return new Packet((short) 43, bean);
    }

    public Packet updateNamePacket(String name) {
        UpdateUserReq bean = UpdateUserReq.newBuilder()
                .setName(name).build();
        return new Packet((short) 43, bean);
    }

    /**
     * Either argument may be null and is then left out. With both null, the request carries no
     * field under command 43.
     */
    public Packet updatePhotosPacket(Photo photo, PhotoSet photoSet) {
        UpdateUserReq.Builder bean = UpdateUserReq.newBuilder();
        if (null != photo) {
            bean.setPhoto(photo);
        }

        if (null != photoSet) {
            bean.setPhotoSet(photoSet);
        }

        return new Packet((short) 43, bean.build());
    }

    public Packet updateStatusPacket(UserStatus status) {
        UpdateUserReq bean = UpdateUserReq.newBuilder()
                .setStatus(status).build();
        return new Packet((short) 43, bean);
    }

    public Packet auth(AuthReq authReq) {
        return new Packet((short) 13, authReq);
    }

    /**
     * Email takes priority when present. Otherwise the phone pair is used only if both country
     * code and phone are non-empty; if not, neither identity is set. The code is always set, so a
     * null code makes the builder throw.
     */
    public Packet checkAccountPacket(String country_code, String phone, String email, String code) {
        CheckAccountReq.Builder builder = CheckAccountReq.newBuilder();
        if (!TextUtils.isEmpty(email)) {
            builder.setEmail(email);
        } else if (!TextUtils.isEmpty(country_code) && !TextUtils.isEmpty(phone)) {
            builder.setCountryCode(country_code);
            builder.setPhone(phone);
        }

        builder.setCode(code);
        return new Packet((short) 22, builder.build());
    }

    public Packet checkImId(String canonicalID) {
        CheckImIDReq bean = CheckImIDReq.newBuilder()
                .setImId(canonicalID)
                .build();
        return new Packet((short) 42, bean);
    }

    /**
     * Clears the status by sending the default, empty UserStatus instead of omitting the field, so
     * the request explicitly carries an empty status.
     */
    public Packet clearStatusPacket() {
        UpdateUserReq bean = UpdateUserReq.newBuilder()
                .setStatus(UserStatus.getDefaultInstance())
                .build();
        return new Packet((short) 43, bean);
    }

    /**
     * Collects app and device details for the connect handshake under command 11. The server
     * config version falls back to 0 when TcpClient has no cached network config.
     */
    public Packet connectPacket() {

        LocalServerConfigNetData netConfig = TcpClient.netConfig;
        ConnectReq.ConnInfo connInfo = ConnectReq.ConnInfo.newBuilder()
                .setAppId(MyApplication.configVersion)
                .setAppVer(AppUtils.getVersionName())
                .setAppVerNumber(AppUtils.getVersionCode())
                .setAppSource("todo")
                .setSerial(SystemInfoUtils.getDeviceUniqueId())
                .setSupportGroupedMessage(true)
                .setServerConfigVer(netConfig != null ? netConfig.getVersion() : 0)
                .build();

        ConnectReq.ClientInfo clientInfo = ConnectReq.ClientInfo.newBuilder()
                .setDeviceModel(Build.MODEL)
                .setDeviceSystem(Build.VERSION.RELEASE)
                .setDeviceLang(MultiLanguageUtil.toLocaleKey(MultiLanguageUtil.getSystemLocale()))
                .setDeviceTimeZone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT))
                .setDeviceName(getDeviceName())
                .setAppLang(MultiLanguageUtil.toLocaleKey(MultiLanguageUtil.resolveLocale()))
                .setSupportDiscussion(true)
                .setSupportSilentMessagePush(true)
                .setSupportTopic(true)
                .build();


        ConnectReq connectReq = ConnectReq.newBuilder()
                .setConn(connInfo)
                .setDevice(clientInfo)
                .build();
        return new Packet((short) 11, connectReq);
    }

    public Packet createAccountPacket(CreateAccountReq bean) {
        return new Packet((short) 23, bean);
    }

    public Packet deleteContact(int uid, boolean bothSides) {

        DeleteContactReq bean = DeleteContactReq.newBuilder()
                .setContactUid(uid)
                .setBothSides(bothSides)
                .build();

        return new Packet((short) 53, bean);
    }

    /**
     * start and end bound the deletion by time, and permanent is sent as the delete-for-everyone
     * flag.
     */
    public Packet deleteMessagesByTime(String dialogId, long start, long end, boolean permanent) {
        DeleteMessagesByTimeReq bean = DeleteMessagesByTimeReq.newBuilder()
                .setDialogId(dialogId)
                .setStart(start)
                .setEnd(end)
                .setDeleteForEveryOne(permanent)
                .build();
        return new Packet((short) 342, bean);
    }

    /**
     * Version and iteration are narrowed to int before being set on ShareDialogKeyReq.
     */
    public Packet shareDialogKey(String dialogId, long keyVer, long keyIteration, List<DeviceMessage> deviceMessages) {
        ShareDialogKeyReq bean = ShareDialogKeyReq.newBuilder()
                .setDialogId(dialogId)
                .setKeyVer((int) keyVer)
                .setKeyIter((int) keyIteration)
                .addAllDeviceMessages(deviceMessages)
                .build();
        return new Packet((short) 70, bean);
    }

    /**
     * Builds a signed auth request for userId, or returns null when no signature could be
     * produced.
     */
    public Packet buildSignAuth(final long userId) {
        long timestamp = TcpClient.getInstance(userId).getServerTime();

        byte[] signature = null;
        int tryCount = 3;
        int i = 0;
        // Makes up to three attempts. Each attempt re-reads the server time, so the timestamp sent
        // is the one the signature was computed for. If the second try succeeds, the second
        // timestamp is used.
        while (++i <= tryCount) {
            timestamp = TcpClient.getInstance(userId).getServerTime();
            SignalManager signalManager = SignalManager.getInstance(userId);
            // A null decode result leads to another attempt.
            signature = UserSessionHelper.decodeBase64(signalManager.getSessionKeyHash(timestamp));
            if (signature != null) break;
        }
        // Key version and device id come from the stored account when one exists for userId;
        // otherwise values are taken from CurrentUser.
        UserInfo userInfo = UserAccountManager2.getInstance().getUserInfoById(userId);
        int sv = 0, did = 0;
        if (userInfo != null) {
            sv = userInfo.getSv();
            did = userInfo.getDevice();
        } else {
            sv = (int) CurrentUser.getUserDeviceId();
            did = (int) CurrentUser.getUserSid();
        }
        // After three failed attempts the signature is still null, so the caller receives null
        // instead of a packet.
        if (signature != null) {
            AuthReq.SignAuth signAuth = AuthReq.SignAuth.newBuilder().setSign(ByteString.copyFrom(signature))
                    .setSkeyVer(sv)
                    .setDeviceId(did)
                    .setTimestamp(timestamp)
                    .setUserId((int) userId)
                    .build();

            AuthReq req = AuthReq.newBuilder().setSignAuth(signAuth).build();

            return new Packet((short) 13, req);
        }
        return null;
    }

    /**
     * Asks for one device's bundle under command 34.
     */
    public Packet deviceBundlePacket(int deviceId) {
        GetDeviceBundleReq bean = GetDeviceBundleReq.newBuilder()
                .setDeviceId(deviceId)
                .build();
        return new Packet((short) 34, bean);
    }

    /**
     * Group form of keyBundlePacket under command 33; the ikey-only flag is passed through as
     * given.
     */
    public Packet groupKeyBundlePacket(int gid, boolean igeyOnly) {
        GetGroupKeyBundleReq bean = GetGroupKeyBundleReq.newBuilder()
                .setGroupId(gid)
                .setIkeyOnly(igeyOnly)
                .build();

        return new Packet((short) 33, bean);
    }

    public Packet getKeysPacket(List<KeyQuery> keyQueries) {
        GetKeysReq bean = GetKeysReq.newBuilder()
                .addAllQueries(keyQueries)
                .build();
        return new Packet((short) 31, bean);
    }

    public Packet keyBundlePacket(List<Integer> uids, boolean igeyOnly) {
        GetKeyBundleReq bean = GetKeyBundleReq.newBuilder()
                .addAllUids(uids)
                .setIkeyOnly(igeyOnly)
                .build();
        return new Packet((short) 32, bean);
    }

    /**
     * Sends an empty GetDeviceBundleReq under command 36, so it has its own command rather than
     * sharing command 34 with the single-device request.
     */
    public Packet allDeviceBundlesPacket() {
        GetDeviceBundleReq bean = GetDeviceBundleReq.newBuilder()
                .build();
        return new Packet((short) 36, bean);
    }


    /**
     * The offset is passed through unchanged for paging device messages.
     */
    public Packet listDeviceMessages(long offset) {
        ListDeviceMessagesReq bean = ListDeviceMessagesReq.newBuilder()
                .setOffset(offset)
                .build();
        return new Packet((short) 68, bean);
    }

    /**
     * Time, heartbeat and sync requests carry no body; only their command number matters.
     */
    public Packet getTimePacket() {
        return new Packet((short) 15, null);
    }

    /**
     * Wraps the permission value in a BitMap that declares 5 valid bits alongside the raw value;
     * 19 is sent as value 19 with 5 valid bits.
     */
    public Packet handleContactRequestPacket(long uid, ContactRequest.State state, int permissionValue) {
        BitMap bitmap = BitMap.newBuilder().setValue(permissionValue).setValidBits(5).build();


        HandleContactRequestReq bean = HandleContactRequestReq.newBuilder()
                .setContactUid((int) uid)
                .setState(state)
                .setPermissionsBitmap(bitmap)
                .build();

        return new Packet((short) 57, bean);
    }

    public Packet heartbeatPacket() {
        return new Packet((short) 12, null);
    }

    public Packet listContactRequestsPacket(long offset) {
        ListContactRequestsReq bean = ListContactRequestsReq.newBuilder()
                .setOffset(offset).build();
        return new Packet((short) 56, bean);
    }

    public Packet syncPacket() {
        return new Packet((short) 46, null);
    }


    /**
     * Sends every uid in the list, in order, under command 41.
     */
    public Packet listUsersInfoPacket(List<Integer> ids) {
        ListUsersReq bean = ListUsersReq.newBuilder()
                .addAllUids(ids)
                .build();
        return new Packet((short) 41, bean);
    }

    public Packet putOKeysPacket(List<Key> okeys) {
        PutOKeysReq bean = PutOKeysReq.newBuilder()
                .addAllOkeys(okeys)
                .build();
        return new Packet((short) 37, bean);
    }

    public Packet readContactRequestsPacket(List<Integer> uids) {
        ReadContactRequestsReq bean = ReadContactRequestsReq.newBuilder()
                .addAllContactUids(uids)
                .build();
        return new Packet((short) 58, bean);
    }

    /**
     * The long uid is narrowed to int for GetFullUserReq.
     */
    public Packet userProfilePacket(long uid) {
        return new Packet((short) 50, GetFullUserReq.newBuilder().setUserId((int) uid).build());
    }

    /**
     * Moves the dialog into (true) or out of (false) the archive.
     */
    public Packet moveChatDialogPacket(int dialogId, boolean archived) {
        // The int dialog id becomes its decimal string as the map key, mapped to the archived
        // flag: 42 becomes "42" to true.
        return new Packet((short) 177, ArchiveDialogReq.newBuilder().putDialogIds(String.valueOf(dialogId), archived).build());
    }

    /**
     * The failed device messages carry their own dialog and message ids.
     */
    public Packet resendMessagesPacket(String dialogId, long minMsgId, long maxMsgId, List<DeviceMessage> fails) {
        return new Packet((short) 67, SendDeviceMessageReq.newBuilder().addAllDeviceMessages(fails).build());
    }

    /**
     * Deletes every message id from minMsgId to maxMsgId, both included.
     */
    public Packet deleteMessagesPacket(String dialogId, long minMsgId, long maxMsgId, boolean deleteForAll) {
        // Expands the range one id at a time: 5 to 7 gives [5, 6, 7]. A minMsgId greater than
        // maxMsgId gives an empty list. Each id is narrowed to int.
        List<Integer> ids = new ArrayList<>();
        for (long id = minMsgId; id <= maxMsgId; id++) {
            ids.add((int) id);
        }
        DeleteMessageReq bean = DeleteMessageReq.newBuilder()
                .setDialogId(dialogId)
                .addAllMessageIds(ids)
                .setDeleteForEveryOne(deleteForAll)
                .build();
        return new Packet((short) 76, bean);
    }

    /**
     * messageId is narrowed to int, and the replacement content travels as per-device messages.
     */
    public Packet updateDialogMessagePacket(String dialogId, long messageId, List<DeviceMessage> deviceMessages) {
        UpdateMessageContentReq bean = UpdateMessageContentReq.newBuilder()
                .setDialogId(dialogId)
                .setMessageId((int) messageId)
                .addAllDeviceMessages(deviceMessages)
                .build();
        return new Packet((short) 344, bean);
    }

    public Packet fetchDialogMetaPacket(long groupId, String dialogId) {
        // The request carries both the dialog id and the group id, with the group id narrowed to
        // int.
        return new Packet((short) 80, GetDialogReq.newBuilder().setDialogId(dialogId).setGroupId((int) groupId).build());
    }
}
