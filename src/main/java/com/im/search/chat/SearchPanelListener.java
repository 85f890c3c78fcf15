/*
 * Callbacks from a search panel for closing, keyword edits, member-mode switches and type changes.
 */
package com.im.search.chat;

public interface SearchPanelListener {
    void onClose();

    void onKeywordChanged(String keyword);

    void onModeChanged(boolean member);

    void onTypeChanged(int type);
}
