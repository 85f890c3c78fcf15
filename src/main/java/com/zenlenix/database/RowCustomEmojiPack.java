/*
 * Keeps one emoji pack row with its cover emoji and emoji list; nested converters turn one emoji
 * or the whole list to and from JSON strings through GsonUtils. getRowCustomEmojiById and
 * getAvailableEmojis scan the list, and delete, refresh and update forward to the DAO that
 * __setDaoSession attaches, throwing DaoException while none is set.
 */
package com.zenlenix.database;

import com.google.gson.reflect.TypeToken;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowCustomEmojiPackDao;
import com.zenlenix.utils.GsonUtils;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom emoji pack as stored locally (RowCustomEmojiPackDao). share marks a pack that the
 * account has added to its own list (isAdd/setAdd read and write the same flag); remove marks a
 * pack the server deleted. Emojis that left the pack stay in the list, flagged removed.
 */
public class RowCustomEmojiPack {
    private int packId;
    private String name;
    private String link;
    private int count;
    private RowCustomEmoji cover;
    private List<RowCustomEmoji> emojis;
    private boolean remove;
    private boolean share;
    private long lastUpdate;
    private long packLastUpdate;
    /**
     * Raw bytes kept as given; nothing in this class reads them.
     */
    private byte[] unknownFields;
    /** Place in the account's own pack list (not stored in the pack table). */
    private transient long order;

    /**
     * Set alongside myDao but not read in this class; only myDao drives the entity operations.
     */
    private transient DaoSession daoSession;
    private transient RowCustomEmojiPackDao myDao;

    public RowCustomEmojiPack() {
    }

    /**
     * Does not set order, which stays zero; emojis keeps the very list passed in, not a copy.
     */
    public RowCustomEmojiPack(int packId, String name, String link, int count, RowCustomEmoji cover,
                              List<RowCustomEmoji> emojis, boolean remove, boolean share, long lastUpdate,
                              long packLastUpdate, byte[] unknownFields) {
        this.packId = packId;
        this.name = name;
        this.link = link;
        this.count = count;
        this.cover = cover;
        this.emojis = emojis;
        this.remove = remove;
        this.share = share;
        this.lastUpdate = lastUpdate;
        this.packLastUpdate = packLastUpdate;
        this.unknownFields = unknownFields;
    }

    /**
     * Gives the same JSON text as EmojiConverter.convertToDatabaseValue for one emoji.
     */
    public static String convertCustomEmojiToDatabaseValue(RowCustomEmoji emoji) {
        return GsonUtils.toJson(emoji);
    }

    /** The emoji with this id, whether or not it was removed; null when unknown. */
    public RowCustomEmoji getRowCustomEmojiById(int emojiId) {
        // A null list returns null; the first emoji with a matching id wins, so with ids 3, 7, 7 a
        // lookup of 7 returns the first 7.
        if (emojis != null) {
            for (RowCustomEmoji emoji : emojis) {
                if (emoji.getEmojiId() == emojiId) {
                    return emoji;
                }
            }
        }
        return null;
    }

    /** The emojis that are still in the pack. */
    public List<RowCustomEmoji> getAvailableEmojis() {
        // Returns a new list on each call, empty rather than null, in list order: with three
        // emojis where the second is removed, it holds the first and third.
        List<RowCustomEmoji> list = new ArrayList<>();
        if (emojis != null) {
            for (RowCustomEmoji emoji : emojis) {
                if (!emoji.isRemove()) {
                    list.add(emoji);
                }
            }
        }
        return list;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    /**
     * isAdd and getShare read the same field, as setAdd and setShare write it, so the two names
     * never disagree.
     */
    public boolean isAdd() {
        return share;
    }

    public void setAdd(boolean add) {
        this.share = add;
    }

    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public RowCustomEmoji getCover() {
        return cover;
    }

    public void setCover(RowCustomEmoji cover) {
        this.cover = cover;
    }

    /**
     * Returns the stored list itself, possibly null; changes made through it change the pack.
     */
    public List<RowCustomEmoji> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<RowCustomEmoji> emojis) {
        this.emojis = emojis;
    }

    /**
     * The pack-level flag, separate from each emoji's own isRemove.
     */
    public boolean getRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    public boolean getShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getPackLastUpdate() {
        return packLastUpdate;
    }

