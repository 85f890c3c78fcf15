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

    AccountCmds(ImServer server) {
        this.server = server;
        this.store = server.store;
        server.open(11, 12, 13, 15, 21, 22, 23);
        server.on(11, (c, b) -> {
            c.connectReq = ConnectReq.parseFrom(b);
            return ConnectResp.newBuilder().setTimestamp(System.currentTimeMillis()).build();
        });
        server.on(12, (c, b) -> null);
        server.on(15, (c, b) -> GetTimeResp.newBuilder().setTimestamp(System.currentTimeMillis()).build());
        server.on(13, (c, b) -> auth(c, AuthReq.parseFrom(b)));
        server.on(21, (c, b) -> sendCode(SendCodeReq.parseFrom(b)));
        server.on(22, (c, b) -> checkAccount(CheckAccountReq.parseFrom(b)));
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
            for (int uid : ListUsersReq.parseFrom(b).getUidsList()) resp.addUsers(store.user(uid));
            return resp.build();
        });
        server.on(42, (c, b) -> CheckImIDResp.newBuilder().setSucc(imIdFree(CheckImIDReq.parseFrom(b).getImId(), c.uid)).build());
        server.on(43, (c, b) -> updateUser(c, UpdateUserReq.parseFrom(b)));
        server.on(44, (c, b) -> {
            store.account(c.uid).osToken = SetOSTokenReq.parseFrom(b).getToken();
            return Empty.getDefaultInstance();
        });
        server.on(9, (c, b) -> {
            // The system push service (FCM) is outside this machine: a test push is only logged.
            String token = store.account(c.uid).osToken;
            if (token.isEmpty()) throw new ImServer.Fail(412);
            ImServer.log("test push for user " + c.uid + " to token " + token);
            return Empty.getDefaultInstance();
        });
        server.on(46, (c, b) -> {
            ListDevicesResp.Builder resp = ListDevicesResp.newBuilder().setDeviceNumberLimit(DEVICE_LIMIT);
            for (Store.Dev dev : store.account(c.uid).devices.values()) resp.addDevices(dev.device);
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
        server.on(48, (c, b) -> {
            store.lastSeen.put(c.uid, System.currentTimeMillis());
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
        if (!req.hasSignAuth()) throw new ImServer.Fail(1201);
        AuthReq.SignAuth sign = req.getSignAuth();
        Store.Account account = store.accounts.get(sign.getUserId());
        Store.Dev dev = account == null ? null : account.devices.get(sign.getDeviceId());
        if (dev == null) throw new ImServer.Fail(1101);
        if (Math.abs(System.currentTimeMillis() - sign.getTimestamp()) > 5 * 60_000L) throw new ImServer.Fail(1102);
        if (sign.getSkeyVer() != dev.skey.getVer()) throw new ImServer.Fail(1103);
        byte[] text = (sign.getUserId() + "." + sign.getDeviceId() + "." + sign.getTimestamp()).getBytes(StandardCharsets.UTF_8);
        if (!verify(dev.skey.getPk(), text, sign.getSign().toByteArray())) throw new ImServer.Fail(1104);
        c.uid = account.id;
        c.did = dev.id;
        c.authed = true;
        dev.device = dev.device.toBuilder().setTimestamp(System.currentTimeMillis()).build();
        store.lastSeen.put(c.uid, System.currentTimeMillis());
        AppConfig config = AppConfig.newBuilder().setSuperGroupLimit(1000).setLinkBaseHost(server.host)
                .setFileSizeLimit(512 * 1024 * 1024).setDeviceNumberLimit(DEVICE_LIMIT).setMeetingCapacity(0).build();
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
            resp.setUser(store.user(uid)).setEmail(store.account(uid).email);
            for (Store.Dev dev : store.account(uid).devices.values()) resp.addDevices(dev.device);
        }
        return resp.build();
    }

    private CreateAccountResp createAccount(ImServer.Conn c, CreateAccountReq req) {
        String login = login(req.getCountryCode(), req.getPhone(), req.getEmail());
        checkCode(login, req.getCode());
        if (req.getName().length() > 30) throw new ImServer.Fail(2104);
        byte[] ikey = req.getIkeyPk().toByteArray();
        if (ikey.length != 33 && ikey.length != 32) throw new ImServer.Fail(2108);
        ByteString skeyPk = bytes(req, "skey_pk");
        ByteString skeySign = bytes(req, "skey_sign");
        if (!verify(req.getIkeyPk(), skeyPk.toByteArray(), skeySign.toByteArray())) throw new ImServer.Fail(2110);
        Integer old = store.logins.get(login);
        if (old != null) {
            // Creating an account on a taken phone or mail takes it from the old account.
            Store.Account previous = store.account(old);
            previous.phone = "";
            previous.email = "";
        }
        store.codes.remove(login);
        Store.Account a = new Store.Account();
        a.id = store.nextUid++;
        a.name = req.getName();
        a.countryCode = req.getPhone().isEmpty() ? "" : req.getCountryCode();
        a.phone = req.getPhone();
        a.email = req.getEmail();
        a.updateTime = store.tick();
        a.ikey = Key.newBuilder().setPk(req.getIkeyPk()).setVer(1).build();
        store.accounts.put(a.id, a);
        store.logins.put(login, a.id);
        Store.Dev dev = addDevice(a, c, Key.newBuilder().setPk(skeyPk).setSign(skeySign).setVer(1).build());
        ImServer.log("account " + a.id + " created for " + login);
        return CreateAccountResp.newBuilder().setUser(store.user(a.id)).setDeviceId(dev.id).setSkeyVer(1).setIkeyVer(1).build();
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

    private Empty unlink(ImServer.Conn c, UnlinkDevicesReq req) {
        Store.Account a = store.account(c.uid);
        for (int did : req.getDeviceIdsList()) {
            if (a.devices.remove(did) == null) throw new ImServer.Fail(2207);
            server.pushDevice(a.id, did, 12, null);
            for (ImServer.Conn conn : server.conns) {
                if (conn.authed && conn.uid == a.id && conn.did == did) conn.authed = false;
            }
        }
        DeviceListUpdatedNotif.Builder notif = DeviceListUpdatedNotif.newBuilder();
        for (Store.Dev dev : a.devices.values()) notif.addDevices(dev.device);
        server.push(a.id, -1, 13, notif.build());
        return Empty.getDefaultInstance();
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
