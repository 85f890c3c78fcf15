/*
 * Exposes natively implemented functions from the library "DatabaseUtil", which is loaded when the
 * class initializes. DbUtil.getUserDbKey gets its database keys from generateDbPwdNormal.
 */
package com.zenlenix.database.util;

import android.graphics.Bitmap;

public class NativeUtil {
    private static NativeUtil instance = new NativeUtil();
    static {
        // Runs before any static method, so the library is loaded before getInstance returns.
        System.loadLibrary("DatabaseUtil");
    }

    public static NativeUtil getInstance() {
        return instance;
    }

    public native String generateDbPwd(int number);
    public native String generateDbPwdNormal(long number);
    public native void adjustBitmap(Bitmap bitmap);
    public native byte[] convertWaveData(short[] buffer, int bitRate);
    public native void YUVtoARBG(byte[] data, int width, int height, int[] rgbs);
    public native void YUVtoRBGA(byte[] data, int width, int height, int[] rgbs);
}
