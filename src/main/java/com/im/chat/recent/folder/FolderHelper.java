/*
 * Turns folder chat-type keys and icon codes into drawables and strings, and moves folder filter
 * settings between key lists and FolderData flags. A static map is built once at class load and
 * ties each of eight string keys to a FolderTypeData; buildFolderItems and getFolderType read from
 * it. applyIncludedTypes and applyExcludedFlags turn matching keys into boolean flags and strip
 * those keys from the caller's list, and excludeFolderType switches off one flag by key.
 * createSelectParam fills a selection request with a folder's current include or exclude entries.
 */
package com.im.chat.recent.folder;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.adapter.MultiItem;
import com.im.search.select.bean.FolderTypeData;
import com.im.search.select.bean.SelectParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FolderHelper {
    /**
     * String keys shared by the map and the list methods; the first five are chat types handled as
     * include flags, and the last three (MUTED, READ, ARCHIVED) are handled as exclude flags.
     */
    public static final String CONTACTS = "Contacts";
    public static final String NON_CONTACTS = "Non-Contacts";
    public static final String ENCRYPTION_GROUP = "Encryption Groups";
    public static final String SUPER_GROUP = "Super Groups";
    public static final String BOTS = "Bots";
    public static final String MUTED = "muted";
    public static final String READ = "read";
    public static final String ARCHIVED = "archived";

    /**
     * Icon codes run from 1 to 20 with no gaps, because READ takes 11 and ARCHIVE takes 12;
     * FOLDER_ICON_ALL (19) has no case in either switch below, so it resolves to the default
     * drawable.
     */
    public static final int FOLDER_ICON_WORK  = 1;//工作
    public static final int FOLDER_ICON_FAMILY = 2;//家庭
    public static final int FOLDER_ICON_GAME = 3;//游戏
    public static final int FOLDER_ICON_SCHOOL  = 4;//学校
    public static final int FOLDER_ICON_TRAVEL  = 5;//旅游
    public static final int FOLDER_ICON_SPORT = 6;//运动
    public static final int FOLDER_ICON_LOVE = 7;//爱心
    public static final int FOLDER_ICON_FRIEND  = 8;//朋友
    public static final int FOLDER_ICON_PET = 9;//宠物
    public static final int FOLDER_ICON_FLOWER  = 10;//花朵
    public static final int FOLDER_ICON_ARCHIVE = 12;//归档
    public static final int FOLDER_ICON_CONTACT = 13;//知道人
    public static final int FOLDER_ICON_NO_CONTACT  = 14;//不认识人
    public static final int FOLDER_ICON_ENCRYPTION = 15;//加密组
    public static final int FOLDER_ICON_SUPER_GROUP = 16;//超级群
    public static final int FOLDER_ICON_BOT = 17;//机器人
    public static final int FOLDER_ICON_MUTE = 18;//静音
    public static final int FOLDER_ICON_ALL = 19;//所有聊天
    public static final int FOLDER_ICON_READ = 11;//已读
    public static final int FOLDER_ICON_UNREAD = 20;//未读

    /**
     * Filled once by the static block below; each entry's key is the same string as the first
     * argument of its FolderTypeData, and a key not in the map yields null from get.
     */
    public static final Map<String, FolderTypeData> folderTypes = new HashMap<>();
    static {
        folderTypes.put(CONTACTS, new FolderTypeData(CONTACTS, R.drawable.contacts, R.string.folder_contacts));
        folderTypes.put(NON_CONTACTS, new FolderTypeData(NON_CONTACTS, R.drawable.non_contacts, R.string.non_contacts));
        folderTypes.put(ENCRYPTION_GROUP, new FolderTypeData(ENCRYPTION_GROUP, R.drawable.encryption_group, R.string.encryption_groups));
        folderTypes.put(SUPER_GROUP, new FolderTypeData(SUPER_GROUP, R.drawable.super_group, R.string.super_groups));
        folderTypes.put(BOTS, new FolderTypeData(BOTS, R.drawable.bots, R.string.bots));
        folderTypes.put(MUTED, new FolderTypeData(MUTED, R.drawable.folder_muted, R.string.muted));
        folderTypes.put(READ, new FolderTypeData(READ, R.drawable.folder_read, R.string.read));
        folderTypes.put(ARCHIVED, new FolderTypeData(ARCHIVED, R.drawable.folder_archived, R.string.archived));
    }

    /**
     * Sets the three exclude flags from whether the list contains each key, then removes those
     * keys from the caller's list in place, so the list must be mutable. Example: ["muted",
     * "chat42"] gives excludedMuted true, excludedRead and excludedArchived false, and leaves
     * ["chat42"].
     */
    public static void applyExcludedFlags(FolderData folderData, List<String> excludedList) {
        folderData.setExcludedMuted(excludedList.contains(MUTED));
        folderData.setExcludedRead(excludedList.contains(READ));
        folderData.setExcludedArchived(excludedList.contains(ARCHIVED));

        // The removals must come after the contains checks above, or every flag would read false;
        // remove(Object) drops only the first match, so ["read", "read"] still leaves one "read".
        excludedList.remove(MUTED);
        excludedList.remove(READ);
        excludedList.remove(ARCHIVED);
    }

    /**
     * Switches off the flag for one key and returns true, or returns false with folderData
     * unchanged when the key matches none of the eight. For a chat-type key it clears the included
     * flag, and for MUTED, READ or ARCHIVED it clears the excluded flag. In both cases the type
     * leaves the list it was on.
     */
    public static boolean excludeFolderType(FolderData folderData, String key) {
        if(TextUtils.equals(key, CONTACTS)) {
            folderData.setIncludedContacts(false);
        } else if(TextUtils.equals(key, NON_CONTACTS)) {
            folderData.setIncludedNonContacts(false);
        } else if(TextUtils.equals(key, ENCRYPTION_GROUP)) {
            folderData.setIncludedEncryptionGroups(false);
        } else if(TextUtils.equals(key, SUPER_GROUP)) {
            folderData.setIncludedSuperGroups(false);
        } else if(TextUtils.equals(key, BOTS)) {
            folderData.setIncludedBots(false);
        } else if(TextUtils.equals(key, MUTED)) {
            folderData.setExcludedMuted(false);
        } else if(TextUtils.equals(key, READ)) {
            folderData.setExcludedRead(false);
        } else if(TextUtils.equals(key, ARCHIVED)) {
            folderData.setExcludedArchived(false);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Does for the five chat types what applyExcludedFlags does for the three flags. Example:
     * ["Bots", "user7"] sets only includedBots true and leaves ["user7"]. The list must be
     * mutable, and a duplicated key keeps one copy after the single remove.
     */
    public static void applyIncludedTypes(FolderData folderData, List<String> includeList) {
        folderData.setIncludedContacts(includeList.contains(CONTACTS));
        folderData.setIncludedNonContacts(includeList.contains(NON_CONTACTS));
        folderData.setIncludedEncryptionGroups(includeList.contains(ENCRYPTION_GROUP));
        folderData.setIncludedSuperGroups(includeList.contains(SUPER_GROUP));
        folderData.setIncludedBots(includeList.contains(BOTS));

        includeList.remove(CONTACTS);
        includeList.remove(NON_CONTACTS);
        includeList.remove(ENCRYPTION_GROUP);
        includeList.remove(SUPER_GROUP);
        includeList.remove(BOTS);
    }

    /**
     * Mode 0 gives six items: a header (view type 0, holding a string) and then the five chat-type
     * entries (view type 1, holding FolderTypeData). Any other mode gives four items: the same
     * chat_types header and then the muted, read and archived entries.
     */
    public static List<MultiItem> buildFolderItems(int mode) {
        List<MultiItem> items = new ArrayList<>();
        if(mode == 0) {
            items.add(new MultiItem(0, ApplicationUtil.getResString(R.string.chat_types)));
            items.add(new MultiItem(1, folderTypes.get(CONTACTS)));
            items.add(new MultiItem(1, folderTypes.get(NON_CONTACTS)));
            items.add(new MultiItem(1, folderTypes.get(ENCRYPTION_GROUP)));
            items.add(new MultiItem(1, folderTypes.get(SUPER_GROUP)));
            items.add(new MultiItem(1, folderTypes.get(BOTS)));
        } else {
            items.add(new MultiItem(0, ApplicationUtil.getResString(R.string.chat_types)));
            items.add(new MultiItem(1, folderTypes.get(MUTED)));
            items.add(new MultiItem(1, folderTypes.get(READ)));
            items.add(new MultiItem(1, folderTypes.get(ARCHIVED)));
        }
        return items;
    }

    /**
     * Any code without a case, such as 0, FOLDER_ICON_ALL or a value above 20, falls out of the
     * switch and gets folder_icon_default.
     */
    public static final int getFolderIcon(int iconType) {
        switch (iconType) {
            case FolderHelper.FOLDER_ICON_WORK:
               return R.drawable.folder_icon_work;
            case FolderHelper.FOLDER_ICON_FAMILY:
                return R.drawable.folder_icon_family;
            case FolderHelper.FOLDER_ICON_GAME:
                return R.drawable.folder_icon_game;
            case FolderHelper.FOLDER_ICON_SCHOOL:
                return R.drawable.folder_icon_school;
            case FolderHelper.FOLDER_ICON_TRAVEL:
                return R.drawable.folder_icon_travel;
            case FolderHelper.FOLDER_ICON_SPORT:
                return R.drawable.folder_icon_sport;
            case FolderHelper.FOLDER_ICON_LOVE:
                return R.drawable.folder_icon_love;
            case FolderHelper.FOLDER_ICON_FRIEND:
                return R.drawable.folder_icon_friend;
            case FolderHelper.FOLDER_ICON_PET:
                return R.drawable.folder_icon_pet;
            case FolderHelper.FOLDER_ICON_FLOWER:
                return R.drawable.folder_icon_flower;
            case FolderHelper.FOLDER_ICON_ARCHIVE:
                return R.drawable.folder_icon_archive;
            case FolderHelper.FOLDER_ICON_CONTACT:
                return R.drawable.folder_icon_contact;
            case FolderHelper.FOLDER_ICON_NO_CONTACT:
                return R.drawable.folder_icon_no_contact;
            case FolderHelper.FOLDER_ICON_ENCRYPTION:
                return R.drawable.folder_icon_encryption;
            case FolderHelper.FOLDER_ICON_SUPER_GROUP:
                return R.drawable.folder_icon_super_group;
            case FolderHelper.FOLDER_ICON_BOT:
                return R.drawable.folder_icon_bot;
            case FolderHelper.FOLDER_ICON_MUTE:
                return R.drawable.folder_icon_mute;
            case FolderHelper.FOLDER_ICON_READ:
                return R.drawable.folder_icon_read;
            case FolderHelper.FOLDER_ICON_UNREAD:
                return R.drawable.folder_icon_unread;
        }
       return R.drawable.folder_icon_default;
    }

    /**
     * Builds a new list on each call of twenty (code, drawable) pairs in picker order. ALL comes
     * first, and its drawable comes from the default branch of getFolderIcon.
     */
    public static final ArrayList<Pair<Integer, Integer>> getFolderIcons() {
        ArrayList<Pair<Integer, Integer>> icons = new ArrayList<>();
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_ALL, getFolderIcon(FolderHelper.FOLDER_ICON_ALL)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_WORK, getFolderIcon(FolderHelper.FOLDER_ICON_WORK)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_FAMILY, getFolderIcon(FolderHelper.FOLDER_ICON_FAMILY)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_GAME, getFolderIcon(FolderHelper.FOLDER_ICON_GAME)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_SCHOOL, getFolderIcon(FolderHelper.FOLDER_ICON_SCHOOL)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_TRAVEL, getFolderIcon(FolderHelper.FOLDER_ICON_TRAVEL)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_SPORT, getFolderIcon(FolderHelper.FOLDER_ICON_SPORT)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_LOVE, getFolderIcon(FolderHelper.FOLDER_ICON_LOVE)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_FRIEND, getFolderIcon(FolderHelper.FOLDER_ICON_FRIEND)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_PET, getFolderIcon(FolderHelper.FOLDER_ICON_PET)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_FLOWER, getFolderIcon(FolderHelper.FOLDER_ICON_FLOWER)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_ARCHIVE, getFolderIcon(FolderHelper.FOLDER_ICON_ARCHIVE)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_CONTACT, getFolderIcon(FolderHelper.FOLDER_ICON_CONTACT)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_NO_CONTACT, getFolderIcon(FolderHelper.FOLDER_ICON_NO_CONTACT)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_ENCRYPTION, getFolderIcon(FolderHelper.FOLDER_ICON_ENCRYPTION)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_SUPER_GROUP, getFolderIcon(FolderHelper.FOLDER_ICON_SUPER_GROUP)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_BOT, getFolderIcon(FolderHelper.FOLDER_ICON_BOT)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_MUTE, getFolderIcon(FolderHelper.FOLDER_ICON_MUTE)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_READ, getFolderIcon(FolderHelper.FOLDER_ICON_READ)));
        icons.add(new Pair<>(FolderHelper.FOLDER_ICON_UNREAD, getFolderIcon(FolderHelper.FOLDER_ICON_UNREAD)));
        return icons;
    }

    /**
     * Uses the same codes as getFolderIcon but returns menu-sized drawables; an unmatched code,
     * including FOLDER_ICON_ALL, gets folder_menu_default.
     */
    public static final int getFolderMenuIcon(int iconType) {
        switch (iconType) {
            case FolderHelper.FOLDER_ICON_WORK:
                return R.drawable.folder_menu_work;
            case FolderHelper.FOLDER_ICON_FAMILY:
                return R.drawable.folder_menu_family;
            case FolderHelper.FOLDER_ICON_GAME:
                return R.drawable.folder_menu_game;
            case FolderHelper.FOLDER_ICON_SCHOOL:
                return R.drawable.folder_menu_school;
            case FolderHelper.FOLDER_ICON_TRAVEL:
                return R.drawable.folder_menu_travel;
            case FolderHelper.FOLDER_ICON_SPORT:
                return R.drawable.folder_menu_sport;
            case FolderHelper.FOLDER_ICON_LOVE:
                return R.drawable.folder_menu_love;
            case FolderHelper.FOLDER_ICON_FRIEND:
                return R.drawable.folder_menu_friend;
            case FolderHelper.FOLDER_ICON_PET:
                return R.drawable.folder_menu_pet;
            case FolderHelper.FOLDER_ICON_FLOWER:
                return R.drawable.folder_menu_flower;
            case FolderHelper.FOLDER_ICON_ARCHIVE:
                return R.drawable.folder_menu_archive;
            case FolderHelper.FOLDER_ICON_CONTACT:
                return R.drawable.folder_menu_contact;
            case FolderHelper.FOLDER_ICON_NO_CONTACT:
                return R.drawable.folder_menu_no_contact;
            case FolderHelper.FOLDER_ICON_ENCRYPTION:
                return R.drawable.folder_menu_encryption;
            case FolderHelper.FOLDER_ICON_SUPER_GROUP:
                return R.drawable.folder_menu_super_group;
            case FolderHelper.FOLDER_ICON_BOT:
                return R.drawable.folder_menu_bot;
            case FolderHelper.FOLDER_ICON_MUTE:
                return R.drawable.folder_menu_mute;
            case FolderHelper.FOLDER_ICON_READ:
                return R.drawable.folder_menu_read;
            case FolderHelper.FOLDER_ICON_UNREAD:
                return R.drawable.folder_menu_unread;
        }
        return R.drawable.folder_menu_default;
    }

    /**
     * Returns null for a key outside the eight registered types, so callers must check before use.
     */
    public static FolderTypeData getFolderType(String key) {
        return folderTypes.get(key);
    }

    /**
     * Builds a multi-select request (select mode 1) that allows up to 200 choices. In mode 0 it
     * uses the included-chats title and select type 0, and preselects the folder's flag, chat and
     * tag include lists joined in that order. In any other mode it uses the excluded counterparts
     * and select type 1. A null folder gives an empty preselection.
     */
    public static SelectParam createSelectParam(int mode, @NonNull FolderData folder) {
        List<String> selectedList = new ArrayList<>();
        // selectedList is handed to the param here, before the entries are added further down.
        SelectParam param = new SelectParam().setSelectMode(1).setSelected(selectedList);
        param.setMaxSelect(200);
        if(mode == 0) {
            param.setTitle(ApplicationUtil.getResString(R.string.included_chats)).setSelectType(0);
            if(folder != null) {
                selectedList.addAll(folder.getFlagIncludedList());
                selectedList.addAll(folder.getIncludeList());
                selectedList.addAll(folder.getIncludeTagList());
            }
        } else {
            if(folder != null) {
                selectedList.addAll(folder.getFlagExcludedList());
                selectedList.addAll(folder.getExcludeList());
                selectedList.addAll(folder.getExcludeTagList());
            }
            param.setTitle(ApplicationUtil.getResString(R.string.excluded_chats)).setSelectType(1);
        }
        return param;
    }

    /**
     * Scans the keys one by one and returns true only for one of the eight registered type
     * strings; a null key returns false.
     */
    public static boolean containsFolderType(String key) {
        for(String type : folderTypes.keySet()) {
            if(TextUtils.equals(type, key)) return true;
        }
        return false;
    }

    /**
     * Compares the lists element by element in order, so ["a", "b"] and ["b", "a"] are not the
     * same. Two null elements count as equal. Neither list may be null, because size() is called
     * on both.
     */
    public static boolean isSameList(List<String> list1, List<String> list2) {
        if(list1.size() != list2.size()) return false;
        for(int i=0, size=list1.size(); i<size; i++) {
            if(!TextUtils.equals(list1.get(i), list2.get(i))) return false;
        }
        return true;
    }
}
