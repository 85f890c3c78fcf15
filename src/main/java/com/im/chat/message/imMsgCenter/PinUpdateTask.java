/*
 * Applies a confirmed pin or unpin to the local pin state, reading user, dialog, message id and
 * direction from the SendResultCallback it wraps. Pinning adds the message. Unpinning removes it
 * and posts an unpin event on a topic tied to PinBlackManager and the dialog. Both paths then
 * report the change.
 */
package com.im.chat.message.imMsgCenter;

import android.util.Pair;

import com.zenlenix.utils.EventBus;
import com.im.chat.message.pinMsg.blacklist.PinBlackManager;
import com.im.chat.message.pinMsg.PinMsgManager;

 class PinUpdateTask implements Runnable {
     final SendResultCallback outer;

     PinUpdateTask(SendResultCallback resultCallback) {
         this.outer = resultCallback;
     }

     public void run() {
         if (this.outer.pin) {
             PinMsgManager.getInstance(outer.userId).addPin(outer.dialogId, outer.msgId);
         } else {
             PinMsgManager.getInstance(outer.userId).removePin(outer.dialogId, outer.msgId);
             // The event carries the dialog id as payload and the message id as meta; its topic is
             // built from PinBlackManager and the dialog id.
             EventBus.Event event = new EventBus.Event(outer.userId);
             event.target = PinBlackManager.KActiveUnpinEvent;
             event.payload = outer.dialogId;
             event.meta = outer.msgId;
             event.topic = EventBus.makeKey(PinBlackManager.class, outer.dialogId);

            EventBus.getInstance().post(event);
         }

        // Runs on both paths, after the add or remove, with the pair (message id, pin flag).
        PinMsgManager.getInstance(outer.userId).postPinChange(outer.dialogId, new Pair(outer.msgId, outer.pin));
    }
}
