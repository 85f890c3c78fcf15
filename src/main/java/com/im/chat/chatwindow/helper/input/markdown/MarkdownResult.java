/*
 * Holds a text with its list of styled ranges, and has no logic.
 */
package com.im.chat.chatwindow.helper.input.markdown;

import com.im.model.message.ImContentData.InnerTextEntity;

import java.util.List;

public class MarkdownResult {
    public CharSequence text;
    public List<InnerTextEntity> entities;
}
