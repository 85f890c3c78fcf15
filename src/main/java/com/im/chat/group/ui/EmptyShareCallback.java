/*
 * Picker completion callback that ignores the returned contacts; it only keeps the
 * ShareLinkClickListener that created it.
 */
package com.im.chat.group.ui;

import com.zenlenix.Callback2;
import com.im.contact.model.IContact;

import java.util.List;

 class EmptyShareCallback implements Callback2<List<IContact>> {
    final ShareLinkClickListener outer;

    EmptyShareCallback(ShareLinkClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onCallBack(List<IContact> data) {
    }
}
