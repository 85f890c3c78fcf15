/*
 * Runs two clients against the IM server replacement over TLS, using the app's own TLS context and
 * packet framing, and checks that a text sent by one new account reaches the other as a push. Each
 * Client opens a Netty channel on the shared one-thread event loop, waits for the handshake and
 * sorts incoming packets into a response queue or a push queue by their flag. call numbers each
 * request with a rising seq and takes the next response, which must carry that seq; push drains
 * pushes until one has the wanted command. signUp drives connect, code, check, create and auth in
 * that order, reading the sent code straight from the server's store.
 */
package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.AbstractMessageLite;
import com.im.common.network.tcp.TcpPacketDecoder;
import com.im.common.network.tcp.TcpPacketEncoder;
import com.im.common.network.tcp.tls.TlsContextFactory;
import com.im.common.pbManageCenter.Packet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;

import im.AuthReq;
import im.ConnectReq;
import im.Message;
import im.account.CheckAccountReq;
import im.account.CreateAccountReq;
import im.account.CreateAccountResp;
import im.account.SendCodeReq;
import im.chat.SendMessageReq;
import im.notif.MessageCreatedNotif;
import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.ssl.SslHandler;

/** The server through the app's own TLS check and framing (TlsContextFactory, TcpPacketEncoder/Decoder). */
@RunWith(RobolectricTestRunner.class)
public class ImServerTest {
    /**
     * The rule starts a fresh server on a free loopback port before each test and stops it after;
     * both clients connect to its host and port.
     */
    @Rule
    public final ImServerRule rule = new ImServerRule();
    /**
     * One event-loop thread serves both channels; the inbound handlers run on it and hand packets
     * to the test thread through the blocking queues.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    /**
     * The pure-Java provider, which needs no native library.
     */
    private final Curve25519 curve = Curve25519.getInstance(Curve25519.JAVA);

