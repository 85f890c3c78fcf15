/*
 * Holds one personal status, which is an emoji, a sticker or a custom emoji together with a
 * description, an expiry, a busy flag and a message, and serves as a list item through
 * ItemBaseEntity. Values arrive from UserInfo through init and addCustomData, from the
 * constructors, or through updateEmoji, updateSticker and updateCustomEmoji. Given usable input,
 * each of those three update methods clears the other two kinds and reports whether anything
 * changed. The show helpers render the custom emoji first, then the sticker, then the plain emoji.
 * getUserStatus builds a UserStatus protobuf in a TaskRunner thread task, preferring sticker over
 * custom emoji over emoji, and the view-side objects orgStickerInfo and mEmojiData are built
 * lazily and cached.
 */
package com.im.user.setting;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.RowCustomEmojiPack;
import com.zenlenix.utils.TaskRunner;
import com.google.gson.annotations.SerializedName;
import com.google.protobuf.ByteString;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.ui.StickerCustomEmojiView;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.common.dialog.ItemBaseEntity;
import com.im.common.view.SpoilerTextView;
import com.im.main.CurrentUser;
import com.im.search.chat.calendar.DateUtils2;
import com.im.user.uinfo.UserInfo;

import im.AnimatedSticker;
import im.FileInfo;
import im.Sticker;
import im.UserStatus;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 个人状态
 **/

public class StatusEntity extends ItemBaseEntity {

    // public property
    public String emoji;                    // 个人状态的emoji表情
    public String desc;                     // 个人状态的描述
    /**
     * Read and written under the JSON key "time"; getExpire, not this raw field, gives the value
     * that is sent.
     */
    @SerializedName("time")
    public long expire;                     // 个人状态过期时间完整时间戳:毫秒
    /**
     * Wire-side sticker data; when set, it takes priority in getUserStatus, and getOrgStickerInfo
     * converts it for the views.
     */
    public StickerInfo sticker;
    /**
     * When set, the show helpers render this ahead of any sticker or emoji.
     */
    public CustomEmoji customEmoji;

    // protected property
    protected String timeStr;               // 日期选择显示的日期
    protected String descTime;              // 描述中显示的日期

    protected int itemId;                   // 每一条item的id
    protected int viewIndex;
    protected boolean isCustomTime;
    protected boolean isMore;               // 是否是展示更多item
    /**
     * Cached view-side copy of the sticker; getOrgStickerInfo fills it lazily, and updateSticker
     * compares against it to detect a change.
     */
    protected com.im.chat.emot.sticker.StickerInfo orgStickerInfo;
    /**
     * Cached emoji wrapper kept in step with emoji through getEmojiData and updateEmoji.
     */
    protected Recent.Emoji mEmojiData;
    protected String message;
    protected boolean isSelected;
    protected boolean busy;
    /**
     * Static, so every instance shares one value, read through getNever.
     */
    protected static long NEVER;

    public static long getNever() {
        return NEVER;
    }

    public StatusEntity() {
    }

    /**
     * Passes desc as the inherited content field and as descTime, so the desc field itself stays
     * null, as does emoji.
     */
    public StatusEntity(String desc, long expire) {
        this(desc, null, null, desc, expire, false);
    }

    public StatusEntity(String desc, long expire, boolean isCustomTime) {
        this(desc, null, null, desc, expire, isCustomTime);
    }

    /**
     * Here desc again goes to content, while descTime is supplied separately; emoji and desc stay
     * null.
     */
    public StatusEntity(String desc, String descTime, long expire, boolean isCustomTime) {
        this(desc, null, null, descTime, expire, isCustomTime);
    }

    public StatusEntity(String content, String emoji, String desc, String descTime, long expire) {
        this(content, emoji, desc, descTime, expire, null, false);
    }

    public StatusEntity(String content, String emoji, String desc, String descTime, long expire, boolean isCustomTime) {
        this(content, emoji, desc, descTime, expire, null, isCustomTime);
    }

