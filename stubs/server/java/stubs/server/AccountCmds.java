// Stand-in (stubs/server): the IM server replacement's connection, sign-up, sign-in, key, user and device
// commands. The code that an SMS or mail would carry is printed on the server's console (a plain
// stand-in for that sign-in service). AUTH checks the SignAuth signature, an XEdDSA signature of
// "<user>.<device>.<timestamp>" by the device's signed prekey, as SignalKeyHelper.signUserDeviceInfo makes it.
package stubs.server;

import com.google.protobuf.ByteString;

import org.whispersystems.curve25519.Curve25519;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import im.AppConfig;
import im.AuthReq;
import im.AuthResp;
import im.ConnectReq;
import im.ConnectResp;
import im.Device;
import im.Empty;
import im.GetTimeResp;
import im.Key;
import im.UserKeyBundle;
import im.UserLastSeen;
import im.account.CheckAccountReq;
import im.account.CheckAccountResp;
import im.account.CreateAccountReq;
import im.account.CreateAccountResp;
import im.account.SendCodeReq;
import im.notif.DeviceListUpdatedNotif;
import im.notif.UserUpdatedNotif;
import im.user.CheckImIDReq;
import im.user.CheckImIDResp;
import im.user.GetDeviceBundleReq;
import im.user.GetFullUserReq;
import im.user.GetFullUserResp;
import im.user.GetKeyBundleReq;
import im.user.GetKeyBundleResp;
import im.user.GetKeysReq;
import im.user.GetKeysResp;
import im.user.GetOKeyRangeResp;
import im.user.KeyQuery;
import im.user.KeyQueryResult;
import im.user.ListDevicesResp;
import im.user.ListLastSeenReq;
import im.user.ListLastSeenResp;
import im.user.ListUsersReq;
import im.user.ListUsersResp;
import im.user.PutOKeysReq;
import im.user.SetOSTokenReq;
import im.user.UnlinkDevicesReq;
import im.user.UpdateSKeyReq;
import im.user.UpdateUserReq;

final class AccountCmds {
    static final int DEVICE_LIMIT = 5;
    private final ImServer server;
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    /** A device link in progress: the new device's channel waits under its token for an existing device. */
    private static final class Link {
        ImServer.Conn waiting;
        String code;
        int uid;
        int inviterDid;
        /** Whether the new device reads the key data from an uploaded file (AUTH's token auth says so). */
        boolean keyFile;
    }

    private final Map<String, Link> links = new java.util.HashMap<>();