    public void setPackLastUpdate(long packLastUpdate) {
        this.packLastUpdate = packLastUpdate;
    }

    public byte[] getUnknownFields() {
        return unknownFields;
    }

    public void setUnknownFields(byte[] unknownFields) {
        this.unknownFields = unknownFields;
    }

    public void delete() {
        // Fails until __setDaoSession has given a session; refresh and update use the same guard.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, so later delete, refresh or update throw again.
        myDao = daoSession != null ? daoSession.getRowCustomEmojiPackDao() : null;
    }

    /** One custom emoji of a pack; path is the local file once downloaded. */
    public static class RowCustomEmoji {
        /**
         * packId is repeated in each emoji, and nothing here checks that it equals the owning
         * pack's packId.
         */
        private int packId;
        private int emojiId;
        private String fileId;
        private String aesKey;
        private String emoji;
        private long size;
        private String md5;
        private String fileType;
        private int width;
        private int height;
        private byte[] unknownFields;
        private boolean remove;
        private String path;

        public RowCustomEmoji() {
        }

        /**
         * Leaves the other strings, unknownFields and path null, the numbers zero and remove
         * false.
         */
        public RowCustomEmoji(int packId, int emojiId, String emoji) {
            this.packId = packId;
            this.emojiId = emojiId;
            this.emoji = emoji;
        }

        /**
         * Sets neither remove nor path, so they start false and null.
         */
        public RowCustomEmoji(int packId, int emojiId, String fileId, String aesKey, String emoji, long size,
                              String md5, String fileType, int width, int height, byte[] unknownFields) {
            this.packId = packId;
            this.emojiId = emojiId;
            this.fileId = fileId;
            this.aesKey = aesKey;
            this.emoji = emoji;
            this.size = size;
            this.md5 = md5;
            this.fileType = fileType;
            this.width = width;
            this.height = height;
            this.unknownFields = unknownFields;
        }

        public int getPackId() {
            return packId;
        }

        public void setPackId(int packId) {
            this.packId = packId;
        }

        public int getEmojiId() {
            return emojiId;
        }

        public void setEmojiId(int emojiId) {
            this.emojiId = emojiId;
        }

        /**
         * fileId, aesKey, size, md5, fileType, width, height and unknownFields have no setters;
         * they come from the long constructor or from Gson, which writes fields directly.
         */
        public String getFileId() {
            return fileId;
        }

        public String getAesKey() {
            return aesKey;
        }

        public String getEmoji() {
            return emoji;
        }

        public void setEmoji(String emoji) {
            this.emoji = emoji;
        }

        public long getSize() {
            return size;
        }

        public String getMd5() {
            return md5;
        }

        public String getFileType() {
            return fileType;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public byte[] getUnknownFields() {
            return unknownFields;
        }

        public boolean isRemove() {
            return remove;
        }

        public void setRemove(boolean remove) {
            this.remove = remove;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /** Stores one emoji as JSON. */
    public static class EmojiConverter implements PropertyConverter<RowCustomEmoji, String> {
        @Override
        public RowCustomEmoji convertToEntityProperty(String databaseValue) {
            return GsonUtils.fromJson(databaseValue, RowCustomEmoji.class);
        }

        @Override
        public String convertToDatabaseValue(RowCustomEmoji entityProperty) {
            return GsonUtils.toJson(entityProperty);
        }
    }

    /** Stores the emoji list as a JSON array. */
    public static class EmojiListConverter implements PropertyConverter<List<RowCustomEmoji>, String> {
        @Override
        public List<RowCustomEmoji> convertToEntityProperty(String databaseValue) {
            // The anonymous TypeToken subclass keeps the generic type List<RowCustomEmoji>, so
            // Gson builds RowCustomEmoji elements rather than generic maps.
            List<RowCustomEmoji> list = GsonUtils.fromJsonType(databaseValue, new TypeToken<List<RowCustomEmoji>>() {
            }.getType());
            // A null parse result becomes a new empty list, so this converter never returns null.
            return list == null ? new ArrayList<RowCustomEmoji>() : list;
        }

        @Override
        public String convertToDatabaseValue(List<RowCustomEmoji> entityProperty) {
            // Writes the whole list, removed emojis included, as one JSON array.
            return GsonUtils.toJson(entityProperty);
        }
    }
}