    public StatusEntity(String emoji, String desc, String descTime, long expire, String timeStr) {
        this(null, emoji, desc, descTime, expire, timeStr, false);
    }

    public StatusEntity(String emoji, String desc, String descTime, long expire, String timeStr, boolean isCustomTime) {
        this(null, emoji, desc, descTime, expire, timeStr, isCustomTime);
    }

    /**
     * Every other constructor ends here; fields not listed keep their defaults, e.g. itemId stays
     * 0 until setId.
     */
    public StatusEntity(String content, String emoji, String desc, String descTime, long expire, String timeStr, boolean isCustomTime) {
        this.content = content;
        this.emoji = emoji;
        this.desc = desc;
        this.descTime = descTime;
        this.expire = expire;
        this.timeStr = timeStr;
        this.isCustomTime = isCustomTime;
    }

    /**
     * Resets emoji, desc, expire, busy, message and sticker only; customEmoji, timeStr, descTime,
     * itemId and the cached orgStickerInfo and mEmojiData keep their values.
     */
    public void clear() {
        emoji = null;
        desc = null;
        expire = 0;
        busy = false;
        message = null;
        sticker = null;
    }

    /**
     * Only a missing emoji and a missing sticker together trigger the default emoji; customEmoji
     * is not checked.
     */
    public void checkEmoji() {
        if (TextUtils.isEmpty(emoji) && sticker == null)
            emoji = "\uD83D\uDCAD";  // 默认表情
    }

    // 添加用户自定义数据
    public void addCustomData(UserInfo user) {
        // Copies only message, expire and busy from the user, leaving the emoji, sticker and
        // custom emoji untouched.
        if (user == null)
            return;
        message = user.getStatusMessage();
        expire = user.getStatusExpire();
        busy = user.isStatusBusy();
    }

    /**
     * emoji, desc, expire, busy and message are always overwritten, but sticker and customEmoji
     * are replaced only when the user carries one.
     */
    public void init(UserInfo user) {
        if (user == null)
            return;
        emoji = user.getStatusEmoji();
        desc = user.getStatusDesc();
        expire = user.getStatusExpire();
        busy = user.isStatusBusy();
        message = user.getStatusMessage();
        // A sticker object is built here only when the user has a sticker file id; otherwise any
        // earlier sticker is kept.
        if (!TextUtils.isEmpty(user.getStatusStickerFileId())) {
            sticker = new StickerInfo();
            sticker.fileId = user.getStatusStickerFileId();
            sticker.fileType = user.getStatusStickerFileType();
            sticker.pid = user.getStatusStickerPid();
            sticker.aesKey = user.getStatusAesKey();
            sticker.width = user.getStatusStickerWidth();
            sticker.height = user.getStatusStickerHeight();
        }
        // An animated sticker alone is enough to create a sticker, which then has no file id, pid
        // 0 and a null aesKey.
        if (user.getAnimatedSticker() != null) {
            if (sticker == null)
                sticker = new StickerInfo();
            sticker.animatedSticker = user.getAnimatedSticker();
        } else {
            // With no animated sticker on the user, any kept sticker drops its animated part so it
            // cannot show stale animation.
            if (sticker != null)
                sticker.animatedSticker = null;
        }
        // A null custom emoji leaves the previous one in place instead of clearing it.
        if (user.getCustomEmoji() != null)
            customEmoji = user.getCustomEmoji();
    }

    /**
     * A sticker counts as valid only with a non-empty file id, a pid of 0 or more and a non-empty
     * aesKey; an animated-only sticker from init fails this check.
     */
    public boolean isValidSticker() {
        return sticker != null && !TextUtils.isEmpty(sticker.fileId) && sticker.pid >= 0 && !TextUtils.isEmpty(sticker.aesKey);
    }

