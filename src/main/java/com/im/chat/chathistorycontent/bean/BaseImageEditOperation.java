/*
 * Serializable base for image edit operations, carrying a single enabled flag that is false until
 * set.
 */
package com.im.chat.chathistorycontent.bean;

import java.io.Serializable;

public abstract class BaseImageEditOperation implements Serializable {
    public boolean isEnabled = false;  //是否打开
}
