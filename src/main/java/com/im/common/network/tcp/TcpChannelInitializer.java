/*
 * Builds the Netty pipeline for each TcpClient socket channel. TLS is added only for autoReconnect
 * clients, and the selected proxy is placed in front when enabled. Then come the packet encoder
 * and decoder, a 45-second read-idle detector, and TcpClientHandler last. initPipeline is static
 * so any pipeline can be set up the same way.
 */
package com.im.common.network.tcp;

import android.text.TextUtils;

import com.zenlenix.database.ProxyAddressBean;
import com.im.common.network.tcp.proxy.ProxyManager;
import com.im.common.network.tcp.tls.TlsContextFactory;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslHandler;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

/**
 *  NettyClient .ChannelInitializer
 */

public class TcpChannelInitializer extends ChannelInitializer<SocketChannel> {
	public TcpClient client;

	public TcpChannelInitializer(TcpClient client) {
		this.client = client;
	}

	public static void initPipeline(TcpClient client, ChannelPipeline pipeline) {
		// Only autoReconnect clients get TLS. TcpClientHandler then waits for the handshake event
		// instead of channelActive before signalling the channel active.
		if(client.autoReconnect) {
			// An empty peer name falls back to a fixed default name for the TLS context.
			SSLContext sslContext = TlsContextFactory.getContext(TextUtils.isEmpty(client.peerName)?"tls-peer.example":client.peerName);
			SSLEngine engine = sslContext.createSSLEngine();
			engine.setUseClientMode(true);
			// The engine is limited to TLS 1.2 only.
			engine.setEnabledProtocols(new String[]{"TLSv1.2"});
			pipeline.addFirst("tls", new SslHandler(engine));
		}
		ProxyManager proxyManager = ProxyManager.INSTANCE;
		if (proxyManager.isProxySwitchOn()) {
			ProxyAddressBean addressBean = proxyManager.getSelectedProxy();
			if (addressBean != null) {
				// Added first after the TLS handler, so the proxy sits nearest the socket and the
				// TLS session runs through the proxy tunnel. If the proxy switch is on but no
				// proxy is selected, nothing is added.
				pipeline.addFirst(ProxyManager.toNettyHandler(addressBean));
			}
		}
		pipeline.addLast(new TcpPacketEncoder());// 加入 pbManageCenter 编码器 PacketEncoder
		pipeline.addLast(new TcpPacketDecoder());// 加入 pbManageCenter 解码器 PacketDecoder
        /*
		 * 检测链路是否空闲的 handler，45 秒内没有读到 channel 的数据，将会触发空闲事件
         */
		pipeline.addLast(new IdleStateHandler(45000L,
				0L,
				0L,
				TimeUnit.MILLISECONDS));
		// Last in the pipeline, so it receives decoded Packets and the idle and handshake events.
		pipeline.addLast(new TcpClientHandler(client));// 加入消息分发器
	}

	/**
	 * (This Method) :- when the channel is registering, initialize the channel using the pipeline
	 */
    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
		initPipeline(client, ch.pipeline());
    }
}