    /**
     * Copies every display field, including the cached sticker and emoji objects, but not itemId,
     * isMore or content, so the list identity of this item is preserved.
     */
    public void update(StatusEntity newEntity) {
        this.emoji = newEntity.emoji;
        this.desc = newEntity.desc;
        this.expire = newEntity.expire;
        this.timeStr = newEntity.timeStr;
        this.descTime = newEntity.descTime;
        this.viewIndex = newEntity.viewIndex;
        this.isCustomTime = newEntity.isCustomTime;
        this.sticker = newEntity.sticker;
        this.orgStickerInfo = newEntity.orgStickerInfo;
        // Goes through the getter, so the other entity may lazily create its emoji data during
        // this copy.
        this.mEmojiData = newEntity.getEmojiData();
        this.message = newEntity.message;
        this.isSelected = newEntity.isSelected;
        this.busy = newEntity.busy;
        this.customEmoji = newEntity.customEmoji;
    }

    @Override
    public String toString() {
        return "StatusEntity{" +
                "emoji='" + emoji + '\'' +
                ", desc='" + desc + '\'' +
                ", expire=" + expire +
                ", timeStr='" + timeStr + '\'' +
                ", descTime='" + descTime + '\'' +
                ", itemId=" + itemId +
                ", viewIndex=" + viewIndex +
                ", isCustomTime=" + isCustomTime +
                ", isMore=" + isMore +
                ", stickerInfo=" + sticker +
                ", orgStickerInfo=" + orgStickerInfo +
                ", mEmojiData=" + mEmojiData +
                ", message='" + message + '\'' +
                ", isSelected=" + isSelected +
                ", busy=" + busy +
                '}';
    }

    /**
     * Never returns null: the first call wraps emoji, or "" when emoji is null, and later calls
     * copy in the current emoji only when it is non-empty, so a cleared emoji leaves the old
     * wrapper in place.
     */
    public Recent.Emoji getEmojiData() {
        if (mEmojiData == null) {
            mEmojiData = new Recent.Emoji(emoji == null ? "" : emoji);
        } else {
            if (!TextUtils.isEmpty(emoji))
                mEmojiData = mEmojiData.copy(emoji, null);
        }
        return mEmojiData;
    }

    /**
     * With no sticker, only pid 0 with an empty file id matches; e.g. isSameSticker(0, null) is
     * true and isSameSticker(5, null) is false.
     */
    public boolean isSameSticker(long pid, String fileId) {
        if (sticker == null)
            return pid == 0 && TextUtils.isEmpty(fileId);
        return sticker.pid == pid && TextUtils.equals(fileId, sticker.fileId);
    }

    /**
     * Returns false without clearing anything for null input; otherwise switches this status to a
     * sticker and returns true when the sticker differs from the cached one.
     */
    public boolean updateSticker(com.im.chat.emot.sticker.StickerInfo newStickerInfo) {
        if (newStickerInfo == null)
            return false;
        // Cleared even when the sticker turns out unchanged, so a sticker choice always removes
        // the emoji and the custom emoji.
        emoji = null;
        customEmoji = null;
        // A change is reported when there was no sticker or when the new info does not equal
        // orgStickerInfo; a sticker set by init before getOrgStickerInfo has run still has a null
        // cache, so the comparison fails and the sticker is rewritten.
        boolean isChange = !(sticker != null && newStickerInfo.equals(orgStickerInfo));
        if (isChange) {
            if (sticker == null)
                sticker = new StickerInfo();
            sticker.pid = newStickerInfo.getPid();
            sticker.fileId = newStickerInfo.getFileId();
            sticker.aesKey = newStickerInfo.getFileDecryptKey();
            sticker.fileType = newStickerInfo.getFileType();
            sticker.width = newStickerInfo.getWidth();
            sticker.height = newStickerInfo.getHeight();
            if (newStickerInfo.getAnimatedSticker() != null)
                sticker.animatedSticker = newStickerInfo.getAnimatedSticker();
            else
                sticker.animatedSticker = null;
            // Caching the picked object means a second call with an equal sticker is reported as
            // no change.
            this.orgStickerInfo = newStickerInfo;
        }
        return isChange;
    }

