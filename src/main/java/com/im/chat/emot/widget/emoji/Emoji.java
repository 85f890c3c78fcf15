package com.im.chat.emot.widget.emoji;

/**
 * A custom emoji: the pack it belongs to, its id in the pack, and the plain emoji it stands for.
 */
public class Emoji {
    private final long packId;
    private final int emojiId;
    private final String emoji;

    public Emoji(long packId, int emojiId, String emoji) {
        this.packId = packId;
        this.emojiId = emojiId;
        this.emoji = emoji;
    }

    /** One number for a custom emoji, for the caches keyed by it. */
    public static long makeKey(long packId, int emojiId) {
        return (packId << 32) ^ (emojiId & 0xFFFFFFFFL);
    }

    public long getPackId() {
        return packId;
    }

    public int getEmojiId() {
        return emojiId;
    }

    public String getEmoji() {
        return emoji;
    }

    public long key() {
        return makeKey(packId, emojiId);
    }
}
