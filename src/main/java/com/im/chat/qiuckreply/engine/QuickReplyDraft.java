/*
 * Mutable holder for a quick reply's title, content, shortcut and sort index.
 */
package com.im.chat.qiuckreply.engine;

public class QuickReplyDraft {
    public String title;
    public String content;
    public String shortcut;
    public long sortIndex = 0;
}
