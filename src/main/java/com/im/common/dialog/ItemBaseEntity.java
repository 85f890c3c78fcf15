/*
 * A serializable base holding an item's display text, which is transient and so left out when
 * serialized.
 */
package com.im.common.dialog;

import java.io.Serializable;

public class ItemBaseEntity implements Serializable {

    protected transient String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
