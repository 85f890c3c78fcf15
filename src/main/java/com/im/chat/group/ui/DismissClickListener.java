/*
 * Button handler for the error dialog raised by GroupInfoJoinCallback; a click only dismisses that
 * dialog, and the stored callback is never read.
 */
package com.im.chat.group.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final GroupInfoJoinCallback outer;

    DismissClickListener(GroupInfoJoinCallback this$1) {
        this.outer = this$1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
