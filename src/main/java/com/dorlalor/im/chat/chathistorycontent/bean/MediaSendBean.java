package com.dorlalor.im.chat.chathistorycontent.bean;

import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;

import java.io.Serializable;

/**
 * Serializable so it can be passed whole between components; mediaType and clipInfo arrive
 * together with the path.
 */
public class MediaSendBean implements Serializable {
   public String mediaPath;
   public CharSequence comments;
   public VideoClipInfoBean clipInfo;
    public int mediaType;
}
