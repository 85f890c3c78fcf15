package com.im.chat.chatwindow.widgets.panels.input;

/**
 * What the input panel sends into: type 0 a plain chat, 3 a topic (discussion) with its id, 4 scheduled
 * messages, 12 a quick-reply draft.
 */
public class BrowserTab {
    public int type;
    public long discussionId;
}