    /**
     * Always drops the sticker and custom emoji; the return value reflects only whether the emoji
     * text differs, e.g. "a" to "a" returns false.
     */
    public boolean updateEmoji(String newEmoji) {
        this.orgStickerInfo = null;
        sticker = null;
        customEmoji = null;
        boolean isChange = !TextUtils.equals(emoji, newEmoji);
        this.emoji = newEmoji;
        // getEmojiData skips empty emoji values, so this explicit copy keeps the cached wrapper in
        // step even when newEmoji is null or empty.
        mEmojiData = getEmojiData().copy(newEmoji, null);
        return isChange;
    }

    /**
     * Returns false for an empty newEmoji before touching any field, and also returns false when
     * the same pack, id and text are already set.
     */
    public boolean updateCustomEmoji(long newPid, int newEmojiId, String newEmoji) {
        if (TextUtils.isEmpty(newEmoji))
            return false;
        emoji = null;
        orgStickerInfo = null;
        sticker = null;
        if (customEmoji == null)
            customEmoji = new CustomEmoji();
        // A freshly created CustomEmoji has pack 0, id 0 and a null emoji, so against a non-empty
        // newEmoji this always reports a change.
        boolean isChange = !(customEmoji.packId == newPid && customEmoji.customEmojiId == newEmojiId && TextUtils.equals(newEmoji, customEmoji.emoji));
        if (!isChange)
            return false;
        // Stored narrowed to int, while the comparison above widened packId to long.
        customEmoji.packId = (int) newPid;
        customEmoji.customEmojiId = newEmojiId;
        customEmoji.emoji = newEmoji;
        // File details are blanked so needUpdate returns true, which makes getUserStatus reload
        // them from GlobalStickerLoader before sending.
        customEmoji.fileId = null;
        customEmoji.fileType = null;
        customEmoji.checkSum = null;
        customEmoji.aesKey = null;
        customEmoji.width = 0;
        customEmoji.height = 0;
        return true;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    /**
     * Sets the absolute expiry from the calendar and uses the same formatted text for the picker
     * date and the description date.
     */
    public void setCalendar(Calendar calendar) {
        expire = calendar.getTimeInMillis();
        timeStr = DateUtils2.formatDateOrTime(calendar);
        descTime = timeStr;
    }

    /**
     * Assigns an id only once: the hash code first, then the current time narrowed to int if the
     * hash was 0; later calls keep the id and return this for chaining.
     */
    public StatusEntity setId() {
        if (itemId == 0)
            itemId = this.hashCode();
        if (itemId == 0)
            itemId = (int) System.currentTimeMillis();
        return this;
    }

    public int getId() {
        return itemId;
    }

    /**
     * Returns null when there is no sticker; otherwise builds the view-side StickerInfo once and
     * caches it, so later edits to sticker fields are not reflected until the cache is replaced.
     */
    public com.im.chat.emot.sticker.StickerInfo getOrgStickerInfo() {
        if (sticker == null)
            return null;
        if (orgStickerInfo == null) {
            orgStickerInfo = new com.im.chat.emot.sticker.StickerInfo();
            orgStickerInfo.setPid(sticker.pid);
            orgStickerInfo.setFileId(sticker.fileId);
            orgStickerInfo.setFileDecryptKey(sticker.aesKey);
            orgStickerInfo.setFileType(sticker.fileType);
            orgStickerInfo.setAnimatedSticker(sticker.animatedSticker);
            orgStickerInfo.setWidth(sticker.width);
            orgStickerInfo.setHeight(sticker.height);
        }
        return orgStickerInfo;
    }

    /**
     * Hides the fallback view and shows the custom emoji, else the sticker, else the static emoji
     * path; getEmojiData never returns null, so that last branch always runs when nothing else
     * matches.
     */
    public void show(StickerCustomEmojiView stickerCustomEmojiView, View normalView) {
        if (stickerCustomEmojiView == null)
            return;
        if (normalView != null && normalView.getVisibility() != View.GONE)
            normalView.setVisibility(View.GONE);
        stickerCustomEmojiView.setVisibility(View.VISIBLE);
        if (customEmoji != null)
            stickerCustomEmojiView.setCustomEmoji(customEmoji.convertRowCustomEmoji());
        else {
            // The getter call fills the orgStickerInfo cache, so the field passed next is already
            // set.
            if (getOrgStickerInfo() != null)
                stickerCustomEmojiView.setSticker(orgStickerInfo);
            else if (getEmojiData() != null)
                stickerCustomEmojiView.setStaticPath(getEmojiData().getEmoji());
        }
    }


    public String getMessage() {
        return message;
    }

    public boolean isBusy() {
        return busy;
    }

    // 显示表情或者贴纸
    public void showEmojiOrSticker(StickerCustomEmojiView stickerCustomEmojiView, SpoilerTextView emojiTextView) {
        showEmojiOrSticker(stickerCustomEmojiView, emojiTextView, null);
    }

    /**
     * Does nothing unless both target views are given; views are only toggled when their
     * visibility actually differs.
     */
    public void showEmojiOrSticker(StickerCustomEmojiView stickerCustomEmojiView, SpoilerTextView emojiTextView, View normalView) {
        if (stickerCustomEmojiView == null || emojiTextView == null)
            return;
        if (normalView != null && normalView.getVisibility() != View.GONE)
            normalView.setVisibility(View.GONE);

        // Without a custom emoji the sticker view shows either the cached sticker or the raw emoji
        // string as a static path.
        if (customEmoji == null) {
            if (emojiTextView.getVisibility() != View.GONE)
                emojiTextView.setVisibility(View.GONE);
            if (stickerCustomEmojiView.getVisibility() != View.VISIBLE)
                stickerCustomEmojiView.setVisibility(View.VISIBLE);
            if (getOrgStickerInfo() != null)
                stickerCustomEmojiView.setSticker(orgStickerInfo);
            else
                stickerCustomEmojiView.setStaticPath(emoji);
        } else {
            if (stickerCustomEmojiView.getVisibility() != View.GONE)
                stickerCustomEmojiView.setVisibility(View.GONE);
            if (emojiTextView.getVisibility() != View.VISIBLE)
                emojiTextView.setVisibility(View.VISIBLE);
            Spannable sp = new SpannableString(customEmoji.emoji);
            // The span covers the whole emoji text and takes the text view's font metrics so the
            // custom emoji is sized to the line; the user id is narrowed to int.
            sp.setSpan(new EmojiSpan((int) CurrentUser.getUserId(), customEmoji.packId, customEmoji.customEmojiId, customEmoji.emoji, emojiTextView.getPaint().getFontMetricsInt()), 0, customEmoji.emoji.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emojiTextView.setText(sp);
        }
    }

    // 显示表情或者贴纸
    public void showEmojiOrSticker(StickerCustomEmojiView stickerCustomEmojiView, StickerCustomEmojiView emojiTextView) {
        showEmojiOrSticker(stickerCustomEmojiView, emojiTextView, null);
    }

    /**
     * Same selection as the text-view overload, but the custom emoji goes to a second sticker view
     * as a row object instead of a span.
     */
    public void showEmojiOrSticker(StickerCustomEmojiView stickerCustomEmojiView, StickerCustomEmojiView emojiTextView, View normalView) {
        if (stickerCustomEmojiView == null || emojiTextView == null)
            return;
        if (normalView != null && normalView.getVisibility() != View.GONE)
            normalView.setVisibility(View.GONE);

        if (customEmoji != null) {
            if (stickerCustomEmojiView.getVisibility() != View.GONE)
                stickerCustomEmojiView.setVisibility(View.GONE);
            if (emojiTextView.getVisibility() != View.VISIBLE)
                emojiTextView.setVisibility(View.VISIBLE);
            emojiTextView.setCustomEmoji(customEmoji.convertRowCustomEmoji());
        } else {
            if (emojiTextView.getVisibility() != View.GONE)
                emojiTextView.setVisibility(View.GONE);
            if (stickerCustomEmojiView.getVisibility() != View.VISIBLE)
                stickerCustomEmojiView.setVisibility(View.VISIBLE);
            if (getOrgStickerInfo() != null)
                stickerCustomEmojiView.setSticker(orgStickerInfo);
            else
                stickerCustomEmojiView.setStaticPath(emoji);
        }
    }

    // 是否有emoji、贴纸或自定义表情
    public boolean hasEmojiOrSticker() {
        // True if any one of the three kinds is set; an empty emoji string counts as none.
        return !TextUtils.isEmpty(emoji) || sticker != null || customEmoji != null;
    }

    /**
     * Fields are read when the task's run method executes, not when this is called, and the
     * callback is invoked from that run method with the finished protobuf.
     */
    public void getUserStatus(@NonNull CallbackUtils.Callback2<UserStatus> callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                UserStatus.Builder userStatusBuilder = UserStatus.newBuilder();
                if (sticker != null) {
                    // The sticker pack id is narrowed from long to int for the protobuf.
                    Sticker.Builder stickerBuilder = Sticker.newBuilder().setStickerPackId((int) sticker.pid);
                    if (!TextUtils.isEmpty(sticker.fileId)) {
                        stickerBuilder.setStickerFileId(sticker.fileId);
                    }
                    if (!TextUtils.isEmpty(sticker.fileType))
                        stickerBuilder.setFileType(sticker.fileType);
                    AnimatedSticker pbAnimatedSticker = sticker.getPBAnimatedSticker();
                    if (pbAnimatedSticker != null) {
                        stickerBuilder.setAnimated(true);
                        stickerBuilder.setAnimatedFile(pbAnimatedSticker);
                    }
                    ByteString aesKeyBytes = sticker.getAesKeyByte();
                    if (aesKeyBytes != null)
                        stickerBuilder.setAesKey(aesKeyBytes);
                    stickerBuilder.setWidth(sticker.width);
                    stickerBuilder.setHeight(sticker.height);
                    userStatusBuilder.setSticker(stickerBuilder);
                } else if (customEmoji != null) {
                    userStatusBuilder.setEmoji(customEmoji.emoji);
                    // Missing dimensions or file id are fetched from the global loader; if it
                    // returns null, updateWithRowCustomEmoji changes nothing and the protobuf is
                    // built with the fields already present.
                    if (customEmoji.needUpdate()) {
                        RowCustomEmojiPack.RowCustomEmoji emoji = GlobalStickerLoader.getCustomEmoji(customEmoji.packId, customEmoji.customEmojiId, false);
                        customEmoji.updateWithRowCustomEmoji(emoji);
                    }
                    im.CustomEmoji pbCustomEmoji = customEmoji.getPBCustomEmoji();
                    if (pbCustomEmoji != null)
                        userStatusBuilder.setCustomEmoji(pbCustomEmoji);
                } else {
                    if (!TextUtils.isEmpty(emoji))
                        userStatusBuilder.setEmoji(emoji);
                    else
                        userStatusBuilder.setEmoji("\uD83D\uDCAD");
                }
                // Generated protobuf setters reject null, so desc is only set when non-null. The
                // message field below is guarded for that reason.
                if (desc != null)
                    userStatusBuilder.setDesc(desc);
                // Sends the adjusted expiry from getExpire, not the raw field.
                userStatusBuilder.setExpire(getExpire());
                userStatusBuilder.setBusy(isBusy());
                if (!TextUtils.isEmpty(getMessage())) {
                    userStatusBuilder.setMessage(getMessage());
                }
                callback.onCallBack(userStatusBuilder.build());
            }
        }.start();
    }

