/*
 * Makes smaller copies of chat images (thumbnail, compressed, preview and send versions) and tiny
 * encoded byte previews, and also reads video metadata and formats durations and file sizes. Most
 * file-producing methods build a cache file name from buildCacheKey inside a per-conversation type
 * directory from FilePathUtils. They return that file when it already has content, and otherwise
 * decode a scaled bitmap through loadBitmap, loadSampledBitmap or the Glide variant, each of which
 * also turns the bitmap upright from EXIF. Callers mostly encode PNG sources as PNG and everything
 * else as JPEG or WEBP. compressBitmapToBytes, saveBitmapToFile and writeBitmapToFile recycle the
 * bitmap handed to them on their normal paths, so callers must not use it afterwards. When a write
 * fails, callers usually get the source file back.
 */
package com.im.chat.chatwindow.helper.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Size;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.bumptech.glide.Glide;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageExifReader;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageSizeEstimator;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.common.media.MediaEntity;
import com.im.common.media.file.FilePathUtils;
import com.lorrotor.ApplicationLoader;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

/**
 * 图片处理工具类
 */
public class ChatImageUtils {

    /**
     * Log tag used by copyPhotoFileToJpeg.
     */
    private static final String TAG = "e";

    /**
     * Pixel limit used by getCompressedImageFile and getCachedThumbnail. It is also appended to
     * the compressed copy's file name, so changing it means earlier compressed files are no longer
     * found.
     */
    private static final int MAX_DIMENSION = 640;
    /**
     * Appended to the cache key by buildThumbnailName; the thumbnail, compressed and preview names
     * are all derived from that name.
     */
    private static final String THUMBNAIL_SUFFIX = "_thumbnail";
    /**
     * Appended after the quality level by buildSendImageName.
     */
    private static final String SEND_SUFFIX = "_send";
    /**
     * Appended to the cache key by buildPlaceholderName.
     */
    private static final String PLACEHOLDER_SUFFIX = "_placeholder";
    /**
     * Passed as the second argument of BitmapUtils2.decodeSampled in getBlurredImageBytes.
     */
    private static final int BLUR_RADIUS = 42;

    /**
     * 获取缩略图文件路径
     */
    public static String getThumbnailPath(long conversationId, String originalPath) {
        // Returns a path rather than a File: the cached thumbnail, a newly written one, or the
        // source path when the new file is missing, empty or heavier than the source. The result
        // is null only when the source is unusable, no cache name can be built or decoding fails.
        if (TextUtils.isEmpty(originalPath)) {
            return null;
        }

        File sourceFile = new File(originalPath);
        if (!isValidImageFile(sourceFile)) {
            return null;
        }

        // The thumbnail uses this cache name; the compressed and preview variants use a name or
        // directory of their own, so each keeps its own resolution in the cache.
        File thumbnailFile = getThumbnailFile(conversationId, originalPath);

        if (isValidImageFile(thumbnailFile)) {
            return thumbnailFile.getAbsolutePath();
        }

        if (thumbnailFile == null) {
            return null;
        }

        // Clears a leftover empty file so writeBitmapToFile starts from nothing.
        thumbnailFile.delete();

        // The shorter side is limited to 144 px by loadSampledBitmap.
        final int thumbSize = 144;
        Bitmap bitmap = loadSampledBitmap(originalPath, thumbSize);
        if (bitmap == null) {
            return null;
        }

        // Only PNG sources stay PNG; any other type reported by ImageEditHelper, GIF included, is
        // encoded as JPEG, which carries no transparency.
        final String imgType = ImageEditHelper.getImageType(originalPath);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if ("PNG".equalsIgnoreCase(imgType)) {
            format = Bitmap.CompressFormat.PNG;
        }
        // writeBitmapToFile uses this value only to reject zero; the encoder quality it applies is
        // fixed at 80 for JPEG and PNG.
        final int targetKb = 200;
        thumbnailFile = writeBitmapToFile(targetKb, bitmap, thumbnailFile, format);
        // Falls back to the source when writing failed or produced a file heavier than the
        // original, so the caller never gets a copy larger than what it started with.
        final File finalResult = (thumbnailFile == null || thumbnailFile.length() == 0 || thumbnailFile.length() > sourceFile.length()) ? sourceFile : thumbnailFile;
        return finalResult.getAbsolutePath();
    }

    /**
     * Names the thumbnail cache file inside type directory 10 of the conversation. Returns null
     * when the path is empty or no cache key can be built, which callers treat as failure.
     */
    private static File getThumbnailFile(long conversationId, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        final String name = buildThumbnailName(path);
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        return new File(FilePathUtils.getOrCreateTypeDir(10, conversationId), name);
    }

