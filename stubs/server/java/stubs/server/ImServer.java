// Stand-in (stubs/server): a small working replacement for the app's IM server, which can't be had here.
// It speaks the app's protocol on this machine's loopback: TLS 1.2 TCP with the 13-byte big-endian frame
// (short 0xE04A, byte flag, short cmd, int seq, int length, protobuf body of the im.* messages; flag 1
// request, 2 response with the request's seq and a status in cmd, 0 = success, 3 push with the
// notification id in cmd), and the JSON HTTP API plus file URLs (HttpApi). All state is in memory
// (Store); the commands live in AccountCmds, ChatCmds, SocialCmds, DataCmds, PersonalCmds, CallCmds, TopicCmds, PollCmds and LotteryCmds. A command
// it does not handle answers NOT_IMPLEMENTED (501). Start it alone with
//   java -cp target/classes:$(cat target/cp.txt) stubs.server.ImServer [port] [httpPort] [peerName]
// and it prints its address, ports and the trust store that the app's run must use.
package stubs.server;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.ssl.OptionalSslHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImServer {
    public static final short HEAD = (short) 0xE04A;
    public static final int NOT_IMPLEMENTED = 501;

    /** One command: reads the request body and returns the response message (null for an empty body). */
    public interface Cmd {
        MessageLite handle(Conn conn, byte[] body) throws Exception;
    }

    /** Thrown by a command to answer with an error status (an im.Error number) and optional error data. */
    public static final class Fail extends RuntimeException {
        final int code;
        final MessageLite data;

        public Fail(int code) {
            this(code, null);
        }

        public Fail(int code, MessageLite data) {
            super("status " + code);
            this.code = code;
            this.data = data;
        }
    }

    /** One client channel: who it authenticated as, and how to write to it. */
    public static final class Conn {
        final Channel channel;
        public int uid;
        public int did;
        public boolean authed;
        /** Before auth: the account that CHECK_ACCOUNT found on this channel, which the sign-in steps act on. */
        public int checkedUid;
        public im.ConnectReq connectReq;

        Conn(Channel channel) {
            this.channel = channel;
        }

        /** The signed-in user, or before auth the account being signed in to. */
        public int who() {
            return authed ? uid : checkedUid;
        }

        void write(int flag, int cmd, int seq, byte[] body) {
            ByteBuf out = channel.alloc().buffer(13 + body.length);
            out.writeShort(HEAD).writeByte(flag).writeShort(cmd).writeInt(seq).writeInt(body.length).writeBytes(body);
            channel.writeAndFlush(out);
        }
    }

    public final String host;
    public final String peerName;
    public final Store store = new Store();
    public final SelfCert cert;
    public File trustStore;
    public int port;
    public int httpPort;
    final SslContext sslContext;
    final Map<Integer, Cmd> commands = new HashMap<>();
    /** Commands a channel may send before AUTH (connection set-up, sign-up and device linking). */
    final Set<Integer> openCommands = new HashSet<>();
    final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final ChatCmds chats;
    private EventLoopGroup boss;
    private EventLoopGroup workers;

    public ImServer(String host, String peerName) throws Exception {
        this(host, peerName, new SelfCert(peerName));
    }

    /** With a given certificate, so that several servers in one run share what its TLS clients trust and cache. */
    public ImServer(String host, String peerName, SelfCert cert) throws Exception {
        this.host = host;
        this.peerName = peerName;
        this.cert = cert;
        sslContext = SslContextBuilder.forServer(cert.keyPair.getPrivate(), cert.certificate).protocols("TLSv1.2").build();
        AccountCmds accounts = new AccountCmds(this);
        chats = new ChatCmds(this);
        chats.accounts = accounts;
        new SocialCmds(this, chats, accounts);
        new DataCmds(this, chats);
        new PersonalCmds(this, chats);
        new CallCmds(this, chats);
        new PollCmds(this, chats);
        new LotteryCmds(this, chats);
        new TopicCmds(this, chats);
    }

    void on(int cmd, Cmd handler) {
        commands.put(cmd, handler);
    }

    void open(int... cmds) {
        for (int cmd : cmds) openCommands.add(cmd);
    }

    /** Binds the TCP gateway and the HTTP port (0 picks a free port) and writes the trust store. */
    public ImServer start(int tcpPort, int apiPort) throws Exception {
        if (cert.trustStore == null) cert.writeTrustStore(File.createTempFile("im-server-trust", ".p12")).deleteOnExit();
        trustStore = cert.trustStore;
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        Channel tcp = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(sslContext.newHandler(ch.alloc()),
                                new LengthFieldBasedFrameDecoder(20 * 1024 * 1024 + 13, 9, 4),
                                new FrameHandler());
                    }
                }).bind(host, tcpPort).sync().channel();
        port = ((InetSocketAddress) tcp.localAddress()).getPort();
        Channel http = new ServerBootstrap().group(boss, workers).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new OptionalSslHandler(sslContext), new HttpServerCodec(),
                                new HttpObjectAggregator(64 * 1024 * 1024), new HttpApi(ImServer.this));
                    }
                }).bind(host, apiPort).sync().channel();
        httpPort = ((InetSocketAddress) http.localAddress()).getPort();
        workers.scheduleAtFixedRate(() -> {
            synchronized (store) {
                try {
                    chats.sendDue();
                } catch (RuntimeException e) {
                    log("scheduled send failed: " + e);
                }
            }
        }, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
        return this;
    }

    public void stop() {
        if (boss != null) boss.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        if (workers != null) workers.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    /** The base URL of the JSON API and the file server. */
    public String apiUrl() {
        return "https://" + host + ":" + httpPort;
    }

    /** Sends a push (flag 3) to every authenticated channel of the user, except the given device. */
    public void push(int uid, int exceptDid, int notif, MessageLite body) {
        byte[] bytes = body == null ? new byte[0] : body.toByteArray();
        for (Conn conn : conns) {
            if (conn.authed && conn.uid == uid && conn.did != exceptDid) {
                conn.write(3, notif, 0, bytes);
            }
        }
    }

    /** Sends a push to one device of a user. */
    public void pushDevice(int uid, int did, int notif, MessageLite body) {
        byte[] bytes = body == null ? new byte[0] : body.toByteArray();
        for (Conn conn : conns) {
            if (conn.authed && conn.uid == uid && conn.did == did) {
                conn.write(3, notif, 0, bytes);
            }
        }
    }

    public boolean online(int uid) {
        for (Conn conn : conns) {
            if (conn.authed && conn.uid == uid) return true;
        }
        return false;
    }

    /**
     * Runs a command as another device of a user (or another user) would send it, so that a test can
     * act for them; that device has no channel, so it gets no pushes. Returns the status (0 for success).
     */
    public int request(int uid, int did, int cmd, MessageLite req) {
        Conn conn = new Conn(null);
        conn.uid = uid;
        conn.did = did;
        conn.authed = true;
        return (Integer) dispatch(conn, cmd, req.toByteArray())[0];
    }

    /** As {@link #request}, for a test that reads the answer: its body, or null when the command failed. */
    public byte[] answer(int uid, int did, int cmd, MessageLite req) {
        Conn conn = new Conn(null);
        conn.uid = uid;
        conn.did = did;
        conn.authed = true;
        Object[] answer = dispatch(conn, cmd, req.toByteArray());
        return (Integer) answer[0] == 0 ? (byte[]) answer[1] : null;
    }

    /** A system push to the user's device, through the push service to the token it uploaded; false when that token is not current. */
    public boolean osPush(int uid, Map<String, String> data) {
        synchronized (store) {
            return FirebaseMessaging.deliver(store.account(uid).osToken, data);
        }
    }

    public static void log(String text) {
        System.out.println("[im-server] " + text);
    }

    /** Runs one request under the store's lock and returns status and body. */
    Object[] dispatch(Conn conn, int cmd, byte[] body) {
        Cmd handler = commands.get(cmd);
        try {
            if (handler == null) throw new Fail(NOT_IMPLEMENTED);
            if (!conn.authed && !openCommands.contains(cmd)) throw new Fail(401);
            MessageLite resp;
            synchronized (store) {
                resp = handler.handle(conn, body);
            }
            return new Object[]{0, resp == null ? new byte[0] : resp.toByteArray()};
        } catch (Fail fail) {
            return new Object[]{fail.code, fail.data == null ? new byte[0] : fail.data.toByteArray()};
        } catch (InvalidProtocolBufferException e) {
            return new Object[]{400, new byte[0]};
        } catch (Exception e) {
            log("command " + cmd + " failed: " + e);
            return new Object[]{500, new byte[0]};
        }
    }

    private final class FrameHandler extends SimpleChannelInboundHandler<ByteBuf> {
        private Conn conn;

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            conn = new Conn(ctx.channel());
            conns.add(conn);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            conns.remove(conn);
            if (conn.authed) {
                synchronized (store) {
                    store.lastSeen.put(conn.uid, System.currentTimeMillis());
                }
            }
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
            if (frame.readShort() != HEAD) {
                ctx.close();
                return;
            }
            byte flag = frame.readByte();
            int cmd = frame.readShort();
            int seq = frame.readInt();
            byte[] body = new byte[frame.readInt()];
            frame.readBytes(body);
            if (flag != 1) return;
            Object[] result = dispatch(conn, cmd, body);
            conn.write(2, (Integer) result[0], seq, (byte[]) result[1]);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int tcpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int apiPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        String peer = args.length > 2 ? args[2] : "im-server.local";
        ImServer server = new ImServer("127.0.0.1", peer).start(tcpPort, apiPort);
        List<String> lines = new ArrayList<>();
        lines.add("IM server listening on " + server.host + ":" + server.port + " (TLS 1.2, peer name " + peer + ")");
        lines.add("HTTP API and files on " + server.apiUrl() + "/api (http or https)");
        lines.add("trust store: -Djavax.net.ssl.trustStore=" + server.trustStore + " -Djavax.net.ssl.trustStorePassword=changeit");
        for (String line : lines) log(line);
        Thread.currentThread().join();
    }
}
