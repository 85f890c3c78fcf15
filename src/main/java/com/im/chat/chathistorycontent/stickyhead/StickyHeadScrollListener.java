/*
 * Callbacks for showing and hiding a head view, given the item position and the section's maximum
 * position.
 */
package com.im.chat.chathistorycontent.stickyhead;

import android.view.View;

public interface StickyHeadScrollListener {
    void onHeadShow(View headView, int itemPosition, int sectionMaxPos);

    void onHeadHide(View headView, int itemPosition, int sectionMaxPos);
}
