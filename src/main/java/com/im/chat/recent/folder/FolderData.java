/*
 * Holds the settings of one chat folder: a title, an icon code, an int of category and exclusion
 * bits, and string lists of pinned, included and excluded dialog ids plus included and excluded
 * tags. The Gson names on the lists give their serialized keys. Synchronized mutators keep each
 * dialog or tag out of its include and exclude lists at the same time, and keep excluded dialogs
 * unpinned. Callers read the include and exclude lists as copies but get the live pin list, and
 * can compare two folders with or without list order, or copy one into another with fillData.
 */
package com.im.chat.recent.folder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FolderData implements Serializable {
    private String folderId;
    /**
     * Defaults to the generic folder icon; checkIcon may overwrite it from the category bits.
     */
    @FolderIcon
    private int icon = FolderIcon.ICON_FOLDER;
    /**
     * Bits 0x1 to 0x10 mark included categories and bits 0x20 to 0x80 mark excluded states;
     * setFlags overwrites all of them at once.
     */
    private int flags;
    private String title;
    /**
     * Pinned dialog ids in display order, with index 0 first; changePin inserts new pins at the
     * front.
     */
    @SerializedName("pin")
    private final List<String> pinList = new CopyOnWriteArrayList<>();
    @SerializedName("include")
    private final List<String> includeList = new CopyOnWriteArrayList<>();
    @SerializedName("exclude")
    private final List<String> excludeList = new CopyOnWriteArrayList<>();

    @SerializedName("include_tag")
    private final List<String> includeTagList = new CopyOnWriteArrayList<>();
    @SerializedName("exclude_tag")
    private final List<String> excludeTagList = new CopyOnWriteArrayList<>();

    public final static String INCLUDED_CONTACTS = "Contacts";
    public final static String INCLUDED_NON_CONTACTS = "Non-Contacts";
    public final static String INCLUDED_ENCRYPTION_GROUPS = "Encryption Groups";
    public final static String INCLUDED_SUPER_GROUPS = "Super Groups";
    public final static String INCLUDED_BOTS = "Bots";

    public final static String EXCLUDED_MUTED = "muted";
    public final static String EXCLUDED_READ = "read";
    public final static String EXCLUDED_ARCHIVED = "archived";

    /**
     * Exclusion bits, sitting above the five category bits so both groups can share one int.
     */
    private final static int MUTED = 0x20;
    private final static int READ = 0x40;
    private final static int ARCHIVED = 0x80;

    private final static int CONTACTS = 0x1;
    private final static int NON_CONTACTS = 0x2;
    private final static int ENCRYPTION_GROUPS = 0x4;
    private final static int SUPER_GROUPS = 0x8;
    private final static int BOTS = 0x10;

    /**
     * Starts with archived chats excluded, so flags begins as 0x80; the two-argument constructor
     * leaves flags at 0.
     */
    public FolderData() {
        setExcludedArchived(true);
    }

    public FolderData(String folderId, String title) {
        this.folderId = folderId;
        this.title = title;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * Returns "" for a null or empty title and strips every newline, so a stored "a\nb" reads back
     * as "ab".
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return title.replace("\n", "");
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getIcon() {
        return icon;
    }

    /**
     * Maps the stored icon code to a drawable resource through FolderHelper.
     */
    public int getIconDrawableRes() {
        return FolderHelper.getFolderMenuIcon(icon);
    }

    public void setIcon(@FolderIcon int icon) {
        this.icon = icon;
    }

    public boolean isIncludedContacts() {
        return (flags & CONTACTS) == CONTACTS;
    }

    /**
     * XORs the bit only when its state differs, so repeated calls are harmless: flags 0x80 with
     * true becomes 0x81, and a second true leaves 0x81.
     */
    public FolderData setIncludedContacts(boolean included) {
        if (isIncludedContacts() != included) {
            flags = flags ^ CONTACTS;
        }
        return this;
    }

    public boolean isIncludedNonContacts() {
        return (flags & NON_CONTACTS) == NON_CONTACTS;
    }

    public FolderData setIncludedNonContacts(boolean included) {
        if (isIncludedNonContacts() != included) {
            flags = flags ^ NON_CONTACTS;
        }
        return this;
    }

    public boolean isIncludedEncryptionGroups() {
        return (flags & ENCRYPTION_GROUPS) == ENCRYPTION_GROUPS;
    }

    public FolderData setIncludedEncryptionGroups(boolean included) {
        if (isIncludedEncryptionGroups() != included) {
            flags = flags ^ ENCRYPTION_GROUPS;
        }
        return this;
    }

    public boolean isIncludedSuperGroups() {
        return (flags & SUPER_GROUPS) == SUPER_GROUPS;
    }

    public FolderData setIncludedSuperGroups(boolean included) {
        if (isIncludedSuperGroups() != included) {
            flags = flags ^ SUPER_GROUPS;
        }
        return this;
    }

    public boolean isIncludedBots() {
        return (flags & BOTS) == BOTS;
    }

    public FolderData setIncludedBots(boolean included) {
        if (isIncludedBots() != included) {
            flags = flags ^ BOTS;
        }
        return this;
    }

    public boolean isExcludedMuted() {
        return (flags & MUTED) == MUTED;
    }

    /**
     * Same toggle-if-different rule as the category setters, applied to the exclusion bits.
     */
    public FolderData setExcludedMuted(boolean excluded) {
        if (isExcludedMuted() != excluded)
            flags = flags ^ MUTED;
        return this;
    }

    public boolean isExcludedRead() {
        return (flags & READ) == READ;
    }

    public FolderData setExcludedRead(boolean excluded) {
        if (isExcludedRead() != excluded)
            flags = flags ^ READ;
        return this;
    }

    public boolean isExcludedArchived() {
        return (flags & ARCHIVED) == ARCHIVED;
    }

    public FolderData setExcludedArchived(boolean excluded) {
        if (isExcludedArchived() != excluded)
            flags = flags ^ ARCHIVED;
        return this;
    }

    /**
     * Returns the live list rather than a copy, unlike the include and exclude getters.
     */
    public List<String> getPinList() {
        return pinList;
    }

    public synchronized FolderData setPinList(List<String> pinList) {
        this.pinList.clear();
        this.pinList.addAll(pinList);
        return this;
    }

    /**
     * Linear search for the dialog's index; an id that is not pinned gives Integer.MAX_VALUE, not
     * -1.
     */
    public synchronized int getPinOrder(String dialogID) {
        for (int index = 0; index < pinList.size(); index++) {
            if (TextUtils.equals(pinList.get(index), dialogID)) {
                return index;
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Looks up both positions through getPinOrder and exchanges them in place.
     */
    public synchronized void swapPin(String from, String to) {
        Collections.swap(pinList, getPinOrder(from), getPinOrder(to));
    }

    /**
     * Pinning inserts the id at the front of the pins, adds it to the includes if it is missing
     * and drops it from the excludes. Unpinning only removes the pin and keeps the dialog
     * included. Both branches return true.
     */
    public synchronized boolean changePin(String dialogID) {
        if (!isPin(dialogID)) {
            pinList.add(0, dialogID);
            if (!includeList.contains(dialogID)) {
                includeList.add(0, dialogID);
            }
            excludeList.remove(dialogID);
        } else {
            pinList.remove(dialogID);
        }
        return true;
    }

    /** The folder's rules name one of these tags. */
    public synchronized boolean includeTag(java.util.Set<String> tags) {
        // True as soon as any given tag is on either tag list, whether included or excluded; an
        // empty set gives false.
        for (String tag : tags) {
            if (includeTagList.contains(tag) || excludeTagList.contains(tag)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isPin(String dialogID) {
        return pinList.contains(dialogID);
    }

    public synchronized List<String> getIncludeList() {
        return new ArrayList<>(includeList);
    }

    public synchronized List<String> getIncludeTagList() {
        return new ArrayList<>(includeTagList);
    }

    /**
     * Replaces the includes and removes them from the excludes. It then drops every pin that is
     * not in the new list: pins [a,b,c] with include [a,c] leave [a,c]. The loop walks backwards
     * so that removals do not shift the indices still to be visited.
     */
    public synchronized FolderData setIncludeList(List<String> include) {
        this.includeList.clear();
        this.includeList.addAll(include);
        excludeList.removeAll(this.includeList);

        for (int i = pinList.size() - 1; i >= 0; i--) {
            String dialog = pinList.get(i);
            if (!include.contains(dialog)) {
                pinList.remove(dialog);
            }
        }
        return this;
    }

    /**
     * The new included tags win over any equal excluded tags.
     */
    public synchronized void setIncludeTagList(List<String> include) {
        this.includeTagList.clear();
        this.includeTagList.addAll(include);
        excludeTagList.removeAll(this.includeTagList);
    }

    public synchronized List<String> getExcludeList() {
        return new ArrayList<>(excludeList);
    }

    public synchronized List<String> getExcludeTagList() {
        return new ArrayList<>(excludeTagList);
    }


    public synchronized void setExcludeTagList(List<String> exclude) {
        this.excludeTagList.clear();
        this.excludeTagList.addAll(exclude);
        includeTagList.removeAll(this.excludeTagList);
    }

    /**
     * The new excludes win: they are removed from both the includes and the pins.
     */
    public synchronized FolderData setExcludeList(List<String> exclude) {
        this.excludeList.clear();
        this.excludeList.addAll(exclude);

        includeList.removeAll(this.excludeList);
        pinList.removeAll(this.excludeList);
        return this;
    }

    /**
     * Lists the active exclusion keys in a fixed order: muted, read, archived.
     */
    public synchronized List<String> getFlagExcludedList() {
        List<String> flagList = new ArrayList<>();
        if (isExcludedMuted()) {
            flagList.add(EXCLUDED_MUTED);
        }
        if (isExcludedRead()) {
            flagList.add(EXCLUDED_READ);
        }
        if (isExcludedArchived()) {
            flagList.add(EXCLUDED_ARCHIVED);
        }
        return flagList;
    }

    public List<String> getFlagIncludedList() {
        List<String> flagList = new ArrayList<>();
        if (isIncludedContacts()) {
            flagList.add(INCLUDED_CONTACTS);
        }
        if (isIncludedNonContacts()) {
            flagList.add(INCLUDED_NON_CONTACTS);
        }
        if (isIncludedEncryptionGroups()) {
            flagList.add(INCLUDED_ENCRYPTION_GROUPS);
        }
        if (isIncludedSuperGroups()) {
            flagList.add(INCLUDED_SUPER_GROUPS);
        }
        if (isIncludedBots()) {
            flagList.add(INCLUDED_BOTS);
        }
        return flagList;
    }

    /**
     * Counts explicit dialogs, set category bits and tags together against a cap of 200; for
     * example 195 dialogs, 2 categories and 3 tags make 200, which is full.
     */
    public boolean isIncludeFull() {
        int size = getIncludeList().size() + getFlagIncludedList().size() + getIncludeTagList().size();
        return size >= 200;
    }

    public boolean isExcludeFull() {
        int size = getExcludeList().size() + getFlagExcludedList().size() + getExcludeTagList().size();
        return size >= 200;
    }

    /**
     * A folder needs a non-empty raw title and at least one source of chats: a category bit, an
     * included dialog or an included tag. Excludes and pins alone never make it valid.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        if (isIncludedContacts() || isIncludedNonContacts() || isIncludedEncryptionGroups() || isIncludedSuperGroups() || isIncludedBots()) {
            return true;
        }
        if (includeList != null && !includeList.isEmpty()) {
            return true;
        }
        if (includeTagList != null && !includeTagList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Matches the untouched state the no-arg constructor leaves: flags exactly 0x80, no title, and
     * no pins, includes or excludes. The tag lists are not checked.
     */
    public boolean isOnlyArchived() {
        if (flags != ARCHIVED) {
            return false;
        }
        if (!TextUtils.isEmpty(title)) {
            return false;
        }
        if (pinList != null && !pinList.isEmpty()) {
            return false;
        }
        if (includeList != null && !includeList.isEmpty()) {
            return false;
        }
        if (excludeList != null && !excludeList.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Order matters here. The pins are set first so that setIncludeList can prune pins outside the
     * new includes, and setExcludeList then strips excluded ids from both lists. The title comes
     * through getTitle, so newlines are already removed.
     */
    public FolderData fillData(FolderData folderData) {
        this.setFolderId(folderData.getFolderId());
        this.setTitle(folderData.getTitle());
        this.setFlags(folderData.getFlags());
        this.setIcon(folderData.getIcon());
        this.setPinList(folderData.getPinList());
        this.setIncludeList(folderData.getIncludeList());
        this.setExcludeList(folderData.getExcludeList());
        this.setIncludeTagList(folderData.getIncludeTagList());
        this.setExcludeTagList(folderData.getExcludeTagList());
        return this;
    }

    /**
     * Collects the unknown tags first and removes them afterwards, dropping every included or
     * excluded tag absent from allHashTags.
     */
    public synchronized FolderData filterInvalidTag(Set<String> allHashTags) {
        List<String> needRemoveList = new ArrayList<>();
        for (String item : includeTagList) {
            if (!allHashTags.contains(item)) {
                needRemoveList.add(item);
            }
        }
        includeTagList.removeAll(needRemoveList);

        needRemoveList.clear();
        for (String item : excludeTagList) {
            if (!allHashTags.contains(item)) {
                needRemoveList.add(item);
            }
        }
        excludeTagList.removeAll(needRemoveList);
        return this;
    }

    /**
     * Returns false if the dialog is already included; otherwise it puts the dialog first and
     * clears any exclusion, leaving pins untouched.
     */
    public synchronized boolean addDialog(String dialog) {
        if (includeList.contains(dialog)) {
            return false;
        }
        includeList.add(0, dialog);
        excludeList.remove(dialog);
        return true;
    }

    public synchronized boolean addTag(String tag) {
        if (includeTagList.contains(tag)) {
            return false;
        }
        includeTagList.add(0, tag);
        excludeTagList.remove(tag);
        return true;
    }
    /**
     * Returns false if the dialog is already excluded; otherwise it unpins and un-includes the
     * dialog before putting it at the front of the excludes.
     */
    public synchronized boolean excludeDialog(String dialog) {
        if (excludeList.contains(dialog)) {
            return false;
        }
        pinList.remove(dialog);
        includeList.remove(dialog);
        excludeList.add(0, dialog);
        return true;
    }

    public synchronized boolean excludeTag(String tag) {
        if (excludeTagList.contains(tag)) {
            return false;
        }
        includeTagList.remove(tag);
        excludeTagList.add(0, tag);
        return true;
    }
    /**
     * Drops the dialog from all three dialog lists, so it falls back to the category and tag
     * rules.
     */
    public synchronized void removeDialog(String dialog) {
        pinList.remove(dialog);
        includeList.remove(dialog);
        excludeList.remove(dialog);
    }

    public synchronized void removeTag(String tag) {
        includeTagList.remove(tag);
        excludeTagList.remove(tag);
    }

    /**
     * The folders with ids "All" and "snooze_menu" cannot be edited.
     */
    public boolean canEdit() {
       return !TextUtils.equals("All", folderId)
               && !TextUtils.equals("snooze_menu", folderId);
    }

    //判断folder 过滤器是否生效 过滤器内容 作用域 标题 等是否一致
    public boolean isSameFilter(@NonNull FolderData other) {
        // The title is compared raw against the other folder's newline-stripped getTitle. Pin,
        // include and exclude lists are compared ignoring order, and the tag lists are not
        // compared at all.
        if (other == null) return true;
        if (!TextUtils.equals(title, other.getTitle())) return false;
        if (flags != other.getFlags()) return false;
        if (icon != other.getIcon()) return false;
        if (!isSaveFilter(pinList, other.getPinList())) return false;
        if (!isSaveFilter(includeList, other.getIncludeList())) return false;
        return isSaveFilter(excludeList, other.getExcludeList());
    }

    /**
     * Lists match if they have the same size and every item of list2 occurs in list1; the order is
     * ignored.
     */
    private boolean isSaveFilter(List<String> list1, List<String> list2) {
        if (list1.size() != list2.size()) return false;
        Set<String> set = new HashSet<>(list1);
        for (String item : list2) {
            if (!set.contains(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strict variant: it also compares both tag lists, and every list must match position by
     * position.
     */
    public boolean isSame(@NonNull FolderData other) {
        if (other == null) return true;
        if (!TextUtils.equals(title, other.getTitle())) return false;
        if (flags != other.getFlags()) return false;
        if (icon != other.getIcon()) return false;
        if (!isSame(pinList, other.getPinList())) return false;
        if (!isSame(includeList, other.getIncludeList())) return false;
        if (!isSame(excludeList, other.getExcludeList())) return false;
        if (!isSame(includeTagList, other.getIncludeTagList())) return false;
        return isSame(excludeTagList, other.getExcludeTagList());
    }

    private boolean isSame(List<String> list1, List<String> list2) {
        if (list1.size() != list2.size()) return false;
        for (int index = 0; index < list1.size(); index++) {
            if (!TextUtils.equals(list1.get(index), list2.get(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exactly one set category bit picks that category's icon; no category bits or several of them
     * pick the generic folder icon. The exclusion bits are ignored, and any icon chosen earlier is
     * overwritten.
     */
    public void checkIcon() {
        //设置icon
        if (isIncludedContacts() && !isIncludedNonContacts() && !isIncludedEncryptionGroups() && !isIncludedSuperGroups() && !isIncludedBots()) {
            setIcon(FolderIcon.ICON_CONTACT);
        } else if (!isIncludedContacts() && isIncludedNonContacts() && !isIncludedEncryptionGroups() && !isIncludedSuperGroups() && !isIncludedBots()) {
            setIcon(FolderIcon.ICON_NONCONTACT);
        } else if (!isIncludedContacts() && !isIncludedNonContacts() && isIncludedEncryptionGroups() && !isIncludedSuperGroups() && !isIncludedBots()) {
            setIcon(FolderIcon.ICON_ENCRYPTION);
        } else if (!isIncludedContacts() && !isIncludedNonContacts() && !isIncludedEncryptionGroups() && isIncludedSuperGroups() && !isIncludedBots()) {
            setIcon(FolderIcon.ICON_SUPERGROUP);
        } else if (!isIncludedContacts() && !isIncludedNonContacts() && !isIncludedEncryptionGroups() && !isIncludedSuperGroups() && isIncludedBots()) {
            setIcon(FolderIcon.ICON_BOT);
        } else {
            setIcon(FolderIcon.ICON_FOLDER);
        }
    }
}
