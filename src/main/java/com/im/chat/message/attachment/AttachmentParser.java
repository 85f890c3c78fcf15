/*
 * Contract for turning a JSON string back into an attachment object.
 */
package com.im.chat.message.attachment;

import java.io.Serializable;

/**
 * 附件解析器
 */
public interface AttachmentParser extends Serializable {
    Attachment parse(String json);
}
