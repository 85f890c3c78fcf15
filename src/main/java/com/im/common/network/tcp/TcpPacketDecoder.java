/*
 * Cuts the inbound byte stream into Packets. Each has a 13-byte header of head mark, flag,
 * command, sequence and content length, followed by the content. The loop decodes every whole
 * packet already buffered. A partial packet rewinds and waits for more data, and oversized or
 * invalid data empties the buffer.
 */
package com.im.common.network.tcp;

import com.zenlenix.utils.LogUtils;
import com.im.common.pbManageCenter.Packet;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * decoder Prevent sticking from being unpacked
 */

public class TcpPacketDecoder extends ByteToMessageDecoder {
    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in,
			List<Object> out) {
        while (true) {
            try {
                // 13 is 2 + 1 + 2 + 4 + 4 header bytes.
                if (in.readableBytes() < 13) {//如果没有包到头就不处理等后继数据
                    return;
                }
                // More than 20 MB (20 × 1024 × 1024) buffered discards all of it.
                if(in.readableBytes()>20971520) {//超过 20MB 的数据直接丢弃
                    in.skipBytes(in.readableBytes());
                    return;
                }
                int beginReader = in.readerIndex();//用来返回reset操作的
                in.markReaderIndex();

                short headData = in.readShort();

                // A wrong mark ends this call with its two bytes consumed, so decoding resumes two
                // bytes further on.
                if (headData != -8118) {
                    break;
                }
                byte flag = in.readByte();
                short cmdId = in.readShort();
                int seq = in.readInt();
                int contentLength = in.readInt();
                // A negative or over-20 MB length also discards the whole buffer.
                if (contentLength < 0 || contentLength > 20971520) {//长度非法或超过 20MB 的数据直接丢弃
                    in.skipBytes(in.readableBytes());
                    return;
                }
                if (in.readableBytes() < contentLength) {
                    // Rewinds to the header start. For example, with length 100 and only 60 bytes
                    // present, the whole packet is re-read once more bytes arrive.
                    in.readerIndex(beginReader);//包读取结构，等待新数据到达在处理
                    return;
                }
                byte[] datas = new byte[contentLength];
                in.readBytes(datas);
                Packet packet = new Packet(flag, cmdId, seq, contentLength,
                        datas);
                out.add(packet);
            } catch (Exception ex) {
                // Logged, and the loop tries again from the current position.
                LogUtils.logException(ex);
            }
        }
    }
}
