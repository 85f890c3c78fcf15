/*
 * Serializable model of message content, made of two parts: a source record and a data bean. The
 * source record holds origin, forwarding and signature details. The data bean holds a list of
 * per-message beans, each one flat object carrying text, media, thumbnail, location, bot keyboard,
 * lottery and call fields. Two static helpers convert formatting entities both ways between the
 * `im.content.TextEntity` list and the serializable `InnerTextEntity` list. Many setters replace a
 * null string with an empty string and a null list or array with an empty one. Some setters store
 * null as given, so null handling must be checked field by field. The signature getters
 * Base64-decode the stored text into bytes and fall back to an empty array.
 */
package com.im.model.message;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.utils.LogUtils;

import im.Message;
import im.content.TextEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Root container. Both sourceData and data have no default and stay null until their setters run,
 * so callers must null-check getData() and getSourceData() before reading nested fields.
 */
public class ImContentData implements Serializable {

    /**
     * Describes where the content came from (sender, dialog, forwarding chain, signatures), kept
     * apart from the message payload in data.
     */
    private SourceDataBean sourceData;
    /**
     * Holds the actual message payload as a list of MessagesBean entries.
     */
    private DataBean data;

    /**
     * Copies each entity field by field into a new InnerTextEntity, keeping input order, so two
     * entities in give a two-element list back. A null input yields an empty list rather than
     * null, so callers can iterate the result directly.
     */
    public static List<InnerTextEntity> toInnerTextEntityList(List<TextEntity> textEntityList) {
        List<InnerTextEntity> list = new ArrayList<>();
        if (textEntityList != null) {
            for (TextEntity t : textEntityList) {
                InnerTextEntity innerTextEntity = new InnerTextEntity();
                innerTextEntity.offset = t.getOffset();
                innerTextEntity.length = t.getLength();
                innerTextEntity.type = t.getType();
                innerTextEntity.mention_user_id = t.getMentionUserId();
                innerTextEntity.hyperlink = t.getHyperlink();
                innerTextEntity.videoPosition = t.getVideoPosition();
                innerTextEntity.isAnonymous = t.getIsAnonymous();
                innerTextEntity.groupId = t.getGroupId();
                innerTextEntity.disablePreview = t.getDisablePreview();
                innerTextEntity.custom_emoji_pack_id = t.getCustomEmojiPackId();
                innerTextEntity.custom_emoji_id = t.getCustomEmojiId();
                list.add(innerTextEntity);
            }
        }
        // Always a fresh ArrayList owned by the caller; it shares no list with the input, only the
        // copied field values.
        return list;
    }

    /**
     * Rebuilds entities through the TextEntity builder, copying the same eleven fields that
     * toInnerTextEntityList reads. A null input yields an empty list. If building one entity
     * throws, only that entity is lost. The result can then be shorter than the input, so
     * positions in the two lists no longer line up.
     */
    public static List<TextEntity> toPbTextEntityList(List<InnerTextEntity> innerTextEntityList) {
        List<TextEntity> list = new ArrayList<>();
        if (innerTextEntityList != null) {
            for (InnerTextEntity inner : innerTextEntityList) {
                // The try sits inside the loop so a single bad entity, for example one whose
                // fields a builder setter refuses, does not abort conversion of the rest.
                try {
                    list.add(TextEntity.newBuilder()
                            .setOffset(inner.offset)
                            .setLength(inner.length)
                            .setType(inner.type)
                            .setMentionUserId(inner.mention_user_id)
                            .setHyperlink(inner.hyperlink)
                            .setVideoPosition(inner.videoPosition)
                            .setIsAnonymous(inner.isAnonymous)
                            .setGroupId(inner.groupId)
                            .setCustomEmojiPackId(inner.custom_emoji_pack_id)
                            .setCustomEmojiId(inner.custom_emoji_id)
                            .setDisablePreview(inner.disablePreview)
                            .build());
                } catch (Exception e) {
                    // The exception is only logged; the entity is skipped and nothing is rethrown,
                    // so the caller cannot tell from the return value that anything was dropped.
                    LogUtils.logException(e);
                }
            }
        }
        return list;
    }

    public DataBean getData() {
        return data;
    }

