/*
 * Enumerates six QR code kinds, from NONE through ADD_GROUP, with no extra data.
 */
package com.im.common.qrcode;

public enum  QRCODE_TYPE {
    NONE, PC, WEB, MOBILE, ADD_FRIEND, ADD_GROUP
}
