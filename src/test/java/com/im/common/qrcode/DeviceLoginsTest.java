package com.im.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.signal.SignalManager;
import com.im.common.dialog.NewDeviceDialog;
import com.im.common.network.tcp.TcpPacketDecoder;
import com.im.common.network.tcp.TcpPacketEncoder;
import com.im.common.network.tcp.tls.TlsContextFactory;
import com.im.common.pbManageCenter.Packet;
import com.im.setting.SettingDevicesActivity;
import com.im.user.UserConstants;
import com.zenlenix.utils.AesUtils;
import im.AuthReq;
import im.AuthResp;
import im.ConnectReq;
import im.Device;
import im.account.LinkDeviceReq;
import im.account.PrepareLinkData;
import im.notif.DeviceLinkPreparedNotif;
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
import java.net.URLEncoder;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLEngine;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.ecc.Curve;
import org.whispersystems.libsignal.ecc.ECKeyPair;
import stubs.server.ImServerRule;
import stubs.server.SignedInRule;

/**
 * Other devices' logins, one job after another in one signed-in session:
 * <ul>
 * <li>review new logins: a device newly logged in to the account (as the device list tells the app) is shown in
 * the "new login" dialog over the open app; "View" leads to the devices page;</li>
 * <li>a new login that this phone referred is a recent login: its dialog says "Your Alice account was logged in
 * on a new device";</li>
 * <li>approve another device's login by QR, with a code that is no longer valid: the confirmation screen asks the
 * server about the code's token, shows the bind failure, and OK closes it;</li>
 * <li>approve another device's login by QR: a PC client of the server asks for a link token and shows it with its
 * key as a QR code; the signed-in phone handles the scanned text, confirms on the result page, and the PC gets the
 * prepared link (notification 21), reads the account's identity from it with its key and links as a new device.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginsTest {
    @Rule public SignedInRule signedIn = new SignedInRule();
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final BlockingQueue<Packet> answers = new LinkedBlockingQueue<>();
    private final BlockingQueue<Packet> pushes = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS);
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void newLoginsAreShownAndApprovedByQr() throws Exception {
        // Job: a new login is listed, and "View" opens the devices.
        signedIn.settle();
        com.zenlenix.BaseActivity.instance = signedIn.home;
        Device tablet = Device.newBuilder().setDeviceId(2).setDeviceModel("Tab S9").setOs("Android 15")
                .setIpAddress("Berlin").setCreateTime(System.currentTimeMillis()).setTimestamp(System.currentTimeMillis()).build();
        SignalManager.getInstance(signedIn.userId).showNewLoginNotices(Collections.singletonList(tablet));

        Dialog[] shown = new Dialog[1];
        SignedInRule.waitFor("the new-login dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof NewDeviceDialog && d.isShowing()) shown[0] = d;
            return shown[0] != null;
        });
        assertEquals(signedIn.home.getString(R.string.new_login), ((TextView) shown[0].findViewById(com.dorlalor.im.R.id.tv_title)).getText().toString());
        assertEquals("Tab S9,Android 15", ((TextView) shown[0].findViewById(R.id.device_name)).getText().toString());

        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        shown[0].findViewById(R.id.btn_left).performClick();
        SignedInRule.idle();
        assertFalse(shown[0].isShowing());
        Intent next = shadowOf(signedIn.home).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(SettingDevicesActivity.class.getName(), next.getComponent().getClassName());

        // Job: a login that this phone referred is told as a recent login of the account.
        int phone;
        synchronized (signedIn.server.store) {
            phone = signedIn.server.store.account(signedIn.userId).devices.keySet().iterator().next();
        }
        SignalManager.getInstance(signedIn.userId).showNewLoginNotices(Collections.singletonList(tablet.toBuilder().setDeviceId(3).setReferer(phone).build()));
        SignedInRule.waitFor("the recent-login dialog", () -> ShadowDialog.getLatestDialog() instanceof NewDeviceDialog
                && ShadowDialog.getLatestDialog() != shown[0] && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(signedIn.home.getString(R.string.notify_recent_login_content, "Alice"),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

        // Job: an expired code shows the error.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // screens opened before
        ParseQrcodeResultActivity.start(signedIn.home, 2, "{\"type\":\"mobile\",\"uuid\":\"u-gone\",\"key\":\"k\"}", "scan");
        ParseQrcodeResultActivity page = Robolectric.buildActivity(ParseQrcodeResultActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        String failure = page.getString(R.string.bind_fail);
        SignedInRule.waitFor("the bind failure", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), failure);
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertTrue(page.isFinishing());

        // Job: the approved PC links as a new device.
        Channel pc = connect();
        call(pc, 11, ConnectReq.newBuilder().setConn(ConnectReq.ConnInfo.newBuilder().setAppId(4)).build());
        String token = AuthResp.parseFrom(call(pc, 13, AuthReq.newBuilder().setTokenAuth(AuthReq.TokenAuth.newBuilder()).build()).getContent()).getLinkToken();
        byte[] key = "0123456789abcdef0123456789abcdef".getBytes();
        String qr = URLEncoder.encode("{\"uuid\":\"" + token + "\",\"key\":\"" + Base64.encodeToString(key, Base64.NO_WRAP) + "\"}", "UTF-8");

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // screens opened before
        QrCodeHandler.parseContent(signedIn.home, qr, null, null, false);
        ParseQrcodeResultActivity pcPage = Robolectric.buildActivity(ParseQrcodeResultActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        SignedInRule.waitFor("the scan notice on the PC", () -> pushes.stream().anyMatch(p -> p.getCmd() == 22));
        signedIn.settle();
        SignedInRule.tap(ChatFixture.withText(pcPage.getWindow().getDecorView(), pcPage.getString(R.string.sign_in)));
        SignedInRule.waitFor("the prepared link on the PC", () -> pushes.stream().anyMatch(p -> p.getCmd() == 21));

        DeviceLinkPreparedNotif prepared = DeviceLinkPreparedNotif.parseFrom(pushes.stream().filter(p -> p.getCmd() == 21).findFirst().get().getContent());
        PrepareLinkData data = PrepareLinkData.parseFrom(AesUtils.decryptCbc(prepared.getCipher().toByteArray(), key, UserConstants.ENCODED_BYTES));
        assertEquals(signedIn.userId, data.getUserId());
        ECKeyPair skey = Curve.generateKeyPair();
        byte[] pk = skey.getPublicKey().serialize();
        byte[] sign = Curve.calculateSignature(new IdentityKeyPair(data.getIkeyPair().toByteArray()).getPrivateKey(), pk);
        Packet linked = call(pc, 27, LinkDeviceReq.newBuilder().setLinkToken(token).setLinkCode(data.getLinkCode()).setUserId(data.getUserId())
                .setInviterDeviceId(data.getInviterDeviceId()).setSkeyPk(ByteString.copyFrom(pk)).setSkeySign(ByteString.copyFrom(sign)).build());
        assertEquals(0, linked.getCmd());
        synchronized (signedIn.server.store) {
            assertEquals(2, signedIn.server.store.account(signedIn.userId).devices.size());
        }
    }

    private Channel connect() throws Exception {
        SSLEngine engine = TlsContextFactory.getContext(ImServerRule.PEER).createSSLEngine();
        engine.setUseClientMode(true);
        engine.setEnabledProtocols(new String[]{"TLSv1.2"});
        Channel channel = new Bootstrap().group(group).channel(NioSocketChannel.class).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                ch.pipeline().addLast(new SslHandler(engine), new TcpPacketEncoder(), new TcpPacketDecoder(), new SimpleChannelInboundHandler<Packet>() {
                    @Override
                    protected void channelRead0(ChannelHandlerContext ctx, Packet packet) {
                        (packet.getFlag() == 3 ? pushes : answers).add(packet);
                    }
                });
            }
        }).connect(signedIn.server.host, signedIn.server.port).sync().channel();
        channel.pipeline().get(SslHandler.class).handshakeFuture().sync();
        return channel;
    }

    private Packet call(Channel channel, int cmd, AbstractMessageLite body) throws InterruptedException {
        Packet packet = new Packet((short) cmd, body);
        packet.setSeq(cmd);
        channel.writeAndFlush(packet);
        Packet answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        return answer;
    }
}
