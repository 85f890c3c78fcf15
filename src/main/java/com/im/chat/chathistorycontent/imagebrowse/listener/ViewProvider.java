package com.im.chat.chathistorycontent.imagebrowse.listener;

import android.view.View;

/**
 * Maps an arbitrary state object to a view. Callers must handle a null result.
 */
public interface ViewProvider {
    /**
     * @return the view standing for the given state, or null
     */
    View getView(Object state);
}
