package com.im.chat.chathistorycontent.imagebrowse.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a JPEG's header for the quality (0-100) it was saved at, from its luminance quantization table
 * measured against the standard table that encoders scale by quality. Files that are not JPEG, or have
 * no table, count as 100.
 */
public class ImageExifReader {

    private static final int[] STD_LUMINANCE = {
            16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
            14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
            18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
            49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99};

    /** The source quality that the size estimates start from (ImageSizeEstimator reads it under this name). */
    public int getOrientation(File file) {
        return readQuality(file);
    }

    public int readQuality(File file) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readUnsignedShort() != 0xFFD8) {
                return 100;
            }
            while (true) {
                int marker = in.readUnsignedShort();
                if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || marker == 0xFFD9) {
                    return 100;
                }
                int length = in.readUnsignedShort() - 2;
                if (marker != 0xFFDB) {
                    in.skipBytes(length);
                    continue;
                }
                int info = in.readUnsignedByte();
                boolean sixteenBit = (info >> 4) != 0;
                long sum = 0;
                long std = 0;
                for (int i = 0; i < 64; i++) {
                    sum += sixteenBit ? in.readUnsignedShort() : in.readUnsignedByte();
                    std += STD_LUMINANCE[i];
                }
                double scale = 100.0 * sum / std;
                int quality = (int) Math.round(scale <= 100 ? (200 - scale) / 2 : 5000 / scale);
                return Math.max(1, Math.min(100, quality));
            }
        } catch (IOException e) {
            return 100;
        }
    }
}
