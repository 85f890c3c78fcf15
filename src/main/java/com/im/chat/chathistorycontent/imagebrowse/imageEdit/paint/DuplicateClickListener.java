/*
 * Popup menu click handler that asks the paint view to duplicate whatever entity is selected at
 * click time, then closes the shared popup if it is still showing.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import android.view.View;

class DuplicateClickListener implements View.OnClickListener {

    final EntityMenuRunnable menu;

    DuplicateClickListener(EntityMenuRunnable menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.photoPaintView.duplicateSelected();

        if (menu.photoPaintView.actionBarPopupWindow != null && menu.photoPaintView.actionBarPopupWindow.isShowing()) {
            menu.photoPaintView.actionBarPopupWindow.dismiss(true);
        }
    }
}
