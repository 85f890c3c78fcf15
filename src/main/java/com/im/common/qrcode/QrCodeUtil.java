/*
 * Draws QR code bitmaps with rounded modules and rounded finder patterns, and reads QR codes and
 * barcodes back from bitmaps or image files. Encoding runs createQrCode or createQrCodeWithLogo
 * into createStyledQrCode, which turns its string options into ZXing hints and calls
 * encodeRoundedQr for the styled image. It then pads the image with addWhiteMargin and can overlay
 * a logo through addCenterLogo, and a failure anywhere on that path yields null. decodeQrFromPath
 * loads an image file, corrects its EXIF rotation and hands the bitmap to decodeQrAtPoint, which
 * can pick one of several codes by a touch point. decodeQrFromBitmap instead retries with inverted
 * luminance and then with ZBar, and the decoders share only the hint map from QrDecodeHints.
 */
package com.im.common.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;
import com.im.common.media.file.BitmapUtils;
import com.im.common.qrcode.zbar.QrDecodeHints;
import com.im.common.util.ImageConverter;
import com.im.zbar.ZBarDecoder;

import java.util.Hashtable;
import java.util.Map;

/**
 * 二维码，条码处理
 */
public class QrCodeUtil {
    /**
     * Tag passed to LogUtils by the failure logs in decodeQrFromBitmap.
     */
    private static final String TAG = "g";

    /**
     * Returns a new bitmap holding a copy of the code, a white disc of diameter w*scale at its
     * center, and the logo centered over the disc. The logo is scaled to that box shrunk by the
     * dp_12 dimension. For a 310x310 input and scale 0.22, tempW is 68, so the disc radius is 34
     * and the logo is 68 minus dp_12 pixels wide. The box must stay larger than dp_12 in both
     * directions, or createScaledBitmap gets a non-positive size and throws.
     */
    @Nullable
    private static Bitmap addCenterLogo(@Nullable Bitmap bitmap, @Nullable Bitmap centerLogo, float scale) {

        if (null == bitmap) {
            return null;
        }
        if (null == centerLogo) {
            return bitmap;
        }

        //确保大小在规定范围内 [0,1]
        if (scale < 0 || scale > 1) {
            // Out-of-range scales fall back to 0.22, the same ratio createQrCodeWithLogo passes.
            scale = 0.22f;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int tempW = (int) (w * scale);
        Bitmap tempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tempBitmap);
        // Drawing onto a fresh bitmap leaves the caller's bitmap unpainted.
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paintS = new Paint();
        paintS.setAntiAlias(true);
        paintS.setColor(Color.WHITE);
        int whiteSize = tempW / 2;
        canvas.drawCircle(w / 2, h / 2, whiteSize, paintS);

        int logoMinus = ApplicationUtil.getDimensionInt(R.dimen.dp_12);

        Bitmap newBitmapLogo = Bitmap.createScaledBitmap(centerLogo, tempW - logoMinus, (int) (h * scale) - logoMinus, true);
        // Integer halves of the leftover width and height center the scaled logo on the same point
        // as the disc.
        canvas.translate((w - newBitmapLogo.getWidth()) / 2, (h - newBitmapLogo.getHeight()) / 2);

        canvas.drawBitmap(newBitmapLogo, 0, 0, null);
        return tempBitmap;
    }

    /**
     * 是否是二维码
     */
    private static boolean isQrFormat(BarcodeFormat format) {
        // Null yields false; only BarcodeFormat.QR_CODE yields true.
        return (format != null && format.equals(BarcodeFormat.QR_CODE));
    }