    AccountCmds(ImServer server) {
        this.server = server;
        this.store = server.store;
        server.open(11, 12, 13, 15, 21, 22, 23, 27, 47, 102, 132, 138, 153);
        server.on(11, (c, b) -> {
            c.connectReq = ConnectReq.parseFrom(b);
            return ConnectResp.newBuilder().setTimestamp(System.currentTimeMillis()).build();
        });
        server.on(12, (c, b) -> null);
        server.on(15, (c, b) -> GetTimeResp.newBuilder().setTimestamp(System.currentTimeMillis()).build());
        server.on(13, (c, b) -> auth(c, AuthReq.parseFrom(b)));
        server.on(21, (c, b) -> sendCode(SendCodeReq.parseFrom(b)));
        server.on(22, (c, b) -> {
            CheckAccountResp resp = checkAccount(CheckAccountReq.parseFrom(b));
            if (!c.authed) c.checkedUid = resp.getUser().getUserId();
            return resp;
        });
        server.on(23, (c, b) -> createAccount(c, CreateAccountReq.parseFrom(b)));
        // keys
        server.on(31, (c, b) -> getKeys(GetKeysReq.parseFrom(b)));
        server.on(32, (c, b) -> {
            GetKeyBundleReq req = GetKeyBundleReq.parseFrom(b);
            GetKeyBundleResp.Builder resp = GetKeyBundleResp.newBuilder();
            for (int uid : req.getUidsList()) resp.addUserBundles(bundle(c, uid, req.getIkeyOnly()));
            if (req.getIncludeSelf() && !req.getUidsList().contains(c.uid)) resp.addUserBundles(bundle(c, c.uid, req.getIkeyOnly()));
            return resp.build();
        });
        server.on(34, (c, b) -> {
            GetDeviceBundleReq req = GetDeviceBundleReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            Store.Dev dev = me.devices.get(req.getDeviceId());
            if (dev == null) throw new ImServer.Fail(2207);
            UserKeyBundle.Builder bundle = UserKeyBundle.newBuilder().setUserId(me.id).setIkey(me.ikey);
            bundle.addDeviceBundles(deviceBundle(dev));
            return GetKeyBundleResp.newBuilder().addUserBundles(bundle).build();
        });
        server.on(35, (c, b) -> {
            Key skey = UpdateSKeyReq.parseFrom(b).getSkey();
            Store.Dev dev = device(c);
            if (skey.getVer() <= dev.skey.getVer()) throw new ImServer.Fail(2109);
            if (!verify(store.account(c.uid).ikey.getPk(), skey.getPk().toByteArray(), skey.getSign().toByteArray())) {
                throw new ImServer.Fail(2110);
            }
            dev.skey = skey.toBuilder().clearSk().build();
            return Empty.getDefaultInstance();
        });
        server.on(36, (c, b) -> {
            Store.Dev dev = device(c);
            GetOKeyRangeResp.Builder resp = GetOKeyRangeResp.newBuilder();
            if (!dev.okeys.isEmpty()) resp.setMinVer(dev.okeys.firstKey()).setMaxVer(dev.okeys.lastKey());
            return resp.build();
        });
        server.on(37, (c, b) -> {
            Store.Dev dev = device(c);
            for (Key okey : PutOKeysReq.parseFrom(b).getOkeysList()) dev.okeys.put(okey.getVer(), okey.toBuilder().clearSk().build());
            return Empty.getDefaultInstance();
        });
        // users and devices
        server.on(41, (c, b) -> {
            ListUsersResp.Builder resp = ListUsersResp.newBuilder();
            // an id that no account ever had (a quick reply's dialog has target 0) has no user to list
            for (int uid : ListUsersReq.parseFrom(b).getUidsList()) if (store.accounts.containsKey(uid)) resp.addUsers(store.user(uid));
            return resp.build();
        });
        server.on(42, (c, b) -> CheckImIDResp.newBuilder().setSucc(imIdFree(CheckImIDReq.parseFrom(b).getImId(), c.uid)).build());
        server.on(43, (c, b) -> updateUser(c, UpdateUserReq.parseFrom(b)));
        server.on(44, (c, b) -> {
            store.account(c.uid).osToken = SetOSTokenReq.parseFrom(b).getToken();
            return Empty.getDefaultInstance();
        });
        server.on(9, (c, b) -> {
            // A test push: it fails when the uploaded token is missing or no longer the device's.
            if (!server.osPush(c.uid, Map.of("type", "test"))) throw new ImServer.Fail(412);
            return Empty.getDefaultInstance();
        });
        server.on(46, (c, b) -> {
            ListDevicesResp.Builder resp = ListDevicesResp.newBuilder().setDeviceNumberLimit(store.account(c.uid).deviceLimit);
            for (Store.Dev dev : store.account(c.uid).devices.values()) {
                if (dev.device.getSealed()) {
                    resp.addSealedDevices(dev.device);
                } else {
                    resp.addDevices(dev.device);
                }
            }
            return resp.build();
        });
        server.on(47, (c, b) -> unlink(c, UnlinkDevicesReq.parseFrom(b)));
        server.on(50, (c, b) -> {
            int uid = GetFullUserReq.parseFrom(b).getUserId();
            Store.Account me = store.account(c.uid);
            Store.Account them = store.account(uid);
            GetFullUserResp.Builder resp = GetFullUserResp.newBuilder().setUser(store.user(uid)).setBlocked(me.blocked.contains(uid));
            if (them.requests.containsKey(c.uid)) resp.setPendingContactRequest(them.requests.get(c.uid));
            if (uid == c.uid || them.contacts.containsKey(c.uid) && !them.contacts.get(c.uid).getDeleted()) {
                resp.setPhone(them.phone).setCountryCode(them.countryCode).setEmail(them.email);
            }
            return resp.build();
        });
        server.on(151, (c, b) -> {
            Store.Account me = store.account(c.uid);
            return im.user.GetVerificationSettingResp.newBuilder().setEnabled(me.password != null).setEmail(me.password == null ? "" : me.email).build();
        });
        server.on(152, (c, b) -> {
            String email = im.user.VerifyEmailReq.parseFrom(b).getEmail();
            sendCode(SendCodeReq.newBuilder().setEmail(email).setAction(SendCodeReq.Action.UPDATE_EMAIL).build());
            return Empty.getDefaultInstance();
        });
        server.on(153, (c, b) -> im.user.VerifyPasswordResp.newBuilder().setValid(checkPassword(store.account(c.who()),
                im.user.VerifyPasswordReq.parseFrom(b).getPassword())).build());
        server.on(154, (c, b) -> {
            im.user.UpdateVerificationSettingReq req = im.user.UpdateVerificationSettingReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            boolean on = me.password != null;
            switch (req.getAction()) {
                case TURN_ON:
                    if (on) throw new ImServer.Fail(409);
                    if (req.getNewPassword().length() < 6) throw new ImServer.Fail(2113);
                    checkCode(login("", "", req.getEmail()), req.getVerifyCode());
                    me.email = req.getEmail();
                    me.password = hash(req.getNewPassword());
                    break;
                case TURN_OFF:
                    if (!on || !checkPassword(me, req.getPassword())) throw new ImServer.Fail(2113);
                    me.password = null;
                    break;
                case UPDATE_PASSWORD:
                    if (!on || !checkPassword(me, req.getPassword())) throw new ImServer.Fail(2113);
                    if (req.getNewPassword().length() < 6) throw new ImServer.Fail(2113);
                    me.password = hash(req.getNewPassword());
                    break;
                default:
                    if (!on || !checkPassword(me, req.getPassword())) throw new ImServer.Fail(2113);
                    checkCode(login("", "", req.getEmail()), req.getVerifyCode());
                    me.email = req.getEmail();
            }
            return Empty.getDefaultInstance();
        });
        server.on(175, (c, b) -> {
            im.user.SetLastSeenForUserReq req = im.user.SetLastSeenForUserReq.parseFrom(b);
            store.account(req.getUserId());
            store.account(c.uid).lastSeenFor.put(req.getUserId(), req.getSettingValue());
            return Empty.getDefaultInstance();
        });
        server.on(176, (c, b) -> {
            im.user.ListLastSeenSettingsReq req = im.user.ListLastSeenSettingsReq.parseFrom(b);
            Map<Integer, Integer> mine = store.account(c.uid).lastSeenFor;
            im.user.ListLastSeenSettingsResp.Builder resp = im.user.ListLastSeenSettingsResp.newBuilder();
            for (Map.Entry<Integer, Integer> e : mine.entrySet()) {
                if (req.getAll() || req.getUidsList().contains(e.getKey())) {
                    resp.addEntries(im.user.ListLastSeenSettingsResp.SettingEntry.newBuilder().setUid(e.getKey()).setSettingValue(e.getValue()));
                }
            }
            return resp.build();
        });
        server.on(273, (c, b) -> {
            im.user.UpdateDevicePermissionReq req = im.user.UpdateDevicePermissionReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            Store.Dev dev = me.devices.get(req.getDeviceId());
            if (dev == null) throw new ImServer.Fail(2207);
            dev.device = dev.device.toBuilder().setPermissions(req.getPermissionsBitmap().getValue()).build();
            devicesChanged(me);
            return Empty.getDefaultInstance();
        });
        server.on(24, (c, b) -> {
            String token = im.account.CheckLinkTokenReq.parseFrom(b).getLinkToken();
            Link link = links.get(token);
            if (link == null || !link.waiting.channel.isActive()) throw new ImServer.Fail(9301);
            Store.Account me = store.account(c.uid);
            if (me.devices.size() >= me.deviceLimit) throw new ImServer.Fail(2701);
            link.uid = c.uid;
            link.inviterDid = c.did;
            link.code = String.format(Locale.ROOT, "%08d", random.nextInt(100_000_000));
            link.waiting.write(3, 22, 0, im.notif.LinkTokenScannedNotif.newBuilder().setUserInfo(store.user(c.uid)).build().toByteArray());
            im.account.CheckLinkTokenResp.Builder resp = im.account.CheckLinkTokenResp.newBuilder().setLinkCode(link.code).setSupportKeyFile(link.keyFile);
            if (link.waiting.connectReq != null) resp.setAppId(link.waiting.connectReq.getConn().getAppId());
            return resp.build();
        });
        server.on(25, (c, b) -> {
            im.account.PrepareLinkReq req = im.account.PrepareLinkReq.parseFrom(b);
            Link link = links.get(req.getLinkToken());
            if (link == null || link.uid != c.uid) throw new ImServer.Fail(9301);
            Store.Account me = store.account(c.uid);
            if (me.password != null && !checkPassword(me, req.getPassword())) throw new ImServer.Fail(2113);
            link.waiting.write(3, 21, 0, im.notif.DeviceLinkPreparedNotif.newBuilder().setCipher(req.getCipher())
                    .setByFile(req.getByFile()).build().toByteArray());
            return Empty.getDefaultInstance();
        });
        server.on(27, (c, b) -> {
            im.account.LinkDeviceReq req = im.account.LinkDeviceReq.parseFrom(b);
            Link link = links.get(req.getLinkToken());
            if (link == null || link.waiting != c || link.code == null || !link.code.equals(req.getLinkCode()) || link.uid != req.getUserId()) {
                throw new ImServer.Fail(9301);
            }
            Store.Account a = store.account(link.uid);
            if (!verify(a.ikey.getPk(), req.getSkeyPk().toByteArray(), req.getSkeySign().toByteArray())) throw new ImServer.Fail(2110);
            links.remove(req.getLinkToken());
            Store.Dev dev = addDevice(a, c, Key.newBuilder().setPk(req.getSkeyPk()).setSign(req.getSkeySign()).setVer(1).build());
            signedIn(c, a, dev);
            devicesChanged(a);
            return im.account.LinkDeviceResp.newBuilder().setUser(store.user(a.id)).setDeviceId(dev.id).setSkeyVer(1).build();
        });
        server.on(132, (c, b) -> {
            Link link = links.remove(im.account.CancelLinkReq.parseFrom(b).getLinkToken());
            if (link == null) throw new ImServer.Fail(9301);
            if (link.waiting != c) link.waiting.write(3, 23, 0, new byte[0]);
            if (link.uid != 0) server.pushDevice(link.uid, link.inviterDid, 23, null);
            return Empty.getDefaultInstance();
        });
        server.on(144, (c, b) -> {
            im.user.UpdatePhoneReq req = im.user.UpdatePhoneReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            String login = login(req.getCountryCode(), req.getPhone(), "");
            if (login.equals(login(me.countryCode, me.phone, "-"))) throw new ImServer.Fail(2111);
            if (store.logins.containsKey(login)) throw new ImServer.Fail(2112);
            if (me.password != null && !checkPassword(me, req.getPassword())) throw new ImServer.Fail(2113);
            checkCode(login, req.getVerifyCode());
            store.codes.remove(login);
            if (!me.phone.isEmpty()) store.logins.remove(login(me.countryCode, me.phone, ""));
            me.countryCode = req.getCountryCode();
            me.phone = req.getPhone();
            store.logins.put(login, me.id);
            server.push(me.id, -1, 45, im.notif.PhoneUpdatedNotif.newBuilder().setPhone(me.phone).setCountryCode(me.countryCode).setEmail(me.email).build());
            return Empty.getDefaultInstance();
        });
        server.on(272, (c, b) -> {
            im.user.UpdateEmailReq req = im.user.UpdateEmailReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            String login = login("", "", req.getEmail());
            if (login.equalsIgnoreCase(me.email)) throw new ImServer.Fail(2116);
            if (store.logins.containsKey(login)) throw new ImServer.Fail(2117);
            if (me.password != null && !checkPassword(me, req.getPassword())) throw new ImServer.Fail(2113);
            checkCode(login, req.getVerifyCode());
            store.codes.remove(login);
            if (!me.email.isEmpty()) store.logins.remove(me.email.toLowerCase(Locale.ROOT));
            me.email = req.getEmail();
            store.logins.put(login, me.id);
            server.push(me.id, -1, 45, im.notif.PhoneUpdatedNotif.newBuilder().setPhone(me.phone).setCountryCode(me.countryCode).setEmail(me.email).build());
            return Empty.getDefaultInstance();
        });
        server.on(133, (c, b) -> {
            im.account.UnsetPhoneReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            if (me.phone.isEmpty()) throw new ImServer.Fail(412);
            store.logins.remove(login(me.countryCode, me.phone, ""));
            me.phone = "";
            me.countryCode = "";
            server.push(me.id, -1, 45, im.notif.PhoneUpdatedNotif.newBuilder().setEmail(me.email).build());
            return Empty.getDefaultInstance();
        });
        server.on(134, (c, b) -> {
            im.account.DeleteAccountReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            store.logins.values().removeIf(uid -> uid == me.id);
            me.deleted = true;
            me.phone = "";
            me.email = "";
            me.updateTime = store.tick();
            for (Store.Dev dev : me.devices.values()) server.pushDevice(me.id, dev.id, 12, null);
            me.devices.clear();
            notifyUser(me.id);
            for (ImServer.Conn conn : server.conns) if (conn.uid == me.id) conn.authed = false;
            ImServer.log("account " + me.id + " deleted");
            return Empty.getDefaultInstance();
        });
        server.on(136, (c, b) -> {
            im.account.AddSealedDeviceReq req = im.account.AddSealedDeviceReq.parseFrom(b);
            Store.Account me = store.account(c.uid);
            if (!verify(me.ikey.getPk(), req.getSkeyPk().toByteArray(), req.getSkeySign().toByteArray())) throw new ImServer.Fail(2110);
            for (Store.Dev dev : me.devices.values()) {
                if (dev.device.getSealed() && dev.device.getPrompt().equals(req.getPrompt()) && !req.getPrompt().isEmpty()) throw new ImServer.Fail(13601);
            }
            Store.Dev dev = addDevice(me, c, Key.newBuilder().setPk(req.getSkeyPk()).setSign(req.getSkeySign()).setVer(1).build());
            dev.device = dev.device.toBuilder().setSealed(true).setPrompt(req.getPrompt()).setPaperkeyLang(req.getLang()).build();
            for (Key okey : req.getOkeysList()) dev.okeys.put(okey.getVer(), okey.toBuilder().clearSk().build());
            devicesChanged(me);
            return im.account.AddSealedDeviceResp.newBuilder().setDeviceId(dev.id).setSkeyVer(1).build();
        });
        server.on(137, (c, b) -> {
            im.account.UpdateSealedDeviceReq req = im.account.UpdateSealedDeviceReq.parseFrom(b);
            Store.Dev dev = store.account(c.uid).devices.get(req.getDeviceId());
            if (dev == null || !dev.device.getSealed()) throw new ImServer.Fail(2207);
            dev.sealedFileId = req.getFileId();
            return Empty.getDefaultInstance();
        });
        server.on(138, (c, b) -> {
            im.account.GetSealedDeviceDetailReq req = im.account.GetSealedDeviceDetailReq.parseFrom(b);
            Store.Account a = store.account(req.getUserId());
            Store.Dev dev = a.devices.get(req.getDeviceId());
            if (dev == null || !dev.device.getSealed() || dev.sealedFileId.isEmpty()) throw new ImServer.Fail(404);
            if (a.password != null && !checkPassword(a, req.getPassword())) throw new ImServer.Fail(2113);
            return im.account.GetSealedDeviceDetailResp.newBuilder().setFileId(dev.sealedFileId).setLang(dev.device.getPaperkeyLang()).build();
        });
        server.on(48, (c, b) -> {
            store.lastSeen.put(c.uid, System.currentTimeMillis());
            im.user.UpdateLastSeenReq req = im.user.UpdateLastSeenReq.parseFrom(b);
            store.presence.put(c.uid, req.getType() + "/" + req.getMode());
            return Empty.getDefaultInstance();
        });
        server.on(49, (c, b) -> {
            ListLastSeenResp.Builder resp = ListLastSeenResp.newBuilder();
            for (int uid : ListLastSeenReq.parseFrom(b).getTargetUidsList()) {
                boolean online = server.online(uid);
                resp.addEntries(UserLastSeen.newBuilder().setUid(uid)
                        .setType(online ? UserLastSeen.Type.ONLINE : UserLastSeen.Type.OFFLINE)
                        .setLastSeenTimestamp(online ? System.currentTimeMillis() : store.lastSeen.getOrDefault(uid, 0L)));
            }
            return resp.build();
        });
    }

