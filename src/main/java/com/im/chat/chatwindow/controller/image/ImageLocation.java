/*
 * Describes one image source for the chat image loader as a kind code plus the one payload field
 * that kind uses: a file path, raw bytes, a PDF source, sticker info, a location attachment, a
 * drawable resource or a video frame stream. Static factories set the kind and its payload, and
 * chained setters adjust the size and loading flags afterwards. getKey turns the kind and payload
 * into a cache key, and valid checks that the payload that kind needs is present. The probing
 * fromPath overload reads the file to pick the kind and must run off the main thread.
 */
package com.im.chat.chatwindow.controller.image;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.WorkerThread;

import com.aimage.apng.decode.ApngDecoder;
import com.aimage.webp.decode.WebpDecoder;
import com.zenlenix.utils.AppFileUtils;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.chat.session.extension.StickerAttachment;
import com.im.common.glide.aimage.LottieModel;
import com.im.common.media.GifUtils;
import com.lorrotor.components.AnimatedFileDrawableStream;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import java.security.InvalidParameterException;
import java.util.Locale;

import app.pdf.PdfSource;

public class ImageLocation {
    /**
     * Kind codes stored in imageType; each one selects which payload field getKey and valid read,
     * and setImageType accepts any int, where an unlisted code makes valid return false and getKey
     * throw.
     */
    public static final int TYPE_INVALID = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_BYTES = 3;

    public static final int TYPE_PDF = 4;
    public static final int TYPE_LOTTIE = 5;
    public static final int TYPE_APNG = 6;
    public static final int TYPE_ANIM_WEBP = 7;

    public static final int TYPE_STICKER = 8;
    public static final int TYPE_LOCATION = 9;
    public static final int TYPE_FRAME_VIDEO = 10;

    public static final int TYPE_GIF = 11;
    public static final int TYPE_RES_ID = 12;
    public static final int TYPE_WEBM_STICKER = 13;

    /**
     * Defaults of 480x320; only Lottie and WebM sticker keys include the size, and only when both
     * values are positive.
     */
    private int width = 480;
    private int height = 320;
    /**
     * Creation time in milliseconds, appended to sticker, animated WebP, Lottie and WebM sticker
     * keys, so two locations for the same file created in different milliseconds get distinct
     * keys.
     */
    private long time = System.currentTimeMillis(); //时间戳
    private PdfSource pdfPath;
    private AnimatedFileDrawableStream.StreamCallBack streamCallBack;
    private String path;
    private byte[] bytes;
    private int imageType;
    private StickerInfo stickerInfo;
    private boolean needBlur = false;//只通知图片字节时，需要处理成模糊效果
    private LocationAttachment attachment;//定位信息
    private boolean precache;
    private boolean firstFrame;
    private boolean compress;
    private int videoSize;

    @DrawableRes
    private int drawableRes;

    /**
     * Private so that instances come only from the factories, each of which sets imageType
     * together with its payload.
     */
    private ImageLocation() {
    }


    public static ImageLocation fromAttachment(LocationAttachment attachment) {
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.attachment = attachment;
        imageLocation.imageType = TYPE_LOCATION;
        return imageLocation;
    }


    public static ImageLocation fromBytes(byte[] bytes, boolean isNeedBlur) {
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.bytes = bytes;
        imageLocation.imageType = TYPE_BYTES;
        imageLocation.needBlur = isNeedBlur;
        return imageLocation;
    }


    @Deprecated
    @WorkerThread
    public static ImageLocation fromPath(String path) {
        // The checks below read the file contents, so this call is held to a background thread.
        Utilities.assertBackgroundThread();
        if (!AppFileUtils.pathExists(path)) {
            return null;
        }

        // The first matching probe wins, so WebM stickers are tested before animated WebP, and
        // animated formats before Lottie; every branch assigns a concrete kind, so the only
        // failure result is null for a missing path.
        int type = TYPE_INVALID;

        if (ImageUtilities.isWebmSticker(path)) {
            type = TYPE_WEBM_STICKER;
        } else if (WebpDecoder.isAnimatedWebp(path)) {
            type = TYPE_ANIM_WEBP;
        } else if (ApngDecoder.isApng(path)) {
            type = TYPE_APNG;
        } else if (GifUtils.isValidGif(path)) {
            type = TYPE_GIF;
        } else if (LottieModel.LottieModelLoader.isTgsFile(path) ||
                ImageUtilities.isLottieFile(path)) {
            type = TYPE_LOTTIE;
        } else {
            type = TYPE_NORMAL;
        }

        return ImageLocation.fromPath(path, type);
    }


