package settings;

import android.util.Base64;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

/**
 * The account that is signing in on this device and the one-time key of its link QR code. The
 * code carries {account, key, uuid}: the key in Base64, the link token as uuid. The device that
 * scans it encrypts the link data with that key, and this device decrypts it with
 * session.getKey().getBytes().
 */
public class AccountSettings {
    public static final AccountSettings instance = new AccountSettings();
    public static final AccountSettings current = instance;
    public static final Session session = new Session();

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    public static class Session {
        private String account;
        private String key;

        public String getAccount() {
            return account;
        }

        public String getKey() {
            return key;
        }
    }

    public void setAccount(String account) {
        session.account = account;
    }

    /**
     * Makes a new 32-character key for each code, so a code shown earlier no longer decrypts.
     */
    public String buildQrContent(String linkToken, boolean urlEncoded) {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        session.key = key.toString();
        JsonObject json = new JsonObject();
        json.addProperty("account", session.account);
        json.addProperty("key", Base64.encodeToString(session.key.getBytes(), Base64.NO_WRAP));
        json.addProperty("uuid", linkToken);
        try {
            return urlEncoded ? URLEncoder.encode(json.toString(), "UTF-8") : json.toString();
        } catch (UnsupportedEncodingException e) {
            return json.toString();
        }
    }
}
