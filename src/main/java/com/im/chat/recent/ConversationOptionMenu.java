package com.im.chat.recent;

import com.im.R;

/**
 * The actions that a swipe on a chat row can show (chosen per side in the appearance settings).
 * "Selected" is the state in which the action undoes itself (pinned → unpin, muted → unmute …).
 */
public enum ConversationOptionMenu {
    READ(R.color.option_menu_read, R.string.chat_mark_as_unread, R.string.mask_all_readed, R.drawable.option_menu_read, R.drawable.option_menu_read),
    ARCHIVE(R.color.option_menu_archive, R.string.str_archive, R.string.str_unarchive, R.drawable.option_menu_archive, R.drawable.option_menu_archive),
    DELETE(R.color.option_menu_delete, R.string.delete, R.string.delete, R.drawable.option_menu_delete, R.drawable.option_menu_delete),
    MUTE(R.color.option_menu_mute, R.string.str_mute, R.string.str_un_mute, R.drawable.option_menu_mute, R.drawable.option_menu_mute),
    MARK(R.color.option_menu_mark, R.string.chat_mark, R.string.chat_unmark, R.drawable.option_menu_mark, R.drawable.option_menu_mark),
    PIN(R.color.option_menu_pin, R.string.str_pin, R.string.str_un_pin, R.drawable.option_menu_pin, R.drawable.option_menu_pin);

    private final int colorRes;
    private final int defaultNameRes;
    private final int selectedNameRes;
    private final int defaultIconRes;
    private final int selectedIconRes;

    ConversationOptionMenu(int colorRes, int defaultNameRes, int selectedNameRes, int defaultIconRes, int selectedIconRes) {
        this.colorRes = colorRes;
        this.defaultNameRes = defaultNameRes;
        this.selectedNameRes = selectedNameRes;
        this.defaultIconRes = defaultIconRes;
        this.selectedIconRes = selectedIconRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public int getDefaultNameRes() {
        return defaultNameRes;
    }

    public int getSelectedNameRes() {
        return selectedNameRes;
    }

    public int getDefaultIconRes() {
        return defaultIconRes;
    }

    public int getSelectedIconRes() {
        return selectedIconRes;
    }
}
