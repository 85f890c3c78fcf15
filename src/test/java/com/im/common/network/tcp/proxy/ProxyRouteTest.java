/*
 * Starts a local SOCKS5 proxy on a Netty event loop and connects the default link directly first.
 * It then saves the proxy with credentials through ProxyManager and switches it on. The proxy's
 * handler records every password auth and CONNECT target in seen. The test waits for a CONNECT to
 * the stub gateway while the client reports connected. It also expects a CONNECT to the stub HTTP
 * port and one auth for every two entries. tearDown turns the switch off and shuts the loop down.
 */
package com.im.common.network.tcp.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.common.network.DeviceNetwork;
import com.im.common.network.tcp.TcpClient;
import com.im.user.sign.LoginActivity;
import com.zenlenix.database.ProxyAddressBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.socksx.SocksMessage;
import io.netty.handler.codec.socksx.SocksPortUnificationServerHandler;
import io.netty.handler.codec.socksx.v5.DefaultSocks5CommandResponse;
import io.netty.handler.codec.socksx.v5.DefaultSocks5InitialResponse;
import io.netty.handler.codec.socksx.v5.DefaultSocks5PasswordAuthResponse;
import io.netty.handler.codec.socksx.v5.Socks5AuthMethod;
import io.netty.handler.codec.socksx.v5.Socks5CommandRequest;
import io.netty.handler.codec.socksx.v5.Socks5CommandRequestDecoder;
import io.netty.handler.codec.socksx.v5.Socks5CommandStatus;
import io.netty.handler.codec.socksx.v5.Socks5InitialRequest;
import io.netty.handler.codec.socksx.v5.Socks5PasswordAuthRequest;
import io.netty.handler.codec.socksx.v5.Socks5PasswordAuthStatus;
import stubs.server.ImServerRule;