    private Store.Dev device(ImServer.Conn c) {
        Store.Dev dev = store.account(c.uid).devices.get(c.did);
        if (dev == null) throw new ImServer.Fail(2207);
        return dev;
    }

    private static String login(String countryCode, String phone, String email) {
        if (phone != null && !phone.isEmpty()) return countryCode + " " + phone;
        if (email != null && !email.isEmpty()) return email.toLowerCase(Locale.ROOT);
        throw new ImServer.Fail(2101);
    }

    private AuthResp auth(ImServer.Conn c, AuthReq req) {
        if (req.hasTokenAuth() && !req.hasSignAuth()) {
            // A new device asks for a link token to show as a QR code.
            Link link = new Link();
            link.waiting = c;
            link.keyFile = req.getTokenAuth().getSupportKeyFile();
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            links.put(token, link);
            return AuthResp.newBuilder().setLinkToken(token).build();
        }
        if (!req.hasSignAuth()) throw new ImServer.Fail(1201);
        AuthReq.SignAuth sign = req.getSignAuth();
        Store.Account account = store.accounts.get(sign.getUserId());
        Store.Dev dev = account == null ? null : account.devices.get(sign.getDeviceId());
        if (dev == null) throw new ImServer.Fail(1101);
        if (Math.abs(System.currentTimeMillis() - sign.getTimestamp()) > 5 * 60_000L) throw new ImServer.Fail(1102);
        if (sign.getSkeyVer() != dev.skey.getVer()) throw new ImServer.Fail(1103);
        byte[] text = (sign.getUserId() + "." + sign.getDeviceId() + "." + sign.getTimestamp()).getBytes(StandardCharsets.UTF_8);
        if (!verify(dev.skey.getPk(), text, sign.getSign().toByteArray())) throw new ImServer.Fail(1104);
        if (account.suspended) throw new ImServer.Fail(1301);
        c.uid = account.id;
        c.did = dev.id;
        c.authed = true;
        dev.device = dev.device.toBuilder().setTimestamp(System.currentTimeMillis()).build();
        store.lastSeen.put(c.uid, System.currentTimeMillis());
        AppConfig config = AppConfig.newBuilder().setSuperGroupLimit(1000).setLinkBaseHost(server.host)
                .setFileSizeLimit(512 * 1024 * 1024).setDeviceNumberLimit(account.deviceLimit).setMeetingCapacity(0).build();
        // Bit 0 enables the microphone, bit 2 leaves calls unmuted (ReqManager.handleAuthResp).
        return AuthResp.newBuilder().setEnabledFeatures(0b101).setAppConfig(config).build();
    }

