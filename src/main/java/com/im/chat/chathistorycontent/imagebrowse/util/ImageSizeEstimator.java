/*
 * Estimates the output file size of an image or video at four quality tiers (small, medium, large,
 * origin) and turns those sizes into display labels. For images, scaleSizeToQuality caps the
 * longest edge per tier. estimateSizeAtQuality then scales the byte count by a width ratio and
 * divides it by a compression ratio from getScaleRatio. Videos are passed to VideoUtil with four
 * resolution factors. Every list built here is indexed by the QUALITY_* constants, which is what
 * lets buildQualityLabelsForBeans sum the tiers across several beans before formatQualityLabels
 * turns them into strings.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Size;

import com.zenlenix.utils.LogUtil;
import com.im.R;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.media.file.FileUtil;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片选框 估算各个压缩质量的图片大小
 */
public class ImageSizeEstimator {

    public interface SizeLabelsCallback {
        void onSuccess(List<String> labels);
    }

    /**
     * 图片质量等级
     */
    //最小 第一空选项
    public static final int QUALITY_SMALL = 0;
    public static final int QUALITY_MEDIUM = 1;
    public static final int QUALITY_LARGE = 2;
    //最大 原图
    public static final int QUALITY_ORIGIN = 3;

    private static final int MAX_EDGE_SMALL = 640;
    private static final int MAX_EDGE_MEDIUM = 1280;
    private static final int MAX_EDGE_LARGE = 2048;
    private static final int MAX_EDGE_ORIGIN = 4000;

    /**
     * Maps each tier to its maximum longest edge in pixels, read by scaleSizeToQuality. Only keys
     * 0 to 3 exist.
     */
    public static Map<Integer,Integer> qualityMaxSizes = new HashMap<>();

    static {
        qualityMaxSizes.put(QUALITY_SMALL, MAX_EDGE_SMALL);
        qualityMaxSizes.put(QUALITY_MEDIUM, MAX_EDGE_MEDIUM);
        qualityMaxSizes.put(QUALITY_LARGE, MAX_EDGE_LARGE);
        qualityMaxSizes.put(QUALITY_ORIGIN, MAX_EDGE_ORIGIN);
    }

    private static final float RATIO_SMALL = 0.8f;
    private static final float RATIO_MEDIUM = 0.8f;
    private static final float RATIO_LARGE = 0.9f;
    private static final float RATIO_ORIGIN = 1f;

    /**
     * Maps each tier to a factor that, times 100, gives that tier's default quality cap: 80, 80,
     * 90 and 100. estimateSizeAtQuality truncates this product to int.
     */
    public static Map<Integer,Float> qualityScales = new HashMap<>();
    static {
        qualityScales.put(QUALITY_SMALL, RATIO_SMALL);
        qualityScales.put(QUALITY_MEDIUM, RATIO_MEDIUM);
        qualityScales.put(QUALITY_LARGE, RATIO_LARGE);
        qualityScales.put(QUALITY_ORIGIN, RATIO_ORIGIN);
    }

    private static final float SCALE_MEDIUM_MIN = 2f;
    private static final float SCALE_LARGE_MIN = 2f;
    private static final float SCALE_ORIGIN_MIN = 4f;
    private static final Map<Integer,Float> qualitySampleFactors = new HashMap<>();
    static {
        qualitySampleFactors.put(QUALITY_SMALL, 2f);
        qualitySampleFactors.put(QUALITY_MEDIUM, 4f);
        qualitySampleFactors.put(QUALITY_LARGE, 2f);
        qualitySampleFactors.put(QUALITY_ORIGIN, 2f);
    }

