package com.im.user.binddevice;

import java.io.Serializable;

/**
 * The JSON of a device-bind QR code shown by a desktop client: {type: "PC", uuid, key, account}.
 * The key is Base64.
 */
public class BindDeviceQRcode implements Serializable {
    private String type;
    private String uuid;
    private String key;
    private String account;

    public String getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public String getKey() {
        return key;
    }

    public String getAccount() {
        return account;
    }
}
