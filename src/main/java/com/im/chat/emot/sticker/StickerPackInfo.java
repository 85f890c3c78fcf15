/*
 * Describes one sticker pack, keyed by packId for ListDiffer. Its stickers are held both in an
 * ordered list and in a map by file id, so lookups and display order work on the same items. A
 * pack can be built from a stored StickerPacket, a protobuf StickerPack or a sticker's pid, and
 * toRowPack writes a StickerPacket back. Equality and hashing use packId alone, so two packs with
 * the same id compare equal regardless of their contents.
 */
package com.im.chat.emot.sticker;

import android.text.TextUtils;

import com.zenlenix.database.StickerPacket;
import com.util.ListDiffer;

import im.Sticker;
import im.StickerPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class StickerPackInfo implements ListDiffer.Keyed<Long> {
    private boolean hidden;
    private long packId;
    private String name;
    private String desc;
    private String link;
    private boolean animated;
    private long timestamp;
    private int stickerCount;
    private boolean pending;
    private StickerInfo cover;
    /**
     * Keyed by file id, and a null file id is accepted as a HashMap key. The map is assigned only
     * in the no-arg constructor, so every other constructor must begin with this().
     */
    private final Map<String, StickerInfo> stickerMap;
    /**
     * Keeps insertion order and, unlike stickerMap, keeps duplicates that share a file id.
     */
    private final List<StickerInfo> stickers = new ArrayList<>();
    private boolean deleted;

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setStickerCount(int stickerCount) {
        this.stickerCount = stickerCount;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Checks the cover first, then the map by file id; returns null when neither matches.
     */
    public StickerInfo findSticker(String stickerFileId, String thumbnail) {
        if (cover != null && TextUtils.equals(cover.getFileId(), stickerFileId)) {
            return cover;
        }
        return stickerMap.get(stickerFileId);
    }

    /**
     * A second sticker with the same file id replaces the map entry but is appended to the list
     * again.
     */
    public void addSticker(StickerInfo item) {
        stickerMap.put(item.getFileId(), item);
        stickers.add(item);
    }

    /**
     * Prefers a cover with a non-empty file id, then the first listed sticker, then null.
     */
    public StickerInfo getDefaultSticker() {
        if (cover != null && !TextUtils.isEmpty(cover.getFileId())) {
            return cover;
        }
        return stickers.size() > 0 ? stickers.get(0) : null;
    }


    /**
     * Reads a stored StickerPacket whose columns carry other meanings: downloadTime holds packId,
     * coverUrl the name, author the desc, installed the animated flag and size the timestamp.
     * toRowPack writes these same pairs back.
     */
    public StickerPackInfo(StickerPacket packet) {
        this();
        packId = packet.getDownloadTime();
        name = packet.getCoverUrl();
        desc = packet.getAuthor();
        if (packet.getInfo() != null) {
            cover = new StickerInfo(packet.getInfo());
            // The StickerRow constructor copies no local paths, so fillStickerPaths is called on
            // the new cover.
            GlobalStickerLoader.fillStickerPaths(cover);
        }
        link = packet.getDescription();
        animated = packet.getInstalled();
        timestamp = packet.getSize();
        stickerCount = packet.getCount();
        pending = false;
        deleted = packet.getFree();
        hidden = packet.getOfficial();
    }

    /**
     * Every sticker, including the cover, gets the pack id as its pid, which StickerInfo.equals
     * requires to match.
     */
    public StickerPackInfo(StickerPack stickerPack) {
        this();
        packId = stickerPack.getStickerPackId();
        name = stickerPack.getName();
        desc = stickerPack.getDesc();
        link = stickerPack.getLink();
        animated = stickerPack.getAnimated();
        cover = new StickerInfo(stickerPack.getStickerPackId(), stickerPack.getCover());
        stickerCount = stickerPack.getStickersCount();
        for (Sticker s : stickerPack.getStickersList()) {
            StickerInfo sticker = new StickerInfo(stickerPack.getStickerPackId(), s);
            stickers.add(sticker);
            stickerMap.put(sticker.getFileId(), sticker);
        }
        pending = false;
        deleted = stickerPack.getDeleted();
    }

    /**
     * Reads only the given sticker's pid and uses it as packId; the cover, name and sticker lists
     * keep their defaults.
     */
    public StickerPackInfo(StickerInfo cover) {
        this();
        packId = cover.getPid();
        pending = false;
    }

    public StickerPackInfo() {
        stickerMap = new HashMap<>();
    }

    /**
     * Writes only packId, name, desc, animated, link, timestamp and the cover; stickerCount,
     * deleted, hidden and the sticker list are not written.
     */
    public StickerPacket toRowPack() {
        StickerPacket info = new StickerPacket();
        info.setDownloadTime(getPackId());
        info.setCoverUrl(getName());
        info.setAuthor(getDesc());
        info.setInstalled(isAnimated());
        info.setDescription(getLink());
        info.setSize(getTimestamp());
        if (cover != null) {
            info.setInfo(cover.toRowSticker());
        }
        return info;
    }

    /**
     * Returns the live list; adding to it directly bypasses stickerMap, so findSticker would miss
     * the new item.
     */
    public List<StickerInfo> getStickers() {
        return stickers;
    }

    /**
     * A null argument leaves the current stickers untouched; otherwise both the list and the map
     * are cleared and refilled in the given order.
     */
    public void setStickers(List<StickerInfo> items) {
        if (items == null) {
            return;
        }
        stickerMap.clear();
        stickers.clear();
        for (StickerInfo item : items) {
            stickerMap.put(item.getFileId(), item);
            stickers.add(item);
        }
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setCover(StickerInfo cover) {
        this.cover = cover;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackId(long packId) {
        this.packId = packId;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public StickerInfo getCover() {
        return cover;
    }

    public String getDesc() {
        return desc;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public long getPackId() {
        return packId;
    }

    public int getStickerCount() {
        return stickerCount;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isAnimated() {
        return animated;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Identity for ListDiffer; it is the same value that equals and hashCode use.
     */
    @Override
    public Long getKey() {
        return packId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StickerPackInfo that = (StickerPackInfo) o;
        return packId == that.packId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(packId);
    }
}
