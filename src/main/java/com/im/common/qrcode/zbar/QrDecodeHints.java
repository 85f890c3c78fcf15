/*
 * Builds one shared hint map once when the class loads; ScanCodeActivity hands it to its
 * MultiFormatReader.
 */
package com.im.common.qrcode.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The decode hints used for QR codes and bar codes: the usual formats, UTF-8, try harder.
 */
public class QrDecodeHints {
    public static final Map<DecodeHintType, Object> HINTS;

    static {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Decoding is limited to these ten formats; other formats are not tried.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.AZTEC, BarcodeFormat.PDF_417, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Unmodifiable, so no reader can change the formats or flags that every other user of
        // HINTS shares.
        HINTS = Collections.unmodifiableMap(hints);
    }
}
