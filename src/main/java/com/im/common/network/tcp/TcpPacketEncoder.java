/*
 * Writes a Packet in the 13-byte header layout that TcpPacketDecoder reads, followed by its
 * content.
 */
package com.im.common.network.tcp;

import com.zenlenix.utils.LogUtils;
import com.im.common.pbManageCenter.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * encoder
 */

public class TcpPacketEncoder extends MessageToByteEncoder<Packet> {
    @Override
    protected void encode(ChannelHandlerContext ctx, Packet packet, ByteBuf out) throws Exception {
        try {
            out.writeShort(packet.getHeadData());
            out.writeByte(packet.getFlag());
            out.writeShort(packet.getCmd());
            out.writeInt(packet.getSeq());
            byte[] content = packet.getContent();
            // Null or empty content writes length 0 and no body.
            if (content == null || content.length == 0) {
                out.writeInt(0);
            } else {
                // The length comes from the packet, not the array, so the two must match or the
                // decoder frames the stream wrongly.
                out.writeInt(packet.getContentLength());
                out.writeBytes(packet.getContent());
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