    public SourceDataBean getSourceData() {
        return sourceData;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setSourceData(SourceDataBean sourceData) {
        this.sourceData = sourceData;
    }

    /**
     * Serializable holder for one inline keyboard button. All four fields are public with no
     * defaults, so any of them can be null, and callbackData is kept as raw bytes rather than
     * text.
     */
    public static class LocalInlineKeyboardButton implements Serializable {
        public byte[] callbackData;
        public String id;
        public String text;
        public String url;
    }

    /**
     * Serializable mirror of TextEntity, used so formatting can be stored inside MessagesBean and
     * CaptionBean. Fields are public and read or written directly by the converters above.
     */
    public static class InnerTextEntity implements Serializable {

        public int offset;
        public int length;
        public int mention_user_id;
        public TextEntity.Type type;
        /**
         * The non-zero defaults here (empty hyperlink, disablePreview true, custom emoji ids -1)
         * are what getEntity and the no-arg constructor leave in place. Code that creates entities
         * locally inherits them unless it overwrites them.
         */
        public String hyperlink = "";
        public int videoPosition = 0;
        public int groupId = 0;
        public boolean isAnonymous;
        /**
         * Starts as true rather than boolean's usual false, so a newly created entity has previews
         * disabled until set otherwise.
         */
        public boolean disablePreview = true;
        public int custom_emoji_pack_id = -1;
        public int custom_emoji_id = -1;

        /**
         * Builds an entity with only the span and type filled in. For example, getEntity(0, 5,
         * type) gives offset 0 and length 5, mention_user_id 0 and isAnonymous false. Hyperlink,
         * groupId, disablePreview and the emoji ids keep their field defaults.
         */
        public static InnerTextEntity getEntity(int offset, int length, TextEntity.Type type) {
            InnerTextEntity innerTextEntity = new InnerTextEntity();
            innerTextEntity.offset = offset;
            innerTextEntity.length = length;
            innerTextEntity.type = type;
            return innerTextEntity;
        }

    }


    /**
     * Caption text together with its formatting entities. Both fields start non-null (empty
     * string, empty list).
     */
    public static class CaptionBean implements Serializable {
        String content = "";
        List<InnerTextEntity> innerTextEntityList = new ArrayList<>();

        /**
         * @param content           内容
         * @param captionTextEntity 文本格式
         */
        public CaptionBean(String content, List<InnerTextEntity> captionTextEntity) {
            // The content is stored as given, so a null passed here stays null. The entity list
            // goes through setInnerTextEntityList, which turns null into an empty list.
            this.content = content;
            setInnerTextEntityList(captionTextEntity);
        }

        /**
         * Leaves content as "" and the entity list empty; MessagesBean uses this for its default
         * captionBean.
         */
        public CaptionBean() {
        }

        public String getContent() {
            return content;
        }

        public List<InnerTextEntity> getInnerTextEntityList() {
            // Returns the stored list itself, so changes made by the caller change this bean.
            return innerTextEntityList;
        }

        public void setContent(String content) {
            this.content = content == null ? "" : content;
        }

        /**
         * Keeps the caller's list by reference (no copy), or a new empty list for null, so the
         * getter never returns null after this call.
         */
        public void setInnerTextEntityList(List<InnerTextEntity> innerTextEntityList) {
            this.innerTextEntityList = innerTextEntityList == null ? new ArrayList<>() : innerTextEntityList;
        }

    }

    /**
     * Wrapper for the list of message entries. content has no default and is null until setContent
     * is called, and the setter stores null as given.
     */
    public static class DataBean implements Serializable {
        private List<MessagesBean> content;

        public List<MessagesBean> getContent() {
            return content;
        }

        public void setContent(List<MessagesBean> content) {
            this.content = content;
        }

        /**
         * One bean for every message kind. Which fields are meaningful depends on the type string,
         * and unrelated fields keep their defaults. Fields declared without an initializer start
         * null, including desc, call_id, state, the anim strings, caption, commentKey,
         * inlineKBButtons, options, lotteryTitle and prizeOptions.
         */
        public static class MessagesBean implements Serializable {

            /**
             * type : TEXT
             * content : 文件内容，如果是文本消息则是内容
             * caption : 文本加图片或文件时的文本内容
             * fileId : 文件id
             * fileVersion : 文件版本号
             * size : 文件大小
             * duration: 音频发送一一个时长
             * aesKey :  文件密钥和偏移量的base64
             * thumbnailId : 图片的的缩略图的id
             * thumbnailAesKey : 缩略图的密钥和偏移量的base64
             * thumbFileVersion: 缩略图的文件版本号
             * thumbSize: 缩略图大小
             * imId: 文件id
             * w : 图片宽度
             * h : 图片高度
             * fileName : 文件名称
             * gps : 地理信息
             * longitude 经度
             * latitude 纬度
             * place : 地理信息
             * address : 地理信息
             */
            private String type = "";
            private String content = "";
            /**
             * Formatting entities for the main content text, kept separate from the caption's own
             * entity list inside captionBean.
             */
            List<InnerTextEntity> innerTextEntityList = new ArrayList<>();
            /**
             * Starts as an empty CaptionBean, and setCaptionBean maps null to a new one.
             * getCaptionBean stays non-null as long as the field is only changed through that
             * setter.
             */
            CaptionBean captionBean = new CaptionBean();
            private int fileVersion;
            private int thumbFileVersion;
            private long size;
            private long duration;
            private int w;
            private int h;
            private String fileName = "";
            private String fileId = "";
            String fileMd5 = "";
            private String aesKey = "";
            private String thumbnailId = "";
            String thumbnailAesKey = "";
            String thumbnailMd5 = "";
            private int thumbWidth;
            private int thumbHeight;
            private long thumbSize;
            byte[] thumb_nail = new byte[0];//缩略图的二进制数据
            private boolean isSpoilerMedia = false;
            String authors = "";
            byte[] waveform = new byte[0];//音频类型的文件，可能含有 波形数据waveform
            /**
             * Both start at -1 rather than 0. The setters store any double as given, with no range
             * check.
             */
            private double longitude = -1;
            private double latitude = -1;
            //深度推荐用到的图片id
            private String photoId = "";
            /**
             * Read and written through getIMId and setIMId rather than accessors named after the
             * field; the setter maps null to "".
             */
            private String enigmaId = "";
            private String nike = "";
            private String address = "";
            private String gps = "";
            private String place = "";
            String cmd = "";
            String param = "";
            /**
             * The three live photo strings default to "", but their setters store null as given,
             * so the getters can return null after a set.
             */
            String livePhotoId = "";
            String livePhotoKey = "";
            String livePhotoMD5 = "";
            /**
             * 此字段已废弃，请使用inlineKBButtons
             */
            @Deprecated
            private List<List<InlineKeyboardBotBean>> keys = new ArrayList<>();
            /**
             * Nested list with no default, so it is null until set. The setter stores the given
             * list without null mapping.
             */
            private List<List<LocalInlineKeyboardButton>> inlineKBButtons;//内联机器人键盘
            private long pid;
            String title = "";
            private String key = "";
            private String nonce = "";
            /**
             * Raw bytes with no default; null until setCommentKey is called, and stored by
             * reference.
             */
            private byte[] commentKey;
            long first_establish_time;//首次通话建立时间
            private int userId;//用户id
            boolean support_streaming;
            long call_duration;//实际通话时长
            /**
             * The call fields from here down are package-private and have plain setters without
             * null mapping, so call_id and state can be null.
             */
            String call_id;
            int caller_device_id;
            Message.CallState state;
            long last_update_time;//呼叫最后一次修改时间
            int last_updater;

            /**
             * The anim fields are null (strings) or 0 (ints) until set, and their setters perform
             * no null mapping.
             */
            private String animAesKey;
            private String animCheckSum;
            private String animFileId;
            private String animFileType;

            private String desc;

            /**
             * Returns the enigmaId field; the name differs from the field, so a search for
             * enigmaId accessors will not find this getter.
             */
            public String getIMId() {
                return enigmaId;
            }

            public void setIMId(String id) {
                this.enigmaId = id == null ? "" : id;
            }

            public void setTitle(String title) {
                this.title = title == null ? "" : title;
            }

            public void setPid(long pid) {
                this.pid = pid;
            }

            public long getPid() {
                return pid;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getTitle() {
                return title;
            }

            public void setLivePhotoId(String livePhotoId) {
                this.livePhotoId = livePhotoId;
            }

            public String getLivePhotoId() {
                return livePhotoId;
            }

            public void setLivePhotoKey(String livePhotoKey) {
                this.livePhotoKey = livePhotoKey;
            }

            public String getLivePhotoKey() {
                return livePhotoKey;
            }

            public void setLivePhotoMD5(String livePhotoMD5) {
                this.livePhotoMD5 = livePhotoMD5;
            }

            public String getLivePhotoMD5() {
                return livePhotoMD5;
            }

            public List<List<LocalInlineKeyboardButton>> getInlineKBButtons() {
                return inlineKBButtons;
            }

            public void setInlineKBButtons(List<List<LocalInlineKeyboardButton>> inlineKBButtons) {
                this.inlineKBButtons = inlineKBButtons;
            }

            /**
             * key and nonce both map null to "", so their getters never return null.
             */
            public void setKey(String key) {
                this.key = key == null ? "" : key;
            }

            public void setNonce(String nonce) {
                this.nonce = nonce == null ? "" : nonce;
            }

            public String getKey() {
                return key;
            }

            public String getNonce() {
                return nonce;
            }

            /**
             * Returns the stored array itself, not a copy, so writing into it changes the bean's
             * waveform.
             */
            public byte[] getWaveform() {
                return waveform;
            }

            public void setWaveform(byte[] waveform) {
                // Null becomes a zero-length array, so callers can read getWaveform().length
                // without a null check.
                this.waveform = waveform == null ? new byte[0] : waveform;
            }

            public String getAuthors() {
                return authors;
            }

            public void setAuthors(String authors) {
                this.authors = authors == null ? "" : authors;
            }

            public String getPhotoId() {
                return photoId;
            }

            public void setPhotoId(String photoId) {
                this.photoId = photoId == null ? "" : photoId;
            }

            public boolean isSpoilerMedia() {
                return isSpoilerMedia;
            }

            public void setSpoilerMedia(boolean spoilerMedia) {
                isSpoilerMedia = spoilerMedia;
            }

            public long getThumbSize() {
                return thumbSize;
            }

            public int getThumbFileVersion() {
                return thumbFileVersion;
            }

            public void setThumbSize(long thumbSize) {
                this.thumbSize = thumbSize;
            }

            public void setThumbFileVersion(int thumbFileVersion) {
                this.thumbFileVersion = thumbFileVersion;
            }

            public String getType() {
                return type;
            }

            public String getContent() {
                return content;
            }

            public int getFileVersion() {
                return fileVersion;
            }

            public long getSize() {
                return size;
            }

            public long getDuration() {
                return duration;
            }

            /**
             * Same sharing as getWaveform: the internal thumbnail array is handed out directly.
             */
            public byte[] getThumb_nail() {
                return thumb_nail;
            }

            public String getAesKey() {
                return aesKey;
            }

            public int getW() {
                return w;
            }

            public int getH() {
                return h;
            }

            public String getFileName() {
                return fileName;
            }

            public String getFileId() {
                return fileId;
            }

            public String getThumbnailId() {
                return thumbnailId;
            }

            public int getThumbWidth() {
                return thumbWidth;
            }

            public int getThumbHeight() {
                return thumbHeight;
            }

            public String getPlace() {
                return place;
            }

            public String getAddress() {
                return address;
            }

            public String getGps() {
                return gps;
            }

            public void setType(String type) {
                this.type = type == null ? "" : type;
            }

            public void setContent(String content) {
                this.content = content == null ? "" : content;
            }

            public void setThumb_nail(byte[] thumb_nail) {
                // Null becomes an empty array, so the thumbnail getter keeps its non-null
                // guarantee.
                this.thumb_nail = thumb_nail == null ? new byte[0] : thumb_nail;
            }

            public void setFileVersion(int fileVersion) {
                this.fileVersion = fileVersion;
            }

            public void setThumbWidth(int thumbWidth) {
                this.thumbWidth = thumbWidth;
            }

            public void setThumbHeight(int thumbHeight) {
                this.thumbHeight = thumbHeight;
            }

            public void setSize(long size) {
                this.size = size;
            }

            public void setDuration(long duration) {
                this.duration = duration;
            }

            public void setW(int w) {
                this.w = w;
            }

            public void setH(int h) {
                this.h = h;
            }

            public void setFileName(String fileName) {
                this.fileName = fileName == null ? "" : fileName;
            }

            public void setFileId(String fileId) {
                this.fileId = fileId == null ? "" : fileId;
            }

            public void setFileMd5(String fileMd5) {
                this.fileMd5 = fileMd5 == null ? "" : fileMd5;
            }

            public void setAesKey(String aesKey) {
                this.aesKey = aesKey == null ? "" : aesKey;
            }

            public void setThumbnailId(String thumbnailId) {
                this.thumbnailId = thumbnailId == null ? "" : thumbnailId;
            }

            public void setThumbnailMd5(String thumbnailMd5) {
                this.thumbnailMd5 = thumbnailMd5 == null ? "" : thumbnailMd5;
            }

            public void setPlace(String place) {
                this.place = place == null ? "" : place;
            }

            public void setAddress(String address) {
                this.address = address == null ? "" : address;
            }

            public void setGps(String gps) {
                this.gps = gps == null ? "" : gps;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public int getUserId() {
                return userId;
            }

            public void setThumbnailAesKey(String thumbnailAesKey) {
                this.thumbnailAesKey = thumbnailAesKey == null ? "" : thumbnailAesKey;
            }

            public String getThumbnailAesKey() {
                return thumbnailAesKey;
            }

            public String getThumbnailMd5() {
                return thumbnailMd5;
            }

            /**
             * Stores the caller's list by reference, or a new empty list for null.
             */
            public void setInnerTextEntityList(List<InnerTextEntity> innerTextEntityList) {
                this.innerTextEntityList = innerTextEntityList == null ? new ArrayList<>() : innerTextEntityList;
            }

            public List<InnerTextEntity> getInnerTextEntityList() {
                return innerTextEntityList;
            }

            public void setCaptionBean(CaptionBean captionBean) {
                this.captionBean = captionBean == null ? new CaptionBean() : captionBean;
            }

            public CaptionBean getCaptionBean() {
                return captionBean;
            }

            public void setSupport_streaming(boolean support_streaming) {
                this.support_streaming = support_streaming;
            }

            public boolean isSupport_streaming() {
                return support_streaming;
            }

            /**
             * shortcut and hint are declared near the end of the class with "" defaults; their
             * setters map null to "".
             */
            public String getShortcut() {
                return shortcut;
            }

            public String getHint() {
                return hint;
            }

            public void setShortcut(String shortcut) {
                this.shortcut = shortcut == null ? "" : shortcut;
            }

            public void setHint(String hint) {
                this.hint = hint == null ? "" : hint;
            }

            public void setCmd(String cmd) {
                this.cmd = cmd == null ? "" : cmd;
            }

            public String getCmd() {
                return cmd;
            }

            public void setParam(String param) {
                this.param = param == null ? "" : param;
            }

            public String getParam() {
                return param;
            }

            public String getNike() {
                return nike;
            }

            public void setNike(String nike) {
                this.nike = nike == null ? "" : nike;
            }

            /**
             * effect is a plain int defaulting to 0; any value is stored as given.
             */
            public void setEffect(int effect) {
                this.effect = effect;
            }

            public int getEffect() {
                return effect;
            }


            public void setCommentKey(byte[] commentKey) {
                this.commentKey = commentKey;
            }

            public byte[] getCommentKey() {
                return commentKey;
            }

            public String getFileMd5() {
                return fileMd5;
            }

            public double getLongitude() {
                return longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            /**
             * lotteryTitle has no default and the setter does not map null, so the getter can
             * return null.
             */
            public void setLotteryTitle(String lotteryTitle) {
                this.lotteryTitle = lotteryTitle;
            }

            public String getLotteryTitle() {
                return lotteryTitle;
            }

            public void setPrizeOptions(List<String> prizeOptions) {
                this.prizeOptions = prizeOptions;
            }

            /**
             * Unlike getOptions, this returns null when no prize options were set.
             */
            public List<String> getPrizeOptions() {
                return prizeOptions;
            }

            public void setOptions(List<String> options) {
                this.options = options;
            }

            /**
             * When options was never set or was set to null, this returns Collections.emptyList(),
             * which cannot be modified. Callers wanting to add options must call setOptions with
             * their own list.
             */
            public List<String> getOptions() {
                return options == null ? Collections.emptyList() : options;
            }

            /**
             * Writes call_duration, not the media duration field; the two durations are
             * independent, and setDuration does not affect this value.
             */
            public void setCall_duration(long duration) {
                this.call_duration = duration;
            }

            public long getCall_duration() {
                return call_duration;
            }

            /**
             * state is a protobuf enum reference that stays null until set, so callers switching
             * on it must handle null.
             */
            public void setState(Message.CallState state) {
                this.state = state;
            }

            public Message.CallState getState() {
                return state;
            }

            public void setCall_id(String id) {
                this.call_id = id;
            }

            public String getCall_id() {
                return call_id;
            }

            public void setCaller_device_id(int id) {
                this.caller_device_id = id;
            }

            public int getCaller_device_id() {
                return caller_device_id;
            }

            public void setFirst_establish_time(long time) {
                this.first_establish_time = time;
            }

            public long getFirst_establish_time() {
                return first_establish_time;
            }

            public void setLast_update_time(long time) {
                this.last_update_time = time;
            }

            public long getLast_update_time() {
                return last_update_time;
            }

            public void setLast_updater(int id) {
                this.last_updater = id;
            }

            public int getLast_updater() {
                return last_updater;
            }

            public String getAnimFileId() {
                return animFileId;
            }

            public void setAnimFileId(String animFileId) {
                this.animFileId = animFileId;
            }

            public String getAnimFileType() {
                return animFileType;
            }

            public void setAnimFileType(String animFileType) {
                this.animFileType = animFileType;
            }

            public String getAnimAesKey() {
                return animAesKey;
            }

            public void setAnimAesKey(String animAesKey) {
                this.animAesKey = animAesKey;
            }

            public String getAnimCheckSum() {
                return animCheckSum;
            }

            public void setAnimCheckSum(String animCheckSum) {
                this.animCheckSum = animCheckSum;
            }

            public int getAnimSize() {
                return animSize;
            }

            public void setAnimSize(int animSize) {
                this.animSize = animSize;
            }

            public int getAnimHeight() {
                return animHeight;
            }

            public void setAnimHeight(int animHeight) {
                this.animHeight = animHeight;
            }

            public int getAnimWidth() {
                return animWidth;
            }

            public void setAnimWidth(int animWidth) {
                this.animWidth = animWidth;
            }

            /**
             * This plain caption string is separate from captionBean. Setting one does not update
             * the other, and caption is null by default.
             */
            public String getCaption() {
                return caption;
            }

            public void setCaption(String caption) {
                this.caption = caption;
            }

            /**
             * Declared after their accessors; all three ints default to 0 until set.
             */
            private int animSize;
            private int animHeight;
            private int animWidth;
            private String caption;

            private String shortcut = "";
            private String hint = "";
            /**
             * options and prizeOptions start null. Only getOptions substitutes an empty list.
             */
            private List<String> options;
            private String lotteryTitle;
            private List<String> prizeOptions;
            private int effect;

            /**
             * The class is private and so are getKeys and setKeys, so code outside MessagesBean
             * cannot read or write keys. inlineKBButtons is the keyboard list exposed to other
             * code.
             */
            @Deprecated
            private static class InlineKeyboardBotBean {
                public String name;
                public String cmd;
                public String param;
            }

            @Deprecated
            private List<List<InlineKeyboardBotBean>> getKeys() {
                return keys;
            }

            @Deprecated
            private void setKeys(List<List<InlineKeyboardBotBean>> keys) {
                // Null becomes a new empty list, so keys itself never holds null through this
                // setter.
                this.keys = keys == null ? new ArrayList<>() : keys;
            }
        }
    }

    /**
     * Adds the forwarded original message, kept as raw bytes, to the source fields inherited from
     * SourceDataBeanBase.
     */
    public static class SourceDataBean extends SourceDataBeanBase {
        //转发的原始消息
        private byte[] orignMsg;

        public byte[] getOrignMsg() {
            return orignMsg;
        }

        /**
         * Stores the array by reference and maps no null, so getOrignMsg can return null.
         */
        public void setOrignMsg(byte[] orignMsg) {
            this.orignMsg = orignMsg;
        }

        /**
         * Prints type, messageId, dialogId, userId, iv, ipk and signature only, quoting the three
         * strings. For example, it gives SourceDataBean{type=2, messageId=7, dialogId='d', ...}.
         * orignMsg, userNick and the forwarding fields do not appear.
         */
        @Override
        public String toString() {
            return "SourceDataBean{" +
                    "type=" + type +
                    ", messageId=" + messageId +
                    ", dialogId='" + dialogId + '\'' +
                    ", userId=" + userId +
                    ", iv=" + iv +
                    ", ipk='" + ipk + '\'' +
                    ", signature='" + signature + '\'' +
                    '}';
        }
    }

    /**
     * Base source metadata. Fields are protected so SourceDataBean.toString can read them
     * directly.
     */
    public static class SourceDataBeanBase implements Serializable {

        protected int type;
        protected long messageId;
        /**
         * dialogId and userNick start as "" and their setters map null to "". ipk, signature and
         * currentSignature start null and are stored as given.
         */
        protected String dialogId = "";
        protected int userId;
        //转发的原始用户昵称
        protected String userNick = "";
        protected long iv;
        protected String ipk;
        /**
         * Holds Base64 text when present; getByteSignature decodes it only when type is 2.
         */
        protected String signature;

        protected long originMsgTime;//原始消息发送时间

        //转发端的消息签名
        protected String currentSignature;

        private int combinedMediaterUserId;//合并转发原始发送者用户userId
        private String combinedMediaterNick = "";//合并转发原始发送者昵称
        private boolean hasMediateForwarder;
        /**
         * Package-private, so classes in this package can read or write it without the accessors.
         */
        int combinedCount;//新发送的合并转发的消息数量
        private String forwardPreUUId;//转发端合并转发消息的UUID
        /**
         * forwardPreUUId and forwardPreDialogId have no defaults and plain setters, so both can be
         * null.
         */
        private String forwardPreDialogId;//转发端合并转发原消息的会话

        public int getCombinedCount() {
            return combinedCount;
        }

        public void setCombinedCount(int combinedCount) {
            this.combinedCount = combinedCount;
        }

        public boolean isHasMediateForwarder() {
            return hasMediateForwarder;
        }

        public void setHasMediateForwarder(boolean hasMediateForwarder) {
            this.hasMediateForwarder = hasMediateForwarder;
        }


        public String getForwardPreUUId() {
            return forwardPreUUId;
        }

        public String getForwardPreDialogId() {
            return forwardPreDialogId;
        }

        public void setForwardPreUUId(String forwardPreUUId) {
            this.forwardPreUUId = forwardPreUUId;
        }

        public void setForwardPreDialogId(String forwardPreDialogId) {
            this.forwardPreDialogId = forwardPreDialogId;
        }

        public int getType() {
            return type;
        }

        public long getMessageId() {
            return messageId;
        }

        public String getDialogId() {
            return dialogId;
        }

        public int getUserId() {
            return userId;
        }

        public long getIv() {
            return iv;
        }

        public String getIpk() {
            return ipk;
        }

        public String getSignature() {
            return signature;
        }

        public String getUserNick() {
            return userNick;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }

        public void setDialogId(String dialogId) {
            this.dialogId = dialogId == null ? "" : dialogId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserNick(String userNick) {
            this.userNick = userNick == null ? "" : userNick;
        }

        public void setIv(long iv) {
            this.iv = iv;
        }

        public void setIpk(String ipk) {
            this.ipk = ipk;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }

        public long getOriginMsgTime() {
            return originMsgTime;
        }

        public void setOriginMsgTime(long originMsgTime) {
            this.originMsgTime = originMsgTime;
        }

        public String getCurrentSignature() {
            return currentSignature;
        }

        public void setCurrentSignature(String currentSignature) {
            this.currentSignature = currentSignature;
        }

        public int getCombinedMediaterUserId() {
            return combinedMediaterUserId;
        }

        public String getCombinedMediaterNick() {
            return combinedMediaterNick;
        }

        public void setCombinedMediaterUserId(int combinedMediaterUserId) {
            this.combinedMediaterUserId = combinedMediaterUserId;
        }

        public void setCombinedMediaterNick(String combinedMediaterNick) {
            // Unlike setUserNick, this setter stores null as given, even though the field starts
            // as "".
            this.combinedMediaterNick = combinedMediaterNick;
        }

        /**
         * TextUtils.isEmpty treats null and "" alike. So with type 1 and any signature, or type 2
         * and a null or empty signature, the result is a zero-length array, never null. With type
         * 2 and non-empty text, the NO_WRAP decode runs, and Base64.decode throws
         * IllegalArgumentException on malformed input instead of returning empty.
         */
        public byte[] getByteSignature() {
            if (!TextUtils.isEmpty(signature) && type == 2) { //仅 type 为 2 时解出签名
                return Base64.decode(signature, Base64.NO_WRAP);
            } else {
                return new byte[0];
            }
        }

        /**
         * Same decode as getByteSignature but with no type check: any non-empty currentSignature
         * is decoded, and null or "" gives a zero-length array.
         */
        public byte[] getCurrentByteSignature() {
            if (!TextUtils.isEmpty(currentSignature)) {
                return Base64.decode(currentSignature, Base64.NO_WRAP);
            } else {
                return new byte[0];
            }
        }
    }
}