    /**
     * 获取压缩的图片, 逻辑和缩略图基本一致
     */
    public static File getCompressedImageFile(long conversationId, String srcPath) {
        // Same cache-then-encode flow as getThumbnailPath, but returns a File.
        if (TextUtils.isEmpty(srcPath)) {
            return null;
        }

        File source = new File(srcPath);
        if (!isValidImageFile(source)) {
            return null;
        }

        File thumbnail = getThumbnailFile(conversationId, srcPath);
        // The compressed copy sits next to the thumbnail under its name plus "_640"; for example,
        // 123_thumbnail becomes 123_thumbnail_640.
        File output = thumbnail == null ? null : new File(thumbnail.getParentFile(), thumbnail.getName() + "_" + MAX_DIMENSION);

        if (isValidImageFile(output)) {
            return output;
        }
        if (output == null) {
            return null;
        }

        output.delete();

        // Uses the 640 area/longest-side rule, not the 144 shorter-side rule of getThumbnailPath,
        // and writes to a cache file of its own.
        Bitmap bitmap = loadBitmap(srcPath, MAX_DIMENSION);
        if (bitmap == null) {
            return null;
        }

        final String imgType = ImageEditHelper.getImageType(srcPath);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if ("PNG".equalsIgnoreCase(imgType)) {
            format = Bitmap.CompressFormat.PNG;
        }
        final int targetKb = 200;
        output = writeBitmapToFile(targetKb, bitmap, output, format);

        // A null or empty write result, or one larger than the source, hands back the source file.
        return output != null && output.length() != 0 && output.length() <= source.length() ? output : source;
    }


    /**
     * 按160尺寸生成压缩的图片文件
     */
    public static File getPreviewImageFile(long conversationId, String sourceFilePath) {
        // Preview copies reuse the thumbnail's file name but live in type directory 9, so they
        // don't collide with the thumbnail in directory 10.
        if (TextUtils.isEmpty(sourceFilePath)) {
            return null;
        }

        File source = new File(sourceFilePath);
        if (!isValidImageFile(source)) {
            return null;
        }

        File thumbnail = getThumbnailFile(conversationId, sourceFilePath);
        File output = thumbnail == null ? null : new File(FilePathUtils.getOrCreateTypeDir(9, conversationId), thumbnail.getName());

        if (isValidImageFile(output)) {
            return output;
        }
        if (output == null) {
            return null;
        }

        output.delete();

        // The longest side is limited to 160 px. For images at least three times as tall as wide,
        // the limit applies to the area instead (160 × 160 pixels).
        Bitmap bitmap = loadBitmap(sourceFilePath, 160);
        if (bitmap == null) {
            return null;
        }

        // Passed to saveBitmapToDefaultDir as the JPEG quality. That method writes into directory
        // 9 under output's name, which is the same file checked above.
        final int quality = 100;
        output = saveBitmapToDefaultDir(conversationId, quality, bitmap, output.getName(), Bitmap.CompressFormat.JPEG);

        // A null write result, or one larger than the source, returns the source instead.
        return output != null && output.length() <= source.length() ? output : source;
    }

    /**
     * The key is the lowercased path followed by the file's last-modified time, hashed and masked
     * with Integer.MAX_VALUE so the decimal string has no minus sign. An edited file therefore
     * gets a new key and new cache names. A directory path or an IOException yields null.
     */
    private static String buildCacheKey(String path) {
        String value = null;
        try {
            File sourceFile = new File(path);
            if (sourceFile.isDirectory()) {
                return null;
            }

            // As a side effect, missing parent directories and an empty file at the path are
            // created, so lastModified refers to an existing file.
            File parentFile = sourceFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            if (!sourceFile.exists()) {
                sourceFile.createNewFile();
            }

            value = String.valueOf((path.toLowerCase() + sourceFile.lastModified()).hashCode() & Integer.MAX_VALUE);

        } catch (IOException e) {
            LogUtils.logException(e);
        }

        return value;
    }

