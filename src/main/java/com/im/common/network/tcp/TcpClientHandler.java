/*
 * The last inbound handler of a TcpClient channel: it routes decoded packets and drives connection
 * state. Flag 3 packets are pushes sent to TcpNotifier by command id. Flag 2 packets are responses
 * matched by sequence number to the pending callbacks and the sync waiter. Channel readiness goes
 * to the message center on connect, or after a successful TLS handshake when TLS is used.
 * Inactivity, errors and read-idle timeouts tear the connection down.
 */
package com.im.common.network.tcp;

import com.zenlenix.utils.LogUtils;
import com.im.common.pbManageCenter.Packet;
import com.im.setting.screenlock.LockManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.ssl.SslHandshakeCompletionEvent;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.List;

/**
 * Read channel access data details
 */

public class TcpClientHandler extends ChannelInboundHandlerAdapter {
	TcpClient client;

	public TcpClientHandler(TcpClient client) {
		this.client = client;
	}

	@Override
	public void channelActive(ChannelHandlerContext ctx) {
		LogUtils.debug("tcpLogTag,"+client.getUserId(), "ClientHandler:channelActive");
		// Plain connections are ready at connect. TLS connections signal readiness from the
		// handshake event instead.
		if (!client.autoReconnect) {
			client.getMessageCenter().onChannelActive(ctx);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) throws Exception {
		LogUtils.debug("tcpLogTag,"+client.getUserId(), "channelInactive");
		// A channel closing while connecting, about to connect or already disconnected does not
		// trigger a second disconnect.
		if (client.getConnectState() != TcpClient.ConnectState.connecting
				&& client.getConnectState() != TcpClient.ConnectState.willConnect
				&& client.getConnectState() != TcpClient.ConnectState.disConnect) {
			client.disconnect();
		}
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) {
		try {
			// Assumes the decoder produced a Packet; anything else throws here and is logged
			// below.
			Packet packet = (Packet) msg;

			switch (packet.getFlag()) {
				case 3:// 服务端主动通知消息
					// Destroyed mode drops pushes only; responses are still delivered.
					if (LockManager.getInstance().isDestroyedMode()) {
						break;
					}
					short cmdId = packet.getCmd();
					LogUtils.debug("TCP PUSH", "cmdId :" + packet.getCmd());
					// For example, command 12 is sent under the topic TCP_NTF_RS_12. Flags other
					// than 2 and 3 are ignored.
					String topic = "TCP_NTF_RS_" + cmdId;
					TcpNotifier.notifyNtf(client.getUserId(), topic, packet);
					break;
				case 2:// ack 或者 sn 消息
					int seq = packet.getSeq();
					LogUtils.debug("TCP RESPONSE", "seq:" + seq+" ,cmdId :"+packet.getCmd());
					// Sequence 0 marks a ping reply and updates the pong time, then still goes
					// through the callback lookup.
					if (seq == 0) {
						client.getMessageCenter().lastPongMillis = System.currentTimeMillis();//收到PING响应
					}
					// Both the callback list and the sync waiter for the same sequence are served,
					// so a request may have either or both.
					List<TcpReqObserver> callbacks = client.getMessageCenter().takeCallbacks(seq);
					if (callbacks != null) {
						for (TcpReqObserver callback: callbacks) {
							callback.onResponse(packet);
						}
					}
					// 如果有同步等待者，会取消等待
					ReqManager.ResponseFuture sync = client.getMessageCenter().removeSyncWaiter(seq);
					if (sync != null) {
						ReqManager.ReqResult reqResult = new ReqManager.ReqResult();
						reqResult.packet = packet;
						sync.complete(reqResult);
					}
					break;
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
		LogUtils.debug("tcpLogTag,"+client.getUserId(), "exceptionCaught");
		LogUtils.logException(cause);
        // The channel is closed first. Cleanup follows only outside the connecting, will-connect
        // and disconnected states.
        ctx.close();
		if (client.getConnectState() != TcpClient.ConnectState.connecting
				&& client.getConnectState() != TcpClient.ConnectState.willConnect
				&& client.getConnectState() != TcpClient.ConnectState.disConnect) {
			client.cleanupAfterDisconnect(false);
		}
	}

	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object event) throws Exception {
		LogUtils.debug("tcpLogTag,"+client.getUserId(), "userEventTriggered:" + ((event == null) ? "" : event));

		// Fires after 45 seconds with no read. It switches the gateway and closes the channel, and
		// the event is not passed on.
		if (event instanceof IdleStateEvent) {
            client.switchGateway(false);
            ctx.close();
		}
		else {
			if (event instanceof SslHandshakeCompletionEvent ) {
				SslHandshakeCompletionEvent sslEvent = (SslHandshakeCompletionEvent)event;
				// Only a successful handshake signals readiness. A failed one is just forwarded.
				if(sslEvent.cause() == null) {
					if(client.autoReconnect) {
						client.getMessageCenter().onChannelActive(ctx);
					}
				}
			}
			// Every event that is not an idle event continues to the next handler.
			super.userEventTriggered(ctx, event);
		}
	}
}