    private Empty sendCode(SendCodeReq req) {
        String login = login(req.getCountryCode(), req.getPhone(), req.getEmail());
        if (!req.getEmail().isEmpty() && !req.getEmail().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ImServer.Fail(15201);
        if (!req.getPhone().isEmpty() && !req.getPhone().matches("\\d{4,15}")) throw new ImServer.Fail(2101);
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        store.codes.put(login, code);
        ImServer.log("verification code for " + login + ": " + code);
        return Empty.getDefaultInstance();
    }

    private void checkCode(String login, String code) {
        String expected = store.codes.get(login);
        if (expected == null) throw new ImServer.Fail(2102);
        if (!expected.equals(code)) throw new ImServer.Fail(2103);
    }

    private CheckAccountResp checkAccount(CheckAccountReq req) {
        String login = login(req.getCountryCode(), req.getPhone(), req.getEmail());
        checkCode(login, req.getCode());
        CheckAccountResp.Builder resp = CheckAccountResp.newBuilder();
        Integer uid = store.logins.get(login);
        if (uid != null) {
            resp.setUser(store.user(uid)).setEmail(store.account(uid).email).setVerificationRequired(store.account(uid).password != null);
            for (Store.Dev dev : store.account(uid).devices.values()) resp.addDevices(dev.device);
        }
        return resp.build();
    }

    private CreateAccountResp createAccount(ImServer.Conn c, CreateAccountReq req) throws Exception {
        String login = login(req.getCountryCode(), req.getPhone(), req.getEmail());
        checkCode(login, req.getCode());
        if (req.getName().length() > 30) throw new ImServer.Fail(2104);
        byte[] ikey = req.getIkeyPk().toByteArray();
        if (ikey.length != 33 && ikey.length != 32) throw new ImServer.Fail(2108);
        ByteString skeyPk = bytes(req, "skey_pk");
        ByteString skeySign = bytes(req, "skey_sign");
        if (!verify(req.getIkeyPk(), skeyPk.toByteArray(), skeySign.toByteArray())) throw new ImServer.Fail(2110);
        Integer old = store.logins.get(login);
        store.codes.remove(login);
        Store.Account a;
        int ikeyVer = 1;
        if (old != null && req.getOverrideAction() == CreateAccountReq.OverrideAction.UNLINK_OLD_DEVICES) {
            // The account stays; this device replaces all of its devices, with new keys.
            a = store.account(old);
            if (a.password != null && !checkPassword(a, req.getPassword())) throw new ImServer.Fail(2113);
            for (Store.Dev dev : a.devices.values()) server.pushDevice(a.id, dev.id, 12, null);
            for (ImServer.Conn conn : server.conns) if (conn.uid == a.id) conn.authed = false;
            a.devices.clear();
            ikeyVer = a.ikey.getVer() + 1;
        } else {
            if (old != null && req.getOverrideAction() != CreateAccountReq.OverrideAction.UNSET_PHONE) throw new ImServer.Fail(2206);
            if (old != null) {
                // The phone or mail moves to the new account.
                Store.Account previous = store.account(old);
                if (login.equals(previous.email.toLowerCase(Locale.ROOT))) {
                    previous.email = "";
                } else {
                    previous.phone = "";
                    previous.countryCode = "";
                }
            }
            a = new Store.Account();
            a.id = store.nextUid++;
            a.name = req.getName();
            a.countryCode = req.getPhone().isEmpty() ? "" : req.getCountryCode();
            a.phone = req.getPhone();
            a.email = req.getEmail();
            store.accounts.put(a.id, a);
            store.logins.put(login, a.id);
        }
        a.updateTime = store.tick();
        a.ikey = Key.newBuilder().setPk(req.getIkeyPk()).setVer(ikeyVer).build();
        Store.Dev dev = addDevice(a, c, Key.newBuilder().setPk(skeyPk).setSign(skeySign).setVer(1).build());
        signedIn(c, a, dev);
        ImServer.log("account " + a.id + " signed up on device " + dev.id + " for " + login);
        return CreateAccountResp.newBuilder().setUser(store.user(a.id)).setDeviceId(dev.id).setSkeyVer(1).setIkeyVer(ikeyVer).build();
    }

    /** The channel that created the account or linked the device goes on as that device, as after AUTH. */
    private void signedIn(ImServer.Conn c, Store.Account a, Store.Dev dev) {
        c.uid = a.id;
        c.did = dev.id;
        c.authed = true;
    }

    Store.Dev addDevice(Store.Account a, ImServer.Conn c, Key skey) {
        Store.Dev dev = new Store.Dev();
        dev.id = a.nextDevice++;
        dev.skey = skey;
        long now = System.currentTimeMillis();
        Device.Builder device = Device.newBuilder().setDeviceId(dev.id).setCreateTime(now).setTimestamp(now).setAvailable(true).setIp("127.0.0.1");
        if (c.connectReq != null) {
            ConnectReq.ClientInfo info = c.connectReq.getDevice();
            device.setDeviceModel(info.getDeviceModel()).setOs(info.getDeviceSystem()).setAppId(c.connectReq.getConn().getAppId())
                    .setAppName(c.connectReq.getConn().getAppVer());
        }
        dev.device = device.build();
        a.devices.put(dev.id, dev);
        return dev;
    }

    private GetKeysResp getKeys(GetKeysReq req) {
        GetKeysResp.Builder resp = GetKeysResp.newBuilder();
        for (KeyQuery query : req.getQueriesList()) {
            Store.Account a = store.accounts.get(query.getUserId());
            KeyQueryResult.Builder result = KeyQueryResult.newBuilder().setQuery(query);
            if (a != null && (query.getIkeyVer() == 0 || query.getIkeyVer() == a.ikey.getVer())) result.setIkey(a.ikey);
            resp.addResults(result);
        }
        return resp.build();
    }

    /** A user's identity key and, for each device (but the asking one), its signed prekey and one spent one-time prekey. */
    UserKeyBundle bundle(ImServer.Conn c, int uid, boolean ikeyOnly) {
        Store.Account a = store.account(uid);
        UserKeyBundle.Builder bundle = UserKeyBundle.newBuilder().setUserId(uid).setIkey(a.ikey);
        if (!ikeyOnly) {
            for (Store.Dev dev : a.devices.values()) {
                if (uid == c.uid && dev.id == c.did) continue;
                bundle.addDeviceBundles(deviceBundle(dev));
                if (dev.okeys.size() < 5) server.pushDevice(uid, dev.id, 31, null);
            }
        }
        return bundle.build();
    }

    private UserKeyBundle.DeviceKeyBundle deviceBundle(Store.Dev dev) {
        UserKeyBundle.DeviceKeyBundle.Builder b = UserKeyBundle.DeviceKeyBundle.newBuilder().setDeviceId(dev.id).setSkey(dev.skey);
        Map.Entry<Integer, Key> okey = dev.okeys.pollFirstEntry();
        if (okey != null) b.setOkey(okey.getValue());
        return b.build();
    }

    private boolean imIdFree(String imId, int uid) {
        if (!imId.matches("[A-Za-z][A-Za-z0-9_]{4,31}")) throw new ImServer.Fail(2106);
        for (Store.Account a : store.accounts.values()) {
            if (a.id != uid && a.imId.equalsIgnoreCase(imId)) return false;
        }
        return true;
    }

    private Empty updateUser(ImServer.Conn c, UpdateUserReq req) {
        Store.Account a = store.account(c.uid);
        if (!req.getImId().isEmpty()) {
            if (!imIdFree(req.getImId(), c.uid)) throw new ImServer.Fail(2107);
            a.imId = req.getImId();
        }
        if (!req.getName().isEmpty()) {
            if (req.getName().length() > 30) throw new ImServer.Fail(2104);
            a.name = req.getName();
        }
        if (!req.getBio().isEmpty()) a.bio = req.getBio();
        if (req.hasStatus()) a.status = req.getStatus();
        if (req.hasPhoto()) a.photo = req.getPhoto();
        a.updateTime = store.tick();
        notifyUser(a.id);
        return Empty.getDefaultInstance();
    }

    /** Tells the user's devices and the users who hold them as a contact that the profile changed. */
    void notifyUser(int uid) {
        UserUpdatedNotif notif = UserUpdatedNotif.newBuilder().setUser(store.user(uid)).build();
        server.push(uid, -1, 41, notif);
        for (Store.Account other : store.accounts.values()) {
            if (other.id != uid && other.contacts.containsKey(uid)) server.push(other.id, -1, 41, notif);
        }
    }

    private void devicesChanged(Store.Account a) {
        DeviceListUpdatedNotif.Builder notif = DeviceListUpdatedNotif.newBuilder();
        for (Store.Dev dev : a.devices.values()) {
            if (dev.device.getSealed()) {
                notif.addSealedDevices(dev.device);
            } else {
                notif.addDevices(dev.device);
            }
        }
        server.push(a.id, -1, 13, notif.build());
    }

    private Empty unlink(ImServer.Conn c, UnlinkDevicesReq req) throws Exception {
        Store.Account a = store.account(c.who());
        // Before auth (signing in on a full account) the account's password, when it has one, stands in for a device.
        if (!c.authed && a.password != null && !checkPassword(a, req.getPassword())) throw new ImServer.Fail(2113);
        for (int did : req.getDeviceIdsList()) {
            if (a.devices.remove(did) == null) throw new ImServer.Fail(2207);
            server.pushDevice(a.id, did, 12, null);
            for (ImServer.Conn conn : server.conns) {
                if (conn.authed && conn.uid == a.id && conn.did == did) conn.authed = false;
            }
        }
        devicesChanged(a);
        return Empty.getDefaultInstance();
    }

    private static byte[] hash(String password) throws Exception {
        return java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
    }

    /** Five wrong passwords in a row lock the account's password checks. */
    private boolean checkPassword(Store.Account me, String password) throws Exception {
        if (me.password == null) throw new ImServer.Fail(412);
        if (me.passwordFailures >= 5) throw new ImServer.Fail(2119);
        boolean valid = java.security.MessageDigest.isEqual(me.password, hash(password));
        me.passwordFailures = valid ? 0 : me.passwordFailures + 1;
        return valid;
    }

    /** A bytes field by name (UserInfoManager2 sets skey_pk and skey_sign on CreateAccountReq), empty when the schema lacks it. */
    static ByteString bytes(com.google.protobuf.Message message, String name) {
        com.google.protobuf.Descriptors.FieldDescriptor field = message.getDescriptorForType().findFieldByName(name);
        return field == null ? ByteString.EMPTY : (ByteString) message.getField(field);
    }

    /** Checks an XEdDSA signature; keys come as 33 bytes (type 5 first) or as the bare 32. */
    static boolean verify(ByteString publicKey, byte[] message, byte[] signature) {
        byte[] key = publicKey.toByteArray();
        if (key.length == 33 && key[0] == 5) key = Arrays.copyOfRange(key, 1, 33);
        if (key.length != 32 || signature.length != 64) return false;
        return Curve25519.getInstance(Curve25519.JAVA).verifySignature(key, message, signature);
    }
}