    /**
     * 在图片四周加入5个像素白色边框
     */
    private static Bitmap addWhiteMargin(Bitmap oldQrCode) {
        // Null in gives null out, which lets createStyledQrCode pass along a failed encode
        // unchanged.
        if (null == oldQrCode) {
            return null;
        }
        // The border is white whatever background color the code was drawn with; a 300x300 code
        // becomes 310x310.
        int margin = 5;
        int srcWidth = oldQrCode.getWidth();
        int srcHeight = oldQrCode.getHeight();

        int dstWidth = srcWidth + margin * 2;
        int dstHeight = srcHeight + margin * 2;
        Bitmap newBM =
                Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBM);
        canvas.drawColor(Color.WHITE);
        // Shifting the canvas places the source at (5,5), so the white fill shows on all four
        // sides.
        canvas.translate(margin, margin);
        canvas.drawBitmap(oldQrCode, 0, 0, null);
        return newBM;
    }

    /**
     * 绘制圆角样式的二维码
     *
     * @param contents 二维码内容
     * @param color    {前景色, 背景色}
     * @param dst_wh   {宽, 高}
     * @param hints    编码参数
     */
    public static Bitmap encodeRoundedQr(String contents, int[] color, int[] dst_wh, Hashtable<EncodeHintType, String> hints) throws Exception {
        // A one-cell array holds the module matrix from Encoder, which has no quiet zone. The
        // drawing loops treat a module that reads 1 as dark.
        ByteMatrix[][] matrix = new ByteMatrix[1][1];
        // The error correction level comes from the hints, defaulting to Q. Encoder output has no
        // quiet zone, so the margin is added below from outputScale.
        String ecHint = hints == null ? null : hints.get(EncodeHintType.ERROR_CORRECTION);
        // An error correction hint that is not an enum constant name makes valueOf throw
        // IllegalArgumentException, which createStyledQrCode swallows and turns into a null
        // result.
        ErrorCorrectionLevel ecLevel = ecHint == null ? ErrorCorrectionLevel.Q : ErrorCorrectionLevel.valueOf(ecHint);
        matrix[0][0] = Encoder.encode(contents, ecLevel, hints).getMatrix();

        int colorDark = color[0];
        int colorLight = color[1];
        int inputWidth = matrix[0][0].getWidth();
        int inputHeight = matrix[0][0].getHeight();
        // qrWidth and qrHeight count one extra module of border on each side, and they are used
        // only to pick outputScale.
        int qrWidth = inputWidth + 2;
        int qrHeight = inputHeight + 2;

        // A target smaller than the matrix is raised to the matrix size, which keeps moduleSize at
        // one pixel or more.
        int codeWidth = Math.max(inputWidth, dst_wh[0]);
        int codeHeight = Math.max(inputHeight, dst_wh[1]);
        // The divisions are integer, so outputScale is a whole number of pixels per module.
        // Example: a 25-module matrix and a 300-pixel target give qrWidth 27 and outputScale 300 /
        // 27 = 11.
        float outputScale = Math.max(0.0f, Math.min(codeWidth / qrWidth, codeHeight / qrHeight));
        // 单个模块的像素大小
        float moduleSize = Math.min((codeWidth - outputScale * 2.0f) / inputWidth, (codeHeight - outputScale * 2.0f) / inputHeight);
        float halfModule = moduleSize / 2.0f;
        // Continuing the example, moduleSize is (300 - 22) / 25 = 11.12, so halfModule is 5.56 and
        // the truncated cornerRadius is 5, the radius of every module corner arc.
        int cornerRadius = (int) (halfModule * 1f);


        // create bitmap, background filled with the light color
        Bitmap canvasBitmap = Bitmap.createBitmap(codeWidth, codeHeight, Bitmap.Config.ARGB_8888);
        // Filling with the light color first means any cell that is never drawn reads as
        // background.
        canvasBitmap.eraseColor(colorLight);

        Canvas canvas = new Canvas(canvasBitmap);

        // vertex code shape quiet zone no need paint
        BitMatrix vertexArea = new BitMatrix(inputWidth, inputHeight);
        // Marks the three 7x7 finder patterns at top-left, top-right and bottom-left. The module
        // loop leaves their cells out, and at the end they are repainted light and redrawn as
        // rounded squares.
        vertexArea.setRegion(0, 0, 7, 7);
        vertexArea.setRegion(inputWidth - 7, 0, 7, 7);
        vertexArea.setRegion(0, inputHeight - 7, 7, 7);

        float width = inputWidth * moduleSize;
        float height = inputHeight * moduleSize;
        // Padding centers the module grid; in the example the grid is 278 pixels wide, so the
        // padding is (300 - 278) / 2 = 11 pixels per side.
        float leftPadding = (codeWidth - width) / 2.0f;
        float topPadding = (codeHeight - height) / 2.0f;

        float verBorderRight = width + leftPadding;
        float verBorderBottom = height + topPadding;

        // rectInterval is half a finder width, 3.5 modules, so 2 * rectInterval is the full
        // 7-module span used to place the top-right and bottom-left finders.
        float rectInterval = 7 * halfModule;

        // paint
        Paint paintCodeShape = new Paint();
        paintCodeShape.setColor(colorDark);
        paintCodeShape.setStyle(Paint.Style.FILL);
        paintCodeShape.setAntiAlias(true);

        Paint paintVertexOutRect = new Paint();
        paintVertexOutRect.setColor(colorDark);
        paintVertexOutRect.setStyle(Paint.Style.STROKE);
        paintVertexOutRect.setAntiAlias(true);
        // A stroke one module wide, centered half a module inside the finder edge, covers exactly
        // the finder's outer ring of modules.
        paintVertexOutRect.setStrokeWidth(moduleSize);

        // vertex inner rect
        Paint paintVertexInRect = new Paint();
        paintVertexInRect.setColor(colorDark);
        paintVertexInRect.setStyle(Paint.Style.FILL);
        paintVertexInRect.setAntiAlias(true);

        // draw code shape
        for (int row = 0; row < inputHeight; row++) {
            for (int col = 0; col < inputWidth; col++) {
                int leftCol = col - 1;
                int rightCol = col + 1;
                int topRow = row - 1;
                int bottomRow = row + 1;
                float left = leftPadding + col * moduleSize;
                float top = topPadding + row * moduleSize;
                // Each cell reaches one pixel past its right and bottom edges, so it overlaps its
                // neighbors and adjacent dark modules draw without light gaps between them.
                float right = left + moduleSize + 1;
                float bottom = top + moduleSize + 1;
                // The neighbor flags read the full matrix, finder cells included, and treat
                // positions outside the grid as light.
                boolean leftCenter = (leftCol >= 0 && matrix[0][0].get(leftCol, row) == 1);
                boolean topCenter = (topRow >= 0 && matrix[0][0].get(col, topRow) == 1);
                boolean rightCenter = (rightCol < inputWidth && matrix[0][0].get(rightCol, row) == 1);
                boolean bottomCenter = (bottomRow < inputHeight && matrix[0][0].get(col, bottomRow) == 1);

                // 当前的点
                if (matrix[0][0].get(col, row) == 1 && !vertexArea.get(col, row)) {
                    // 是否左上角
                    boolean tl = (!topCenter && !leftCenter) && !(leftCol >= 0 && topRow >= 0 && matrix[0][0].get(leftCol, topRow) == 1);
                    // 是否右上角
                    boolean tr = (!topCenter && !rightCenter) && !(rightCol < inputWidth && topRow >= 0 && matrix[0][0].get(rightCol, topRow) == 1);
                    // 是否右下角
                    boolean br = (!bottomCenter && !rightCenter) && !(rightCol < inputWidth && bottomRow < inputHeight && matrix[0][0].get(rightCol, bottomRow) == 1);
                    // 是否左下角
                    boolean bl = (!bottomCenter && !leftCenter) && !(leftCol >= 0 && bottomRow < inputHeight && matrix[0][0].get(leftCol, bottomRow) == 1);
                    // A corner is rounded only when its two side neighbors and the diagonal
                    // between them are all light. A module joined to any neighbor therefore keeps
                    // square edges toward it, and an isolated module gets four arcs and becomes a
                    // rounded dot.
                    Path path = new Path();
                    // The outline runs clockwise from the left edge, and each corner is either an
                    // arc on the oval in that corner or a plain vertex.
                    if (tl) {
                        path.moveTo(left, top + cornerRadius);
                        path.arcTo(new RectF(left, top, left + cornerRadius * 2, top + cornerRadius * 2), -180, 90, false);
                    } else {
                        path.moveTo(left, top);
                    }

                    if (tr) {
                        path.lineTo(right - cornerRadius, top);
                        path.arcTo(new RectF(right - cornerRadius * 2, top, right, top + cornerRadius * 2), -90, 90, false);

                    } else {
                        path.lineTo(right, top);
                    }

                    if (br) {
                        path.lineTo(right, bottom - cornerRadius);
                        path.arcTo(new RectF(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom), 0, 90, false);
                    } else {
                        path.lineTo(right, bottom);
                    }

                    if (bl) {
                        path.lineTo(left + cornerRadius, bottom);
                        path.arcTo(new RectF(left, bottom - cornerRadius * 2, left + cornerRadius * 2, bottom), 90, 90, false);
                    } else {
                        path.lineTo(left, bottom);
                    }

                    path.close();
                    canvas.drawPath(path, paintCodeShape);
                } else {
                    // paint border dots color
                    if (topCenter && leftCenter) {// 左上角
                        // For a light cell, or a finder cell, with two dark side neighbors meeting
                        // at a corner, this fills the wedge between the cell corner and a quarter
                        // circle. That gives the inside corner of an L-shaped dark run a concave
                        // fillet matching the convex arcs.
                        Path path = new Path();
                        path.moveTo(left, top + cornerRadius);
                        path.lineTo(left, top);
                        path.lineTo(left + cornerRadius, top);
                        // The negative sweep runs back from the top point to the left point, which
                        // closes the wedge outside the arc rather than the quarter disc inside it.
                        path.arcTo(new RectF(left, top, left + cornerRadius * 2, top + cornerRadius * 2), -90, -90, false);
                        path.close();
                        canvas.drawPath(path, paintCodeShape);
                    }
                    if (topCenter && rightCenter) {// 右上角
                        Path path = new Path();
                        path.moveTo(right - cornerRadius, top);
                        path.lineTo(right, top);
                        path.lineTo(right, top + cornerRadius);
                        path.arcTo(new RectF(right - cornerRadius * 2, top, right, top + cornerRadius * 2), 0, -90, false);
                        path.close();
                        canvas.drawPath(path, paintCodeShape);
                    }
                    if (bottomCenter && rightCenter) {// 右下角
                        Path path = new Path();
                        path.moveTo(right, bottom - cornerRadius);
                        path.lineTo(right, bottom);
                        path.lineTo(right - cornerRadius, bottom);
                        path.arcTo(new RectF(right - cornerRadius * 2, bottom - cornerRadius * 2, right, bottom), 90, -90, false);
                        path.close();
                        canvas.drawPath(path, paintCodeShape);
                    }
                    if (bottomCenter && leftCenter) {// 左下角
                        Path path = new Path();
                        path.moveTo(left + cornerRadius, bottom);
                        path.lineTo(left, bottom);
                        path.lineTo(left, bottom - cornerRadius);
                        path.arcTo(new RectF(left, bottom - cornerRadius * 2, left + cornerRadius * 2, bottom), 180, -90, false);
                        path.close();
                        canvas.drawPath(path, paintCodeShape);
                    }
                }
            }
        }

        // 扫码区域背影色设置
        paintCodeShape.setColor(colorLight);
        // Clears whatever was drawn in the finder cells before the rounded finders are painted
        // over them, including fillets and the one-pixel overlaps from modules to the left and
        // above.
        for (int row = 0; row < inputHeight; row++) {
            for (int col = 0; col < inputWidth; col++) {
                if (vertexArea.get(col, row)) {
                    float left = leftPadding + col * moduleSize;
                    float top = topPadding + row * moduleSize;
                    canvas.drawRect(left, top, left + moduleSize, top + moduleSize, paintCodeShape);
                }
            }
        }

        // Reset to dark, although the finder shapes below use their own two paints.
        paintCodeShape.setColor(colorDark);

        float rectMargin = 7 * moduleSize;
        // The finder radii scale with the 7-module span: in the example rectMargin is 77.84, so
        // the outer ring radius is 25 and the inner square radius is 5.
        int vertexOutRadius = (int) (Math.floor(rectMargin / 3));  //外圈角弧度
        int vertexInRadius = (int) (Math.floor(rectMargin / 14));  //内圈角弧度

        //顶点外圈坐标
        float lt_x1 = leftPadding + halfModule;
        float lt_y1 = topPadding + halfModule;
        // The outer ring rectangle runs from half a module to 6.5 modules, the centerline of the
        // one-module stroke.
        float br_x1 = leftPadding + 7 * halfModule * 2 - halfModule;
        float br_y1 = topPadding + 7 * halfModule * 2 - halfModule;
        RectF vertexOutRegion1 = new RectF(lt_x1, lt_y1, br_x1, br_y1);

        //顶点内圈坐标
        float lt_x2 = leftPadding + 2 * moduleSize;
        // The inner square spans modules 2 through 4, the 3x3 center of the finder.
        float lt_y2 = topPadding + 2 * moduleSize;
        float br_x2 = leftPadding + 5 * moduleSize;
        float br_y2 = topPadding + 5 * moduleSize;
        RectF vertexInRegion = new RectF(lt_x2, lt_y2, br_x2, br_y2);

        // draw vertex
        canvas.drawRoundRect(vertexInRegion, vertexInRadius, vertexInRadius, paintVertexInRect);
        canvas.drawRoundRect(vertexOutRegion1, vertexOutRadius, vertexOutRadius, paintVertexOutRect);

        // The top-right finder mirrors the top-left offsets, measured in from verBorderRight, the
        // right edge of the grid.
        RectF vertexOutRegion2 = new RectF(verBorderRight - rectInterval * 2 + halfModule, topPadding + halfModule, verBorderRight - halfModule, topPadding + rectInterval * 2 - halfModule);
        canvas.drawRoundRect(new RectF(verBorderRight - 5 * moduleSize, lt_y2, verBorderRight - 2 * moduleSize, br_y2), vertexInRadius, vertexInRadius, paintVertexInRect);
        canvas.drawRoundRect(vertexOutRegion2, vertexOutRadius, vertexOutRadius, paintVertexOutRect);

        // The bottom-left finder uses the same offsets, measured up from verBorderBottom.
        RectF vertexOutRegion3 = new RectF(leftPadding + halfModule, verBorderBottom - rectInterval * 2 + halfModule, leftPadding + rectInterval * 2 - halfModule, verBorderBottom - halfModule);
        canvas.drawRoundRect(new RectF(lt_x2, verBorderBottom - 5 * moduleSize, br_x2, verBorderBottom - 2 * moduleSize), vertexInRadius, vertexInRadius, paintVertexInRect);
        canvas.drawRoundRect(vertexOutRegion3, vertexOutRadius, vertexOutRadius, paintVertexOutRect);
        return canvasBitmap;
    }

    /**
     * 创建简体二维码
     *
     * @param code     需要生成二维码的 编码
     * @param qrWidith 生成的二维码的宽度
     */
    @Nullable
    public static Bitmap createQrCode(@Nullable String code, int qrWidith) {
        // Black on white with level H and UTF-8 and no logo; like createStyledQrCode, it returns
        // null for empty content or a non-positive width.
        return createStyledQrCode(code, qrWidith, "UTF-8", "H", "0",
                Color.BLACK, Color.WHITE, null, null, 0);
    }

    /**
     * 创建二维码 带logo
     */
    @Nullable
    public static Bitmap createQrCodeWithLogo(String content, int QR_WIDTH, @Nullable Bitmap centerLogo, float scale) {
        // Same settings as createQrCode, with the logo drawn at a fixed scale of 0.22.
        return createStyledQrCode(content, QR_WIDTH, "UTF-8", "H", "0",
                Color.BLACK, Color.WHITE, null, centerLogo, 0.22f);
    }

    /**
     * 创建二维码，可带logo
     */
    @Nullable
    public static Bitmap createStyledQrCode(@Nullable String content, int qrWidith, @Nullable String characterSet,
                                            @Nullable String errorCorrection,
                                            @Nullable String margin,
                                            @ColorInt int foregroundColor, @ColorInt int backgroundColor,
                                            @Nullable Bitmap backgroundBitmap, @Nullable Bitmap centerLogo,
                                            float scale) {

        // Empty content or a non-positive width returns null before any encoding.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (qrWidith <= 0) {
            return null;
        }
        Bitmap newBitmap = null;
        /**
         * 二维码转换参数
         */
        Hashtable<EncodeHintType, String> tmpHints = null;
        // 配置参数
        tmpHints = new Hashtable<>();
        // 设置编码字符集
        if (!TextUtils.isEmpty(characterSet)) {
            // Only non-empty options become hints; without an error correction hint,
            // encodeRoundedQr falls back to level Q.
            tmpHints.put(EncodeHintType.CHARACTER_SET, characterSet);
        }
        // 设置容错率
        if (!TextUtils.isEmpty(errorCorrection)) {
            tmpHints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
        }
        // 设置二维码边框距
        if (!TextUtils.isEmpty(margin)) {
            tmpHints.put(EncodeHintType.MARGIN, margin);
        }
        try {
            // The requested width is used for both sides. Any encoding exception is swallowed and
            // leaves newBitmap null, and the null-tolerant steps below then return null as well.
            newBitmap = encodeRoundedQr(content, new int[]{foregroundColor, backgroundColor},
                    new int[]{qrWidith, qrWidith}, tmpHints);
        } catch (Exception e) {

        }
        // 增加白边
        Bitmap addWhiteBitmap = addWhiteMargin(newBitmap);
        // The padded image replaces the bare code, so a 300-pixel request yields a 310-pixel
        // bitmap.
        if (null != addWhiteBitmap) {
            newBitmap = addWhiteBitmap;
        }

        //添加中间的LOGO
        if (null != centerLogo) {
            // The logo goes on last, so its disc is centered on the padded bitmap.
            newBitmap = addCenterLogo(newBitmap, centerLogo, scale);
        }


        return newBitmap;
    }

    /**
     * 解析二维码，条码
     * 通过bitmap的方式解析二维码、条码
     */
    public static String decodeQrFromBitmap(@NonNull Bitmap scanBitmap) {

        // A null or recycled bitmap is logged and gives null.
        if (scanBitmap == null || scanBitmap.isRecycled()) {
            LogUtils.error(TAG, "decodeQrcode: error scanBitmap == null || scanBitmap.isRecycled()");
            return null;
        }

        String resultString = null;
        LuminanceSource source = null;
        // Both ZXing attempts use this shared hint map; the ZBar attempt does not take hints.
        Map<DecodeHintType, Object> hints = QrDecodeHints.HINTS;
        int picWidth = scanBitmap.getWidth();
        int picHeight = scanBitmap.getHeight();
        int[] pixels = new int[picWidth * picHeight];
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        try {
            // 默认二维码、条形码格式检测
            scanBitmap.getPixels(pixels, 0, picWidth, 0, 0, picWidth, picHeight);

            source = new RGBLuminanceSource(picWidth, picHeight, pixels);
            Result result = null;
            // The first attempt reads the pixels as they are. A result whose text is null falls
            // through to the final null without trying the fallbacks.
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            if (result != null && null != result.getText()) {
                return result.getText();
            }

        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "decodeQrcode: exception 1, will try invert bitmap", e);

            // source stays null only when reading the pixels or building the luminance source
            // failed, and then there is nothing to invert.
            if (source == null) {
                LogUtils.error(TAG, "decodeQrcode: error source == null");
                return null;
            }

            try {
                // Inverted luminance lets codes printed light on dark decode.
                Result result = multiFormatReader.decode(new BinaryBitmap(new HybridBinarizer(source.invert())), hints);
                if (result != null && null != result.getText()) {
                    return result.getText();
                }

            } catch (Exception ee) {
                LogUtils.errorWithThrowable(TAG, "decodeQrcode: exception 2, will try invert yuv", ee);

                try {

                    // The last resort converts the ARGB pixels to NV21 and hands ZBar the frame
                    // dimensions; an empty ZBar result drops to the final null.
                    byte[] yuv = ImageConverter.argbToNv21(pixels, scanBitmap.getWidth(), scanBitmap.getHeight());

                    // YUV数据反转颜色：黑色和白色颠倒
                    ImageConverter.invertBytes(yuv);
                    ZBarDecoder decoder = new ZBarDecoder();
                    resultString = decoder.decodeRaw(yuv, scanBitmap.getWidth(), scanBitmap.getHeight());

                    if (!TextUtils.isEmpty(resultString)) {
                        return resultString;
                    }
                } catch (Exception e3) {
                    LogUtils.errorWithThrowable(TAG, "decodeQrcode: exception 3", e3);
                    return null;
                }

            }
        }
        return null;
    }


    /**
     * 解析指定路径的二维码
     *
     * @param path：待解析二维码所在的图片的文件路径
     * @return ：图片中的二维码信息
     */
    public static String decodeQrFromPath(String path) {
        // A null path or one that is not a regular file gives null. A readable image that holds no
        // code gives the empty string from decodeQrAtPoint.
        if (path != null && AppFileUtils.isRegularFile(path)) {
            Bitmap bmp = BitmapUtils.decodeScaledFile(path, 800);
            if (bmp == null) {
                return null;
            }
            //按照片的旋转角度校正
            int degree = BitmapUtils2.readExifRotation(path);
            // Only angles in (0, 360] rotate. createBitmap with the matrix returns a rotated copy,
            // so an EXIF angle of 90 turns a 600x800 bitmap into 800x600.
            if (degree <= 360 && degree > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }
            // A null point takes the first code found.
            return decodeQrAtPoint(bmp, null);
        }
        return null;
    }

    /**
     * 解析当前点对应的二维码
     *
     * @param point：当前点的坐标点。在一有多个二维码时可返回指定的二维码
     */
    public static String decodeQrAtPoint(@Nullable Bitmap bitmap, Point point) {
        // The empty string, not null, signals no bitmap, no code, or a swallowed error.
        String result = "";
        if (bitmap == null) {
            return result;
        }
        try {
            Map<DecodeHintType, Object> hints = QrDecodeHints.HINTS;
            int[] picRgb = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(picRgb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource rgbSource = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), picRgb);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbSource));
            QRCodeMultiReader reader = new QRCodeMultiReader();
            try {
                // decodeMultiple returns every QR code it finds; when there are none it throws
                // NotFoundException, which leaves the result empty.
                Result[] results = reader.decodeMultiple(binaryBitmap, hints);
                if (null != results) {
                    if (results.length > 1) {
                        if (null != point) {
                            // The point must be in the bitmap's pixel coordinates, the same space
                            // as the result points.
                            int realCodeIndex = 0;
                            //可能有多个码点。但是仅扫码指定的点对应的二维码
                            for (int i = 0; i < results.length; i++) {
                                ResultPoint[] centerPoints = results[i].getResultPoints();
                                // ZXing's QR result points begin with the bottom-left, top-left
                                // and top-right finder centers, so this tests whether the point
                                // lies between those centers. Example: with points (100,300),
                                // (100,120) and (280,120), the point (150,200) matches. If no code
                                // matches, realCodeIndex stays 0 and the first code is returned.
                                if (point.x >= centerPoints[0].getX() &&
                                        point.x <= centerPoints[2].getX()) {

                                    if (point.y >= centerPoints[1].getY() &&
                                            point.y <= centerPoints[0].getY()) {
                                        realCodeIndex = i;
                                        break;
                                    }
                                }
                            }
                            result = results[realCodeIndex].getText();
                        } else {
                            // Without a point, the first of several codes is returned.
                            result = results[0].getText();
                        }
                    } else if (results.length == 1) {
                        result = results[0].getText();
                    }
                }
            } catch (NotFoundException e) {
                LogUtils.debug(e.getLocalizedMessage());
            }
        } catch (Throwable e) {

        }

        return result;
    }

    /**
     * 二维码图像裁剪
     */
    private static BitMatrix cropBitMatrix(BitMatrix bitMatrix) {

        // find border
        int[] enclosing = bitMatrix.getEnclosingRectangle();
        // getEnclosingRectangle gives {left, top, width, height} for the set bits. The matrix
        // needs at least one set bit, since an empty matrix yields null here.
        int codeWidth = enclosing[2];
        int codeHeight = enclosing[3];

        BitMatrix newMatrix = new BitMatrix(codeWidth, codeHeight);
        newMatrix.clear();
        // row walks x across the width and col walks y down the height, matching BitMatrix.get(x,
        // y). Each set bit is shifted by the rectangle's left and top, so the copy starts at
        // (0,0).
        for (int row = 0; row < codeWidth; ++row) {
            for (int col = 0; col < codeHeight; ++col) {
                if (bitMatrix.get(row + enclosing[0], col + enclosing[1])) {
                    newMatrix.set(row, col);
                }
            }
        }
        return newMatrix;
    }

}