    /**
     * 获取视频信息：宽、高 和 时长
     */
    public static long[] getVideoMetadata(Context context, File file) {
        // Each value stays -1 until it is read, so a failure part-way returns whatever was read
        // before it. For example, missing duration metadata keeps the dimensions and leaves
        // duration at -1.
        int width = -1;
        int height = -1;
        long duration = -1;

        android.media.MediaMetadataRetriever mmr = null;
        try {
            mmr = new android.media.MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            // extractMetadata returns null for a missing key, and parseInt rejects that with
            // NumberFormatException. The exception lands in the catch and leaves all three values
            // at -1.
            int rotation = Integer.parseInt(mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            if (rotation < 0) {
                rotation = 0;
            }

            // For 90 and 270 degrees, the stored width and height are swapped, so the result
            // describes the video as it appears upright.
            if (rotation == 90 || rotation == 270) {
                width = Integer.parseInt(mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                height = Integer.parseInt(mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } else {
                width = Integer.parseInt(mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }

            String tmp = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);

            duration = Long.parseLong(tmp);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // release runs in finally so the retriever is freed on failure too; its own errors are
            // ignored so the values already read are still returned.
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception ignored) {
                }
            }
        }

        return new long[]{width, height, duration};
    }

    /**
     * 根据毫秒获取时分秒信息, 格式hh:mm:ss
     */
    public static String formatDuration(long ms) {
        // Whole days are discarded, and only hours, minutes and seconds are shown, each
        // zero-padded to two digits. Example: 90061000 ms is one day, one hour, one minute and one
        // second, and formats as 01:01:01.
        DecimalFormat df = new DecimalFormat("00");

        long days = ms / (1000 * 60 * 60 * 24);
        long hours = (ms - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (ms - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (ms - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);

        return df.format(hours) + ":" + df.format(minutes) + ":" + df.format(seconds);
    }

    public static boolean isGifMedia(MediaEntity mediaEntity) {
        // Only IMAGE entities are checked; the type string from FileOpenUtil.getFileType must
        // contain "gif".
        if (mediaEntity == null) {
            return false;
        }

        if (mediaEntity.getType().equals(MediaEntity.MediaType.IMAGE)) {
            String type = FileOpenUtil.getFileType(mediaEntity.getPath());
            return type.contains("gif");
        }

        return false;
    }

    public static boolean isGifFile(String s) {
        // A case-insensitive suffix test on the name alone; the content is not read, and no dot is
        // required before "gif".
        return !TextUtils.isEmpty(s) && s.toLowerCase().endsWith("gif");
    }

    public static byte[] compressBitmapToBytes(int size, Bitmap bitmap, Bitmap.CompressFormat compressFormat) {
        // size is a kilobyte limit compared through integer division, so encoding repeats while
        // length/1024 exceeds it. Quality steps down from 100 by 10 and stops at 10 even if the
        // output is still too big. Example: size 1 keeps going until the output is under 2048
        // bytes. A zero limit or a null bitmap returns null at once.
        if (size == 0 || bitmap == null) {
            return null;
        }

        byte[] fileBytes = null;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int quality = 100;

            bitmap.compress(compressFormat, quality, stream);

            while (stream.toByteArray().length / 1024 > size) {
                if (quality == 10) {
                    break;
                }

                quality -= 10;
                // reset discards the previous attempt so the next compress doesn't append to it.
                stream.reset();
                bitmap.compress(compressFormat, quality, stream);
            }

            fileBytes = stream.toByteArray();

        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Recycled whether or not encoding succeeded; an OutOfMemoryError or any other exception
        // leaves the result null.
        bitmap.recycle();

        return fileBytes;
    }

    /**
     * Writes into directory 9 of the conversation; see saveBitmapToFile for how size is used.
     */
    public static File saveBitmapToDefaultDir(long conversationId, int size, Bitmap bitmap,
                                       String fileName, Bitmap.CompressFormat compressFormat) {
        return saveBitmapToFile(conversationId, size, bitmap, fileName, compressFormat, null);
    }

    /**
     * size is handed to Bitmap.compress as the quality (0 to 100), not as a byte limit. Zero is
     * rejected, as are a null bitmap and an empty name. With no targetDir, the file goes to type
     * directory 9 of the conversation; otherwise it goes to targetDir.
     */
    public static File saveBitmapToFile(long conversationId, int size, Bitmap bitmap, String fileName,
                                        Bitmap.CompressFormat compressFormat, String targetDir) {
        if (size == 0 || bitmap == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        File resultFile = null;

        try {
            File targetFile;
            if (TextUtils.isEmpty(targetDir)) {
                targetFile = new File(FilePathUtils.getOrCreateTypeDir(9, conversationId), fileName);
            } else {
                targetFile = new File(targetDir, fileName);
            }

            // An existing directory of that name returns null without writing or recycling.
            if (targetFile.isDirectory()) {
                return null;
            }

            File parentFile = targetFile.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }

            // FileOutputStream truncates any earlier content, and the stream is closed in finally
            // even when compress throws.
            BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(targetFile));

            try {
                bitmap.compress(compressFormat, size, stream);

                stream.flush();
            } finally {
                stream.close();
            }

            // Blanks the GPS latitude and longitude tags and saves them. An EXIF failure is only
            // logged, and the written file is still returned.
            try {
                final ExifInterface exif = new ExifInterface(targetFile.getAbsolutePath());

                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
                exif.saveAttributes();

            } catch (Exception e) {
                LogUtils.logException(e);
            }

            resultFile = targetFile;

        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // Recycled after every outcome of the try, including failures, so the caller's bitmap is
        // unusable once this returns.
        bitmap.recycle();

        return resultFile;
    }

    /**
     * Encodes to memory first, then writes the bytes to outputFile, creating parent directories
     * when the file doesn't exist; targetSize is only checked for zero. Returns outputFile, or
     * null for a zero size, a null bitmap, a directory target or an error.
     */
    public static File writeBitmapToFile(int targetSize, Bitmap sourceBitmap, File outputFile,
                                         Bitmap.CompressFormat compressFormat) {
        if (targetSize == 0 || sourceBitmap == null || TextUtils.isEmpty(outputFile.getAbsolutePath())) {
            return null;
        }

        File resultFile = null;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // Uses quality 90 for WEBP and 80 otherwise; PNG is lossless and ignores the quality
            // setting.
            final int quality = (compressFormat == Bitmap.CompressFormat.WEBP) ? 90 : 80;

            sourceBitmap.compress(compressFormat, quality, stream);

            if (outputFile.isDirectory()) {
                return null;
            }

            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
                outputFile.createNewFile();
            }

            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

            try {
                fileOutputStream.write(stream.toByteArray());
            } finally {
                fileOutputStream.close();
            }

            try {
                final ExifInterface exif = new ExifInterface(outputFile.getAbsolutePath());

                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            resultFile = outputFile;

        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The source bitmap is recycled on every path except the directory early return.
        sourceBitmap.recycle();

        return resultFile;
    }

    /**
     * Returns the divisor, at least 1, for shrinking an image toward maxSize. Images at least
     * three times as tall as wide are judged by area; all others are judged by their longer side.
     * Example: 1000x800 with maxSize 640 takes the longer-side branch, giving 1000/640 = 1.5625
     * and a 640x512 target. Non-positive inputs, including the -1 sizes of an unreadable file,
     * return 1.
     */
    private static double calcScaleByArea(final int maxSize, final int originalWidth, final int originalHeight) {
        double scale = 1.0; // 缩放倍数 >= 1

        if (maxSize > 0 && originalWidth > 0 && originalHeight > 0) {
            // This uses integer division, so 1000x2500 gives 2 and stays on the longer-side
            // branch, while 1000x3000 gives 3 and switches to area.
            boolean shouldScale = (originalHeight / originalWidth > 2);

            if (shouldScale) {
                int originalArea = originalWidth * originalHeight;
                int targetArea = maxSize * maxSize;

                if (originalArea > targetArea) {
                    scale = (double) (originalArea * 1.0 / targetArea);
                }
            } else {
                int maxEdge = Math.max(originalWidth, originalHeight);
                if (maxEdge > maxSize) {
                    scale = (double) (maxEdge * 1.0 / maxSize);
                }
            }
        }

        return scale;
    }

    /**
     * Divisor that brings the shorter side down to maxSize. It is 1 when the shorter side already
     * fits or a size is not positive. Example: 3000x4000 with 144 gives 3000/144 ≈ 20.83.
     */
    private static double calcScaleByMinSide(final int maxSize, final int originalWidth, final int originalHeight) {
        double scale = 1.0; // 缩放倍数 >= 1

        if (maxSize > 0 && originalWidth > 0 && originalHeight > 0) {
            final int minSize = Math.min(originalWidth, originalHeight);
            if (minSize > maxSize) {
                scale = (double) (minSize * 1.0 / maxSize);
            }
        }

        return scale;
    }

    /**
     * Null counts as invalid. A file passes only if it exists, is not a directory and has at least
     * one byte; its content is not checked.
     */
    public static boolean isValidImageFile(File file) {
        return file != null && !file.isDirectory() && file.exists() && file.length() != 0;
    }

    /**
     * Uses the same rule choice as calcScaleByArea. For images at least three times as tall as
     * wide, the area must not exceed maxSize squared; otherwise the longer side must not exceed
     * maxSize.
     */
    private static boolean isWithinBounds(Bitmap bitmap, final int maxSize) {
        if (bitmap == null) {
            return false;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        final boolean shouldScale = (height / width > 2);

        if (shouldScale) {
            final int area = width * height;
            return area <= maxSize * maxSize;
        } else {
            final int maxSide = Math.max(width, height);
            return maxSide <= maxSize;
        }
    }

    /**
     * 将文件通过bitmap的format变化转化为jpeg格式
     */
    public static File copyPhotoFileToJpeg(long conversationId, String filePath) {
        // Re-encodes the file as a full-resolution JPEG at quality 100 in type directory 9, named
        // by the bare cache key with no extension. An existing file under that name is returned as
        // it is.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        String md5 = buildCacheKey(filePath);
        if (TextUtils.isEmpty(md5)) {
            return null;
        }

        File f = new File(FilePathUtils.getOrCreateTypeDir(9, conversationId), md5);

        if (f.exists()) {
            return f;
        }

        // Decodes at full size without sampling; a file BitmapFactory can't decode yields null.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        if (bitmap == null) {
            LogUtils.error(TAG, "copyPhotoFileToJpeg: error bitmap == null, filePath " + filePath);
            return null;
        }

        try (FileOutputStream fos = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            LogUtils.error(TAG, "copyPhotoFileToJpeg: bitmap.compress error " + e.getMessage());
            return null;
        }

        return f;
    }

    public static String formatMediaTime(long time, boolean showHours) {
        DecimalFormat df = new DecimalFormat("00");

        // time / 1000 is integer division, so Math.round has nothing to round and the milliseconds
        // are cut off: 1999 becomes 1000.
        time = Math.round(time / 1000) * 1000;
        // Hours are taken modulo a day and are shown only when non-zero; showHours does not add
        // them. Example: 3725000 ms gives 01:02:05, and 65000 ms gives 01:05.
        long hours = time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        long minutes = time % (1000 * 60 * 60) / (1000 * 60);
        long seconds = Math.round(time % (1000 * 60) * 1.0f / (1000));

        // With showHours false and less than a minute, seconds are raised to at least 1, so 0 or
        // 400 ms shows 00:01.
        if (hours <= 0) {
            return df.format(minutes) + ":" + df.format(
                    !showHours && minutes == 0 && seconds < 1 ? 1 : seconds);
        } else {
            return df.format(hours) + ":" + df.format(minutes) + ":" + df.format(seconds);
        }
    }

    /**
     * Decodes with BitmapFactory, not Glide, under the longest-side or area limit.
     */
    public static Bitmap loadBitmap(final String photoPath, final int maxSize) {
        return loadBitmapOptionalGlide(photoPath, maxSize, false);
    }

    /**
     * Reads only the bounds first, picks a divisor with calcScaleByArea, then decodes either
     * through Glide at the target size or with BitmapFactory at full size. A result still over the
     * limit is shrunk with a matrix and then turned upright from EXIF, so the limit applies to the
     * stored, unrotated axes. Returns null for an empty path, a failed decode, an out-of-memory
     * error or any exception.
     */
    public static Bitmap loadBitmapOptionalGlide(final String photoPath, final int maxSize, boolean followGlide) {
        if (TextUtils.isEmpty(photoPath)) {
            return null;
        }

        // A zero limit falls back to 256 px.
        final int maxSize0 = maxSize == 0 ? 256 : maxSize; // 最大长度限制

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight
            // are filled. Both are -1 when the file can't be decoded; the scale then stays 1, and
            // the BitmapFactory decode below returns null.
            BitmapFactory.decodeFile(photoPath, options);

            options.inJustDecodeBounds = false;
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            final int originalWidth = options.outWidth;
            final int originalHeight = options.outHeight;

            double scale = calcScaleByArea(maxSize0, originalWidth, originalHeight);

            float targetSizeWidth = (float) (originalWidth * 1.0 / scale);
            float targetSizeHeight = (float) (originalHeight * 1.0 / scale);

            Bitmap bitmap;

            if (followGlide) {
                // submit().get() blocks the calling thread until Glide delivers the bitmap at the
                // override size; its failures reach the catch below and return null.
                bitmap = Glide.with(ApplicationLoader.getContext())
                        .asBitmap()
                        .load(photoPath)
                        .override((int) targetSizeWidth, (int) targetSizeHeight)
                        .encodeQuality(50)
                        .submit()
                        .get();
            } else {
                bitmap = BitmapFactory.decodeFile(photoPath, options);
            }

            if (bitmap == null) {
                return null;
            }

            // 检验图片尺寸是否小于对应的sizeLimit
            if (!isWithinBounds(bitmap, maxSize0)) {
                // Example: a 1000x800 image with limit 640 decodes at 1000x800, fails the bounds
                // check, and is scaled by 0.64 on each axis to 640x512.
                if (bitmap.getWidth() > targetSizeWidth || bitmap.getHeight() > targetSizeHeight) {
                    final Matrix matrix = new Matrix();
                    final float scaleWidth = targetSizeWidth * 1.0f / bitmap.getWidth();
                    final float scaleHeight = targetSizeHeight * 1.0f / bitmap.getHeight();
                    matrix.setScale(scaleWidth, scaleHeight);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }

            // Rotation comes after scaling, so a 90 or 270 degree tag swaps the final width and
            // height; rotateBitmap recycles the unrotated bitmap.
            final int orientation = readExifRotation(photoPath);

            bitmap = rotateBitmap(bitmap, orientation);

            return bitmap;

        } catch (OutOfMemoryError err) {
            LogUtils.logException(err);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Unlike loadBitmap, this targets the shorter side and passes the divisor to the decoder as
     * inSampleSize. Large images are therefore subsampled while decoding instead of being loaded
     * at full size.
     */
    public static Bitmap loadSampledBitmap(final String photoPath, final int maxSize) {
        if (TextUtils.isEmpty(photoPath)) {
            return null;
        }

        final int maxSize0 = maxSize == 0 ? 256 : maxSize; // 最大长度限制

        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(photoPath, options);

            options.inJustDecodeBounds = false;
            options.inMutable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            final int originalWidth = options.outWidth;
            final int originalHeight = options.outHeight;

            double scale = calcScaleByMinSide(maxSize0, originalWidth, originalHeight);

            // Truncated to an integer, and the decoder rounds it further down to a power of two,
            // so the decoded bitmap is usually larger than the target.
            options.inSampleSize = (int) scale;

            float targetSizeWidth = (float) (originalWidth * 1.0 / scale);
            float targetSizeHeight = (float) (originalHeight * 1.0 / scale);

            Bitmap bitmap;

            bitmap = BitmapFactory.decodeFile(photoPath, options);

            if (bitmap == null) {
                return null;
            }

            // 检验图片尺寸是否小于对应的sizeLimit
            if (!isWithinBounds(bitmap, maxSize0)) {
                // Example with limit 144: 3000x4000 gets divisor 20.83 and sample size 20, which
                // the decoder treats as 16, giving about 188x250. Its longer side exceeds 144, so
                // the matrix scales it to the 144x192 target.
                if (bitmap.getWidth() > targetSizeWidth || bitmap.getHeight() > targetSizeHeight) {
                    final Matrix matrix = new Matrix();
                    final float scaleWidth = targetSizeWidth * 1.0f / bitmap.getWidth();
                    final float scaleHeight = targetSizeHeight * 1.0f / bitmap.getHeight();
                    matrix.setScale(scaleWidth, scaleHeight);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }

            final int orientation = readExifRotation(photoPath);

            bitmap = rotateBitmap(bitmap, orientation);

            return bitmap;

        } catch (OutOfMemoryError err) {
            LogUtils.logException(err);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Level -1 selects quality slot 1 and writes to the conversation's send cache.
     */
    public static File compressImageFile(long conversationId, String filePath) {
        return compressImageToDirectory(conversationId, filePath, null, -1);
    }

    /**
     * Writes to the send cache; levels outside 0 to 3 use slot 1.
     */
    public static File compressImageFileAtLevel(long conversationId, String filePath, int originalImageLevel) {
        return compressImageToDirectory(conversationId, filePath, null, originalImageLevel);
    }

    /**
     * Without outputDirPath, the target is the send cache file from getSendImageFile, and an
     * existing non-empty one is reused. With outputDirPath, a random name keeping the source
     * extension is used and any same-named file is deleted, so the image is re-encoded there every
     * time. Returns the source when encoding writes nothing.
     */
    public static File compressImageToDirectory(long conversationId, String filePath, String outputDirPath,
                                                int originalImageLevel) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File source = new File(filePath);
        if (!isValidImageFile(source)) {
            return null;
        }

        File output;
        if (TextUtils.isEmpty(outputDirPath)) {
            output = getSendImageFile(conversationId, filePath, originalImageLevel);
        } else {
            // The extension keeps its dot, so photo.jpg gives .jpg; a name whose only dot is its
            // first character, such as .nomedia, gets no extension.
            int dotIndex = source.getName().lastIndexOf(".");
            String ext = "";
            if (dotIndex > 0 && dotIndex < source.getName().length()) {
                ext = source.getName().substring(dotIndex);
            }
            String outputName = UUID.randomUUID().toString().replaceAll("-", "") + ext;
            output = new File(outputDirPath, outputName);
            if (!output.getParentFile().exists()) {
                output.getParentFile().mkdirs();
            }
            if (output.exists()) {
                output.delete();
            }
        }

        if (isValidImageFile(output)) {
            return output;
        }

        if (output == null) {
            return null;
        }

        output.delete();

        // Levels below 0 or above 3 map to slot 1 of the ImageSizeEstimator tables, while the raw
        // level still goes into the send file name.
        int quality = (originalImageLevel < 0 || originalImageLevel > 3) ? 1 : originalImageLevel;
        int targetSize = ImageSizeEstimator.qualityMaxSizes.get(quality);

        // Only positive levels replace the table size with the longer side of the source size as
        // scaled by ImageSizeEstimator; level 0 and negative levels keep the table value.
        if (originalImageLevel > 0) {
            int[] imgSize = readImageSize(filePath);
            if (imgSize != null && imgSize.length >= 2) {
                Size size = ImageSizeEstimator.scaleSizeToQuality(quality, new Size(imgSize[0], imgSize[1]));
                if (size != null) {
                    targetSize = Math.max(size.getWidth(), size.getHeight());
                }
            }
        }

        Bitmap bitmap = loadBitmap(filePath, targetSize);
        if (bitmap == null) {
            return null;
        }

        final String imgType = ImageEditHelper.getImageType(filePath);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if ("PNG".equalsIgnoreCase(imgType)) {
            format = Bitmap.CompressFormat.PNG;
        }
        // Takes the smaller of 100 times the qualityScales entry and ImageExifReader's reading of
        // the source; saveBitmapToFile uses it as the encoder quality. Example: an entry of 0.8
        // and a reading of 90 give 80. A result of 0 makes saveBitmapToFile return null, and the
        // source comes back.
        final int targetKb = Math.min((int) (100.0f * ImageSizeEstimator.qualityScales.get(quality)), new ImageExifReader().readQuality(source));
        // With outputDirPath null, saveBitmapToFile falls back to directory 9, which is where
        // getSendImageFile placed output.
        output = saveBitmapToFile(conversationId, targetKb, bitmap, output.getName(), format, outputDirPath);
        return (output == null || output.length() == 0) ? source : output;
    }

    /**
     * The send file lives in type directory 9, and its name includes the level, so each level is
     * cached separately.
     */
    public static File getSendImageFile(long conversationId, String imageFilePath, int originalImageLevel) {
        if (TextUtils.isEmpty(imageFilePath)) {
            return null;
        }

        final String name = buildSendImageName(imageFilePath, originalImageLevel);

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        return new File(FilePathUtils.getOrCreateTypeDir(9, conversationId), name);
    }

    /**
     * Builds the name as the cache key, an underscore, the level, _send, then everything from the
     * path's last dot. Example: key 12345, level 2 and /a/b.jpg give 12345_2_send.jpg, while level
     * -1 gives 12345_-1_send.jpg.
     */
    private static String buildSendImageName(String imageFilePath, int originalImageLevel) {
        if (TextUtils.isEmpty(imageFilePath)) {
            return null;
        }

        String key = buildCacheKey(imageFilePath);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        String name = key + "_" + originalImageLevel + SEND_SUFFIX;
        int lastDotIndex = imageFilePath.lastIndexOf(".");
        return lastDotIndex >= 0 ? name + imageFilePath.substring(lastDotIndex) : name;
    }

    /**
     * Maps only the three pure rotation tags to degrees; mirrored or transposed tags, a missing
     * tag and any read error all give 0.
     */
    public static int readExifRotation(String photoPath) {
        int result = 0;

        try {
            final ExifInterface exif = new ExifInterface(photoPath);

            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    result = 0;
                    break;
            }
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * Returns a rotated bitmap and recycles the source, so callers must replace their reference.
     * If createBitmap fails, even from lack of memory, the unrotated source comes back. Zero
     * rotation returns the same instance.
     */
    public static Bitmap rotateBitmap(Bitmap sourceBitmap, int rotation) {
        if (sourceBitmap == null) {
            return null;
        }

        if (rotation == 0) {
            return sourceBitmap;
        }

        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                    true);
        } catch (OutOfMemoryError | Exception ignored) {
        }

        if (bitmap == null) {
            bitmap = sourceBitmap;
        }

        // createBitmap may return the source object itself, so the source is recycled only when a
        // distinct bitmap was produced.
        if (sourceBitmap != bitmap) {
            sourceBitmap.recycle();
        }

        return bitmap;
    }

    /**
     * Same naming as getThumbnailFile, but in type directory 10 obtained with conversation id -1L
     * rather than a caller's conversation.
     */
    public static File getThumbnailFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        final String thumbnailFileName = buildThumbnailName(path);
        if (TextUtils.isEmpty(thumbnailFileName)) {
            return null;
        }

        return new File(FilePathUtils.getOrCreateTypeDir(10, -1L), thumbnailFileName);
    }


    /**
     * Reads width and height from the header only, as readImageSize does.
     */
    public static int[] getImageSize(File file) {
        return readImageSize(file.getPath());
    }

    /**
     * No pixels are loaded; both values are -1 when BitmapFactory can't decode the file.
     */
    public static int[] readImageSize(String file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * Cache key plus _thumbnail; null when the path is empty or buildCacheKey fails.
     */
    private static String buildThumbnailName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        final String cacheKey = buildCacheKey(path);
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }

        return cacheKey + THUMBNAIL_SUFFIX;
    }

    /**
     * Returns (0, 0) for a path that doesn't exist; an existing file that BitmapFactory can't read
     * gives (-1, -1).
     */
    public static Pair<Integer, Integer> getImageBounds(String imagePath) {
        BitmapFactory.Options opts = null;
        if (new File(imagePath).exists()) {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);
            return new Pair<>(opts.outWidth, opts.outHeight);
        }

        return new Pair<>(0, 0);
    }

    /**
     * Like getThumbnailPath, but it caches under getThumbnailFileByPath, decodes through Glide
     * with the 640 limit, and writes WEBP for non-PNG sources. Returns the cache file, the source
     * when the write leaves nothing, or null when the path is not a regular file or decoding
     * fails.
     */
    public static File getCachedThumbnail(long conversationId, String path) {
        if (AppFileUtils.isRegularFile(path)) {
            final File thumbnailFile = getThumbnailFileByPath(path);

            if (thumbnailFile != null) {
                if (isValidImageFile(thumbnailFile)) {
                    return thumbnailFile;
                }

                thumbnailFile.delete();

                // Waits on Glide's get(), so this call blocks its caller for the whole decode.
                Bitmap bitmap = loadBitmapOptionalGlide(path, MAX_DIMENSION, true);

                if (bitmap != null) {
                    final int targetKb = 200;
                    final String imgType = ImageEditHelper.getImageType(path);
                    Bitmap.CompressFormat compressFormat = "PNG".equalsIgnoreCase(imgType)
                            ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.WEBP;
                    File finalFile = writeBitmapToFile(targetKb, bitmap, thumbnailFile, compressFormat);
                    return finalFile == null || finalFile.length() <= 0 ? new File(path) : finalFile;
                }
            }
        }

        return null;
    }

    public static byte[] getImageThumbnailBytes(String path) {
        // Builds a tiny in-memory preview: the shorter side is limited to 40 px, then quality
        // steps down until the bytes are under 2048 or quality reaches 10. Nothing is written to
        // disk, and an unusable file or failed decode returns null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File sourceFile = new File(path);
        if (!isValidImageFile(sourceFile)) {
            return null;
        }

        Bitmap bitmap = loadSampledBitmap(path, 40);
        if (bitmap == null) {
            return null;
        }

        final String imgType = ImageEditHelper.getImageType(path);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if ("PNG".equalsIgnoreCase(imgType)) {
            format = Bitmap.CompressFormat.PNG;
        }

        return compressBitmapToBytes(1, bitmap, format);
    }

    public static byte[] getBlurredImageBytes(String path) {
        // Same byte encoding as getImageThumbnailBytes, but the bitmap comes from
        // BitmapUtils2.decodeSampled with BLUR_RADIUS; null for an empty or invalid path or a
        // failed decode.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File sourceFile = new File(path);
        if (!isValidImageFile(sourceFile)) {
            return null;
        }

        Bitmap bitmap = BitmapUtils2.decodeSampled(path, BLUR_RADIUS);
        if (bitmap == null) {
            return null;
        }

        final String imgType = ImageEditHelper.getImageType(path);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        if ("PNG".equalsIgnoreCase(imgType)) {
            format = Bitmap.CompressFormat.PNG;
        }

        return compressBitmapToBytes(1, bitmap, format);
    }

    /**
     * Cache key plus _placeholder; null when the path is empty or buildCacheKey fails.
     */
    private static String buildPlaceholderName(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        final String cacheKey = buildCacheKey(path);
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }

        return cacheKey + PLACEHOLDER_SUFFIX;
    }

    /**
     * Divides by 1024 until the value is under 1024 or GB is reached, and prints one decimal with
     * "#.0", which drops a leading zero. Examples: 1536 gives 1.5KB, 1048576 gives 1.0MB, 512
     * gives 512.0B and 0.5 gives .5B.
     */
    public static String formatFileSize(float fileSize) {
        DecimalFormat df = new DecimalFormat("#.0");
        if (fileSize < 1024) {
            return df.format(fileSize) + "B";
        }

        fileSize = fileSize / 1024;

        if (fileSize < 1024) {
            return df.format(fileSize) + "KB";
        }

        fileSize = fileSize / 1024;

        if (fileSize < 1024) {
            return df.format(fileSize) + "MB";
        }

        fileSize = fileSize / 1024;

        return df.format(fileSize) + "GB";
    }
}
