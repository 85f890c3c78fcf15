/*
 * Keeps one SharedPreferences file per account and serves it through a lazily created singleton.
 * Apart from migrateData, every accessor reaches that file through prefs(). The private helpers
 * build a key from a network, a media type and a chat kind, then call get/put or getInt/putInt.
 * Reads fall back to defaults written in the helpers, and snapshot reads fall back to the live
 * value, so an empty file still yields a full configuration. migrateData never overwrites keys
 * that are already set, so any value written before it runs wins. reset() must follow an account
 * change, or prefs() keeps returning the previous account's file.
 */
package com.im.setting.dataManager;

import android.content.Context;
import android.content.SharedPreferences;

import com.im.main.CurrentUser;

import java.util.Map;

import app.util.NetworkUtil;

/**
 * Media and data settings of the current account, kept in its own preferences file: auto download
 * per network (cellular is the primary scope, Wi-Fi the secondary and "alt" one), per media type
 * (photo, video, file) and chat kind (private, group), with size limits in KB, the chosen level
 * (0 to 2 presets, 3 custom) and the saved custom snapshot; saving media to the gallery, call data
 * use, markdown and chat-list counters. The callers use several names for one setting; each name
 * reads and writes the same key.
 */
public class SettingsManager {
    /**
     * Base name of the file; prefs() appends "_" and the user id, so user 42 opens
     * "settings_manager_42", while the bare name is the older app-wide file that migrateData
     * empties.
     */
    private static final String PREFS_NAME = "settings_manager";
    /**
     * Network parts of keys; level() and limit() compare only against CELL, so any other string
     * gets the Wi-Fi defaults.
     */
    private static final String CELL = "cellular", WIFI = "wifi";
    /**
     * Media type parts of keys; limit() gives VIDEO its own default and treats every other type
     * alike.
     */
    private static final String PHOTO = "photo", VIDEO = "video", FILE = "file";
    /**
     * Chat kind parts; they appear only inside flag keys, between the type and the network.
     */
    private static final String PRIVATE = "private", GROUP = "group";
    /**
     * Prefix that moves a flag or limit key into the custom snapshot, e.g.
     * "custom_video_group_wifi" or "custom_photo_limit_cellular"; "custom_level_cellular" shares
     * the prefix but cannot clash, as no media type is named "level".
     */
    private static final String CUSTOM = "custom_";

    /**
     * volatile so a thread that skips the lock in getInstance sees a fully built object and not a
     * half-published reference.
     */
    private static volatile SettingsManager instance;
    /**
     * Lazily opened account file, null until prefs() first runs and again after reset(); guarded
     * by this object's monitor through the synchronized prefs() and reset().
     */
    private SharedPreferences prefs;

