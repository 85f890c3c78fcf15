package app.item;

import com.im.chat.chatwindow.widgets.panels.input.appinnerlink.LinkPreviewInfo;

/**
 * Item holding display text and a link preview object.
 */
public class LinkItem extends Item {
    public CharSequence text;
    public LinkPreviewInfo preview;
}
