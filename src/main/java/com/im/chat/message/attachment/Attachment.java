/*
 * Contract for serialisable message attachments that render themselves as JSON text.
 */
package com.im.chat.message.attachment;

import java.io.Serializable;

public interface Attachment extends Serializable {
    String toJson();
}
