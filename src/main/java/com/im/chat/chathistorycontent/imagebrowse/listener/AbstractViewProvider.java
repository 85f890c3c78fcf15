/*
 * A ViewProvider whose getView always yields null; subclasses instead supply a holder rectangle
 * for each state.
 */
package com.im.chat.chathistorycontent.imagebrowse.listener;

import android.view.View;

public abstract class AbstractViewProvider implements ViewProvider {
    @Override
    public View getView(Object state) {
        return null;
    }

    /**
     * @return the fixed holder rect
     */
    public abstract ImageBrowseRect createHolder(Object state);
}
