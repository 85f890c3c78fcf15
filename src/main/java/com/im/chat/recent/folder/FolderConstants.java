package com.im.chat.recent.folder;

/**
 * Keys and the filter flags of the recommended folders (see FolderData's category bits: 0x1
 * contacts, 0x2 non-contacts, 0x4 encrypted groups, 0x8 super groups, 0x10 bots; 0x20 muted, 0x40
 * read and 0x80 archived chats left out). An "_ALT" recommendation is the same folder that also
 * keeps archived chats.
 */
public final class FolderConstants {
    public static final String EMPTY_VIEW_SHOWED = "folder_empty_view_showed";

    public static final int FLAG_UNREAD = 0x1F | 0x40 | 0x80;
    public static final int FLAG_GROUPS = 0x4 | 0x8 | 0x80;
    public static final int FLAG_PERSONAL = 0x1 | 0x2 | 0x80;
    public static final int FLAG_BOTS = 0x10 | 0x80;

    public static final int RECOMMEND_FIRST = FLAG_UNREAD;
    public static final int RECOMMEND_SECOND = FLAG_GROUPS;
    public static final int RECOMMEND_THIRD = FLAG_PERSONAL;
    public static final int RECOMMEND_FOURTH = FLAG_BOTS;
    public static final int RECOMMEND_FIRST_ALT = FLAG_UNREAD & ~0x80;
    public static final int RECOMMEND_SECOND_ALT = FLAG_GROUPS & ~0x80;
    public static final int RECOMMEND_THIRD_ALT = FLAG_PERSONAL & ~0x80;
    public static final int RECOMMEND_FOURTH_ALT = FLAG_BOTS & ~0x80;

    private FolderConstants() {
    }

    /** A storage key of one account. */
    public static String buildKeyForId(long userId, String name) {
        return userId + "_" + name;
    }
}
