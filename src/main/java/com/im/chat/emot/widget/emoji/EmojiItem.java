/*
 * Holds one cell of the emoji panel: a plain emoji string, a sticker or a custom emoji, plus
 * recent, pinned, deletable and hidden flags and an optional title for header rows. Each
 * constructor fills the fields for one of these kinds. equals and hashCode compare all nine
 * fields, so two items match only when every field matches.
 */
package com.im.chat.emot.widget.emoji;

import android.text.TextUtils;

import com.zenlenix.database.RowCustomEmojiPack;
import com.im.chat.emot.sticker.Recent;
import com.im.chat.emot.sticker.StickerInfo;

import java.util.Objects;

public class EmojiItem {

    public String title;
    public String emojiText;
    public boolean isDeletable;
    public boolean isPinned;
    public boolean isSticker;
    public boolean isRecent;
    public boolean isHidden;
    public StickerInfo sticker;
    public RowCustomEmojiPack.RowCustomEmoji customEmoji;

    public boolean hasCustomEmoji() {
        return this.customEmoji != null;
    }

    /**
     * A title equal to the literal "SearchEmoji" marks the search entry rather than a visible
     * header.
     */
    public boolean isSearchEmoji() {
        return TextUtils.equals("SearchEmoji", title);
    }

    /**
     * True only for a non-empty title that is not the search marker, so the search entry never
     * shows a header.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(this.title) && !isSearchEmoji();
    }

    public EmojiItem() {

    }

    public EmojiItem(String emoji) {
        this(emoji, false);
    }

    /**
     * Recent emoji: marked recent, and the record's custom emoji is copied alongside its text.
     */
    public EmojiItem(Recent.Emoji culEmoji) {
        this(culEmoji.getEmoji(), true);
        this.customEmoji = culEmoji.getCustomEmoji();
    }

    public EmojiItem(String emoji, boolean isRecent) {
        this.emojiText = emoji;
        this.isRecent = isRecent;
        this.isDeletable = false;
        this.isPinned = false;
        this.isSticker = false;
    }

    /**
     * Recent sticker: the record is wrapped in a new StickerInfo, and emojiText stays null.
     */
    public EmojiItem(Recent.Sticker sticker) {
        this.isSticker = true;
        this.isRecent = true;
        this.sticker = new StickerInfo(sticker);
    }

    /**
     * Unlike the Recent.Sticker form, isRecent stays false here.
     */
    public EmojiItem(StickerInfo sticker) {
        this.emojiText = null;
        this.isDeletable = false;
        this.isPinned = false;
        this.isSticker = true;
        this.sticker = sticker;
    }

    /**
     * Leaves isSticker false, so a custom emoji is told apart from a sticker only by
     * hasCustomEmoji.
     */
    public EmojiItem(RowCustomEmojiPack.RowCustomEmoji customEmoji) {
        this.emojiText = null;
        this.isDeletable = false;
        this.isPinned = false;
        this.customEmoji = customEmoji;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EmojiItem emojiItem = (EmojiItem) o;
        if (isPinned != emojiItem.isPinned) return false;
        if (isDeletable != emojiItem.isDeletable) return false;
        if (isSticker != emojiItem.isSticker) return false;
        if (isRecent != emojiItem.isRecent) return false;
        if (isHidden != emojiItem.isHidden) return false;
        if (!Objects.equals(title, emojiItem.title)) return false;
        if (!Objects.equals(emojiText, emojiItem.emojiText)) return false;
        if (!Objects.equals(sticker, emojiItem.sticker)) return false;
        return Objects.equals(customEmoji, emojiItem.customEmoji);
    }

    /**
     * Combines the same fields as equals, so equal items always share a hash. The field order
     * differs from equals, which does not affect that rule.
     */
    @Override
    public int hashCode() {
        int result = isPinned ? 1 : 0;
        result = 31 * result + (isDeletable ? 1 : 0);
        result = 31 * result + (isSticker ? 1 : 0);
        result = 31 * result + (isHidden ? 1 : 0);
        result = 31 * result + (isRecent ? 1 : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (emojiText != null ? emojiText.hashCode() : 0);
        result = 31 * result + (sticker != null ? sticker.hashCode() : 0);
        result = 31 * result + (customEmoji != null ? customEmoji.hashCode() : 0);
        return result;
    }
}
