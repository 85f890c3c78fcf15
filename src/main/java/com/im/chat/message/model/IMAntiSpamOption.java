package com.im.chat.message.model;

/**
 * A message's anti-spam option: whether it is on, the content to check and the config id.
 */
public class IMAntiSpamOption {
    public boolean enable;
    public String content;
    public String antiSpamConfigId;
}
