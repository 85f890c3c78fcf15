/*
 * Identifies a location's static map image in the memory and disk caches by its longitude,
 * latitude and the account's night-mode flag, so one spot drawn in the day theme and in the night
 * theme is cached as two entries.
 */
package com.im.common.glide.location;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.message.attachment.LocationAttachment;

import java.security.MessageDigest;

public class LocationCacheKey implements Key {

    private final LocationAttachment attachment;

    public LocationCacheKey(@NonNull LocationAttachment attachment) {
        this.attachment = attachment;
    }

    private String keyString() {
        // For longitude 12.5 and latitude 41.9 in night mode this gives "12.5_41.9_true"; the flag
        // is read on each call, not stored when the key is built.
        return attachment.getLongitude() + "_" + attachment.getLatitude() + "_" + ChatThemeUtils.isNightMode(attachment.getAccountId());
    }

    private byte[] keyBytes() {
        return keyString().getBytes(CHARSET);
    }

    @NonNull
    public LocationAttachment getAttachment() {
        return attachment;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof LocationCacheKey) {
            LocationCacheKey key = (LocationCacheKey) object;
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
