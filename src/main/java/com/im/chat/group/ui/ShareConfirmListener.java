/*
 * Handles the buttons of the share confirmation dialog that ShareContactsHandler opens. On confirm
 * it sends the handler's prepared link messages, plus any text typed in that dialog, to the picked
 * contacts through the current user's Depot storage. It then reports TRUE to the picker's callback
 * and dismisses the anonymous-group success dialog. onSilence only passes itself to
 * ContactDialogs.noop.
 */
package com.im.chat.group.ui;

import android.text.TextUtils;

import com.zenlenix.BaseActivity;
import com.zenlenix.CallbackUtils;
import com.im.chat.chatwindow.controller.Depot;
import com.im.contact.dialog.ContactDialogs;
import com.im.contact.dialog.ShareDialog;
import com.im.main.CurrentUser;

import java.util.List;

 class ShareConfirmListener implements ShareDialog.ShareActionListener {
    final ShareContactsHandler handler;
    final List contacts;
    final CallbackUtils.Callback2 callback;
     ShareConfirmListener(ShareContactsHandler handler, List contacts, CallbackUtils.Callback2 callback) {
         this.handler = handler;
         this.contacts = contacts;
         this.callback = callback;
     }

        @Override
        public void onConfirm() {
            String inputText = null;
            // Blank input is passed on as null instead of as text.
            if (handler.dialog != null && !TextUtils.isEmpty(handler.dialog.getInputText())) {
                inputText = handler.dialog.getInputText();
            }
            Depot.getFreStorage((int) CurrentUser.getUserId())
                    .sendShareMsg(BaseActivity.instance, handler.sendList, inputText, contacts);
            callback.onCallBack(Boolean.TRUE);
            handler.outer.dialog.dismiss();
        }

        @Override
        public void onSilence() {
            ContactDialogs.noop(this);
        }
    }
