/*
 * Turns the raw attachment string of a message into a typed Attachment object, chosen by the
 * message's numeric type. The shared instance from getInstance builds one parser per registered
 * MsgTypeEnum value and keeps them in a map keyed by that value. parseAttachment looks up the
 * parser for a type, and the parser builds the matching attachment class. setParser can add or
 * replace a parser for any type code.
 */
package com.im.chat.message;

import android.util.SparseArray;

import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.AttachmentParser;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.session.extension.StickerAttachment;

/**
 * 附件解析类。用于解析msg的attachment字段
 */
public class AttachmentHandleUtils {

    public static AttachmentHandleUtils instance;

    /**
     * Maps each type code to its parser. SparseArray is not thread-safe, so every read and write
     * takes a lock on this object.
     */
    private final SparseArray<AttachmentParser> parsers = new SparseArray<>();

    /**
     * Every registered type gets the same parser class, which picks the attachment class from its
     * own stored code. A type whose code has no case in that switch still gets a parser, but that
     * parser yields null.
     */
    public AttachmentHandleUtils() {
        registerParser(MsgTypeEnum.image.getValue());
        registerParser(MsgTypeEnum.audio.getValue());
        registerParser(MsgTypeEnum.video.getValue());
        registerParser(MsgTypeEnum.location.getValue());
        registerParser(MsgTypeEnum.file.getValue());
        registerParser(MsgTypeEnum.robot.getValue());
        registerParser(MsgTypeEnum.sticker.getValue());
        registerParser(MsgTypeEnum.system.getValue());
    }

    public static synchronized AttachmentHandleUtils getInstance() {
        if (instance == null) {
            instance = new AttachmentHandleUtils();
        }
        return instance;
    }

    // 根据制定type注册解析器
    private void registerParser(int type) {
        setParser(type, new MsgAttachmentParserImpl(type));
    }

    private static class MsgAttachmentParserImpl implements AttachmentParser {
        private int msgType;

        MsgAttachmentParserImpl(int msgType) {
            this.msgType = msgType;
        }

        @Override
        public final Attachment parse(String attach) {
            Attachment attachment = null;
            // Several codes share one class: 5 and 6 both build FileAttachment, and 7, 8, 9, 10
            // and 14 all build StickerAttachment. Any other code falls to default and returns
            // null.
            switch (msgType) {
                case 1: // 图片
                    attachment = new ImageAttachment(attach);
                    break;
                case 2: // 音频
                    attachment = new AudioAttachment(attach);
                    break;
                case 3: // 视频
                    attachment = new VideoAttachment(attach);
                    break;
                case 4: // 位置
                    attachment = new LocationAttachment(attach);
                    break;
                case 5:
                case 6:
                    attachment = new FileAttachment(attach);
                    break;
                case 7:
                case 8:
                case 9:
                case 10:
                case 14:
                    attachment = new StickerAttachment(attach);
                    break;
                default:
                    break;
            }
            return attachment;
        }
    }

    private AttachmentParser getParser(int type) {
        synchronized (parsers) {
            return parsers.get(type);
        }
    }

    public final void setParser(int type, AttachmentParser parser) {
        synchronized (parsers) {
            parsers.put(type, parser);
        }
    }

    /**
     * Returns null in three cases: no parser is registered for msgType, the parser returns null,
     * or the parser throws, in which case the exception is only printed.
     */
    public final Attachment parseAttachment(int msgType, String attach) {
        Attachment attachment = null;
        AttachmentParser parser = getParser(msgType);
        if (parser != null) {
            try {
                attachment = parser.parse(attach);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attachment;
    }

}
