/*
 * Shared frame constants: the head marker every Packet starts with, the auth command, a 20 MiB
 * body cap and the flag values.
 */
package com.im.common.pbManageCenter;

public class PacketConstants {

    public static final short HEAD_DATA = (short) 0xe04a;

    public static final int CMD_AUTH = 13;

    //最大content长度
    public static final int MAX_CONTENT_LENGTH = 20 * 1024 * 1024;

    //byte先都转成int
    public static final int FLAG_ONE = 1;//protobuf
    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;


}
