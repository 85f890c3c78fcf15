/*
 * Sends scheduled-message requests to the server through the per-user TCP request manager and
 * passes the replies to caller-supplied listeners. Listing reads the offset kept for the user in
 * shared preferences and sends it as the only field of a list request. Scheduling converts local
 * rows into protobuf messages and sends them all as one batch request. Each request gets its own
 * callback object, which parses the reply packet into the matching response type and forwards
 * success, error and exception outcomes to the listener. The offset returned by the server goes to
 * the listener; this class does not store it.
 */
package com.im.chat.message.schedule;

import com.zenlenix.database.RowScheduleMsg;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import im.chat.ListScheduledMessagesReq;
import im.chat.ListScheduledMessagesResp;
import im.chat.ScheduleMessageReq;
import im.chat.ScheduleMessageResp;
import im.chat.ScheduledMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class ScheduleMsgRequests {
    /**
     * List all scheduled messages of the user;
     */
    static void requestScheduledList(long myId, ListListener listener){
        // Invalid input returns here without calling the listener, unlike scheduleMessages, which
        // reports bad params through onException.
        if(myId <=0 || listener == null) return;
        long localOffset = SpUtil.getScheduledMsgOffset(myId);

        // SimpleDateFormat.format accepts the boxed Long as a Number, so the log shows the offset
        // rendered as epoch milliseconds.
        ScheduleHelper.logDebug("ScheduleMsgReq.list: start List real Req: localOffset=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(localOffset));
        ListScheduledMessagesReq req= ListScheduledMessagesReq.newBuilder().setOffset(localOffset).build();
        Packet packet = new Packet((short) 292, req);
        ListCallback callback=new ListCallback(listener);
        ReqManager.getInstance(myId).send(packet, callback);
    }
    /**
     * Schedule one message to the server
     */
    static void scheduleMessage(long uid,RowScheduleMsg msg,ScheduleListener listener){
        // Wraps the single row in a list so that the batch path handles validation, conversion and
        // sending.
        List<RowScheduleMsg> list=new ArrayList<>();
        list.add(msg);
        scheduleMessages(uid,list,listener);
    }
    static void scheduleMessages(long uid, List<RowScheduleMsg>msgs, ScheduleListener listener){
        // A non-positive uid, a null listener, or a null or empty list stops here, and nothing is
        // sent; a non-null listener gets an exception with canceled=false.
        if(uid<=0||listener==null||msgs==null||msgs.size()<=0){
            if(listener != null){
                listener.onException(new Throwable("bad params"), false);
            }
            return;
        }


        try {
            List<ScheduledMessage> messages=new ArrayList<>();
            for(RowScheduleMsg m:msgs){
                ScheduledMessage message = ScheduleHelper.toServerSchedule(m);
                // Rows for which ScheduleHelper returns null are dropped, so the request can hold
                // fewer messages than msgs.
                if(message!=null){ messages.add(message);}
            }
            ScheduleMessageReq req = ScheduleMessageReq.newBuilder().addAllScheduleMessages(messages).build();
            Packet packet = new Packet((short) 291, req);

            ScheduleResultCallback callback = new ScheduleResultCallback(listener);
            ReqManager.getInstance(uid).send(packet, callback);
        } catch (Exception e) {
            // Any failure while building or sending is logged and passed to the listener's
            // onException instead of being thrown to the caller.
            LogUtils.logException(e);
            listener.onException(e.fillInStackTrace(), false);
        }
    }
    /**
     * Adapts the TCP reply events of one schedule request to a ScheduleListener; each override
     * runs the base handler first and then notifies the listener.
     */
    private static class ScheduleResultCallback extends TcpReqObserver<ScheduleMessageResp> {
        ScheduleListener listener;
        public ScheduleResultCallback(ScheduleListener listener) {
            super(false);
            this.listener=listener;
        }

        @Override
        public void onSuccess(ScheduleMessageResp scheduleMessageResp) {
            // A null parsed response results in no listener call at all.
            if(scheduleMessageResp!=null){
                listener.onSuccess(scheduleMessageResp);
            }
        }

        @Override
        public ScheduleMessageResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
            return ScheduleMessageResp.parseFrom(packet.getContent());
        }

        @Override
        public void onError(int errorCode, Packet error) {
            super.onError(errorCode, error);

            listener.onError(errorCode, error);

        }

        @Override
        public void onException(Throwable e, boolean canceled) {
            super.onException(e, canceled);
            listener.onException(e, canceled);
        }

        @Override
        public void onSpecial(int specialCode, byte[] data) {
            super.onSpecial(specialCode, data);
             // Special replies reach the listener as an exception whose message carries the
             // special code, so they count as a failure.
             listener.onException(new Exception("Special error:" + specialCode), false);
        }
    }

    /**
     * Reply adapter for the list request; it has no onSpecial override, so special replies get
     * only the base class handling and the listener is not told.
     */
    private static class ListCallback extends TcpReqObserver<ListScheduledMessagesResp> {
        ListListener listener;
        public ListCallback(ListListener listener) {
            super(false);
            this.listener=listener;
        }

        @Override
        public void onSuccess(ListScheduledMessagesResp listScheduledMessagesResp) {
            if(listScheduledMessagesResp!=null){
               // Passes the server's message list and the offset from the reply; the listener
               // decides whether to store that offset.
               listener.onSuccess( listScheduledMessagesResp.getScheduledMessagesList(), listScheduledMessagesResp.getOffset());}
        }

        @Override
        public ListScheduledMessagesResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
            return ListScheduledMessagesResp.parseFrom(packet.getContent());
        }

        @Override
        public void onError(int errorCode, Packet error) {
            super.onError(errorCode, error);
            listener.onError(errorCode, error);
        }

        @Override
        public void onException(Throwable e, boolean canceled) {
            super.onException(e, canceled);
            listener.onException(e, canceled);
        }
    }
    /**
     * Receives the outcome of scheduleMessage and scheduleMessages, including bad parameters and
     * special replies, which both arrive through onException.
     */
    public interface ScheduleListener {
        void onException(Throwable e, boolean canceled);
        void onError(int errorCode, Packet error);
        void onSuccess(ScheduleMessageResp response);

    }

    /**
     * Receives the outcome of requestScheduledList; unlike ScheduleListener, it is not called when
     * the parameters are invalid.
     */
    public interface ListListener {
        void onException(Throwable e, boolean canceled);
        void onError(int errorCode, Packet error);

        void onSuccess(List<ScheduledMessage> schedules, long offset);
    }
}