    /**
     * The only instance comes from getInstance; construction touches no storage, so it needs no
     * context.
     */
    private SettingsManager() {
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls lock-free, and the locked check
     * stops two threads that both saw null from building two instances.
     */
    public static SettingsManager getInstance() {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the file on first use rather than in the constructor, so it opens the file of
     * whichever account is current then. The name is fixed at that moment, and a later account
     * change is not noticed until reset() clears the field.
     */
    private synchronized SharedPreferences prefs() {
        if (prefs == null) {
            // MODE_PRIVATE limits the file to this app.
            prefs = CurrentUser.getAppContext().getSharedPreferences(PREFS_NAME + "_" + CurrentUser.getUserId(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Forgets the open file, so the next call reads the file of the account that is current then.
     */
    public synchronized void reset() {
        // Takes the same monitor as prefs(), so a reset cannot interleave with a lazy open; edits
        // already queued with apply() on the old file are not cancelled by dropping the reference.
        prefs = null;
    }

    /**
     * Moves the values of the app-wide file of older versions into the account's file; values the
     * account already has stay.
     */
    public void migrateData(long userId) {
        // Opens both files by name instead of through prefs(), so it works for any userId,
        // including one that is not current, and leaves the cached field untouched; Android hands
        // out one shared instance per file name, so a cached file of the same account sees the
        // copied values.
        Context context = CurrentUser.getAppContext();
        // The legacy file is the one whose name has no user id.
        SharedPreferences legacy = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences target = context.getSharedPreferences(PREFS_NAME + "_" + userId, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = target.edit();
        // The whole legacy map is read before anything is cleared; only boolean, int and string
        // values are copied, and long, float and string-set entries are skipped.
        for (Map.Entry<String, ?> entry : legacy.getAll().entrySet()) {
            Object value = entry.getValue();
            // Existing keys win, so a value the account already set is never overwritten; a
            // repeated call after the legacy file is empty copies nothing.
            if (target.contains(entry.getKey())) continue;
            // Each value is put back with the same type it had, so later getBoolean or getInt
            // calls on the key match.
            if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof String) editor.putString(entry.getKey(), (String) value);
        }
        // One editor gathers every copy, so they land in a single apply: the in-memory file
        // changes at once and the disk write happens in the background.
        editor.apply();
        // Clearing after the copy means only the first account migrated receives the legacy
        // values; a later call for another userId finds an empty legacy file.
        legacy.edit().clear().apply();
    }

    /**
     * Every boolean setting passes through here. The default applies only while the key is absent,
     * so a stored false is never replaced by a true default. A key stored as another type makes
     * getBoolean throw ClassCastException, so each key must keep one type.
     */
    private boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    /**
     * Each call opens its own editor and applies it alone, so setting several values makes several
     * separate writes; a get right after still sees the new value because apply updates memory
     * first.
     */
    private void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * Int counterpart of get, used for levels, limits and the storage rule; the same
     * one-type-per-key rule holds.
     */
    private int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    /**
     * Same single-value apply as put.
     */
    private void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    // ---- auto download: master switch, level and custom flag per network ----

    private boolean enabled(String net) {
        // Master switch per network, stored under "auto_download_cellular" or
        // "auto_download_wifi"; it defaults to on, while the roaming and background switches
        // default to off.
        return get("auto_download_" + net, true);
    }

    /** Cellular defaults to preset 1, Wi-Fi to preset 2. */
    private int level(String net) {
        // Keys are "level_cellular" and "level_wifi"; stored numbers are returned as they are,
        // with no clamping to the 0 to 3 range.
        return getInt("level_" + net, CELL.equals(net) ? 1 : 2);
    }

    /** Key of one type and chat kind switch, e.g. "photo_private_cellular"; on by default. */
    private static String flagKey(String net, String type, String scope) {
        return type + "_" + scope + "_" + net;
    }

    /**
     * Each of the twelve type, kind and network switches reads as on while unset, so an untouched
     * account reports every media type enabled in both chat kinds on both networks.
     */
    private boolean flag(String net, String type, String scope) {
        return get(flagKey(net, type, scope), true);
    }

    private void setFlag(String net, String type, String scope, boolean value) {
        put(flagKey(net, type, scope), value);
    }

    /** Any media type on for this network and chat kind. */
    private boolean anyType(String net, String scope) {
        // Short-circuits at the first switch that is on, so with photo on, the video and file keys
        // are not read; with photo off, video off and file on for WIFI and GROUP, the result is
        // true.
        return flag(net, PHOTO, scope) || flag(net, VIDEO, scope) || flag(net, FILE, scope);
    }

    /**
     * Size limit in KB. The defaults are the presets that the levels default to: cellular photo
     * 1024, video 2560, file 1024; Wi-Fi photo 3072, video 15360, file 3072.
     */
    private int limit(String net, String type) {
        // Only the exact CELL string counts as cellular, and only VIDEO has a separate default, so
        // PHOTO and FILE share theirs.
        boolean cell = CELL.equals(net);
        int def = VIDEO.equals(type) ? (cell ? 2560 : 15360) : (cell ? 1024 : 3072);
        // Key is type, "_limit_" and network; with nothing stored, limit(CELL, VIDEO) reads
        // "video_limit_cellular", finds nothing and returns 2560 KB, that is 2.5 MB.
        return getInt(type + "_limit_" + net, def);
    }

    private void setLimit(String net, String type, int value) {
        putInt(type + "_limit_" + net, value);
    }

    /**
     * Snapshot switch whose default is the live switch, so until a snapshot value is written it
     * mirrors the current setting: with "photo_group_wifi" stored false and no
     * "custom_photo_group_wifi", it reads false.
     */
    private boolean custom(String net, String type, String scope) {
        return get(CUSTOM + flagKey(net, type, scope), flag(net, type, scope));
    }

    /**
     * Writes only the snapshot key and leaves the live switch as it is.
     */
    private void setCustom(String net, String type, String scope, boolean value) {
        put(CUSTOM + flagKey(net, type, scope), value);
    }

    private int customLimit(String net, String type) {
        // Two-step fallback of stored snapshot, then live limit, then preset: with nothing stored,
        // customLimit(WIFI, VIDEO) misses "custom_video_limit_wifi", calls limit, misses
        // "video_limit_wifi" and returns 15360.
        return getInt(CUSTOM + type + "_limit_" + net, limit(net, type));
    }

    private void setCustomLimit(String net, String type, int value) {
        // Like setCustom, it writes only the snapshot, and limit() keeps returning the live value.
        putInt(CUSTOM + type + "_limit_" + net, value);
    }

    /**
     * All five names read the one cellular master key, so writing through either cellular setter
     * changes what each of them returns.
     */
    public boolean isAutoDownloadCellular() { return enabled(CELL); }
    public boolean isCellularAutoDownloadEnabled() { return enabled(CELL); }
    public boolean isMobileAutoDownloadEnabled() { return enabled(CELL); }
    public boolean isMobileForwardEnabled() { return enabled(CELL); }
    public boolean isCacheEnabled() { return enabled(CELL); }
    /**
     * Both cellular setters write the key that enabled(CELL) reads.
     */
    public void setAutoDownloadCellular(boolean value) { put("auto_download_" + CELL, value); }
    public void setCellularAutoDownloadEnabled(boolean value) { setAutoDownloadCellular(value); }
    /**
     * The four Wi-Fi getters all read "auto_download_wifi", which both Wi-Fi setters write.
     */
    public boolean isAutoDownloadWifi() { return enabled(WIFI); }
    public boolean isWifiAutoDownloadEnabled() { return enabled(WIFI); }
    public boolean isWifiForwardEnabled() { return enabled(WIFI); }
    public boolean isAltEnabled() { return enabled(WIFI); }
    public void setAutoDownloadWifi(boolean value) { put("auto_download_" + WIFI, value); }
    public void setWifiAutoDownloadEnabled(boolean value) { setAutoDownloadWifi(value); }

    /**
     * The mode names are aliases of the level names and share "level_cellular" and "level_wifi".
     */
    public int getLevelCellular() { return level(CELL); }
    public int getCellularAutoDownloadMode() { return level(CELL); }
    public void setLevelCellular(int level) { putInt("level_" + CELL, level); }
    public void setCellularAutoDownloadMode(int level) { setLevelCellular(level); }
    public int getLevelWifi() { return level(WIFI); }
    public int getWifiAutoDownloadMode() { return level(WIFI); }
    public void setLevelWifi(int level) { putInt("level_" + WIFI, level); }
    public void setWifiAutoDownloadMode(int level) { setLevelWifi(level); }

    /**
     * Custom-level flag per network, default off. It is a separate key from the level number, so
     * setting level 3 does not set it, nor the reverse.
     */
    public boolean isCustomLevelCellular() { return get("custom_level_" + CELL, false); }
    public void setCustomLevelCellular(boolean value) { put("custom_level_" + CELL, value); }
    public boolean isCustomLevelWifi() { return get("custom_level_" + WIFI, false); }
    public void setCustomLevelWifi(boolean value) { put("custom_level_" + WIFI, value); }

    /**
     * Roaming and background switches default to off and depend on neither network nor level.
     */
    public boolean isRoamingAutoDownloadEnabled() { return get("auto_download_roaming", false); }
    public void setRoamingAutoDownloadEnabled(boolean value) { put("auto_download_roaming", value); }
    public boolean isBackgroundAutoDownloadEnabled() { return get("auto_download_background", false); }
    public void setBackgroundAutoDownloadEnabled(boolean value) { put("auto_download_background", value); }

    // ---- any media type, by network and chat kind ----

    public boolean isMobileP2PAutoDownload() { return anyType(CELL, PRIVATE); }
    /**
     * These summaries combine the three type switches through anyType and have no setters of their
     * own, so they change only as the photo, video and file switches change.
     */
    public boolean isPrivateForwardMobile() { return anyType(CELL, PRIVATE); }
    public boolean isMobileGroupAutoDownload() { return anyType(CELL, GROUP); }
    public boolean isTeamForwardMobile() { return anyType(CELL, GROUP); }
    public boolean isWifiP2PAutoDownload() { return anyType(WIFI, PRIVATE); }
    public boolean isPrivateForwardWifi() { return anyType(WIFI, PRIVATE); }
    public boolean isWifiGroupAutoDownload() { return anyType(WIFI, GROUP); }
    public boolean isTeamForwardWifi() { return anyType(WIFI, GROUP); }

    // ---- photo ----

    public boolean isPhotoPrivateCellular() { return flag(CELL, PHOTO, PRIVATE); }
    public boolean isPrimaryPhotoPrivateChat() { return flag(CELL, PHOTO, PRIVATE); }
    public boolean isCellularPhotoPrivateAutoDownload() { return flag(CELL, PHOTO, PRIVATE); }
    public boolean isPrivateImageEnabled() { return flag(CELL, PHOTO, PRIVATE); }
    public boolean isPrivateAnimatedEnabled() { return flag(CELL, PHOTO, PRIVATE); }
    /**
     * These three setters and the five getters above share the key "photo_private_cellular";
     * turning it off through any setter turns off all five getters.
     */
    public void setPhotoPrivateCellular(boolean value) { setFlag(CELL, PHOTO, PRIVATE, value); }
    public void setPrimaryPhotoPrivateChat(boolean value) { setFlag(CELL, PHOTO, PRIVATE, value); }
    public void setCellularPhotoPrivateAutoDownload(boolean value) { setFlag(CELL, PHOTO, PRIVATE, value); }
    /**
     * Group photo on cellular, key "photo_group_cellular", read also as the image and animated
     * switches.
     */
    public boolean isPhotoGroupCellular() { return flag(CELL, PHOTO, GROUP); }
    public boolean isPrimaryPhotoGroupChat() { return flag(CELL, PHOTO, GROUP); }
    public boolean isCellularPhotoGroupAutoDownload() { return flag(CELL, PHOTO, GROUP); }
    public boolean isGroupImageEnabled() { return flag(CELL, PHOTO, GROUP); }
    public boolean isAnimatedImageEnabled() { return flag(CELL, PHOTO, GROUP); }
    public void setPhotoGroupCellular(boolean value) { setFlag(CELL, PHOTO, GROUP, value); }
    public void setPrimaryPhotoGroupChat(boolean value) { setFlag(CELL, PHOTO, GROUP, value); }
    public void setCellularPhotoGroupAutoDownload(boolean value) { setFlag(CELL, PHOTO, GROUP, value); }
    /**
     * Wi-Fi photo switches use the keys "photo_private_wifi" and "photo_group_wifi".
     */
    public boolean isPhotoPrivateWifi() { return flag(WIFI, PHOTO, PRIVATE); }
    public boolean isSecondaryPhotoPrivateChat() { return flag(WIFI, PHOTO, PRIVATE); }
    public boolean isWifiPhotoPrivateAutoDownload() { return flag(WIFI, PHOTO, PRIVATE); }
    public boolean isAltPrivateImageEnabled() { return flag(WIFI, PHOTO, PRIVATE); }
    public void setPhotoPrivateWifi(boolean value) { setFlag(WIFI, PHOTO, PRIVATE, value); }
    public void setSecondaryPhotoPrivateChat(boolean value) { setFlag(WIFI, PHOTO, PRIVATE, value); }
    public void setWifiPhotoPrivateAutoDownload(boolean value) { setFlag(WIFI, PHOTO, PRIVATE, value); }
    public boolean isPhotoGroupWifi() { return flag(WIFI, PHOTO, GROUP); }
    public boolean isSecondaryPhotoGroupChat() { return flag(WIFI, PHOTO, GROUP); }
    public boolean isWifiPhotoGroupAutoDownload() { return flag(WIFI, PHOTO, GROUP); }
    public boolean isAltGroupImageEnabled() { return flag(WIFI, PHOTO, GROUP); }
    public boolean isAltGroupAnimatedEnabled() { return flag(WIFI, PHOTO, GROUP); }
    public void setPhotoGroupWifi(boolean value) { setFlag(WIFI, PHOTO, GROUP, value); }
    public void setSecondaryPhotoGroupChat(boolean value) { setFlag(WIFI, PHOTO, GROUP, value); }
    public void setWifiPhotoGroupAutoDownload(boolean value) { setFlag(WIFI, PHOTO, GROUP, value); }

    /**
     * Five getters and three setters share "photo_limit_cellular", default 1024 KB; the
     * animated-image limit is this same value, not a separate one.
     */
    public int getPhotoLimitCellular() { return limit(CELL, PHOTO); }
    public int getPrimaryPhotoLimit() { return limit(CELL, PHOTO); }
    public int getCellularPhotoMaxSize() { return limit(CELL, PHOTO); }
    public int getImageSizeLimitKb() { return limit(CELL, PHOTO); }
    public int getAnimatedSizeLimitKb() { return limit(CELL, PHOTO); }
    public void setPhotoLimitCellular(int value) { setLimit(CELL, PHOTO, value); }
    public void setPrimaryPhotoLimit(int value) { setLimit(CELL, PHOTO, value); }
    public void setCellularPhotoMaxSize(int value) { setLimit(CELL, PHOTO, value); }
    /**
     * Wi-Fi photo limit, key "photo_limit_wifi", default 3072 KB, read by both the image and
     * animated names.
     */
    public int getPhotoLimitWifi() { return limit(WIFI, PHOTO); }
    public int getSecondaryPhotoLimit() { return limit(WIFI, PHOTO); }
    public int getWifiPhotoMaxSize() { return limit(WIFI, PHOTO); }
    public int getAltImageSizeLimitKb() { return limit(WIFI, PHOTO); }
    public int getAltAnimatedSizeLimitKb() { return limit(WIFI, PHOTO); }
    public void setPhotoLimitWifi(int value) { setLimit(WIFI, PHOTO, value); }
    public void setSecondaryPhotoLimit(int value) { setLimit(WIFI, PHOTO, value); }
    public void setWifiPhotoMaxSize(int value) { setLimit(WIFI, PHOTO, value); }

    // ---- video ----

    public boolean isVideoPrivateCellular() { return flag(CELL, VIDEO, PRIVATE); }
    public boolean isPrimaryVideoPrivateChat() { return flag(CELL, VIDEO, PRIVATE); }
    public boolean isCellularVideoPrivateAutoDownload() { return flag(CELL, VIDEO, PRIVATE); }
    public boolean isPrivatePreviewEnabled() { return flag(CELL, VIDEO, PRIVATE); }
    public boolean isPrivateVideoMobile() { return flag(CELL, VIDEO, PRIVATE); }
    /**
     * Key "video_private_cellular"; the private preview names read this switch too.
     */
    public void setVideoPrivateCellular(boolean value) { setFlag(CELL, VIDEO, PRIVATE, value); }
    public void setPrimaryVideoPrivateChat(boolean value) { setFlag(CELL, VIDEO, PRIVATE, value); }
    public void setCellularVideoPrivateAutoDownload(boolean value) { setFlag(CELL, VIDEO, PRIVATE, value); }
    /**
     * Key "video_group_cellular", shared with the group preview and team names.
     */
    public boolean isVideoGroupCellular() { return flag(CELL, VIDEO, GROUP); }
    public boolean isPrimaryVideoGroupChat() { return flag(CELL, VIDEO, GROUP); }
    public boolean isCellularVideoGroupAutoDownload() { return flag(CELL, VIDEO, GROUP); }
    public boolean isGroupPreviewEnabled() { return flag(CELL, VIDEO, GROUP); }
    public boolean isTeamVideoMobile() { return flag(CELL, VIDEO, GROUP); }
    public void setVideoGroupCellular(boolean value) { setFlag(CELL, VIDEO, GROUP, value); }
    public void setPrimaryVideoGroupChat(boolean value) { setFlag(CELL, VIDEO, GROUP, value); }
    public void setCellularVideoGroupAutoDownload(boolean value) { setFlag(CELL, VIDEO, GROUP, value); }
    /**
     * Wi-Fi video switches use "video_private_wifi" and "video_group_wifi", shared with the alt
     * preview names.
     */
    public boolean isVideoPrivateWifi() { return flag(WIFI, VIDEO, PRIVATE); }
    public boolean isSecondaryVideoPrivateChat() { return flag(WIFI, VIDEO, PRIVATE); }
    public boolean isWifiVideoPrivateAutoDownload() { return flag(WIFI, VIDEO, PRIVATE); }
    public boolean isPrivateAltPreviewEnabled() { return flag(WIFI, VIDEO, PRIVATE); }
    public boolean isPrivateVideoWifi() { return flag(WIFI, VIDEO, PRIVATE); }
    public void setVideoPrivateWifi(boolean value) { setFlag(WIFI, VIDEO, PRIVATE, value); }
    public void setSecondaryVideoPrivateChat(boolean value) { setFlag(WIFI, VIDEO, PRIVATE, value); }
    public void setWifiVideoPrivateAutoDownload(boolean value) { setFlag(WIFI, VIDEO, PRIVATE, value); }
    public boolean isVideoGroupWifi() { return flag(WIFI, VIDEO, GROUP); }
    public boolean isSecondaryVideoGroupChat() { return flag(WIFI, VIDEO, GROUP); }
    public boolean isWifiVideoGroupAutoDownload() { return flag(WIFI, VIDEO, GROUP); }
    public boolean isGroupAltPreviewEnabled() { return flag(WIFI, VIDEO, GROUP); }
    public boolean isTeamVideoWifi() { return flag(WIFI, VIDEO, GROUP); }
    public void setVideoGroupWifi(boolean value) { setFlag(WIFI, VIDEO, GROUP, value); }
    public void setSecondaryVideoGroupChat(boolean value) { setFlag(WIFI, VIDEO, GROUP, value); }
    public void setWifiVideoGroupAutoDownload(boolean value) { setFlag(WIFI, VIDEO, GROUP, value); }

    /**
     * Key "video_limit_cellular", default 2560 KB; the preview and mobile media limits are this
     * same value.
     */
    public int getVideoLimitCellular() { return limit(CELL, VIDEO); }
    public int getPrimaryVideoLimit() { return limit(CELL, VIDEO); }
    public int getCellularVideoMaxSize() { return limit(CELL, VIDEO); }
    public int getPreviewSizeLimitKb() { return limit(CELL, VIDEO); }
    public int getMobileMediaSizeLimit() { return limit(CELL, VIDEO); }
    public void setVideoLimitCellular(int value) { setLimit(CELL, VIDEO, value); }
    public void setPrimaryVideoLimit(int value) { setLimit(CELL, VIDEO, value); }
    public void setCellularVideoMaxSize(int value) { setLimit(CELL, VIDEO, value); }
    /**
     * Key "video_limit_wifi", default 15360 KB, also read as the Wi-Fi media size limit.
     */
    public int getVideoLimitWifi() { return limit(WIFI, VIDEO); }
    public int getSecondaryVideoLimit() { return limit(WIFI, VIDEO); }
    public int getWifiVideoMaxSize() { return limit(WIFI, VIDEO); }
    public int getAltPreviewSizeLimitKb() { return limit(WIFI, VIDEO); }
    public int getWifiMediaSizeLimit() { return limit(WIFI, VIDEO); }
    public void setVideoLimitWifi(int value) { setLimit(WIFI, VIDEO, value); }
    public void setSecondaryVideoLimit(int value) { setLimit(WIFI, VIDEO, value); }
    public void setWifiVideoMaxSize(int value) { setLimit(WIFI, VIDEO, value); }

    /** Video limit (KB) of the network in use: Wi-Fi when connected by Wi-Fi, else cellular. */
    public int getVideoSizeLimitMb() { return limit(NetworkUtil.getWifiState() == 1 ? WIFI : CELL, VIDEO); }

    // ---- file ----

    public boolean isFilePrivateCellular() { return flag(CELL, FILE, PRIVATE); }
    public boolean isPrimaryFilePrivateChat() { return flag(CELL, FILE, PRIVATE); }
    public boolean isCellularFilePrivateAutoDownload() { return flag(CELL, FILE, PRIVATE); }
    public boolean isCachedPlaybackInP2p() { return flag(CELL, FILE, PRIVATE); }
    public boolean isCachedPlaybackEnabledInPrivate() { return flag(CELL, FILE, PRIVATE); }
    /**
     * Key "file_private_cellular"; the cached-playback names for private chats read this switch as
     * well.
     */
    public void setFilePrivateCellular(boolean value) { setFlag(CELL, FILE, PRIVATE, value); }
    public void setPrimaryFilePrivateChat(boolean value) { setFlag(CELL, FILE, PRIVATE, value); }
    public void setCellularFilePrivateAutoDownload(boolean value) { setFlag(CELL, FILE, PRIVATE, value); }
    /**
     * Key "file_group_cellular", also read by the team cached-playback names.
     */
    public boolean isFileGroupCellular() { return flag(CELL, FILE, GROUP); }
    public boolean isPrimaryFileGroupChat() { return flag(CELL, FILE, GROUP); }
    public boolean isCellularFileGroupAutoDownload() { return flag(CELL, FILE, GROUP); }
    public boolean isCachedPlaybackInTeam() { return flag(CELL, FILE, GROUP); }
    public boolean isCachedPlaybackEnabledInTeam() { return flag(CELL, FILE, GROUP); }
    public void setFileGroupCellular(boolean value) { setFlag(CELL, FILE, GROUP, value); }
    public void setPrimaryFileGroupChat(boolean value) { setFlag(CELL, FILE, GROUP, value); }
    public void setCellularFileGroupAutoDownload(boolean value) { setFlag(CELL, FILE, GROUP, value); }
    /**
     * Wi-Fi file switches use "file_private_wifi" and "file_group_wifi", shared with the alt
     * playback names.
     */
    public boolean isFilePrivateWifi() { return flag(WIFI, FILE, PRIVATE); }
    public boolean isSecondaryFilePrivateChat() { return flag(WIFI, FILE, PRIVATE); }
    public boolean isWifiFilePrivateAutoDownload() { return flag(WIFI, FILE, PRIVATE); }
    public boolean isAltPlaybackInP2p() { return flag(WIFI, FILE, PRIVATE); }
    public boolean isAltPlaybackEnabledInPrivate() { return flag(WIFI, FILE, PRIVATE); }
    public void setFilePrivateWifi(boolean value) { setFlag(WIFI, FILE, PRIVATE, value); }
    public void setSecondaryFilePrivateChat(boolean value) { setFlag(WIFI, FILE, PRIVATE, value); }
    public void setWifiFilePrivateAutoDownload(boolean value) { setFlag(WIFI, FILE, PRIVATE, value); }
    public boolean isFileGroupWifi() { return flag(WIFI, FILE, GROUP); }
    public boolean isSecondaryFileGroupChat() { return flag(WIFI, FILE, GROUP); }
    public boolean isWifiFileGroupAutoDownload() { return flag(WIFI, FILE, GROUP); }
    public boolean isAltPlaybackInTeam() { return flag(WIFI, FILE, GROUP); }
    public boolean isAltPlaybackEnabledInTeam() { return flag(WIFI, FILE, GROUP); }
    public void setFileGroupWifi(boolean value) { setFlag(WIFI, FILE, GROUP, value); }
    public void setSecondaryFileGroupChat(boolean value) { setFlag(WIFI, FILE, GROUP, value); }
    public void setWifiFileGroupAutoDownload(boolean value) { setFlag(WIFI, FILE, GROUP, value); }

    /**
     * Six getter names share "file_limit_cellular", default 1024 KB, including both
     * cached-playback limits.
     */
    public int getFileLimitCellular() { return limit(CELL, FILE); }
    public int getPrimaryFileLimit() { return limit(CELL, FILE); }
    public int getCellularFileMaxSize() { return limit(CELL, FILE); }
    public int getCachedPlaybackLimit() { return limit(CELL, FILE); }
    public int getCachedPlaybackLimitKb() { return limit(CELL, FILE); }
    public int getMobileFileSizeLimit() { return limit(CELL, FILE); }
    public void setFileLimitCellular(int value) { setLimit(CELL, FILE, value); }
    public void setPrimaryFileLimit(int value) { setLimit(CELL, FILE, value); }
    public void setCellularFileMaxSize(int value) { setLimit(CELL, FILE, value); }
    /**
     * Key "file_limit_wifi", default 3072 KB, read by the six Wi-Fi file and alt playback names.
     */
    public int getFileLimitWifi() { return limit(WIFI, FILE); }
    public int getSecondaryFileLimit() { return limit(WIFI, FILE); }
    public int getWifiFileMaxSize() { return limit(WIFI, FILE); }
    public int getAltPlaybackLimit() { return limit(WIFI, FILE); }
    public int getAltPlaybackLimitKb() { return limit(WIFI, FILE); }
    public int getWifiFileSizeLimit() { return limit(WIFI, FILE); }
    public void setFileLimitWifi(int value) { setLimit(WIFI, FILE, value); }
    public void setSecondaryFileLimit(int value) { setLimit(WIFI, FILE, value); }
    public void setWifiFileMaxSize(int value) { setLimit(WIFI, FILE, value); }

    // ---- custom snapshot: saved when a level is edited by hand, restored by level 3 ----

    public boolean isCustomPhotoPrivateCellular() { return custom(CELL, PHOTO, PRIVATE); }
    /**
     * Each snapshot pair writes a key with the custom_ prefix and reads it with the live switch as
     * fallback, so while a snapshot key is unsaved it equals the current setting.
     */
    public void setCustomPhotoPrivateCellular(boolean value) { setCustom(CELL, PHOTO, PRIVATE, value); }
    public boolean isCustomPhotoGroupCellular() { return custom(CELL, PHOTO, GROUP); }
    public void setCustomPhotoGroupCellular(boolean value) { setCustom(CELL, PHOTO, GROUP, value); }
    public boolean isCustomVideoPrivateCellular() { return custom(CELL, VIDEO, PRIVATE); }
    public void setCustomVideoPrivateCellular(boolean value) { setCustom(CELL, VIDEO, PRIVATE, value); }
    public boolean isCustomVideoGroupCellular() { return custom(CELL, VIDEO, GROUP); }
    public void setCustomVideoGroupCellular(boolean value) { setCustom(CELL, VIDEO, GROUP, value); }
    public boolean isCustomFilePrivateCellular() { return custom(CELL, FILE, PRIVATE); }
    public void setCustomFilePrivateCellular(boolean value) { setCustom(CELL, FILE, PRIVATE, value); }
    public boolean isCustomFileGroupCellular() { return custom(CELL, FILE, GROUP); }
    public void setCustomFileGroupCellular(boolean value) { setCustom(CELL, FILE, GROUP, value); }
    public boolean isCustomPhotoPrivateWifi() { return custom(WIFI, PHOTO, PRIVATE); }
    public void setCustomPhotoPrivateWifi(boolean value) { setCustom(WIFI, PHOTO, PRIVATE, value); }
    public boolean isCustomPhotoGroupWifi() { return custom(WIFI, PHOTO, GROUP); }
    public void setCustomPhotoGroupWifi(boolean value) { setCustom(WIFI, PHOTO, GROUP, value); }
    public boolean isCustomVideoPrivateWifi() { return custom(WIFI, VIDEO, PRIVATE); }
    public void setCustomVideoPrivateWifi(boolean value) { setCustom(WIFI, VIDEO, PRIVATE, value); }
    public boolean isCustomVideoGroupWifi() { return custom(WIFI, VIDEO, GROUP); }
    public void setCustomVideoGroupWifi(boolean value) { setCustom(WIFI, VIDEO, GROUP, value); }
    public boolean isCustomFilePrivateWifi() { return custom(WIFI, FILE, PRIVATE); }
    public void setCustomFilePrivateWifi(boolean value) { setCustom(WIFI, FILE, PRIVATE, value); }
    public boolean isCustomFileGroupWifi() { return custom(WIFI, FILE, GROUP); }
    public void setCustomFileGroupWifi(boolean value) { setCustom(WIFI, FILE, GROUP, value); }
    /**
     * Snapshot limits fall back to the live limit and then to the preset default; writing them
     * does not change the live limit.
     */
    public int getCustomPhotoLimitCellular() { return customLimit(CELL, PHOTO); }
    public void setCustomPhotoLimitCellular(int value) { setCustomLimit(CELL, PHOTO, value); }
    public int getCustomVideoLimitCellular() { return customLimit(CELL, VIDEO); }
    public void setCustomVideoLimitCellular(int value) { setCustomLimit(CELL, VIDEO, value); }
    public int getCustomFileLimitCellular() { return customLimit(CELL, FILE); }
    public void setCustomFileLimitCellular(int value) { setCustomLimit(CELL, FILE, value); }
    public int getCustomPhotoLimitWifi() { return customLimit(WIFI, PHOTO); }
    public void setCustomPhotoLimitWifi(int value) { setCustomLimit(WIFI, PHOTO, value); }
    public int getCustomVideoLimitWifi() { return customLimit(WIFI, VIDEO); }
    public void setCustomVideoLimitWifi(int value) { setCustomLimit(WIFI, VIDEO, value); }
    public int getCustomFileLimitWifi() { return customLimit(WIFI, FILE); }
    public void setCustomFileLimitWifi(int value) { setCustomLimit(WIFI, FILE, value); }

    // ---- saving to the gallery and storage ----

    public boolean isSaveEditedMedia() { return get("save_edited_media", false); }
    /**
     * Alias of isSaveEditedMedia; both read "save_edited_media", default off.
     */
    public boolean isSaveEditedImageEnabled() { return isSaveEditedMedia(); }
    public void setSaveEditedMedia(boolean value) { put("save_edited_media", value); }
    public boolean isSaveChatCamera() { return get("save_chat_camera", false); }
    /**
     * Album saving reads "save_chat_camera", default off.
     */
    public boolean isSaveToAlbumEnabled() { return isSaveChatCamera(); }
    public void setSaveChatCamera(boolean value) { put("save_chat_camera", value); }
    public boolean isSaveForContact() { return get("save_for_contact", false); }
    /**
     * Contact, stranger and group auto-save each use their own key, all off by default, and the
     * combined check below is true if any one is on.
     */
    public boolean isAutoSaveContactMedia() { return isSaveForContact(); }
    public void setSaveForContact(boolean value) { put("save_for_contact", value); }
    public boolean isSaveForNonContact() { return get("save_for_non_contact", false); }
    public boolean isAutoSaveStrangerMedia() { return isSaveForNonContact(); }
    public void setSaveForNonContact(boolean value) { put("save_for_non_contact", value); }
    public boolean isSaveForGroup() { return get("save_for_group", false); }
    public boolean isAutoSaveGroupMedia() { return isSaveForGroup(); }
    public void setSaveForGroup(boolean value) { put("save_for_group", value); }
    /** Chat photos are saved when saving is on for any kind of chat. */
    public boolean isSaveConversationImageEnabled() { return isSaveForContact() || isSaveForNonContact() || isSaveForGroup(); }

    /** Images made in the app go to the "image" folder of the public media directory. */
    public boolean isSaveToPublicDir() { return get("save_to_public_dir", false); }
    /**
     * Both aliases read "save_to_public_dir", default off.
     */
    public boolean isImageSubDirEnabled() { return isSaveToPublicDir(); }
    public boolean useCacheImageDir() { return isSaveToPublicDir(); }
    /** Cache size rule: 0 = 5 GB, 1 = 16 GB, 2 = 32 GB, 3 = no limit. */
    public int getStorageRule() { return getInt("storage_rule", 3); }

    // ---- playback, calls, markdown ----

    public boolean isAutoPlayLivePhoto() { return get("auto_play_live_photo", true); }
    /**
     * Live photo autoplay defaults to on, unlike the call line switch next to it.
     */
    public void setAutoPlayLivePhoto(boolean value) { put("auto_play_live_photo", value); }
    public boolean isCallOptimizedLine() { return get("call_optimized_line", false); }
    public void setCallOptimizedLine(boolean value) { put("call_optimized_line", value); }
    /** "never", "mobile" or "always"; null until one is chosen. */
    public String getCallNetOption() { return prefs().getString("call_net_option", null); }
    /**
     * putString with null removes the key, so passing null brings back the unset state in which
     * getCallNetOption returns null; the string is stored as given, with no check against the
     * three options.
     */
    public void setCallNetOption(String option) { prefs().edit().putString("call_net_option", option).apply(); }
    /** Own camera and microphone changes in a meeting are sent to the attendees. */
    public boolean isMediaSyncEnabled() { return get("media_sync", true); }
    /**
     * Markdown editing defaults to on, and isMarkdownEnabled reads the same key.
     */
    public boolean isEditMarkdown() { return get("edit_markdown", true); }
    public boolean isMarkdownEnabled() { return isEditMarkdown(); }
    public void setEditMarkdown(boolean value) { put("edit_markdown", value); }

    // ---- chat list ----

    public boolean isCountMutedUnread() { return get("count_muted_unread", false); }
    /**
     * Defaults differ: isCountMutedUnread starts false, while isUnreadCountByMessages starts true.
     */
    public boolean isUnreadCountByMessages() { return get("unread_count_by_messages", true); }
    /**
     * One-time marker, default false, kept in the account file, so after reset() each account
     * reads its own marker.
     */
    public boolean isFirstNetSyncDone() { return get("first_net_sync_done", false); }
    public void setFirstNetSyncDone(boolean value) { put("first_net_sync_done", value); }
}
