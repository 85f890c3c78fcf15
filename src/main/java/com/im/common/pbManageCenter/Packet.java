/*
 * Holds one socket frame: a fixed head marker, a one-byte flag, a command number, a sequence
 * number, a declared body length and the body bytes. Callers either fill the fields through the
 * full constructor or setters, or build an outgoing frame from a protobuf message. The message
 * constructor sets flag 1 and derives the length from the serialized bytes, leaving seq at 0.
 */
package com.im.common.pbManageCenter;

import com.google.protobuf.AbstractMessageLite;

import java.util.Arrays;

/**
 * socket包解析，非常重要
 */
public class Packet {

    /**
     * Every instance starts with the marker from PacketConstants, and only setHeadData changes it.
     */
    private short headData = PacketConstants.HEAD_DATA;

    //byte没有int解析时注意
    private byte flag;

    private short cmd;

    private int seq;

    private int contentLength;

    private byte[] content;

    /**
     * Stores contentLength exactly as given and does not compare it with content.length.
     */
    public Packet(byte flag, short cmd, int seq, int contentLength, byte[] content) {
        this.flag = flag;
        this.cmd = cmd;
        this.seq = seq;
        this.contentLength = contentLength;
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    public byte getFlag() {
        return flag;
    }

    public short getHeadData() {
        return headData;
    }

    public short getCmd() {
        return cmd;
    }

    public int getContentLength() {
        return contentLength;
    }

    public int getSeq() {
        return seq;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    public void setHeadData(short headData) {
        this.headData = headData;
    }

    public void setCmd(short cmd) {
        this.cmd = cmd;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    @Override
    public String toString() {
        return "flag = " + flag + ",seq = " + seq + ",cmd = " + cmd + ",Protocol [head_data=" + headData + ", contentLength="
                + contentLength + ", content="
                + Arrays.toString(content) + "]";
    }

    public Packet() {
        super();
    }



    /**
     * 将数据封装为Protobuf，用于往网络送
     */
    public Packet(short cmd, AbstractMessageLite msg) {
        // A null message leaves content null, so requests with no body go out empty.
        if (msg != null) {
            this.content = msg.toByteArray();
        }
        // Flag 1 matches PacketConstants.FLAG_ONE, which marks the body as protobuf.
        this.flag = 1;
        this.cmd = cmd;
        // The length is the serialized size: a 12-byte message gives 12, and no body gives 0.
        this.contentLength = content == null ? 0 : content.length;
    }


}