    /**
     * @param quality 原图质量 0 - 100
     * @param size    图片分辨率
     * @param bytes   图片大小
     * @return 最小图, 中图, 大图, 原图
     */
    public static List<Long> estimateSizes(int quality, Size size, long bytes) {
        // Returns null when size is null, when bytes is zero or negative, or when any estimate
        // throws. Otherwise the list has exactly four entries in tier order.
        try {
            if (size == null || bytes <= 0) {
                return null;
            }

            //图片最小尺寸的大小
            List<Long> sizeList = new ArrayList<>();
            // add(index, value) only works because the indices are inserted in increasing order
            // starting at 0, so each index equals the current list size.
            sizeList.add(QUALITY_SMALL, estimateSizeAtQuality(quality, QUALITY_SMALL, size, bytes));
            sizeList.add(QUALITY_MEDIUM, estimateSizeAtQuality(quality, QUALITY_MEDIUM, size, bytes));
            sizeList.add(QUALITY_LARGE, estimateSizeAtQuality(quality, QUALITY_LARGE, size, bytes));
            sizeList.add(QUALITY_ORIGIN, estimateSizeAtQuality(quality, QUALITY_ORIGIN, size, bytes));

            return sizeList;

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return null;
    }

    /**
     * 所有图的图片大小
     *
     * @param item
     */
    public static List<Long> estimateBeanSizes(VideoImageBean item) {
        // For images, the edited path is preferred over the original path. The orientation from
        // that file is -1 when no path exists, and that value is passed on as the quality
        // argument. Bean dimensions and size are used only if all three are positive; otherwise
        // they are read from the file. Null is returned when neither source exists or the file
        // type is neither image nor video.
        if (item != null) {
            if (item.getFileType() == VideoImageBean.TYPE_IMAGE) { // 图片
                String path = (!TextUtils.isEmpty(item.getmEditImagePath())) ? item.getmEditImagePath() : item.getPath();

                int orientation = TextUtils.isEmpty(path) ? -1 : readImageOrientation(path);

                boolean isParamInvalid = (item.getHeight() <= 0 || item.getWidth() <= 0 || item.getSize() <= 0);

                if (!isParamInvalid) {
                    return estimateSizes(orientation, new Size(item.getWidth(), item.getHeight()), item.getSize());

                } else if (!TextUtils.isEmpty(path)) {
                    int[] imageWidthHeight = ChatImageUtils.getImageSize(new File(path)); //获取原图 尺寸
                    return estimateSizes(orientation, new Size(imageWidthHeight[0], imageWidthHeight[1]), new File(path).length());
                }

            } else if (item.getFileType() == VideoImageBean.TYPE_VIDEO) { // 视频

                return estimateVideoSizes(item);
            }
        }
        return null;
    }

    /**
     * Positions other than 0 to 3 throw a NullPointerException when the map values are unboxed,
     * both here and in scaleSizeToQuality.
     */
    public static long estimateSizeAtQuality(int quality, int position, Size size, long bytes) {
        if (size == null) {
            return 0L;
        }
        Size postSize = scaleSizeToQuality(position, size);
        if (postSize == null) {
            return 0L;
        }

        // pixelRatio works out to postWidth / originalWidth, because the post height appears in
        // both the numerator and the denominator. For example, 4000x3000 scaled to 640x480 gives
        // 307200 / 1920000 = 0.16.
        float originalPixels = (postSize.getWidth() * 1f) * postSize.getHeight();
        float scaledPixels = size.getWidth() * postSize.getHeight();
        float pixelRatio = originalPixels / scaledPixels;
        float scale = qualityScales.get(position); //质量因子

        float qualityScale = (scale * 100); //质量系数
        int qualityDefault = (int) qualityScale;

        int fixQualityDefault = quality;

        // A quality of zero or below, such as the -1 returned when there is no orientation, or one
        // above the tier cap, is replaced by the cap. For example, quality 90 on the small tier
        // becomes 80.
        if (quality <= 0 || quality > qualityDefault) { // 超过默认质量, 则统一质量系数
            fixQualityDefault = qualityDefault;
        }

        // Worked case: a 4000x3000 image of 2,000,000 bytes at the small tier with quality 90.
        // needSize = 2,000,000 × 0.16 = 320,000. getScaleRatio(90, 80) returns 6, so the estimate
        // is about 53,333 bytes. With quality -1, the ratio is 1 and the estimate stays 320,000.
        float needSize = bytes * pixelRatio;
        float qualityRatio = getScaleRatio(quality, fixQualityDefault); //压缩系数 1 - 6
        long postZipBytes = (long) (needSize / qualityRatio);
        return postZipBytes;
    }

    public static long estimateFileSizeAtQuality(int position, String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }

        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }

        try {
            // 得到图片的宽度和高度
            int[] imageWidthHeight = ChatImageUtils.getImageSize(new File(path)); //获取原图 尺寸
            int orientation = readImageOrientation(path);
            return estimateSizeAtQuality(orientation, position, new Size(imageWidthHeight[0], imageWidthHeight[1]), file.length());

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return 0;
    }

    public static void setBeanQuality(VideoImageBean bean, int quality) {
        if (bean != null) {
            List<VideoImageBean> beans = new ArrayList<>();
            beans.add(bean);
            setQualityForAll(beans, quality);
        }
    }

    public static void setQualityForAll(List<VideoImageBean> beans, int quality) {
        if (beans != null) {
            for (VideoImageBean bean : beans) {
                bean.setImageQuality(quality);
            }
        }
    }