    /**
     * Zero or negative means no expiry and returns 0; a positive value earlier than server time is
     * treated as an offset, e.g. expire 3600000 at server time T gives T + 3600000; otherwise the
     * absolute value is returned as is.
     */
    public long getExpire() {
        if (expire <= 0)
            return 0;
        if (expire < DateUtils2.getServerNowMillis())
            return expire + DateUtils2.getServerNowMillis();
        return expire;
    }

    /**
     * Serializable sticker record whose aesKey is held as Base64 text and decoded only when
     * building protobufs.
     */
    public static class StickerInfo implements Serializable {
        public long pid;
        @SerializedName("file_id")
        public String fileId;  // 贴纸的id
        public String aesKey;
        public String fileType;  // 贴纸的类型
        public int width;
        public int height;
        public com.zenlenix.database.AnimatedSticker animatedSticker;

        @Override
        public String toString() {
            return "StickerInfo{" +
                    "pid=" + pid +
                    ", fileId='" + fileId + '\'' +
                    ", aesKey='" + aesKey + '\'' +
                    ", fileType='" + fileType + '\'' +
                    '}';
        }

        public ByteString getAesKeyByte() {
            if (TextUtils.isEmpty(aesKey))
                return null;
            // Decoded with NO_WRAP Base64; text that is not valid Base64 makes Base64.decode throw
            // IllegalArgumentException.
            return ByteString.copyFrom(Base64.decode(aesKey.getBytes(), Base64.NO_WRAP));
        }

