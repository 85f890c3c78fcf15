/*
 * Cache key for a sticker's image, built from its pid, its file id and the file id of any animated
 * version, so that loads of the same sticker share cache entries.
 */
package com.im.common.glide.sticker;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.im.chat.emot.sticker.StickerInfo;

import java.security.MessageDigest;

public class StickerCacheKey implements Key {

    private StickerInfo info;
    /**
     * Recorded when the key object is created and used only when the sticker has no file id.
     */
    private final long createdAt = System.currentTimeMillis();

    public StickerCacheKey(@NonNull StickerInfo sticker) {
        this.info = sticker;
    }

    private String keyString() {
        // With no file id the creation time is appended, so a key built in a later millisecond
        // never equals an earlier one and no cached entry is reused.
        if (TextUtils.isEmpty(info.getFileId())) {
            return info.getPid() + "_" + createdAt;
        }
        // For pid 7, file id "a" and an animated file id "b" this gives "7_a_b". With no animated
        // version it gives "7_a_", and the trailing separator is kept.
        return info.getPid() + "_" + info.getFileId() + "_"
                + (info.getAnimatedSticker() != null ? info.getAnimatedSticker().getFileId() : "");
    }

    private byte[] keyBytes() {
        return keyString().getBytes(CHARSET);
    }

    public StickerInfo getInfo() {
        return info;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof StickerCacheKey) {
            StickerCacheKey key = (StickerCacheKey) object;
            return (keyString().equals(key.keyString()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return keyString().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(keyBytes());
    }
}
