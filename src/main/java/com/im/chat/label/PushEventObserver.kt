package com.im.chat.label

import com.zenlenix.utils.EventBus
import com.im.common.network.tcp.TcpNotifier
import com.im.common.pbManageCenter.Packet
import im.notif.DialogTagUpdated

class PushEventObserver {

    companion object {
        /**
         * register subscribes the object held at call time, so reassigning handler afterwards does
         * not change an existing subscription.
         */
        var handler: EventBus.EventCallback = object : EventBus.EventCallback {
            override fun onEvent(event: EventBus.Event) = handleDialogTagUpdated(event)

            override fun onObserverException(msg: String?) {}
        }

        @JvmStatic
        fun register() {
            // 161: push id of the dialog tag update notification
            EventBus.getInstance().subscribe(
                TcpNotifier.ntfKeyFor(161),
                "PushEventObserver", true, handler
            );
        }

        private fun handleDialogTagUpdated(ev: EventBus.Event) {
            // The payload must be a Packet; any other type throws ClassCastException. A
            // malformed body makes parseFrom throw.
            val response = DialogTagUpdated.parseFrom((ev.payload as Packet).content);
            val m = LabelManger.getInstance(ev.delay)
            m.applyTagUpdate(response.tagsList, response.refsList)
        }
    }
}