        /**
         * Returns null without an animated sticker; width and height are always set, but file info
         * is attached only when an AES key is present.
         */
        public AnimatedSticker getPBAnimatedSticker() {
            if (animatedSticker == null)
                return null;
            AnimatedSticker.Builder builder = AnimatedSticker.newBuilder();
            if (!TextUtils.isEmpty(animatedSticker.getFileType()))
                builder.setFileType(animatedSticker.getFileType());
            // The checksum and file id are added only inside this branch, so without a key they
            // are not sent even if present.
            if (!TextUtils.isEmpty(animatedSticker.getAesKey())) {
                FileInfo.Builder fileBuilder = FileInfo.newBuilder().setKey(ByteString.copyFrom(Base64.decode(animatedSticker.getAesKey().getBytes(), Base64.NO_WRAP)));
                if (!TextUtils.isEmpty(animatedSticker.getCheckSum()))
                    fileBuilder.setCheckSum(ByteString.copyFrom(Base64.decode(animatedSticker.getCheckSum(), Base64.NO_WRAP)));
                if (!TextUtils.isEmpty(animatedSticker.getFileId()))
                    fileBuilder.setFileId(animatedSticker.getFileId());
                builder.setFile(fileBuilder.build());
            }
            return builder.setWidth(animatedSticker.getWidth()).setHeight(animatedSticker.getHeight()).build();
        }
    }

