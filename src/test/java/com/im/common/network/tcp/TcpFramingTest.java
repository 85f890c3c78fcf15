/*
 * Encodes two packets with TcpPacketEncoder, gathers every outbound buffer into one wire buffer,
 * and feeds that buffer to TcpPacketDecoder in two uneven pieces. The decoder must hold back a
 * partial frame and then yield both packets with their fields intact. The asserts pin the header
 * at 13 bytes, with 0xE04A at offset 0 and the body length as an int at offset 9.
 */
package com.im.common.network.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.im.common.pbManageCenter.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TcpFramingTest {

    @Test
    public void packetsCrossTheWireInThirteenByteFramesWhateverTheChunking() {
        EmbeddedChannel sender = new EmbeddedChannel(new TcpPacketEncoder());
        byte[] body = "hello".getBytes();
        sender.writeOutbound(new Packet((byte) 1, (short) 45, 7, body.length, body));
        // Null content with length 0 exercises a frame that is header only, 13 bytes on the wire,
        // which accounts for the second 13 in the size check.
        sender.writeOutbound(new Packet((byte) 2, (short) 0, 8, 0, null));
        ByteBuf wire = Unpooled.buffer();
        // Each chunk is released after it is copied, since readOutbound hands ownership of the
        // buffer to the caller.
        for (ByteBuf chunk; (chunk = sender.readOutbound()) != null; chunk.release()) {
            wire.writeBytes(chunk);
        }
        assertEquals(13 + body.length + 13, wire.readableBytes());
        assertEquals((short) 0xE04A, wire.getShort(0));
        assertEquals(body.length, wire.getInt(9));

        EmbeddedChannel receiver = new EmbeddedChannel(new TcpPacketDecoder());
        // Ten bytes end inside the first 13-byte header, so no packet may come out yet;
        // readRetainedSlice advances wire past them and leaves the rest for the second write.
        receiver.writeInbound(wire.readRetainedSlice(10));
        assertNull(receiver.readInbound());
        receiver.writeInbound(wire);

        Packet first = receiver.readInbound();
        assertEquals(1, first.getFlag());
        assertEquals(45, first.getCmd());
        assertEquals(7, first.getSeq());
        assertArrayEquals(body, first.getContent());
        Packet second = receiver.readInbound();
        assertEquals(2, second.getFlag());
        assertEquals(8, second.getSeq());
        assertEquals(0, second.getContentLength());
        assertNull(receiver.readInbound());
    }
}
