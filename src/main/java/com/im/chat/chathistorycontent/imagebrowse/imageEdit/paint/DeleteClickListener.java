/*
 * Popup menu click handler that removes the menu's entity from the paint view, drops the undo
 * history entry stored under the entity's UUID, and closes the shared popup if it is still
 * showing.
 */
package com.im.chat.chathistorycontent.imagebrowse.imageEdit.paint;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final EntityMenuRunnable menu;

    DeleteClickListener(EntityMenuRunnable menu) {
        this.menu = menu;
    }

    @Override
    public void onClick(View v) {
        menu.photoPaintView.removeEntity(menu.entity);
        menu.photoPaintView.undoStore.remove(menu.entity.getUUID());

        if (menu.photoPaintView.actionBarPopupWindow != null && menu.photoPaintView.actionBarPopupWindow.isShowing()) {
            menu.photoPaintView.actionBarPopupWindow.dismiss(true);
        }
    }
}