    /**
     * @param quality  原图质量
     * @param cmpScale 修正后的质量
     * @return 压缩系数
     */
    private static float getScaleRatio(int quality, int cmpScale) {
        // The raw quality decides whether any compression applies; the corrected value then picks
        // the divisor. Since cmpScale is either the quality itself or the tier cap, quality 92 on
        // the large tier (cap 90) gives cmpScale 90 and a ratio of 2.2. Quality 100 on the origin
        // tier gives 1.2.
        if (quality <= 80) {
            return 1f; //不大于 80 质量, 一律返回 1

        } else if (cmpScale == 100) {
            return 1.2f;

        } else if (cmpScale < 100 && cmpScale >= 95) { //95 - 100
            return 1.4f;

        } else if (cmpScale < 95 && cmpScale >= 90) { //90 - 95
            return 2.2f;

        } else if (cmpScale < 90 && cmpScale >= 85) { //85 - 90
            return 3.5f;

        } else {
            return 6f; //小于 85 质量, 一律返回 6
        }
    }

    /**
     * Returns null for a negative position or a null size. If the longest edge is already within
     * the tier cap, the same Size instance is returned unchanged.
     */
    public static Size scaleSizeToQuality(int position, Size size) {
        if (position < 0 || size == null) {
            return null;
        }

        int imageEdge = Math.max(size.getWidth(), size.getHeight());
        int qualityMaxEdge = qualityMaxSizes.get(position);

        if (imageEdge > qualityMaxEdge) {
            int width, height;
            if (size.getWidth() > size.getHeight()) {
                // The longer side is set to the cap and the shorter side scales proportionally,
                // truncated to int. For example, 4000x3000 with a cap of 640 gives 640x480. Square
                // images take the else branch.
                height = (int) (size.getHeight() * qualityMaxEdge / (size.getWidth() * 1f));
                width = qualityMaxEdge;
            } else {
                width = (int) (size.getWidth() * qualityMaxEdge / (size.getHeight() * 1f));
                height = qualityMaxEdge;
            }
            return new Size(width, height);
        }
        return size;
    }

    /**
     * Returns -1 when the file does not exist; otherwise it returns whatever ImageExifReader
     * reports.
     */
    public static int readImageOrientation(String path) {
        int orientation = -1;
        if (new File(path).exists()) {
            orientation = new ImageExifReader().getOrientation(new File(path));
        }
        return orientation;
    }

    /**
     * Beans whose estimate is null are skipped, and null is returned if none remain. Each list is
     * assumed to hold four tier entries, as both estimateSizes and estimateVideoSizes produce. For
     * example, two images with small-tier estimates of 50,000 and 30,000 bytes give a small label
     * for 80,000 bytes.
     */
    public static List<String> buildQualityLabelsForBeans(Context context, List<VideoImageBean> image) {
        if (image != null && image.size() > 0) {
            List<List<Long>> imagesBytes = new ArrayList<>();
            for (VideoImageBean item : image) {
                List<Long> imageBytes = estimateBeanSizes(item);
                if (imageBytes != null) {
                    imagesBytes.add(imageBytes);
                }
            }
            if (imagesBytes.size() > 0) {
                long smallBytes = 0;
                long mediumBytes = 0;
                long largeBytes = 0;
                long originBytes = 0;
                // The outer loop walks the tiers and the inner loop walks the beans, so each
                // running total collects one tier across all beans.
                for (int position = ImageSizeEstimator.QUALITY_SMALL;
                     position <= ImageSizeEstimator.QUALITY_ORIGIN;
                     position++) {
                    for (List<Long> bytes : imagesBytes) {
                        if (position == ImageSizeEstimator.QUALITY_SMALL) {
                            smallBytes += bytes.get(position);
                        } else if (position == ImageSizeEstimator.QUALITY_MEDIUM) {
                            mediumBytes += bytes.get(position);
                        } else if (position == ImageSizeEstimator.QUALITY_LARGE) {
                            largeBytes += bytes.get(position);
                        } else if (position == ImageSizeEstimator.QUALITY_ORIGIN) {
                            originBytes += bytes.get(position);
                        }
                    }
                }
                List<Long> totalSizes = new ArrayList<>();
                totalSizes.add(smallBytes);
                totalSizes.add(mediumBytes);
                totalSizes.add(largeBytes);
                totalSizes.add(originBytes);
                return formatQualityLabels(context, totalSizes);
            }
        }
        return null;
    }

    public static List<String> buildQualityLabelsForBean(Context context, VideoImageBean image) {
        List<VideoImageBean> beans = new ArrayList<>();
        beans.add(image);
        return buildQualityLabelsForBeans(context, beans);
    }

    /**
     * Uses the application context for resources instead of a caller's context. Returns null when
     * the file is missing or reading its size throws.
     */
    public static List<String> buildQualityLabelsForPath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        try {
            int[] sizes = ChatImageUtils.getImageSize(file); //获取原图 尺寸
            int orientation = readImageOrientation(path);

            return buildQualityLabelList(new Size(sizes[0], sizes[1]), orientation, file.length());

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return null;
    }


