/*
 * Serializable bean holding three strings, a web id, a type and a web key, with plain getters and
 * setters and no checks, so any field may be null until it is set.
 */
package com.im.model.webTranspond;

import java.io.Serializable;

public class ScanQRCodeData implements Serializable {
    private String webId;
    private String type;
    private String webKey;

    public String getType() {
        return type;
    }

    public String getWebId() {
        return webId;
    }

    public String getWebKey() {
        return webKey;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public void setWebKey(String webKey) {
        this.webKey = webKey;
    }
}
