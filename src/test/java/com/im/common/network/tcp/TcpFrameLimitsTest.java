package com.im.common.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.im.common.pbManageCenter.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The decoder's guards: a frame announcing more than 20 MiB or a negative length is thrown away,
 * bytes that do not start with the 0xE04A head are skipped (two at a time) until a head comes, and
 * the frames that arrive after them are read as usual.
 */
@RunWith(RobolectricTestRunner.class)
public class TcpFrameLimitsTest {

    @Test
    public void oversizedAndForeignFramesAreDroppedAndTheLinkReadsOn() {
        EmbeddedChannel link = new EmbeddedChannel(new TcpPacketDecoder());
        link.writeInbound(header(20 * 1024 * 1024 + 1).writeBytes(new byte[64]));
        assertNull(link.readInbound());
        link.writeInbound(header(-5));
        assertNull(link.readInbound());
        link.writeInbound(Unpooled.buffer().writeShort(0x1234).writeBytes(new byte[10]));
        assertNull(link.readInbound());

        link.writeInbound(header(2).writeByte('o').writeByte('k'));
        Packet packet = link.readInbound();
        assertEquals(77, packet.getSeq());
        assertEquals("ok", new String(packet.getContent()));
    }

    private static ByteBuf header(int length) {
        return Unpooled.buffer().writeShort(0xE04A).writeByte(3).writeShort(62).writeInt(77).writeInt(length);
    }
}
