/*
 * Holds one stored row for an emoticon entry with its usage data (last use time, use count, sort
 * index) as a greenDAO entity, plus optional links to an AnimatedSticker and a custom emoji entry.
 * attach stores the session and looks up its RowEmotRecentDao. update, delete and refresh all go
 * through that DAO, so attach must run with a non-null session before any of them. Equality and
 * hashing use five of the fields, so counters and timestamps can change without affecting them.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowEmotRecentDao;

import java.util.Objects;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class EmotRecent {
    /**
     * Primary key; null until setId or the full constructor sets it. It is left out of equals and
     * hashCode.
     */
    private Long id;

    private String emotName;

    private String localPath;

    private boolean favorite;

    private String groupId;
    private String emotPath;
    private String previewUrl;
    private String thumbPath;
    private String desc;

    private int type;

    private long lastUseTime;
    private int useCount;
    private int sortIndex;
    private String extra;

    private long timestamp;

    /**
     * Both links take part in equals and hashCode, so the equality that AnimatedSticker and
     * RowCustomEmoji define decides whether two entries match.
     */
    private AnimatedSticker sticker;
    private RowCustomEmojiPack.RowCustomEmoji customEmoji;


    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public AnimatedSticker getSticker() {
        return sticker;
    }

    public void setEmotPath(String emotPath) {
        this.emotPath = emotPath;
    }

    /**
     * Parameter order differs from field order: favorite comes third and lastUseTime fifth. Many
     * neighbouring parameters share the String type, so swapping two of them compiles without
     * error.
     */
    public EmotRecent(Long id, String emotName, boolean favorite,
                      String groupId, long lastUseTime, String emotPath,
                      String thumbPath, String previewUrl, String localPath,
                      int useCount, int sortIndex, int type, String extra, String desc,
                      AnimatedSticker sticker,
                      RowCustomEmojiPack.RowCustomEmoji customEmoji, long timestamp) {
        this.id = id;
        this.emotName = emotName;
        this.favorite = favorite;
        this.groupId = groupId;
        this.lastUseTime = lastUseTime;
        this.emotPath = emotPath;
        this.thumbPath = thumbPath;
        this.previewUrl = previewUrl;
        this.localPath = localPath;
        this.useCount = useCount;
        this.sortIndex = sortIndex;
        this.type = type;
        this.extra = extra;
        this.desc = desc;
        this.sticker = sticker;
        this.customEmoji = customEmoji;
        this.timestamp = timestamp;
    }

    /**
     * Leaves every field at its default: id, strings and links null, favorite false, numbers zero.
     */
    public EmotRecent() {
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setLastUseTime(long lastUseTime) {
        this.lastUseTime = lastUseTime;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public void setEmotName(String emotName) {
        this.emotName = emotName;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // myDao is set only by attach with a non-null session, so a new or detached entity fails
        // here with DaoException rather than a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, and later update, delete or
        // refresh calls throw DaoException.
        myDao = daoSession != null ? daoSession.getRowEmotRecentDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public RowCustomEmojiPack.RowCustomEmoji getCustomEmoji() {
        return customEmoji;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Two entries are equal when favorite, groupId, emotPath, sticker and customEmoji all match,
     * with null matching null; id, name, the other paths, counters and timestamps are ignored.
     * Classes are compared with getClass, so a subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EmotRecent that = (EmotRecent) o;
        if (this.favorite != that.favorite) return false;
        if (!Objects.equals(this.groupId, that.groupId)) return false;
        if (!Objects.equals(this.emotPath, that.emotPath)) return false;
        if (!Objects.equals(this.sticker, that.sticker)) return false;
        return Objects.equals(this.customEmoji, that.customEmoji);
    }

    public int getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public Long getId() {
        return id;
    }

    /**
     * Combines the same five fields as equals with the 31 multiplier, so equal entries hash alike;
     * with favorite true and the rest null, the result is 31^4 = 923521. These fields have
     * setters, so changing one while the entry is a HashSet element or HashMap key leaves it under
     * its old hash.
     */
    @Override
    public int hashCode() {
        int result = (favorite ? 1 : 0);
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (emotPath != null ? emotPath.hashCode() : 0);
        result = 31 * result + (sticker != null ? sticker.hashCode() : 0);
        result = 31 * result + (customEmoji != null ? customEmoji.hashCode() : 0);
        return result;
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getEmotPath() {
        return this.emotPath;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public long getLastUseTime() {
        return this.lastUseTime;
    }

    public String getThumbPath() {
        return this.thumbPath;
    }

    public int getUseCount() {
        return this.useCount;
    }

    public String getEmotName() {
        return this.emotName;
    }

    public int getSortIndex() {
        return this.sortIndex;
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setSticker(AnimatedSticker sticker) {
        this.sticker = sticker;
    }

    public void setCustomEmoji(RowCustomEmojiPack.RowCustomEmoji customEmoji) {
        this.customEmoji = customEmoji;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Transient, so Java serialization skips it; a deserialized entity stays detached until attach
     * runs again.
     */
    private transient RowEmotRecentDao myDao;

    private transient DaoSession daoSession;
}
