package com.im.common.util;

import android.text.TextUtils;

import com.im.chat.message.attachment.FileAttachment;

import java.util.Locale;

/**
 * Facts about file attachments.
 */
public class AttachmentUtils {

    /**
     * Files that a picture can be drawn from: images, videos and PDFs.
     */
    public static boolean hasFileCover(FileAttachment attachment) {
        if (attachment == null) {
            return false;
        }
        if (ChatViewUtilities.isMediaAttachment(attachment, attachment.getPath())) {
            return true;
        }
        String extension = attachment.getExtension();
        return !TextUtils.isEmpty(extension) && extension.toLowerCase(Locale.ROOT).equals("pdf");
    }
}