    /**
     * Needs at least four entries, otherwise it returns null. Each resource string is formatted
     * with a single argument, the size text from FileUtil.formatSize.
     */
    public static List<String> formatQualityLabels(Context context, List<Long> bytes) {
        if (bytes != null && bytes.size() >= 4) {
            List<String> qualityLabels = new ArrayList<>();
            qualityLabels.add(String.format(
                    context.getResources().getString(R.string.image_edit_quality_small),
                    FileUtil.formatSize(bytes.get(QUALITY_SMALL))));

            qualityLabels.add(String.format(
                    context.getResources().getString(R.string.image_edit_quality_medium),
                    FileUtil.formatSize(bytes.get(QUALITY_MEDIUM))));

            qualityLabels.add(String.format(
                    context.getResources().getString(R.string.image_edit_quality_large),
                    FileUtil.formatSize(bytes.get(QUALITY_LARGE))));

            qualityLabels.add(String.format(
                    context.getResources().getString(R.string.image_edit_quality_origin),
                    FileUtil.formatSize(bytes.get(QUALITY_ORIGIN))));

            return qualityLabels;
        }
        return null;
    }

    /**
     * Unlike formatQualityLabels, invalid input still yields four labels, each formatted with the
     * literal "0", instead of returning null.
     */
    private static List<String> buildQualityLabelList(Size size, int quality, long originalBytes) {
        List<String> qualityLabels = new ArrayList<>();
        if (size == null || originalBytes <= 0) {
            qualityLabels.add(String.format(
                    ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_small),
                    "0"));

            qualityLabels.add(String.format(
                    ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_medium),
                    "0"));

            qualityLabels.add(String.format(
                    ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_large),
                    "0"));

            qualityLabels.add(String.format(
                    ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_origin),
                    "0"));
            return qualityLabels;
        }

        qualityLabels.add(String.format(
                ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_small),
                FileUtil.formatSize(estimateSizeAtQuality(quality, QUALITY_SMALL, size, originalBytes))));

        qualityLabels.add(String.format(
                ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_medium),
                FileUtil.formatSize(estimateSizeAtQuality(quality, QUALITY_MEDIUM, size, originalBytes))));

        qualityLabels.add(String.format(
                ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_large),
                FileUtil.formatSize(estimateSizeAtQuality(quality, QUALITY_LARGE, size, originalBytes))));

        qualityLabels.add(String.format(
                ApplicationLoader.getContext().getResources().getString(R.string.image_edit_quality_origin),
                FileUtil.formatSize(estimateSizeAtQuality(quality, QUALITY_ORIGIN, size, originalBytes))));

        return qualityLabels;
    }

    /*-----------------------------如下为视频压缩文件大小计算-----------------------------*/
    /*-----------------------------根据视频文件尺寸来进行压缩-----------------------------*/

    /**
     * 计算当前视频各分辨率的文件大小
     */
    private static List<Long> estimateVideoSizes(VideoImageBean item) {

        // Reads the bean's path directly, with no edited-path preference as in the image branch.
        String editPath = item.getPath();

        VideoClipInfoBean clipInfoBean = item.getmClipInfoBean();

        // 获取视频尺寸->获取视频时长
        VideoUtil.Resolution sourceResolution = VideoUtil.getVideoResolution(editPath);
        long duration;
        // The clip length is end minus start only when both times are set; otherwise the full
        // duration of the source video is used.
        if (clipInfoBean != null) {
            if (clipInfoBean.getmClipEndTime() != null && clipInfoBean.getmClipStartTime() != null) {
                duration = clipInfoBean.getmClipEndTime() - clipInfoBean.getmClipStartTime();
            } else {
                duration = VideoUtil.getVideoDuration(editPath);
            }
        } else {
            duration = VideoUtil.getVideoDuration(editPath);
        }

        List<Long> bytesList = new ArrayList<>();
        // The factors 1, 2, 3 and 6 are passed to scaleResolution in tier order. This keeps the
        // four entries aligned with the QUALITY_* indices, so they can be summed alongside image
        // estimates.
        bytesList.add((long) VideoUtil.estimateFileSize(editPath, duration, sourceResolution, VideoUtil.scaleResolution(sourceResolution, 1)));
        bytesList.add((long) VideoUtil.estimateFileSize(editPath, duration, sourceResolution, VideoUtil.scaleResolution(sourceResolution, 2)));
        bytesList.add((long) VideoUtil.estimateFileSize(editPath, duration, sourceResolution, VideoUtil.scaleResolution(sourceResolution, 3)));
        bytesList.add((long) VideoUtil.estimateFileSize(editPath, duration, sourceResolution, VideoUtil.scaleResolution(sourceResolution, 6)));


        return bytesList;
    }
}