    /**
     * Only this factory sets streamCallBack and videoSize; fromPath(path, TYPE_FRAME_VIDEO) leaves
     * both unset.
     */
    public static ImageLocation fromPath(String path, AnimatedFileDrawableStream.StreamCallBack callBack, int videoSize) {
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.path = path;
        imageLocation.videoSize = videoSize;
        imageLocation.imageType = TYPE_FRAME_VIDEO;
        imageLocation.streamCallBack = callBack;
        return imageLocation;
    }


    public static ImageLocation fromPath(String path, int type) {
        int _type = type;

        // A PDF path is wrapped in a PdfSource and the path field stays null, so getKey and valid
        // read pdfPath for this kind.
        if (_type == TYPE_PDF) {
            return fromPdf(new PdfSource(path));
        }

        ImageLocation imageLocation = new ImageLocation();
        imageLocation.path = path;
        imageLocation.imageType = _type;
        return imageLocation;
    }


    public static ImageLocation fromPdf(PdfSource pdfPath) {
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.pdfPath = pdfPath;
        imageLocation.imageType = TYPE_PDF;
        return imageLocation;
    }


    public static ImageLocation fromResId(@DrawableRes int drawableRes) {
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.drawableRes = drawableRes;
        imageLocation.imageType = TYPE_RES_ID;
        return imageLocation;
    }


    public static ImageLocation fromSticker(StickerInfo stickerInfo) {
        ImageLocation imageLocation = new ImageLocation();
        imageLocation.stickerInfo = stickerInfo;
        imageLocation.imageType = TYPE_STICKER;
        return imageLocation;
    }


    public static ImageLocation fromSticker(StickerAttachment attachment) {
        StickerInfo stickerInfo = new StickerInfo(attachment);
        // A sticker already on disk goes through the probing fromPath, which asserts a background
        // thread, so this overload must also run off the main thread in that case; otherwise the
        // sticker info itself is the source.
        String path = stickerInfo.getPriorityPath(false);
        if (AppFileUtils.pathExists(path)) {
            return ImageLocation.fromPath(path);
        } else {
            return ImageLocation.fromSticker(stickerInfo);
        }
    }


    public LocationAttachment getAttachment() {
        return attachment;
    }


    public byte[] getBytes() {
        return bytes;
    }


    @DrawableRes
    public int getDrawableRes() {
        return drawableRes;
    }


    public int getHeight() {
        return height;
    }


    public int getImageType() {
        return imageType;
    }


    /**
     * Builds the cache key from the payload of the current kind; for path kinds the key starts
     * with the MD5 of the path followed by the numeric kind.
     */
    public String getKey() {
        switch (imageType) {
            case TYPE_NORMAL:
                return Utilities.MD5(path) + imageType;
            case TYPE_STICKER: {
                if (TextUtils.isEmpty(stickerInfo.getFileId())) {
                    // Without a file id the key is pid, underscore, time, e.g. pid 12 at time T
                    // gives "12_T"; with file id f it gives "12_fT", with no separator before the
                    // time.
                    return stickerInfo.getPid() + "_" + time;
                } else {
                    return stickerInfo.getPid() + "_" + stickerInfo.getFileId() + time;
                }

            }
            case TYPE_PDF:
                // PDF keys carry neither the kind nor the time, only the MD5 of the PDF path.
                return Utilities.MD5(pdfPath.getPath());
            case TYPE_ANIM_WEBP:
                return Utilities.MD5(path) + imageType + time;
            case TYPE_FRAME_VIDEO:
            case TYPE_APNG:
            case TYPE_GIF:
                return Utilities.MD5(path) + imageType;
            case TYPE_LOTTIE:
            case TYPE_WEBM_STICKER: {
                String suffix = "_" + time;
                if (width > 0 && height > 0) {
                    // For example, 480x320 at time T gives the suffix "_480_320_T", so a Lottie
                    // key is MD5(path) + "5_480_320_T"; if either size is zero the suffix stays
                    // "_T".
                    suffix = String.format("_%d_%d%s", width, height, suffix);
                }
                return Utilities.MD5(path) + imageType + suffix;
            }
            case TYPE_BYTES:
                // Appends "true" or "false", so blurred and sharp versions of the same bytes are
                // cached under different keys.
                return Utilities.MD5(bytes) + needBlur;
            case TYPE_LOCATION: //判断当前是否是黑暗模式
                // The key holds the coordinates plus the night-mode flag for the account, so the
                // same place rendered in the light and dark themes is cached separately.
                String locationKey = attachment.getLongitude() + "_" + attachment.getLatitude() + "_" + ChatThemeUtils.isNightMode(attachment.getAccountId());
                return locationKey;
            case TYPE_RES_ID:
                return String.format(Locale.getDefault(), "drawable_%d", drawableRes);
            case TYPE_INVALID:
                // Invalid locations have no key; callers get null instead of an exception.
                return null;
        }

        // Reached for any code set through setImageType that no case above lists.
        throw new InvalidParameterException("not support this type.");
    }