/**
 * A SOCKS5 proxy with credentials saved and switched on from the login screen: the link is rebuilt
 * through it (the proxy sees the user's credentials and a CONNECT to the gateway, and one to the JSON
 * API for the server config) and reaches "connected" there.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyRouteTest {
    @Rule
    public final ImServerRule rule = new ImServerRule();
    /**
     * A single thread serves both the proxy's accepted sockets and its outgoing relay sockets.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    /**
     * Copy-on-write because proxy threads add entries while the test thread reads the list inside
     * waitFor.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Runs even when the test fails, so the proxy switch is not left on after this test.
        ProxyManager.INSTANCE.setProxySwitch(false);
        // A quiet period of 0 and a one-second timeout let the loop stop without waiting for idle
        // time.
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    @Test
    public void theLinkRunsThroughTheSelectedSocksProxy() throws Exception {
        DeviceNetwork.forgetEarlierServers();
        DeviceNetwork.goOnline();
        Robolectric.buildActivity(LoginActivity.class).setup();
        TcpClient client = TcpClient.getDefaultInstance();
        // Connecting directly first means switching the proxy on has to rebuild an existing link
        // rather than open the first one.
        DeviceNetwork.waitFor("the direct link", () -> client.getConnectState() == TcpClient.ConnectState.connected);

        int proxyPort = startSocksProxy();
        AtomicBoolean saved = new AtomicBoolean();
        // insertProxy reports through the callback; the test waits for it so the switch below is
        // not turned on before the record is stored.
        ProxyManager.insertProxy(new ProxyAddressBean(null, "127.0.0.1", proxyPort, "alice", "secret", 0), saved::set);
        DeviceNetwork.waitFor("the saved proxy", saved::get);
        ProxyManager.INSTANCE.setProxySwitch(true);

        // Matches the string the proxy records for a CONNECT, built from dstAddr and dstPort.
        String gateway = "connect 127.0.0.1:" + rule.server.port;
        // Both conditions are needed, because connected alone could still be the direct link from
        // before the switch.
        DeviceNetwork.waitFor("the link through the proxy", () -> seen.contains(gateway) && client.getConnectState() == TcpClient.ConnectState.connected);
        // The server-config call of the reconnect goes through the proxy too.
        assertTrue(seen.toString(), seen.contains("connect 127.0.0.1:" + rule.server.httpPort));
        // Every proxied connection adds one auth and one connect entry, so two connects give a
        // size of 4 and require two auths; a connect recorded without an auth breaks the equality.
        assertEquals(seen.size() / 2, Collections.frequency(seen, "auth alice/secret"));
    }

    /** A small SOCKS5 proxy: password auth, CONNECT, then bytes relayed both ways. */
    private int startSocksProxy() throws InterruptedException {
        // Binding to port 0 lets the OS pick a free port, which is read back from localAddress at
        // the end.
        Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // SocksPortUnificationServerHandler detects the SOCKS version from the
                        // first bytes and decodes the initial request; the decoders for the later
                        // steps are added one at a time below.
                        ch.pipeline().addLast(new SocksPortUnificationServerHandler(), new SimpleChannelInboundHandler<SocksMessage>() {
                            @Override
                            protected void channelRead0(ChannelHandlerContext ctx, SocksMessage msg) {
                                if (msg instanceof Socks5InitialRequest) {
                                    // The reply asks for password auth, so the next message is an
                                    // auth request; addFirst puts its decoder ahead of the handler
                                    // that consumes decoded messages.
                                    ctx.pipeline().addFirst(new io.netty.handler.codec.socksx.v5.Socks5PasswordAuthRequestDecoder());
                                    ctx.writeAndFlush(new DefaultSocks5InitialResponse(Socks5AuthMethod.PASSWORD));
                                } else if (msg instanceof Socks5PasswordAuthRequest) {
                                    Socks5PasswordAuthRequest auth = (Socks5PasswordAuthRequest) msg;
                                    seen.add("auth " + auth.username() + "/" + auth.password());
                                    // After a successful auth the client sends its CONNECT, so the
                                    // command decoder is added for that step.
                                    ctx.pipeline().addFirst(new Socks5CommandRequestDecoder());
                                    ctx.writeAndFlush(new DefaultSocks5PasswordAuthResponse(Socks5PasswordAuthStatus.SUCCESS));
                                } else if (msg instanceof Socks5CommandRequest) {
                                    Socks5CommandRequest request = (Socks5CommandRequest) msg;
                                    seen.add("connect " + request.dstAddr() + ":" + request.dstPort());
                                    // Any other SocksMessage is ignored, and
                                    // SimpleChannelInboundHandler releases it.
                                    relay(ctx, request);
                                }
                            }
                        });
                    }
                }).bind("127.0.0.1", 0).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    /**
     * Opens an outbound connection to the requested address and, once the connect attempt
     * completes, replies to the client. Only then are the SOCKS handlers stripped from the inbound
     * pipeline, so raw bytes flow between the two Pipe handlers.
     */
    private void relay(ChannelHandlerContext ctx, Socks5CommandRequest request) {
        Channel inbound = ctx.channel();
        new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new Pipe(inbound))
                .connect(request.dstAddr(), request.dstPort()).addListener(future -> {
                    Channel outbound = ((io.netty.channel.ChannelFuture) future).channel();
                    // The reply echoes the client's address type, and the pipeline is swapped only
                    // after the reply has been written, so the SOCKS encoder still encodes it
                    // before being removed.
                    inbound.writeAndFlush(new DefaultSocks5CommandResponse(Socks5CommandStatus.SUCCESS, request.dstAddrType()))
                            .addListener(done -> {
                                while (inbound.pipeline().last() != null) inbound.pipeline().removeLast();
                                // With every SOCKS handler gone, inbound bytes go straight to the
                                // outbound channel, whose own Pipe already forwards its bytes back
                                // to inbound.
                                inbound.pipeline().addLast(new Pipe(outbound));
                            });
                });
    }

    /**
     * Forwards each read to another channel and closes that channel when its own side goes
     * inactive, so either end closing tears down both.
     */
    private static final class Pipe extends ChannelInboundHandlerAdapter {
        private final Channel to;

        Pipe(Channel to) {
            this.to = to;
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            // The message is passed on without being released, since writeAndFlush takes over its
            // reference count.
            to.writeAndFlush(msg);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            to.close();
        }
    }
}
