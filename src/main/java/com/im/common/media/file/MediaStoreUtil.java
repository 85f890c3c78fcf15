/*
 * Saves an image or video into the shared media collection: buildMediaValues fills the common
 * name, date and location columns, each insert method adds type-specific columns and inserts the
 * row, then the content is written into the returned Uri through compressBitmapTo or
 * writeStreamToUri. When the insert returns null the write step does nothing and null goes back to
 * the caller. A separate helper asks the media scanner to index an existing file by broadcast.
 */
package com.im.common.media.file;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 将图片、视频写入系统媒体库（MediaStore）的工具方法。
 * ContentResolver.insert()方法用来把对应的数据添加到对应的媒体库中，
 * 再通过ContentResolver.openOutputStream()获取输出流，把数据写入即可。
 */
public class MediaStoreUtil {
    public static final String TAG = "a";

    /**
     * Matches by suffix without a dot, case-insensitively, and falls back to image/jpeg, e.g.
     * photo.PNG gives image/png and photo.webp gives image/jpeg.
     */
    private static String getImageMimeType(String filePath) {
        String mimeType;
        filePath = filePath.toLowerCase();
        if (filePath.endsWith("jpg") || filePath.endsWith("jpeg")) {
            mimeType = "image/jpeg";
        } else if (filePath.endsWith("png")) {
            mimeType = "image/png";
        } else if (filePath.endsWith("gif")) {
            mimeType = "image/gif";
        } else {
            mimeType = "image/jpeg";
        }
        return mimeType;
    }

    /**
     * Zero or negative times mean now, in milliseconds.
     */
    private static long resolveTimestamp(long time) {
        if (time <= 0) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    /**
     * mp4 and mpeg4 suffixes, and anything unrecognized, give video/mp4; 3gp gives video/3gpp.
     */
    private static String getVideoMimeType(String filePath) {
        String mimeType;
        filePath = filePath.toLowerCase();
        if (filePath.endsWith("mp4") || filePath.endsWith("mpeg4")) {
            mimeType = "video/mp4";
        } else if (filePath.endsWith("3gp")) {
            mimeType = "video/3gpp";
        } else {
            mimeType = "video/mp4";
        }
        return mimeType;
    }

    /**
     * Dates added and modified are stored in seconds (shotTime / 1000), while callers store
     * DATE_TAKEN in milliseconds. On Android 10 and later only the file name is used and
     * RELATIVE_PATH places the row under Pictures; earlier versions record the absolute path in
     * DATA. The Images constants name shared media columns, so the video insert reuses these
     * values.
     */
    private static ContentValues buildMediaValues(String outPutFilePath, long shotTime) {
        ContentValues values = new ContentValues();
        File file = new File(outPutFilePath);
        shotTime = resolveTimestamp(shotTime);
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, (shotTime / 1000));
        values.put(MediaStore.Images.Media.DATE_ADDED, (shotTime / 1000));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        return values;
    }

    // Bitmap写入到Uri里面去
    public static void compressBitmapTo(Bitmap bitmap, Uri uri) {
        if (uri == null || bitmap == null) {
            return;
        }
        OutputStream outStream = null;
        try {
            outStream = ApplicationUtil.getContext().getContentResolver().openOutputStream(uri);
            BufferedOutputStream bosout = new BufferedOutputStream(outStream);
            // Always encodes JPEG at quality 100, whatever MIME type the row was given; flush
            // pushes the buffer out before the underlying stream is closed in finally.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bosout);
            bosout.flush();
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * bitmap must be non-null, since its size is read before any check. Width and height are
     * recorded only when positive.
     */
    public static Uri insertImage(Context context, String outPutFilePath, long shotTime, Bitmap bitmap) {
        shotTime = resolveTimestamp(shotTime);
        ContentValues values = buildMediaValues(outPutFilePath, shotTime);
        values.put(MediaStore.Images.Media.DATE_TAKEN, shotTime);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width > 0) {
            values.put(MediaStore.Images.Media.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, getImageMimeType(outPutFilePath));

        Uri uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        compressBitmapTo(bitmap, uri);
        return uri;
    }

    /**
     * Copies until read returns -1. Closes the given input stream in every case, even when uri is
     * null and nothing is written, so callers must not reuse it.
     */
    public static void writeStreamToUri(InputStream is, Uri uri) {
        OutputStream os = null;
        try {
            if (uri != null && is != null) {
                os = ApplicationUtil.getContext().getContentResolver().openOutputStream(uri);
                BufferedInputStream bufferedIn = new BufferedInputStream(is);
                BufferedOutputStream bosout = new BufferedOutputStream(os);
                byte[] buffer = new byte[1024];
                int len = bufferedIn.read(buffer);
                while (len >= 0) {
                    bosout.write(buffer, 0, len);
                    len = bufferedIn.read(buffer);
                }
                bosout.flush();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * Like insertImage, but the caller supplies the dimensions and a stream of already-encoded
     * bytes; writeStreamToUri consumes and closes the stream.
     */
    public static Uri insertImageStream(Context context, String outPutFilePath, long shotTime, int width, int height, InputStream is) {
        shotTime = resolveTimestamp(shotTime);
        ContentValues values = buildMediaValues(outPutFilePath, shotTime);
        values.put(MediaStore.Images.Media.DATE_TAKEN, shotTime);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);

        if (width > 0) {
            values.put(MediaStore.Images.Media.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
        values.put(MediaStore.Images.Media.MIME_TYPE, getImageMimeType(outPutFilePath));

        Uri uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        writeStreamToUri(is, uri);
        return uri;
    }

    public static Uri insertVideo(Context context, String outPutFilePath, long shotTime, int width, int height, long duration, InputStream is) {
        shotTime = resolveTimestamp(shotTime);
        ContentValues values = buildMediaValues(outPutFilePath, shotTime);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, shotTime);
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }

        if (width > 0) {
            values.put(MediaStore.Video.VideoColumns.WIDTH, width);
        }
        if (height > 0) {
            values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        }

        // Unlike the image inserts, DATA is set on every Android version, with the path exactly as
        // passed.
        values.put(MediaStore.Video.VideoColumns.DATA, outPutFilePath);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, getVideoMimeType(outPutFilePath));

        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        writeStreamToUri(is, uri);
        return uri;
    }

    /**
     * 是相机产生的路径
     */
    private static boolean isCameraPath(String filePath) {
        return (filePath.toLowerCase().contains("dcim") ||
                filePath.toLowerCase().contains("camera"));
    }

    public static void scanMediaFile(Context context, String filePath) {
        sendMediaScanBroadcast(context, filePath);
    }

    public static void sendMediaScanBroadcast(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(filePath));
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
}