    public String getPath() {
        return path;
    }


    public PdfSource getPdfPath() {
        return pdfPath;
    }


    public StickerInfo getStickerInfo() {
        return stickerInfo;
    }


    public AnimatedFileDrawableStream.StreamCallBack getStreamCallBack() {
        return streamCallBack;
    }

    public int getVideoSize() {
        return videoSize;
    }


    public int getWidth() {
        return width;
    }


    public boolean isAnimWebp() {
        return imageType == TYPE_ANIM_WEBP;
    }


    public boolean isAnimation() {
        return isLottie() || isApng() || isAnimWebp() || isGif() || isWebmSticker();
    }


    public boolean isApng() {
        return imageType == TYPE_APNG;
    }


    public boolean isCompress() {
        return compress;
    }


    public boolean isFirstFrame() {
        return firstFrame;
    }


    public boolean isGif() {
        return imageType == TYPE_GIF;
    }


    public boolean isLottie() {
        return imageType == TYPE_LOTTIE;
    }


    /**
     * The blur flag counts only for byte sources, even if setImageType later changes the kind of a
     * location built by fromBytes.
     */
    public boolean isNeedBlur() {
        return imageType == TYPE_BYTES && needBlur;
    }


    public boolean isPrecache() {
        return precache;
    }


    public boolean isWebmSticker() {
        return imageType == TYPE_WEBM_STICKER;
    }


    public ImageLocation setCompress(boolean compress) {
        this.compress = compress;
        return this;
    }


    public ImageLocation setFirstFrame(boolean firstFrame) {
        this.firstFrame = firstFrame;
        return this;
    }


    public ImageLocation setHeight(int height) {
        this.height = height;
        return this;
    }


    /**
     * Changes the kind without moving any payload, so valid and getKey will read whatever field
     * the new kind uses.
     */
    public ImageLocation setImageType(int imageType) {
        this.imageType = imageType;
        return this;
    }


    public ImageLocation setPrecache(boolean precache) {
        this.precache = precache;
        return this;
    }


    public ImageLocation setWidth(int width) {
        this.width = width;
        return this;
    }


    /**
     * Checks only the payload field of the current kind; a payload stored for some other kind is
     * ignored.
     */
    public boolean valid() {
        switch (imageType) {
            case TYPE_INVALID:
                return false;
            case TYPE_LOCATION:
                return attachment != null;
            case TYPE_NORMAL:
            case TYPE_APNG:
            case TYPE_WEBM_STICKER:
            case TYPE_LOTTIE:
            case TYPE_FRAME_VIDEO:
            case TYPE_ANIM_WEBP:
            case TYPE_GIF:
                // Path-based kinds need a non-empty path string; the file itself is not checked
                // here.
                return !TextUtils.isEmpty(path);
            case TYPE_STICKER:
                return stickerInfo != null;
            case TYPE_PDF:
                return pdfPath != null && !TextUtils.isEmpty(pdfPath.getPath());
            case TYPE_BYTES:
                return bytes != null && bytes.length > 0;
            case TYPE_RES_ID:
                // A resource id of zero or below is rejected.
                return drawableRes > 0;
        }

        return false;
    }
}
