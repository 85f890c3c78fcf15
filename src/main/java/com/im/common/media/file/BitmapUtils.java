/*
 * Saves bitmaps to files, builds cached thumbnails for videos and PDFs, decodes images at reduced
 * size, turns views into bitmaps and copies media into the shared gallery. Thumbnails live in the
 * current user's type-128 directory under names made from a hash of the source path plus its
 * modification time, so a changed source gets a new name and is regenerated. getVideoThumbPath and
 * getPdfThumbInfo first look for an existing non-empty thumbnail and only render a new one when
 * none is found. Encoding to disk goes through compressAndSave, whose result depends on what ended
 * up on disk. Gallery copies are handed to MediaStoreUtil on TaskRunner background tasks, followed
 * by a media-scanner broadcast.
 */
package com.im.common.media.file;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.user.uinfo.UserAccountManager2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.UUID;

public class BitmapUtils {

    private final static String TAG = "BitmapUtils";
    /**
     * Queue name used only by saveToGallery; the static block below caps its pool at one before
     * any method of the class can run.
     */
    private final static String THREAD_TAG = "BITMAPUTILS_THREAD_TAG";
    static{
        TaskRunner.setPoolSize(THREAD_TAG,1);
    }

    /**
     * Media type codes read by buildMediaFileName and saveToGallery; any other value produces no
     * file name part and no MediaStore insert there.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SAVE_TYPE {
    }



    /**
     * Same as saveAsJpegDefault: a null path makes saveBitmap generate a new file under the
     * current user's type-0 directory.
     */
    public static String saveJpeg(Bitmap bitmap) {
        return saveAsJpeg(bitmap,null);
    }
    /**
     * Writes at quality 100, then blanks the GPS latitude and longitude EXIF tags in the written
     * file. An EXIF failure is only logged and does not fail the save. Returns the path actually
     * used, or null for a null bitmap or when opening or writing the file throws. A generated path
     * ends in .jpg only for JPEG; every other format, WEBP included, gets .png.
     */
    public static String saveBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, String savePath) {
        if (bitmap == null)
            return null;
        FileOutputStream fos = null;
        String savePath2 = null;
        try {
            if(TextUtils.isEmpty(savePath)){
                savePath =  newImagePath(compressFormat,0);
            }
            fos = new FileOutputStream(savePath);
            bitmap.compress(compressFormat, 100, fos);
            try{
                // The EXIF edit reopens the file by path, so it has to come after compress has
                // written the image data.
                ExifInterface exif = new ExifInterface(savePath);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "");
                exif.saveAttributes();
            }catch(Exception e){
                LogUtils.logException(e);
            }
            // Set only after the write has got this far, so any earlier exception leaves the
            // result null.
            savePath2 = savePath;
        } catch (Exception ignored) {
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
        return savePath2;
    }


    public static String saveAsJpeg(Bitmap bitmap,String usePath) {
        return saveBitmap(bitmap, Bitmap.CompressFormat.JPEG,usePath);
    }

    /**
     * Quality is 80, or 90 for WEBP. When recycle is true the bitmap is recycled in finally on
     * every path, so the caller must not use it after the call. The outcome is read from disk: a
     * non-empty regular file at filePath means true even if an Error was caught. An Exception is
     * logged and yields false.
     */
    public static boolean compressAndSave(Bitmap bitmap, String filePath, boolean recycle, Bitmap.CompressFormat compressFormat) {
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return false;
        }

        OutputStream os0 = null;
        Error error = null;
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(filePath));
            os0 = os;
            int mRatio = 80;
            if (compressFormat == Bitmap.CompressFormat.WEBP) {
                mRatio = 90;
            }
            bitmap.compress(compressFormat, mRatio, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            LogUtils.logException(e);
        } catch (Error e) {
            // rethrown below unless a usable file was still written
            error = e;
        } finally {
            if (os0 != null) {
                try {
                    os0.close();
                } catch (IOException e) {
                }
            }
            // Recycling happens after the stream is closed and whether or not the encode
            // succeeded, so the bitmap is gone even when false is returned.
            if (recycle) {
                bitmap.recycle();
            }
        }

        // A file that has content counts as success even when compress was cut short by an Error
        // such as OutOfMemoryError.
        if (AppFileUtils.isRegularFile(filePath) && AppFileUtils.getFileSize(filePath) > 0) {
            return true;
        } else {
            if (error != null) {
                throw error;
            }
            return false;
        }
    }

    public static String saveAsJpegDefault(Bitmap bitmap) {
        return saveAsJpeg(bitmap,null);
    }

    /**
     * Reads the whole source file into memory, decodes it at full size and re-encodes it as JPEG
     * at quality 80 into usePath.
     */
    public static boolean compressFileToJpeg(String srcFilePath, String usePath) {
        return compressBytes(AppFileUtils.readFileBytes(srcFilePath), usePath, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Returns false for null bytes, an empty path or undecodable data. The decoded bitmap is
     * created here, so it is recycled once it has been saved.
     */
    public static boolean compressBytes(byte[] bytes, String filePath, Bitmap.CompressFormat compressFormat) {
        if (bytes == null || TextUtils.isEmpty(filePath)) {
            return false;
        }

        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bmp == null) {
            return false;
        }

        return compressAndSave(bmp, filePath, true, compressFormat);
    }



    /**
     * Returns the drawable's own bitmap, not a copy. Any Drawable that is not a BitmapDrawable
     * fails the cast with a ClassCastException.
     */
    public static Bitmap toBitmap(Drawable drawable) {

        if (drawable == null) {
            return null;
        }
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        return bitmapDrawable.getBitmap();

    }

    /**
     * Deletes image and video MediaStore rows whose file path starts with prefix by using SQL LIKE
     * with a trailing %. A % or _ inside prefix also acts as a wildcard.
     */
    public static void deleteMediaByPrefix(Context context, String prefix) {
        String where = MediaStore.Images.Media.DATA
                + " like ?";
        String[] whereArgs = new String[]{prefix + "%"};
        context.getContentResolver().delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where,
                whereArgs);
        context.getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where,
                whereArgs);
    }






    /**
     * Times are in milliseconds and are multiplied by 1000 because the retriever takes
     * microseconds. When both dst sizes are non-zero, API 27+ asks the retriever for a scaled sync
     * frame. Older versions take the closest sync frame, retry 1 ms later if none is returned,
     * then stretch the frame to exactly dstW by dstH. If either size is zero, timeMs is ignored
     * and the frame at time 0 is used. Returns saveImagePath only when compressAndSave reports a
     * non-empty file; otherwise null.
     */
    private static String saveVideoFrame(String videoPath, long timeMs, String saveImagePath,
                                         int dstW, int dstH, Bitmap.CompressFormat compressFormat) {
        if (!AppFileUtils.isRegularFile(videoPath) || TextUtils.isEmpty(saveImagePath)) {
            return null;
        }
        String result = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();

            mediaMetadataRetriever.setDataSource(videoPath);

            Bitmap bitmap = null;
            if (dstW != 0 && dstH != 0) {
                if (Build.VERSION.SDK_INT >= 27) {
                    bitmap = mediaMetadataRetriever.getScaledFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, dstW, dstH);
                } else {
                    bitmap = mediaMetadataRetriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bitmap == null) {
                        // Example: timeMs 0 first asks for 0 µs, then for 1000 µs.
                        bitmap = mediaMetadataRetriever.getFrameAtTime((timeMs + 1) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
                    }
                }
            } else {
                bitmap = mediaMetadataRetriever.getFrameAtTime(0);
            }

            if (bitmap != null) {
                // Passing recycle=true frees the frame once it has been encoded, because the frame
                // never leaves this method.
                if (compressAndSave(bitmap, saveImagePath, true, compressFormat)) {
                    result = saveImagePath;
                }
            } else {
                result = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            try {
                // The retriever is released on every path, including when setDataSource or frame
                // extraction throws.
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return result;
    }

    /**
     * Name is hashName(path + lastModified), then "_uid" when fileUid is positive, then
     * "_pdf_thumb.jpg", inside the current user's type-128 directory. Example: "/x/a.pdf" with
     * mtime 5000 and no uid hashes "/x/a.pdf5000". A missing file has lastModified 0. Returns null
     * for an empty path or when any step throws.
     */
    private static String pdfThumbPath(String media, Long fileUid) {
        String result = null;
        try {
            if (!TextUtils.isEmpty(media)) {
                File f = new File(media);
                long modifyTime = f.lastModified();
                String suffix;
                if (fileUid != null && fileUid > 0) {
                    suffix = FileOpenUtil.hashName(media + modifyTime) + "_" + fileUid + BitmapUtils.PDF_THUMB_SUFFIX;
                } else {
                    suffix = FileOpenUtil.hashName(media + modifyTime) + BitmapUtils.PDF_THUMB_SUFFIX;
                }
                UserAccountManager2 u = UserAccountManager2.getInstance();
                String tempFolder = FilePathUtils.getOrCreateTypeDir(128,u.getUserId4())+suffix;
                result = tempFolder;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    /**
     * Builds the key like pdfThumbPath, but the requested width and height are part of the name,
     * so each size is cached separately. Example: uid 42 at 320x240 gives hash +
     * "_42_320_240_video_thumb.webp". A null or non-positive uid leaves out the uid part. Returns
     * null for an empty path or when any step throws.
     */
    public static String videoThumbPath(String media, Long fileUid, int width, int height) {
        String result = null;
        try {
            if (!TextUtils.isEmpty(media)) {
                File f = new File(media);
                long modifyTime = f.lastModified();

                String fileNameDirty;
                if (fileUid != null && fileUid > 0) {
                    fileNameDirty = media + modifyTime;
                    String subFix = FileOpenUtil.hashName(fileNameDirty) + "_" + fileUid;
                    fileNameDirty = subFix;
                } else {
                    fileNameDirty = media + modifyTime;
                    fileNameDirty = FileOpenUtil.hashName(fileNameDirty);
                }
                fileNameDirty += "_" + width;
                fileNameDirty += "_" + height;
                fileNameDirty += BitmapUtils.VIDEO_THUMB_SUFFIX;

                UserAccountManager2 u = UserAccountManager2.getInstance();
                String tempFolder = FilePathUtils.getOrCreateTypeDir(128,u.getUserId4())+fileNameDirty;
                result = tempFolder;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    private static final String PDF_THUMB_SUFFIX = "_pdf_thumb.jpg";
    private static final String VIDEO_THUMB_SUFFIX = "_video_thumb.webp";

    /**
     * Pairs the computed thumbnail path with whether a usable file is already there. The path may
     * be set while exists is false, so the caller can render the thumbnail to that path.
     */
    static class CacheLookup {
        public boolean exists;
        public String path;

        public CacheLookup(boolean e, String path) {
            this.exists = e;
            this.path = path;
        }
    }

    /**
     * Reports a hit only for an existing regular file with length greater than zero, so a
     * zero-length leftover is treated as missing and gets rebuilt. Always returns a new object,
     * with a null path when video is empty or path building fails.
     */
    private static CacheLookup lookupCachedThumb(String video, Long uid, int dstW, int dstH) {
        boolean cached = false;
        String path = null;
        try {
            if (!TextUtils.isEmpty(video)) {
                path = videoThumbPath(video, uid, dstW, dstH);
                if (!TextUtils.isEmpty(path)) {
                    File vf = new File(path);
                    if (vf.exists()&&vf.isFile()){
                        if(vf.length()>0){
                            cached = true;
                        }
                    }

                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return new CacheLookup(cached, path);
    }



    /**
     * The first pass reads only the image bounds. The sample size is then outHeight / heightMax
     * with integer division, and a result of 0 is clamped to 1. Example: height 4000 with
     * heightMax 1000 gives 4; height 900 gives 0, which becomes 1. When heightMax is 0 or less,
     * the initial inSampleSize of 0 is clamped to 1, so the image decodes at full size. Returns
     * null for a non-regular file or when decoding throws.
     */
    public static Bitmap decodeScaledFile(String filePath, int heightMax) {
        if (!AppFileUtils.isRegularFile(filePath)) {
            return null;
        }
        Bitmap result = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(filePath, o);
            int scale = o.inSampleSize;
            if (heightMax > 0) {
                scale = o.outHeight / heightMax;
            }
            o.inSampleSize = scale > 0 ? scale : 1;
            o.inJustDecodeBounds = false;
            Bitmap source = BitmapFactory.decodeFile(filePath, o);
            result = source;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }

    /**
     * File name is IMG_ plus the current time in milliseconds under the public pictures directory.
     * Two calls in the same millisecond return the same path. Every format other than JPEG gets
     * the png extension.
     */
    public static String newImageFilePath(Bitmap.CompressFormat fmt) {
        String ext = "jpg";
        if (fmt != Bitmap.CompressFormat.JPEG) {
            ext = "png";
        }
        return getPicturesDir() + "IMG_" + System.currentTimeMillis() + "." + ext;
    }

    /**
     * Same naming as newImageFilePath, but the file goes in the current user's directory for the
     * given type, which getOrCreateTypeDir supplies.
     */
    public static String newImagePath(Bitmap.CompressFormat fmt, int type) {
        String ext = "jpg";
        if (fmt != Bitmap.CompressFormat.JPEG) {
            ext = "png";
        }

        UserAccountManager2 u = UserAccountManager2.getInstance();
        String tempFolder = FilePathUtils.getOrCreateTypeDir(type,u.getUserId4());
        tempFolder = tempFolder + "IMG_" + System.currentTimeMillis() + "." + ext;
        return tempFolder;
    }




    /**
     * Uses the first 8 characters of an upper-cased random UUID, so names do not depend on time.
     * Images keep the extension FileOpenUtil reports for the source, for example
     * "IMG_1A2B3C4D.png". Videos are always "VIDEO" + id + ".mp4", with no underscore. Any other
     * type yields only the directory. An empty path or any exception yields "".
     */
    public static String buildMediaFileName(String filePath, int type) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        String result = "";
        try {
            StringBuilder mediaFileName = new StringBuilder();
            String uuid = UUID.randomUUID().toString().toUpperCase().substring(0, 8);

            if (type == BitmapUtils.TYPE_IMAGE) {
                mediaFileName.append("IMG_").append(uuid).append(".").append(FileOpenUtil.getExtension(filePath, FileOpenUtil.getFileType(filePath)));
            } else if (type == BitmapUtils.TYPE_VIDEO) {
                mediaFileName.append("VIDEO").append(uuid).append(".mp4");
            }

            result = BitmapUtils.getPicturesDir() + mediaFileName;
        } catch (Exception e) {
        }
        return result;
    }


    public interface ThumbnailCallback {
        void onResult3(ThumbnailInfo thumb);
    }

    /**
     * Width and height stay 0 when they were not measured or the thumbnail could not be produced;
     * path stays null when no thumbnail exists.
     */
    public static class ThumbnailInfo {
        public String path;
        public int width;
        public int height;
    }

    /**
     * Returns null when external storage is not mounted or the Pictures directory is unavailable.
     * If Pictures does not exist yet, DCIM is used instead without checking that it exists. The
     * returned path ends with a separator so that callers can append a file name directly.
     */
    public static String getPicturesDir() {
        String rootPath = null;
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (picDir == null) {
                return null;
            }
            try{
                if(!picDir.exists()){
                    picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                }
            }catch(Exception e){
            }
            rootPath = picDir.getAbsolutePath() + File.separator;
        }
        return rootPath;
    }
    /**
     * The path comes from getVideoThumbPath, which may extract and save a frame first, so this can
     * be slow on the first call. With withSize set, only the bounds of the saved file are read;
     * BitmapFactory reports -1 for both when the file cannot be decoded. Without it, width and
     * height stay 0.
     */
    public static ThumbnailInfo getVideoThumbInfo(final String media, Long fileUid,
                                                  final int dstW, final int dstH,boolean withSize) {
        ThumbnailInfo result = new ThumbnailInfo();
        String videoThumbPath = getVideoThumbPath(media, fileUid, dstW, dstH);
        if(!TextUtils.isEmpty(videoThumbPath)){
            if(withSize){
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile (videoThumbPath, opts);
                int thumbWidth = opts.outWidth;
                int thumbHeight = opts.outHeight;
                result.width = thumbWidth;
                result.height = thumbHeight;
            }
        }
        result.path = videoThumbPath;
        return result;
    }

    /**
     * Returns null for an empty path, a missing file, a directory or an empty file. On a cache hit
     * the existing path is returned without decoding anything. On a miss a frame is extracted and
     * saved as WEBP at the computed path, taken at fileUid milliseconds, or at 0 when fileUid is
     * null. Null is returned if extraction or saving fails.
     */
    public static String getVideoThumbPath(final String video, Long fileUid,
                                           final int dstW, final int dstH) {
        String result = null;
        try {
            if(TextUtils.isEmpty(video)){
                return result;
            }
            File videoFile = new File(video);
            if (!videoFile.exists() || videoFile.isDirectory() || videoFile.length() <= 0) {
                return result;
            }
            CacheLookup cacheData = lookupCachedThumb(video,fileUid,dstW,dstH);
            if (cacheData != null) {
                result = cacheData.path;
                if (!cacheData.exists) {
                    if(!TextUtils.isEmpty(result)){
                        Bitmap.CompressFormat fmt = Bitmap.CompressFormat.WEBP;
                        long time = 0;
                        if (fileUid != null)
                            time = fileUid;
                        result = saveVideoFrame(video, time, result, dstW, dstH, fmt);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }


    /**
     * A thumbnail already saved at the computed path is returned with its dimensions read from the
     * file's bounds. Otherwise page 0 is rendered and saved as JPEG. Any failure, including a PDF
     * with no pages, returns an info object with a null path and zero sizes.
     */
    public static ThumbnailInfo getPdfThumbInfo(final String pdfPath, final int maxWidth, final int maxHeight) {
        ThumbnailInfo result = new ThumbnailInfo();
        String ePath = pdfThumbPath(pdfPath, null);
        boolean exists = false;
        if (AppFileUtils.isRegularFile(ePath)) {
            exists = true;
            result.path = ePath;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ePath, opts);
            result.width = opts.outWidth;
            result.height = opts.outHeight;
        }
        if (exists) {
            return result;
        }

        if (!AppFileUtils.isRegularFile(pdfPath)) {
            return result;
        }

        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page page = null;
        ParcelFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            if( pdfRenderer.getPageCount()>0){
                page = pdfRenderer.openPage(0);
                int oldWidth = page.getWidth();
                int oldHeight = page.getHeight();
                // scale the shorter side of the first page to 144 px
                int min = Math.min(oldWidth,oldHeight);
                int dst = 144;
                float scale =((float)dst)/min;
                int newWidth = dst;
                int newHeight = dst;
                if(min==oldWidth){
                    newHeight = Math.round(scale*oldHeight);
                }else{
                    newWidth  = Math.round(scale*oldWidth);
                }

                Bitmap p = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(p);
                // The white fill comes first so that any area the page render leaves unpainted is
                // white, not transparent, in the saved JPEG.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(p, 0, 0, null);
                page.render(p, new Rect(0, 0, newWidth, newHeight), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                // The page is closed before the renderer, and setting it to null stops the finally
                // block from closing it again.
                page.close();
                page = null;
                pdfRenderer.close();

                // Result fields are filled only when the JPEG was written, so a failed save
                // returns an empty info even though rendering worked.
                if (saveAsJpeg(p,ePath) != null) {
                    result.path = ePath;
                    result.width = newWidth;
                    result.height = newHeight;
                }

            }
        } catch (Exception e) {
        } finally {
            try {
                if (page != null)
                    page.close();
                if (fileDescriptor != null)
                    fileDescriptor.close();
                if (pdfRenderer != null)
                    pdfRenderer.close();
            } catch (Exception e) {
            }
        }
        return result;
    }


    /**
     * Returns null for an empty path, a missing file or a negative requested size. Otherwise it
     * reads the bounds first, picks a sample size with calculateInSampleSize, then decodes once at
     * that size.
     */
    public static Bitmap decodeBoundedFile(String path, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            File f = new File(path);
            if (!f.exists()) {
                return null;
            }
        } catch (Exception e) {

        }

        if (reqWidth < 0 || reqHeight < 0) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(reqWidth,reqHeight,options);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Stays 1 unless the image is larger than requested in some dimension. Each ratio is rounded,
     * and the smaller one is used, so the larger side is not shrunk far below its target. Example:
     * 4000x3000 into 1000x1000 gives ratios 4 and 3, so 3. For 1600x1200 the ratios round to 2 and
     * 1, so 1.
     */
    private static int calculateInSampleSize(int reqWidth, int reqHeight, final BitmapFactory.Options options) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        return inSampleSize;
    }

    /**
     * Works like saveVideoFrame but returns the frame instead of saving it, and it does not retry
     * 1 ms later. When either size is zero, the frame at timeMs is taken unscaled.
     * OutOfMemoryError and exceptions both lead to null. The caller owns the returned bitmap.
     */
    public static Bitmap extractVideoFrame(String media, long timeMs, int dstW, int dstH) {
        if (!AppFileUtils.isRegularFile(media)) {
            return null;
        }
        Bitmap result = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(media);
            Bitmap bitmap;

            if (dstW != 0 && dstH != 0) {
                if (Build.VERSION.SDK_INT >= 27) {
                    bitmap = mediaMetadataRetriever.getScaledFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, dstW, dstH);
                } else{
                    bitmap = mediaMetadataRetriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, dstW, dstH, true);
                    }
                }
            } else {
                bitmap = mediaMetadataRetriever.getFrameAtTime(timeMs * 1000L);
            }

            if(bitmap != null){
                result = bitmap;
            }

        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        } finally {
            try {
                if (mediaMetadataRetriever != null) {
                    mediaMetadataRetriever.release();
                }
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return result;
    }


    /**
     * Output keeps the input's full size. Only a circle centred on the image, whose diameter is
     * the shorter side, is painted from the source through a clamped shader; everything else stays
     * transparent. Example: 200x100 gives radius 50 at (100, 50). The source bitmap is neither
     * recycled nor changed.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int radius = (width < height) ? width : height;
        int wh = radius / 2;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawCircle(width / 2, height / 2, wh, paint);
        return output;
    }

    /**
     * Looks up with a null uid and 0x0 size, so only thumbnails stored under those key values,
     * ending "_0_0_video_thumb.webp", are found. Returns "" for an empty path, the path on a hit
     * and null on a miss. It never generates a thumbnail.
     */
    public static String getCachedThumbPath(String media) {
        String path = "";
        if(TextUtils.isEmpty(media)){
            return path;
        }
        CacheLookup cacheData = lookupCachedThumb(media, null, 0, 0);
        if(cacheData!=null){
            if(cacheData.exists){
                return cacheData.path;
            }
            return null;
        }
        return path;
    }

    /**
     * Measures the view without size limits and lays it out at its natural size at the origin,
     * then returns the view's drawing-cache bitmap, which belongs to the view.
     */
    public static Bitmap captureViewCache(Context context,View view){
        int specW = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int specH = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(specW, specH);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.buildDrawingCache();
        Bitmap b = view.getDrawingCache();
        return b;

    }

    /**
     * Returns without doing anything for an empty path or a path that is not a regular file. The
     * copy is queued on the single-slot THREAD_TAG queue. run returns the new gallery path or
     * null, and onResult then shows a success or failure toast when a hint was asked for.
     */
    public static void saveToGallery(final Context context, String srcImagePath, final int type, boolean deleteSource,
                                     boolean isHint, String hintText) {
        if (TextUtils.isEmpty(srcImagePath) || !AppFileUtils.isRegularFile(srcImagePath)) {
            return;
        }
        TaskRunner.TaskCallback call = new TaskRunner.TaskCallback(srcImagePath) {
            @Override
            public Object run(Object previous) throws InterruptedException {

                // The source path is given to the TaskCallback constructor; run gives up with null
                // when its previous argument is null.
                if (previous == null) {
                    return null;
                }

                // The destination is a new UUID-based name in the public pictures directory.
                // MediaStoreUtil receives it together with an open stream of the source.
                String destImagePath = BitmapUtils.buildMediaFileName(srcImagePath, type);
                File copyFile = new File(destImagePath);
                Uri insertUri = null;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(srcImagePath);
                    // For a type other than TYPE_IMAGE or TYPE_VIDEO nothing is inserted, so
                    // insertUri stays null but the scan broadcast is still sent and destImagePath
                    // is returned.
                    switch (type) {
                        case BitmapUtils.TYPE_IMAGE:
                            // Only the bounds are decoded; if that fails, both sizes stay 0 and
                            // the insert still goes ahead.
                            int imgWidth = 0, imgHeight = 0;
                            try {
                                BitmapFactory.Options opts = new BitmapFactory.Options();
                                opts.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(srcImagePath, opts);
                                imgWidth = opts.outWidth;
                                imgHeight = opts.outHeight;
                            } catch (OutOfMemoryError outofmem) {
                                LogUtils.logException(outofmem);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                            insertUri = MediaStoreUtil.insertImageStream(context, destImagePath,
                                    System.currentTimeMillis(), imgWidth, imgHeight, fis);
                            break;
                        case BitmapUtils.TYPE_VIDEO:
                            MediaMetadataRetriever mediaMetadataRetriever = null;
                            try {
                                int videoWidth = 0, videoHeight = 0;
                                long duration = 0;
                                // onResult picks the video messages
                                extraData1 = Boolean.FALSE;
                                mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(srcImagePath);
                                String dur = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // Missing width or height metadata makes parseInt throw. The catch
                                // then returns null, and both finally blocks still release the
                                // retriever and close the stream. A missing duration leaves it at
                                // 0.
                                videoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                videoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                if (!TextUtils.isEmpty(dur)) {
                                    duration = Long.parseLong(dur);
                                }
                                insertUri = MediaStoreUtil.insertVideo(context, destImagePath, System.currentTimeMillis(), videoWidth, videoHeight, duration, fis);
                            } catch (Exception e) {
                                LogUtils.debug(TAG, e.getLocalizedMessage());
                                return null;
                            } finally {
                                if (mediaMetadataRetriever != null) {
                                    try {
                                        mediaMetadataRetriever.release();
                                    } catch (IOException e) {
                                        LogUtils.logException(e);
                                    }
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    LogUtils.debug(TAG, e.getLocalizedMessage());
                    return null;
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            LogUtils.logException(e);
                        }
                    }
                }
                // Asks the media scanner to index the inserted item by its content Uri.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(insertUri);
                context.sendBroadcast(intent);
                return destImagePath;
            }

            @Override
            public void onResult(Object result) {
                // extraData1 is true unless run reached the video branch. A non-empty custom
                // message replaces the default text in both the success and the failure case.
                // Success formats the saved path into a long toast; failure formats null into a
                // short toast. Nothing is shown unless isHint was set and a context was supplied.
                Context hintContext = extraData4 != null ? (Context) extraData4 : null;
                boolean isImage = (Boolean) extraData1;
                boolean isHint = extraData3 != null ? (Boolean) extraData3 : false;
                if (result != null) {
                    String path = (String) result;
                    if (isHint && !TextUtils.isEmpty(path) && hintContext != null) {
                        if (extraData5 != null) {
                            String customMessage = (String) extraData5;
                            if (!TextUtils.isEmpty(customMessage)) {
                                PopTipUtils.showShortToast(customMessage);
                            } else {
                                String tip = isImage ? hintContext.getString(R.string.save_image_gallery_success_path) : hintContext.getString(R.string.save_video_gallery_success_path);
                                String hint = String.format(tip, path);
                                PopTipUtils.showToastWithDuration(hint, 1, Toast.LENGTH_LONG);
                            }
                        } else {
                            String tip = isImage ? hintContext.getString(R.string.save_image_gallery_success_path) : hintContext.getString(R.string.save_video_gallery_success_path);
                            String hint = String.format(tip, path);
                            PopTipUtils.showToastWithDuration(hint, 1, Toast.LENGTH_LONG);
                        }
                    }
                } else if (hintContext != null && isHint) {
                    if (extraData5 != null) {
                        String customMessage = (String) extraData5;
                        if (!TextUtils.isEmpty(customMessage)) {
                            PopTipUtils.showShortToast(customMessage);

                        } else {
                            String tip = isImage ? hintContext.getString(R.string.save_image_gallery_fail) : hintContext.getString(R.string.save_video_gallery_fail);
                            String hint = String.format(tip, (Object) null);
                            PopTipUtils.showShortToast(hint);
                        }
                    } else {
                        String tip = isImage ? hintContext.getString(R.string.save_image_gallery_fail) : hintContext.getString(R.string.save_video_gallery_fail);
                        String hint = String.format(tip, (Object) null);
                        PopTipUtils.showShortToast(hint);

                    }
                }
            }

            @Override
            public void onInterrupted(Object previous) {
            }
        };
        // extraData1: image (true) or video, extraData3: show a hint, extraData4: context, extraData5: custom hint
        call.extraData1 = true;
        call.extraData2 = deleteSource;
        call.extraData3 = isHint;
        call.extraData4 = context;
        call.extraData5 = hintText;
        TaskRunner.execute(THREAD_TAG, true, call);

    }

    /**
     * Returns (false, null) for a null bitmap or one with a zero side. Otherwise it writes the
     * bitmap through MediaStoreUtil under a new IMG_ JPEG name in the pictures directory, sends a
     * scan broadcast, and returns true with that path.
     */
    public static Pair<Boolean, String> saveBitmapToGallery(Bitmap source) {
        if (source == null) {
            return new Pair<Boolean, String>(false, null);
        }

        if(source.getWidth()==0||source.getHeight()==0){
            return new Pair<Boolean, String>(false, null);
        }
        Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
        String bitMapPath = BitmapUtils.newImageFilePath(fmt);
        Uri insertUri = MediaStoreUtil.insertImage(ApplicationUtil.getContext(), bitMapPath,
                System.currentTimeMillis(), source);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(insertUri);
        ApplicationUtil.getContext().sendBroadcast(mediaScanIntent);
        return new Pair<Boolean, String>(true, bitMapPath);
    }

    /**
     * Returns early for an empty path or a zero width or height, which are passed on to
     * MediaStoreUtil as-is. The destination name appends .jpg to the full source name, so
     * "abc.png" becomes "abc.png.jpg". If that file already exists in the pictures directory
     * nothing is copied, so repeated calls do not create duplicates. The insert runs through
     * TaskRunner.submit, not on the THREAD_TAG queue, and any failure is swallowed.
     */
    public static void copyFileToGallery(final int width, final int height, final String srcImagePath) {
        if (TextUtils.isEmpty(srcImagePath) || width == 0 || height == 0) {
            return;
        }

        try {
            final String destImageName = new File(srcImagePath).getName() + ".jpg";

            File f = new File(getPicturesDir());
            if (!f.exists() || !f.isDirectory()) {
                // Creates the pictures directory if it is missing, so the insert has a parent
                // folder.
                f.mkdirs();
            }

            final String destImagePath = getPicturesDir() + destImageName;
            if (AppFileUtils.isRegularFile(destImagePath)) {
                return;
            }


            TaskRunner.submit(new TaskRunner.TaskCallback(Integer.valueOf(1) ) {
                @Override
                public Object run(Object previous) {
                    try {
                        File f = new File(srcImagePath);
                        FileInputStream fis = new FileInputStream(f);
                        Uri insertUri = MediaStoreUtil.insertImageStream(ApplicationUtil.getContext(), destImagePath, System.currentTimeMillis(), width, height, fis);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(insertUri);
                        ApplicationUtil.getContext().sendBroadcast(intent);
                    } catch (Exception e) {
                    }
                    return null;
                }

                @Override
                public void onResult(Object result) {

                }

                @Override
                public void onInterrupted(Object previous) {
                }
            });
        } catch (Exception e) {
        }

    }


    /**
     * Uses the view's current size, so it must already be laid out with non-zero width and height,
     * or createBitmap fails. Its layout params must be MarginLayoutParams, or the cast throws
     * ClassCastException. The view is laid out again at its margin offset and drawn over a white
     * background.
     */
    public static Bitmap viewToBitmap(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap bitMap = Bitmap.createBitmap(w, h, config);
        Canvas c = new Canvas(bitMap);
        c.drawColor(Color.WHITE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int left = layoutParams.leftMargin;
        int top = layoutParams.topMargin;
        view.layout(left, top, left + w, top + h);
        view.draw(c);
        return bitMap;
    }

    /**
     * Prefers the view's drawing cache, which belongs to the view. If the cache comes back null,
     * the view is drawn into a new ARGB_8888 bitmap of its current size instead.
     */
    public static Bitmap getViewBitmap(View view) {
        if (view == null) return null;
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, view.getWidth(), view.getHeight());
            view.draw(canvas);
        }

        return bitmap;
    }

}
