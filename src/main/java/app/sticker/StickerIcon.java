package app.sticker;

import android.graphics.drawable.Drawable;

import com.im.chat.emot.sticker.StickerInfo;

/**
 * Pairs sticker info with the drawable shown for it; either public field can be replaced after
 * construction.
 */
public class StickerIcon {
    public StickerInfo sticker;
    public Drawable icon;

    public StickerIcon(StickerInfo sticker, Drawable icon) {
        this.sticker = sticker;
        this.icon = icon;
    }
}