    /**
     * Serializable custom emoji record; its key and checksum are Base64 text, decoded into bytes
     * for protobufs and encoded back when read from one.
     */
    public static class CustomEmoji implements Serializable {
        public int packId;
        public String emoji;
        public int customEmojiId;
        public String fileId;
        public String fileType;
        public String aesKey;
        public int size;
        public String checkSum;
        public int width;
        public int height;

        @Override
        public String toString() {
            return "CustomEmoji{" +
                    "packId=" + packId +
                    ", emoji='" + emoji + '\'' +
                    ", customEmojiId=" + customEmojiId +
                    ", fileType='" + fileType + '\'' +
                    ", fileId='" + fileId + '\'' +
                    ", aesKey='" + aesKey + '\'' +
                    ", size=" + size +
                    ", checkSum='" + checkSum + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }

        // 是否需要更新
        public boolean needUpdate() {
            // True when either dimension is 0 or less or the file id is empty, e.g. width 64 with
            // height 0 needs an update.
            return width <= 0 || height <= 0 || TextUtils.isEmpty(fileId);
        }

        /**
         * Null input leaves all fields as they were; the pack, id and emoji text are never changed
         * here, and the row's md5 becomes checkSum.
         */
        public void updateWithRowCustomEmoji(RowCustomEmojiPack.RowCustomEmoji emoji) {
            if (emoji == null)
                return;
            width = emoji.getWidth();
            height = emoji.getHeight();
            checkSum = emoji.getMd5();
            aesKey = emoji.getAesKey();
            fileId = emoji.getFileId();
            // The row size is narrowed to int.
            size = (int) emoji.getSize();
            fileType = emoji.getFileType();
        }