    @After
    public void tearDown() {
        // No quiet period and a one-second cap, instead of Netty's default quiet period.
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    @Test
    public void twoNewAccountsExchangeATextMessageThroughThePush() throws Exception {
        Client alice = new Client();
        Client bob = new Client();
        // Each client signs up its own phone with a fresh identity key pair; the two user IDs then
        // name the private dialog.
        int a = alice.signUp("5550001", curve.generateKeyPair());
        int b = bob.signUp("5550002", curve.generateKeyPair());

        Message text = Message.newBuilder().setDialogId(Store.privateDialogId(a, b)).setClientMessageId("m1")
                .setContent(ByteString.copyFromUtf8("hello bob")).build();
        // Command 65 sends the message; throughout this test a response whose cmd is 0 counts as
        // success.
        assertEquals(0, alice.call(65, SendMessageReq.newBuilder().setMessage(text).build()).getCmd());

        // Command 62 carries a MessageCreatedNotif; the server is expected to number the dialog's
        // first message 1 and fill in Alice's user ID as sender.
        Message received = MessageCreatedNotif.parseFrom(bob.push(62).getContent()).getMessage();
        assertEquals("hello bob", received.getContent().toStringUtf8());
        assertEquals(a, received.getSender());
        assertEquals(1, received.getMessageId());
    }

    private final class Client {
        final Channel channel;
        final BlockingQueue<Packet> responses = new LinkedBlockingQueue<>();
        final BlockingQueue<Packet> pushes = new LinkedBlockingQueue<>();
        /**
         * Only the test thread touches seq; call pre-increments it, so the first request carries
         * 1.
         */
        int seq;

        Client() throws Exception {
            // The engine comes from the app's factory for PEER, the name the rule gives the
            // server's certificate.
            SSLEngine engine = TlsContextFactory.getContext(ImServerRule.PEER).createSSLEngine();
            engine.setUseClientMode(true);
            engine.setEnabledProtocols(new String[]{"TLSv1.2"});
            channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) {
                    // SslHandler sits first, so the encoder's bytes are encrypted on the way out
                    // and the decoder gets plain bytes on the way in.
                    ch.pipeline().addLast(new SslHandler(engine), new TcpPacketEncoder(), new TcpPacketDecoder(),
                            new SimpleChannelInboundHandler<Packet>() {
                                // Flag 3 marks a server push; every other packet goes to the
                                // response queue.
                                @Override
                                protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
                                    (packet.getFlag() == 3 ? pushes : responses).add(packet);
                                }
                            });
                }
            }).connect(rule.server.host, rule.server.port).sync().channel();
            // connect().sync() returns once TCP is up; waiting for the handshake makes a failed
            // certificate check fail here rather than in the first call.
            channel.pipeline().get(SslHandler.class).handshakeFuture().sync();
        }

        /**
         * Takes the next response from the queue rather than searching by seq, so a late or extra
         * response fails the seq check: with seq at 2, the call sends 3 and must get 3 back.
         */
        Packet call(int cmd, AbstractMessageLite body) throws InterruptedException {
            Packet packet = new Packet((short) cmd, body);
            packet.setSeq(++seq);
            channel.writeAndFlush(packet);
            Packet response = responses.poll(10, TimeUnit.SECONDS);
            assertNotNull(response);
            assertEquals(seq, response.getSeq());
            return response;
        }

        Packet push(int notif) throws InterruptedException {
            // Pushes with other commands are dropped; each poll waits up to 10 s, so the loop
            // gives up only after that long without any push.
            for (Packet packet; (packet = pushes.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (packet.getCmd() == notif) return packet;
            }
            throw new AssertionError("no push " + notif);
        }

        /** The sign-up steps of the login screens: code, check, create (with the device's keys), then auth. */
        int signUp(String phone, Curve25519KeyPair identity) throws Exception {
            // Connect's answer isn't checked, but taking it off the queue keeps the next responses
            // in step with their seq.
            call(11, ConnectReq.getDefaultInstance());
            assertEquals(0, call(21, SendCodeReq.newBuilder().setCountryCode("+1").setPhone(phone).build()).getCmd());
            // Codes are keyed by country code, a space and the phone, as in "+1 5550001".
            String code = rule.server.store.codes.get("+1 " + phone);
            assertEquals(0, call(22, CheckAccountReq.newBuilder().setCountryCode("+1").setPhone(phone).setCode(code).build()).getCmd());
            // The signed pre-key: its typed public half is signed with the identity private key
            // and sent with the account.
            Curve25519KeyPair signed = curve.generateKeyPair();
            byte[] signedPublic = withType(signed.getPublicKey());
            CreateAccountReq.Builder create = CreateAccountReq.newBuilder().setCode(code).setName(phone).setCountryCode("+1").setPhone(phone)
                    .setIkeyPk(ByteString.copyFrom(withType(identity.getPublicKey())));
            // skey_pk and skey_sign are set through the message descriptor by field name.
            Descriptors.Descriptor type = create.getDescriptorForType();
            create.setField(type.findFieldByName("skey_pk"), ByteString.copyFrom(signedPublic));
            create.setField(type.findFieldByName("skey_sign"), ByteString.copyFrom(curve.calculateSignature(identity.getPrivateKey(), signedPublic)));
            Packet created = call(23, create.build());
            assertEquals(0, created.getCmd());
            // The response gives the user ID, device ID and signed-key version that the auth
            // request needs.
            CreateAccountResp account = CreateAccountResp.parseFrom(created.getContent());
            int uid = account.getUser().getUserId();
            long now = System.currentTimeMillis();
            // The signed text is uid, device ID and time joined by dots in UTF-8 (uid 7, device 3,
            // time 1000 give "7.3.1000"), signed with the pre-key, not the identity key.
            byte[] sign = curve.calculateSignature(signed.getPrivateKey(), (uid + "." + account.getDeviceId() + "." + now).getBytes(StandardCharsets.UTF_8));
            AuthReq auth = AuthReq.newBuilder().setSignAuth(AuthReq.SignAuth.newBuilder().setUserId(uid).setDeviceId(account.getDeviceId())
                    .setSkeyVer(account.getSkeyVer()).setTimestamp(now).setSign(ByteString.copyFrom(sign))).build();
            assertEquals(0, call(13, auth).getCmd());
            return uid;
        }
    }

    /**
     * Puts type byte 5 before the 32-byte Curve25519 public key, giving the 33 bytes sent as
     * ikey_pk and skey_pk.
     */
    private static byte[] withType(byte[] key) {
        byte[] typed = new byte[33];
        typed[0] = 5;
        System.arraycopy(key, 0, typed, 1, 32);
        return typed;
    }
}
