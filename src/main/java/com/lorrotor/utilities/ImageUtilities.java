/*
 * Image helpers: native entry points for blurring, WebP/WebM tools and YUV frame conversion, plus
 * Java code for hex keys, rounded-rect paths, downscaled blurs, pixelated "mosaic" drawing and
 * file-type sniffing. The blur path runs blurWithLimit into blurWallpaper, which scales the source
 * into a new bitmap and hands it to the native stackBlurBitmap. Text mosaics render a Layout into
 * a temporary bitmap and pass it to the coordinate-based drawMosaic. Every mosaic drawer shares
 * the one static mosaicPaint and overwrites its color per tile, so concurrent calls interfere.
 * isLottieFile depends on isCompress to choose between gzip and raw reading.
 */
package com.lorrotor.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.Layout;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class ImageUtilities {
  /**
   * Shared by all mosaic methods; after any call its color is that of the last tile drawn.
   */
  private final static Paint mosaicPaint = new Paint();

  public native static void blurBitmap(Object bitmap, int radius, int unpinSet, int width, int height, int step);

  public native static void stackBlurBitmap(Bitmap bitmap, int radius);

  public native static void cwebp(String[] argv);

  public native static void dwebp(String[] argv);

  public native static void gifWebp(String[] argv);

  public native static void transWebm(String[] argv);

  public native static void animDump(String[] argv);

  public native static void imgWebp(String[] argv);

  public native static void NV21ToI420(byte[] src_frame, int width, int height, byte[] dst_frame);

  public native static void I420ToNV21(byte[] src_i420_data, int width, int height, byte[] dst_nv21_data);

  public native static void compressNv21(byte[] data, int width, int height, byte[] output, int newWidth, int newHeight, int rotate, int nRotationDegreeFromCamera, boolean flip);

  public native static void rotateI420(byte[] data, int width, int height, byte[] output, int degree);

  public native static void scaleI420(byte[] data, int srcWidth, int srcHeight, byte[] dstData, int dstWidth, int dstHeight, int dstLeft);


  /**
   * Uppercase hex digits indexed by a 4-bit nibble value.
   */
  protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

  /**
   * Encodes only the first length bytes, two chars each, so length must not exceed bytes.length;
   * e.g. {0x0A, 0xFF} with length 2 gives "0AFF". A null array yields "".
   */
  public static String bytesToHex(byte[] bytes, int length) {
    if (bytes == null) {
      return "";
    }
    char[] hexChars = new char[length * 2];
    for ( int j = 0; j < length; j++ ) {
      // Masking turns a negative byte into 0..255, so (byte) -1 becomes 255 and then "FF" rather
      // than indexing with a negative value.
      final int v = bytes[j] & 0xFF;
      hexChars[j * 2] = hexArray[v >>> 4];
      hexChars[j * 2 + 1] = hexArray[v & 0x0F];
    }
    return new String(hexChars);
  }

  /**
   * Key is the hex of at most sideThreshold leading bytes plus the count used; 3 bytes with
   * threshold 5 clamp to 3 and give "<hex>_3". A null array throws on bytes.length.
   */
  public static String hexToKey(byte[] bytes, int sideThreshold) {
    if (bytes.length < sideThreshold) {
      sideThreshold = bytes.length;
    }
    return bytesToHex(bytes, sideThreshold) + "_" + sideThreshold;
  }

  /**
   * Shifts each value inward by the centering margin between original and view size; values not
   * above the margin become 0. E.g. oriW = toViewW = 100, oriH = 100, toViewH = 140 gives middleH
   * 20, so {10, 30} becomes {0, 10}. Equal sizes copy the input unchanged.
   */
  public static int[] calculateRadius(int[] rect, int oriW, int oriH, int toViewW, int toViewH) {
    int[] resultRect = new int[rect.length];
    for (int i = 0; i < rect.length; i++) {
      resultRect[i] = 0;
    }
    int middleW = (toViewW - oriW) / 2;
    int middleH = (toViewH - oriH) / 2;
    if (toViewW == oriW && toViewH != oriH) {
      for (int i = 0; i < resultRect.length; i++) {
        if (middleH < rect[i]) {
          resultRect[i] = rect[i] - middleH;
        }
      }
    }
    if (toViewW != oriW && toViewH == oriH) {
      for (int i = 0; i < resultRect.length; i++) {
        if (middleW < rect[i]) {
          resultRect[i] = rect[i] - middleW;
        }
      }
    }
    // Both sides differ: wide images use the vertical margin, others the horizontal one; oriW 300,
    // oriH 100 passes 300 > 150, so middleH applies.
    if (toViewW != oriW && toViewH != oriH) {
      for (int i = 0; i < resultRect.length; i++) {
        if (oriW > oriH * 1.5f) {
          if (middleH < rect[i]) {
            resultRect[i] = rect[i] - middleH;
          }
        } else {
          if (middleW < rect[i]) {
            resultRect[i] = rect[i] - middleW;
          }
        }
      }
    }
    if (toViewW == oriW && toViewH == oriH) {
      System.arraycopy(rect, 0, resultRect, 0, resultRect.length);
    }
    return resultRect;
  }

  public static void createPath(Path path, Rect rect, int w, int h, float... rad) {
    createPath(path, rect.left, rect.top, rect.right, rect.bottom, w, h, rad);
  }

  /**
   * Null radii append a plain rectangle and one radius appends a uniform rounded rectangle, both
   * onto whatever the path already holds; only the per-corner branch rewinds first, which replaces
   * earlier contours.
   */
  public static void createPath(Path path, int x1, int y1, int x2, int y2, int w, int h, float... rad) {
    if (rad == null) {
      path.addRect(x1, y1, x2, y2, Path.Direction.CW);
      return;
    }
    if (rad.length == 1) {
      path.addRoundRect(x1, y1, x2, y2, rad[0], rad[0], Path.Direction.CW);
      return;
    }
    path.rewind();
    // Path expects eight values here: an x/y radius pair per corner, starting top-left and going
    // clockwise.
    path.addRoundRect(x1, y1, x2, y2, rad, Path.Direction.CW);
    path.close();
  }

  /**
   * Expands four corner radii into x/y pairs, e.g. {4, 8, 0, 0} becomes {4, 4, 8, 8, 0, 0, 0, 0};
   * a null or single value leaves the path untouched.
   */
  public static void createPath(Path path, Rect rect, int w, int h, int... rad) {
    if (rad == null || rad.length <= 1) {
      return;
    }
    float[] radii = new float[]{rad[0], rad[0], rad[1], rad[1], rad[2], rad[2], rad[3], rad[3]};
    createPath(path, rect, w, h, radii);
  }

  /**
   * Same expansion as the Rect overload, delegating with zero width and height.
   */
  public static void createPath(Path path, int x1, int y1, int x2, int y2, int... rad) {
    if (rad == null || rad.length <= 1) {
      return;
    }
    float[] radii = new float[]{rad[0], rad[0], rad[1], rad[1], rad[2], rad[2], rad[3], rad[3]};
    createPath(path, x1, y1, x2, y2, 0, 0, radii);
  }

  /**
   * Fills the rectangle from the origin to (bitmapSize, blurSize) on bitmap with blur drawn
   * unscaled at the origin; CLAMP repeats blur's edge pixels past its bounds.
   */
  public static void transform(@NonNull Bitmap bitmap, @NonNull Bitmap blur, int bitmapSize, int blurSize) {
    Canvas canvas = new Canvas(bitmap);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(blur, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    canvas.drawRect(0, 0, bitmapSize, blurSize, paint);
  }

  @NonNull
  public static Bitmap blurWallpaper(@NonNull Bitmap bitmap, int blurRadius) {
    return blurWallpaper(bitmap, blurRadius, false);
  }

  /**
   * With ignore set the copy keeps the source size; otherwise the longer side becomes 450 and the
   * other keeps the aspect ratio, e.g. 1080x1920 gives round(253.125) = 253, so 253x450, and a
   * square goes to 450x450. The source is drawn filtered into the new bitmap and the blur runs on
   * that copy, leaving the source unchanged.
   */
  public static Bitmap blurWallpaper(@NonNull Bitmap bitmap, int blurRadius, boolean ignore) {
    Bitmap blurBitmap;
    if (ignore) {
      blurBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    } else {
      int maxPixelsHD = 450;
      if (bitmap.getHeight() > bitmap.getWidth()) {
        blurBitmap = Bitmap.createBitmap((int) Math.round(bitmap.getWidth() * maxPixelsHD / (float) bitmap.getHeight()), maxPixelsHD, Bitmap.Config.ARGB_8888);
      } else {
        blurBitmap = Bitmap.createBitmap(maxPixelsHD, (int) Math.round(bitmap.getHeight() * maxPixelsHD / (float) bitmap.getWidth()), Bitmap.Config.ARGB_8888);
      }
    }
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Rect dstRect = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
    Canvas blurCanvas = new Canvas(blurBitmap);
    blurCanvas.drawBitmap(bitmap, null, dstRect, bitmapPaint);
    stackBlurBitmap(blurBitmap, blurRadius);
    return blurBitmap;
  }

  /**
   * Radius becomes min(max(shorter side / 4, 2), radius) at full size; 400x300 with radius 25
   * gives min(75, 25) = 25, and a 6x6 source floors at 2 before the cap.
   */
  public static Bitmap blurWithLimit(@NonNull Bitmap src, int radius) {
    int sampleSize = Math.min(src.getWidth(), src.getHeight()) / 4;
    if (sampleSize < 2) {
      sampleSize = 2;
    }
    sampleSize = Math.min(sampleSize, radius);
    return blurWallpaper(src, sampleSize, true);
  }

  public static void drawMosaic(@NonNull Canvas canvas, @NonNull Layout textLayout, @ColorInt int background) {
    drawMosaic(canvas, textLayout, background, 12);
  }

  /**
   * The text is rasterized over an opaque background so transparent areas sample the background
   * color, then pixelated at full scale (shift 0) at the canvas origin. The temporary bitmap is
   * recycled afterwards because the tiles only copy sampled colors.
   */
  public static void drawMosaic(@NonNull Canvas canvas, @NonNull Layout textLayout, @ColorInt int background, int size) {
    final Bitmap bitmap = Bitmap.createBitmap(textLayout.getWidth(), textLayout.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas newCanvas = new Canvas(bitmap);
    mosaicPaint.setColor(background);
    newCanvas.drawRect(0, 0, textLayout.getWidth(), textLayout.getHeight(), mosaicPaint);
    textLayout.draw(newCanvas);
    drawMosaic(canvas, bitmap, 0, 0, textLayout.getWidth(), textLayout.getHeight(), 0, size);
    bitmap.recycle();
  }

  /**
   * Maps a grid over width x height back onto the bitmap by ratio; a 200-wide bitmap at width 100
   * gives scaleX 2, so xi 12 samples x 24. Tiles are centered on grid points, so with size 12 the
   * first tile spans -6..6, and an odd size like 5 gives halfPoint 2 and 1-pixel gaps.
   */
  public static void drawMosaic(@NonNull Canvas canvas, @NonNull Bitmap bitmap, int width, int height, int size) {
    // Sample the bitmap scaled to the target area
    float scaleX = bitmap.getWidth() * 1.0f / width;
    float scaleY = bitmap.getHeight() * 1.0f / height;
    int halfPoint = size >> 1;
    for (int xi = 0; xi < width; xi += size) {
      for (int yi = 0; yi < height; yi += size) {
        int pixel = bitmap.getPixel(Math.round(xi * scaleX), Math.round(yi * scaleY));
        mosaicPaint.setColor(pixel);
        canvas.drawRect(xi - halfPoint, yi - halfPoint, xi + halfPoint, yi + halfPoint, mosaicPaint);
      }
    }
  }

  /**
   * The bitmap is the canvas area shrunk by 2^sp, so canvas point (x + xi) samples pixel (x + xi)
   * >> sp, clamped to the last column or row; sp 1, x 10, xi 12 samples column 11. Tiles land at
   * their canvas positions offset by x and y.
   */
  public static void drawOffsetMosaic(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int sp, int size) {
    int halfPoint = size >> 1;
    for (int xi = 0; xi < w; xi += size) {
      for (int yi = 0; yi < h; yi += size) {
        int lab = Math.min(bitmap.getWidth() - 1, (Math.round(x + xi)) >> sp);
        int lab2 = Math.min(bitmap.getHeight() - 1, (Math.round(y + yi)) >> sp);
        int pixel = bitmap.getPixel(lab, lab2);
        mosaicPaint.setColor(pixel);
        canvas.drawRect(x + xi - halfPoint, y + yi - halfPoint, x + xi + halfPoint, y + yi + halfPoint, mosaicPaint);
      }
    }
  }

  /**
   * Samples like drawOffsetMosaic but draws tiles relative to the origin, so the area starting at
   * (x, y) appears at the canvas top-left.
   */
  public static void drawMosaic(Canvas canvas, Bitmap bitmap, int x, int y, int w, int h, int sp, int size) {
    int halfPoint = size >> 1;
    for (int xi = 0; xi < w; xi += size) {
      for (int yi = 0; yi < h; yi += size) {
        int lab = Math.min(bitmap.getWidth() - 1, (Math.round(x + xi)) >> sp);
        int lab2 = Math.min(bitmap.getHeight() - 1, (Math.round(y + yi)) >> sp);
        int pixel = bitmap.getPixel(lab, lab2);
        mosaicPaint.setColor(pixel);
        canvas.drawRect(xi - halfPoint, yi - halfPoint, xi + halfPoint, yi + halfPoint, mosaicPaint);
      }
    }
  }

  /**
   * Needs a full 32-byte read with the four-byte header signature, then checks the first element
   * the code treats as DocType; short files, a wrong size byte, other content or any exception all
   * give false.
   */
  public static boolean isWebmSticker(String path) {
    RandomAccessFile inputFile = null;
    try {
      inputFile = new RandomAccessFile(path, "r");
      byte[] header = new byte[32];
      if (32 != inputFile.read(header, 0, 32) || (header[0] & 0xff) != 0x1A || (header[1] & 0xff) != 0x45 || (header[2] & 0xff) != 0xDF || (header[3] & 0xff) != 0xA3) {
        return false;
      }
      boolean idFind = false;
      // The first DocType element decides whether this is a webm file
      for (int i = 4; i + 1 < header.length; i++) {
        if ((header[i] & 0xff) == 0x42 && (header[i + 1] & 0xff) == 0x82) {
          // If the DocType payload runs past the buffer (i 26 or more), the buffer grows to i + 7
          // and the missing bytes come from the current file position, right after the 32 already
          // read; i 28 reads 3 more.
          if (i + 6 >= header.length) {
            byte[] extended = new byte[i + 7];
            System.arraycopy(header, 0, extended, 0, header.length);
            int missing = extended.length - header.length;
            if (missing != inputFile.read(extended, header.length, missing)) {
              return false;
            }
            header = extended;
          }
          // Masking drops the one-byte size marker bit, so 0x84 reads as a payload length of 4.
          if ((header[i + 2] & 0x7f) != 0x04) {
            return false;
          }
          if ((header[i + 3] & 0xff) == 0x77 && (header[i + 4] & 0xff) == 0x65 && (header[i + 5] & 0xff) == 0x62 && (header[i + 6] & 0xff) == 0x6D) {
            idFind = true;
          }
          break;
        }
      }
      return idFind;
    } catch (Exception e) {
      Utilities.e(e);
    } finally {
      if (inputFile != null) {
        try {
          inputFile.close();
        } catch (Exception e) {
          Utilities.e(e);
        }
      }
    }
    return false;
  }

  /**
   * Line breaks are dropped, so "a\nb" comes back as "ab". A null file or any read or gzip failure
   * returns "" and discards partial text.
   */
  public static String decompressGzip(File fileIn) {
    StringBuilder outStr = new StringBuilder();
    if (fileIn == null) {
      return "";
    }
    try (GZIPInputStream gis = new GZIPInputStream(new FileInputStream(fileIn))) {
      try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8))) {
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          outStr.append(line);
        }
      }
    } catch (Exception e) {
      return "";
    }
    return outStr.toString();
  }

  public static boolean isLottieFile(@Nullable String fileName) {
    if (TextUtils.isEmpty(fileName)) {
      return false;
    }
    String path = fileName.replace("file://", "");
    File file = new File(path);
    boolean compress = isCompress(file);
    if (compress) {
      try (GZIPInputStream gis = new GZIPInputStream(new FileInputStream(file))) {
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8))) {
          String line = bufferedReader.readLine();
          if (!TextUtils.isEmpty(line) && line.contains("tgs")) {
            return true;
          }
        }
      } catch (Exception e) {
        return false;
      }
    } else {
      if (file.exists() && file.isFile()) {
        FileInputStream fis = null;
        try {
          fis = new FileInputStream(file);
          byte[] buf = new byte[30];
          // Only a full 10-byte read is examined, so shorter files return false; the rest of the
          // 30-byte buffer stays zero and decodes as NUL characters.
          if (10 == fis.read(buf, 0, 10)) {
            String line = new String((buf));
            return line.contains("tgs");
          }
        } catch (Exception e) {
          Utilities.e(e);
        } finally {
          if (fis != null) {
            try {
              fis.close();
            } catch (Exception e) {
              Utilities.e(e);
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Fewer than two bytes makes readFully throw, and a missing file fails on open; both are logged
   * and return false.
   */
  public static boolean isCompress(File file) {
    RandomAccessFile raf = null;
    boolean zip = false;
    try {
      raf = new RandomAccessFile(file, "r");
      byte[] buffer = new byte[4];
      raf.readFully(buffer, 0, 2);
      // gzip magic number
      if (buffer[0] == (byte) 0x1f && buffer[1] == (byte) 0x8b) {
        zip = true;
      }
    } catch (Exception e) {
      Utilities.e(e);
    } finally {
      if (raf != null) {
        try {
          raf.close();
        } catch (Exception e) {
          Utilities.e(e);
        }
      }
    }
    return zip;
  }
}