        /**
         * Expects a non-null protobuf; file fields are filled only when it has a file, otherwise
         * earlier values remain.
         */
        public void initWithPBCustomEmoji(im.CustomEmoji customEmoji) {
            packId = customEmoji.getPackId();
            emoji = customEmoji.getEmoji();
            customEmojiId = customEmoji.getCustomEmojiId();
            fileType = customEmoji.getFileType();
            width = customEmoji.getWidth();
            height = customEmoji.getHeight();
            if (customEmoji.hasFile()) {
                FileInfo file = customEmoji.getFile();
                fileId = file.getFileId();
                // Encoded with NO_WRAP so getAesKeyByte and getCheckSumByte decode the same bytes
                // back.
                aesKey = Base64.encodeToString(file.getKey().toByteArray(), Base64.NO_WRAP);
                size = (int) file.getSize();
                checkSum = Base64.encodeToString(file.getCheckSum().toByteArray(), Base64.NO_WRAP);
            }
        }

        /**
         * The final row argument is passed as null.
         */
        public RowCustomEmojiPack.RowCustomEmoji convertRowCustomEmoji() {
            return new RowCustomEmojiPack.RowCustomEmoji(packId, customEmojiId, fileId, aesKey, emoji, size, checkSum, fileType, width, height, null);
        }

        public ByteString getAesKeyByte() {
            if (TextUtils.isEmpty(aesKey))
                return null;
            return ByteString.copyFrom(Base64.decode(aesKey.getBytes(), Base64.NO_WRAP));
        }

        public ByteString getCheckSumByte() {
            if (TextUtils.isEmpty(checkSum))
                return null;
            return ByteString.copyFrom(Base64.decode(checkSum.getBytes(), Base64.NO_WRAP));
        }

        /**
         * Pack id, emoji id and dimensions are always sent, but the emoji text and file type only
         * when non-empty; file info is attached only with a file id.
         */
        public im.CustomEmoji getPBCustomEmoji() {
            im.CustomEmoji.Builder builder = im.CustomEmoji.newBuilder().setCustomEmojiId(customEmojiId).setPackId(packId).setWidth(width).setHeight(height);
            if (!TextUtils.isEmpty(emoji))
                builder.setEmoji(emoji);
            if (!TextUtils.isEmpty(fileType))
                builder.setFileType(fileType);
            // Key and checksum are added only when their Base64 text decodes from a non-empty
            // value.
            if (!TextUtils.isEmpty(fileId)) {
                FileInfo.Builder fileBuilder = FileInfo.newBuilder().setFileId(fileId).setSize(size);
                ByteString aesKeyByte = getAesKeyByte();
                if (aesKeyByte != null)
                    fileBuilder.setKey(aesKeyByte);
                ByteString checkSumByte = getCheckSumByte();
                if (checkSumByte != null)
                    fileBuilder.setCheckSum(checkSumByte);
                builder.setFile(fileBuilder);
            }
            return builder.build();
        }
    }
}
