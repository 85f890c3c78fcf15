/*
 * Static helpers that inspect local video files and plan how they are clipped and compressed:
 * decoder checks, metadata reads through MediaMetadataRetriever, resolution-level scaling, bitrate
 * caps, size estimates and clip settings. A level is an index 0–6; LEVEL_SIZES gives each level's
 * short and long side, and LEVEL_BITRATES gives its maximum bit/s. buildClipInfo and
 * resolveClipInfo fill a VideoClipInfoBean's start, end and target resolution, and needsTranscode
 * and getEstimatedSize compare those settings with the file's own metadata. Thumbnail extraction
 * runs through a TaskRunner pool named by TAG, with results posted back to the main looper.
 * parseTimestamps turns minutes:seconds times written in message text into video position
 * entities.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.mediaprocessor.CropTask;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.setting.manager.SettingPreferenceManager;

import im.content.TextEntity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 视频文件处理工具类
 * <p>
 * 1.视频转码 2.视频裁剪 3.选择分辨率 4.判断是否需要转码
 */
public class VideoUtil {
    /**
     * Also names the TaskRunner pool whose size the static block sets and that extractFrames
     * submits to.
     */
    private static final String TAG = "VIDEO_UTIL_TAG";

    /**
     * 视频最大处理宽高
     */
    private static final int MAX_SIDE_LENGTH = 3840;

    /**
     * Preference key for the user's chosen level; every reader falls back to LEVEL_720P.
     */
    public static final String PREFER_RESOLUTION_KEY = "SP_USER_PREFER_SELECTED_RESOLUTION";
    public static final int INVALID_VALUE = -1;
    /**
     * Level values rise from 240P and are compared numerically (Math.min, clamping), so their
     * order must match picture size.
     */
    public static final int LEVEL_240P = 0;
    public static final int LEVEL_360P = 1;
    public static final int LEVEL_480P = 2;
    public static final int LEVEL_720P = 3;
    public static final int LEVEL_1080P = 4;
    public static final int LEVEL_2K = 5;
    public static final int LEVEL_4K = 6;

    /**
     * Ascending list in which each entry equals its position; buildLevelMap looks levels up by
     * index.
     */
    private static final List<Integer> LEVELS;
    public static final int MAX_FPS = 25;
    public static final int DEFAULT_FPS = 15;
    public static final int MIN_FPS = 5;
    /**
     * Each value stores a level's short side in width and its long side in height, not a real
     * orientation.
     */
    public static final LinkedHashMap<Integer, Resolution> LEVEL_SIZES;
    public static final HashMap<Integer, Integer> LEVEL_BITRATES;

    static {
        // Runs once at class load, before extractFrames can submit any task to this pool.
        TaskRunner.setPoolSize(TAG, 3); // 设置线程池容量3
        LEVELS = new ArrayList<>();
        LEVELS.add(LEVEL_240P);
        LEVELS.add(LEVEL_360P);
        LEVELS.add(LEVEL_480P);
        LEVELS.add(LEVEL_720P);
        LEVELS.add(LEVEL_1080P);
        LEVELS.add(LEVEL_2K);
        LEVELS.add(LEVEL_4K);

        // 短边分辨率级别
        LEVEL_SIZES = new LinkedHashMap<>();
        // Insertion order from 4K down to 240P is what Resolution.getLevel walks, so it returns
        // the highest level the short side reaches.
        LEVEL_SIZES.put(LEVEL_4K, new Resolution(2160, 3840));
        LEVEL_SIZES.put(LEVEL_2K, new Resolution(1440, 2560));
        LEVEL_SIZES.put(LEVEL_1080P, new Resolution(1080, 1920));
        LEVEL_SIZES.put(LEVEL_720P, new Resolution(720, 1280));
        LEVEL_SIZES.put(LEVEL_480P, new Resolution(480, 854));
        LEVEL_SIZES.put(LEVEL_360P, new Resolution(360, 640));
        LEVEL_SIZES.put(LEVEL_240P, new Resolution(240, 480));

        LEVEL_BITRATES = new HashMap<>();
        // Values are bit/s; from 720P up, each level's cap is exactly double the one below.
        LEVEL_BITRATES.put(LEVEL_240P, 576_000);
        LEVEL_BITRATES.put(LEVEL_360P, 896_000);
        LEVEL_BITRATES.put(LEVEL_480P, 1216_000);
        LEVEL_BITRATES.put(LEVEL_720P, 2496_000);
        LEVEL_BITRATES.put(LEVEL_1080P, 4992_000);
        LEVEL_BITRATES.put(LEVEL_2K, 9984_000);
        LEVEL_BITRATES.put(LEVEL_4K, 19968_000);
    }

    /**
     * 视频是否可解码
     *
     * @param type video mime类型
     */
    public static boolean isDecoderSupported(String type) {
        // Scans decoders only (encoders skipped) for a case-insensitive MIME match; returns at the
        // first match, otherwise false.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 视频是否需要转码
     *
     * @return true 需要转码 false 不需要转码
     */
    public static boolean needsTranscode(String filePath, VideoClipInfoBean videoClipInfoBean) {
        // Rules are tried in order and the first match wins: mute, level change or oversize,
        // trimmed start, trimmed end, then bitrate. A missing file, a non-file path, a null bean
        // or any exception gives false.
        File file = new File(filePath);
        if (!file.exists() || !file.isFile() || videoClipInfoBean == null) {
            return false;
        }
        try {
            // 单独编辑为静音转码
            if (videoClipInfoBean.getMute() != null && videoClipInfoBean.getMute()) {
                return true;
            }

            // 转码后分辨率
            Resolution targetResolution = videoClipInfoBean.getmResolution();

            // 视频初始分辨率
            Resolution resolution = getVideoResolution(filePath);
            // 分辨率级别不同，或宽高均超过3840时需要转码
            if (targetResolution != null && resolution != null &&
                    (resolution.getLevel() != targetResolution.getLevel()
                            || (resolution.getWidth() > MAX_SIDE_LENGTH && resolution.getHeight() > MAX_SIDE_LENGTH))) {
                // Example: a 1920x1080 source is LEVEL_1080P, so a 1280x720 target (LEVEL_720P)
                // forces transcoding. The size rule needs both width and height above 3840.
                return true;
            }
            // 开始剪切时间不为空且大于100毫秒
            if (videoClipInfoBean.getmClipStartTime() != null && videoClipInfoBean.getmClipStartTime() > 100) {
                return true;
            }
            // 结束剪切时间与视频总时长所差值的绝对值大于100毫秒，认为该视频在剪切范围
            if (videoClipInfoBean.getmClipEndTime() != null && Math.abs(getVideoDuration(filePath) - videoClipInfoBean.getmClipEndTime()) > 100) {
                // getVideoDuration gives 0 when metadata cannot be read, and then any end time
                // above 100 ms counts as trimmed.
                return true;
            }

            if (targetResolution == null) {
                // Reached only when no earlier rule matched; uses the preferred level, capped at
                // the source level. A null resolution here throws, and the catch returns false.
                targetResolution = getDefaultResolution(resolution.width, resolution.height);
            }

            return isBitrateExceeded(filePath, targetResolution);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Scales the source bitrate by the target/source pixel ratio and reports whether it exceeds
     * the target level's cap by more than 1000 bit/s. Example: 8,000,000 bit/s at 1920x1080 scaled
     * to 1280x720 gives about 3,555,555, above the 720P cap of 2,496,000, so true. Any read or
     * parse failure gives false.
     */
    private static boolean isBitrateExceeded(String filePath, Resolution targetResolution) {
        boolean isExceeded = false;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            // 视频初始分辨率
            int sourceWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int sourceHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // 源文件码率按目标分辨率与源分辨率的像素比例换算（bitrate单位为：bit/s）
            int videoSourceBitRate = (int) (Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) * 1.f *
                    (targetResolution.height * targetResolution.width * 1.f / (sourceWidth * sourceHeight)));

            // 目标分辨率对应的最大码率（单位为：bit/s）
            int target_max_bitrate = LEVEL_BITRATES.get(targetResolution.getLevel());

            // 减少些误差干扰+ 1000
            if (videoSourceBitRate > target_max_bitrate + 1000) {
                isExceeded = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // Released on success and failure alike, since the retriever was created before
            // setDataSource could throw.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
        return isExceeded;
    }

    /**
     * 本地视频能否正常播放
     *
     * @return true 可以正常播放 false 不能正常播放
     */
    public static boolean isMediaPlayable(String filePath) {
        // Treats a file as playable when each track type it has can be decoded. With several audio
        // or video tracks, only the last of each kind is checked, and a missing kind counts as
        // supported. So a file with no tracks is playable; a missing path or an IOException gives
        // false.
        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {

            return false;
        }
        MediaExtractor extractor = new MediaExtractor();

        boolean playable = false;
        try {
            extractor.setDataSource(filePath);

            String mime;

            int videoIndex = -1;
            int audioIndex = -1;
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.startsWith("audio/")) {
                    audioIndex = i;
                }
                if (mime.startsWith("video/")) {
                    videoIndex = i;
                }
            }
            // The MIME type is read again from the chosen track and checked against decoders, not
            // encoders.
            boolean supportedVideo = videoIndex != -1 ? isDecoderSupported(extractor.getTrackFormat(videoIndex).getString(MediaFormat.KEY_MIME)) : true;
            boolean supportedAudio = audioIndex != -1 ? isDecoderSupported(extractor.getTrackFormat(audioIndex).getString(MediaFormat.KEY_MIME)) : true;

            playable = supportedVideo && supportedAudio;

        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            // Runs on every path once the extractor exists, including after an IOException.
            extractor.release();
        }
        return playable;
    }

    public static void noOp(String mime, int index) {
    }

    /**
     * Returns the first codec capable of encoding the specified MIME type, or
     * null if no match was found.
     */
    public static MediaCodecInfo findEncoder(String mimeType) {
        MediaCodecInfo softwareCodec = null;
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (String type : types) {
                if (type.equalsIgnoreCase(mimeType)) {
                    String codecName = codecInfo.getName();
                    // An encoder with exactly this name is not returned at once; it is kept in
                    // softwareCodec and returned only if no other encoder for the MIME type is
                    // found. Null means no encoder matched.
                    if (!codecName.equals("OMX.SEC.avc.enc")) {
                        return codecInfo;
                    }
                    if (codecName.equals("OMX.SEC.AVC.Encoder")) {
                        return codecInfo;
                    }
                    softwareCodec = codecInfo;
                }
            }
        }

        return softwareCodec;
    }

    /**
     * Acquires, in order, an input stream, its descriptor, rotation, resolution, a muxer, an
     * extractor and a retriever. The first failing step reports a short hint through onFail and
     * releases what it had acquired; processCallback may be null. When every step succeeds, all of
     * them are released at the end.
     */
    public static void prepareTranscode(String filePath, int defResolutionLevel, int fps, ProcessCallback processCallback) {
        int newrotation = -1;
        Resolution resolution = null;

        File file = new File(filePath);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            LogUtils.logException(e);
            if (processCallback != null) {
                processCallback.onFail("param file not exist");
            }
            return;
        }
        FileDescriptor inFileDescriptor = null;
        try {
            inFileDescriptor = fileInputStream.getFD();
        } catch (IOException e) {
            LogUtils.logException(e);
            if (processCallback != null) {
                processCallback.onFail("IO error");
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return;
        }
        // getRotation returns INVALID_VALUE (-1) on failure, so any negative value counts as a
        // failed read.
        newrotation = getRotation(filePath);
        if (newrotation < 0) {
            if (processCallback != null) {
                processCallback.onFail("Rotation fetch failed");
            }
            // Only the stream exists at this point, so the engine arguments are passed as null.
            releaseTranscodeResources(fileInputStream, null, null, null);
            return;
        }
        resolution = getVideoResolution(filePath);
        if (resolution == null) {
            if (processCallback != null) {
                processCallback.onFail("Resolution fetch failed");
            }
            releaseTranscodeResources(fileInputStream, null, null, null);
            return;
        }

        MediaMuxer mediaMuxer = null;
        try {
            mediaMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            LogUtils.logException(e);
            if (processCallback != null) {
                processCallback.onFail("media engine object init failed");
            }
            releaseTranscodeResources(fileInputStream, null, null, null);
            return;
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaExtractor.setDataSource(inFileDescriptor);
            mediaMetadataRetriever.setDataSource(filePath);
        } catch (IOException e) {
            LogUtils.logException(e);
            if (processCallback != null) {
                processCallback.onFail("media engine object init failed");
            }
            releaseTranscodeResources(fileInputStream, mediaMuxer, mediaExtractor, mediaMetadataRetriever);
            return;
        }

        // On the success path everything is closed directly here rather than through
        // releaseTranscodeResources.
        try {
            fileInputStream.close();
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        mediaExtractor.release();
        mediaMuxer.release();
    }

    /**
     * The stream must be non-null; each engine argument may be null when it was not created yet
     * and is then skipped.
     */
    private static void releaseTranscodeResources(FileInputStream fileInputStream, MediaMuxer mediaMuxer,
                                                  MediaExtractor mediaExtractor, MediaMetadataRetriever mediaMetadataRetriever) {
        try {
            fileInputStream.close();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        if (mediaMuxer != null) {
            mediaMuxer.release();
        }
        if (mediaExtractor != null) {
            mediaExtractor.release();
        }
        if (mediaMetadataRetriever != null) {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
    }

    public static String buildPath(String path, int fps) {
        return null;
    }

    /**
     * Splits text into tokens separated by spaces or newlines and adds a VIDEO_POSITION entity for
     * each token that is a whole minutes:seconds time within duration (ms). Example: in "see 1:30
     * here" with duration 120000, the token "1:30" starts at offset 4 and gives 90000 ms. Empty or
     * null text adds nothing.
     */
    public static void parseTimestamps(long duration, String text, List<ImContentData.InnerTextEntity> entitys) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Anchored at both ends, so the whole token must be the time: 1 to 7 minute digits, a
        // colon, and two second digits with the first from 0 to 5.
        Pattern mTimeStampPattern = Pattern.compile("^\\d{1,7}:[0-5]\\d{1}$");
        boolean newTime = true;
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (newTime) {
                if (text.charAt(i) == ' ' || text.charAt(i) == '\n') {
                    continue;
                } else {
                    start = i;
                    newTime = false;
                }
            } else {

                // At the last character the token runs to the end of text, so a time at the very
                // end is still checked.
                if (text.charAt(i) == ' ' || text.charAt(i) == '\n' || i == text.length() - 1) {
                    String textSubString = text.substring(start, i == text.length() - 1 ? text.length() : i);
                    Matcher matcher = mTimeStampPattern.matcher(textSubString);

                    while (matcher.find()) {
                        // matcher.start() is relative to the token, so start is added to give the
                        // offset within the whole text.
                        addTimestampEntity(textSubString.substring(matcher.start(), matcher.end()), matcher.start() + start, duration, entitys);
                    }
                    newTime = true;
                    continue;
                }

            }
        }
    }

    public static void parseTextTimestamps(VideoImageBean videoImageBean, String text, List<ImContentData.InnerTextEntity> entityList) {
        // Uses the clip length instead of the full duration when both clip times are set and end
        // is not before start. Example: a 5000–65000 ms clip gives 60000, so 1:00 is accepted and
        // 1:01 is not.
        long duration = videoImageBean.getDuration();
        VideoClipInfoBean videoClipInfoBean = videoImageBean.getmClipInfoBean();
        if (videoClipInfoBean != null && videoClipInfoBean.getmClipEndTime() != null && videoClipInfoBean.getmClipStartTime() != null) {
            long clipDuration = videoClipInfoBean.getmClipEndTime() - videoClipInfoBean.getmClipStartTime();
            if (clipDuration >= 0) {
                duration = clipDuration;
            }
        }
        parseTimestamps(duration, text, entityList);
    }

    /**
     * 构造分辨率级别Map
     */
    public static LinkedHashMap<Integer, Resolution> buildLevelMap(Resolution sourceResolution) {
        // Maps every level from 240P up to the source's own level to the source scaled to that
        // level. Example: a 1280x720 source gives entries for 240P through 720P. A null source
        // gives an empty map.
        LinkedHashMap<Integer, Resolution> levels = new LinkedHashMap<>();
        if (sourceResolution != null) {
            int sourceLevel = sourceResolution.getLevel();
            for (int i = 0; i <= sourceLevel; i++) {
                levels.put(LEVELS.get(i), scaleResolution(sourceResolution, i));
            }
        }

        return levels;
    }

    /**
     * Clamps index to the range from 240P to the source level. It then sets the short side to that
     * level's short side and scales the long side proportionally, rounded down to an even number.
     * A null source gives null.
     */
    public static Resolution scaleResolution(Resolution sourceResolution, int index) {
        if (sourceResolution == null) {
            return null;
        }
        int level = sourceResolution.getLevel();
        if (index > level) {
            index = level;
        }

        if (index < LEVEL_240P) {
            index = LEVEL_240P;
        }

        Resolution resultResolution = new Resolution(0, 0);
        // Landscape source: height is the short side. Example: 1920x1080 at LEVEL_720P gives
        // height 720 and width 1920*720/1080 = 1280.
        if (sourceResolution.width > sourceResolution.height) {
            resultResolution.height = LEVEL_SIZES.get(index).width;
            int width = sourceResolution.width * resultResolution.height / sourceResolution.height;
            // Clearing the low bit keeps each side even by rounding an odd value down by one.
            if ((width & 1) == 1) { // 奇数
                width = width - 1;
            }
            resultResolution.width = width;
        } else {
            // A portrait or square source narrower than 240 at level 240P keeps its own size, made
            // even. This branch also writes the evened sides back into the caller's
            // sourceResolution.
            if (index == LEVEL_240P && sourceResolution.width < LEVEL_SIZES.get(LEVEL_240P).width) {
                int height = sourceResolution.height;
                if ((height & 1) == 1) { // 奇数
                    height = height - 1;
                    sourceResolution.height = height;
                }
                resultResolution.height = height;

                int width = sourceResolution.width;
                if ((width & 1) == 1) { // 奇数
                    width = width - 1;
                    sourceResolution.width = width;
                }
                resultResolution.width = width;
            } else {
                resultResolution.width = LEVEL_SIZES.get(index).width;
                // Example: 720x1280 at LEVEL_480P gives width 480 and height 1280*480/720 = 853,
                // made even to 852.
                int height = sourceResolution.height * resultResolution.width / sourceResolution.width;
                if ((height & 1) == 1) { // 奇数
                    height = height - 1;
                }

                resultResolution.height = height;
            }

        }

        return resultResolution;
    }

    /**
     * Scales sourceBitrate by the target/source pixel ratio, then caps it at the target level's
     * LEVEL_BITRATES entry. Example: 1,000,000 bit/s from 1920x1080 to 1280x720 gives about
     * 444,444, below the 2,496,000 cap, so it is kept. Both resolutions must be non-null.
     */
    public static int calculateBitrate(Resolution sourceResolution, Resolution resolution, int sourceBitrate) {
        int bitrate = (int) (sourceBitrate * 1.f * (resolution.height * resolution.width * 1.f / (sourceResolution.width * sourceResolution.height)));
        try {
            int targetLevel = resolution.getLevel();
            int maxBitrate = LEVEL_BITRATES.containsKey(targetLevel) ? LEVEL_BITRATES.get(targetLevel) : bitrate;
            if (bitrate > maxBitrate) {
                bitrate = maxBitrate;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return bitrate;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Posts to the main looper's queue, so the runnable runs later even when called from the
        // main thread, and runnables posted this way run in posting order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Accepts only two digit groups, with two second digits below 60, a total above zero and a
     * total within duration truncated to whole seconds. An accepted time becomes an entity
     * covering the time text, with videoPosition in ms. Example: duration 90500 allows up to 90 s,
     * so 1:30 passes and 1:31 fails.
     */
    private static void addTimestampEntity(String time, int start, long duration, List<ImContentData.InnerTextEntity> entitys) {
        if (TextUtils.isEmpty(time)) {
            return;
        }
        try {
            String[] split = time.split(":");
            if (split.length != 2 || !TextUtils.isDigitsOnly(split[0]) || !TextUtils.isDigitsOnly(split[1]) || split[1].length() != 2) {
                return;
            }

            long minute = Long.valueOf(split[0]);
            long seconds = Long.valueOf(split[1]);
            if (minute < 0 || seconds < 0 || seconds >= 60) {
                return;
            }
            long totalSeconds = minute * 60 + seconds;

            if (totalSeconds <= 0 || totalSeconds > duration / 1000) {
                return;
            }
            ImContentData.InnerTextEntity entity = ImContentData.InnerTextEntity.getEntity(start, time.length(), TextEntity.Type.VIDEO_POSITION);
            entity.videoPosition = (int) (totalSeconds * 1000);
            entitys.add(entity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 预估剪切后视频的文件大小：源码率按目标分辨率换算后乘以时长。
     *
     * @return 字节数
     */
    public static float estimateFileSize(String filePath, long duration, Resolution source, Resolution targetResolution) {
        // Bytes = capped target bitrate × duration in seconds ÷ 8. Example: 2,000,000 bit/s over
        // 30000 ms gives 2,000,000 × 30 / 8 = 7,500,000 bytes. Unreadable metadata or a parse
        // error gives 0.
        long sourceBitrate; // 源文件码率（bitrate单位为：bit/s）
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            sourceBitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

            float size = (calculateBitrate(source, targetResolution, (int) sourceBitrate)) * (duration * 1.0f / 1000) / (8);
            return size;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return 0;
    }

    /**
     * Returns 0 for an empty, missing or directory path, and the raw file length when clipInfoBean
     * is null. Otherwise it estimates from the clip range (or the full duration) and the target
     * resolution (or the source resolution).
     */
    public static long getEstimatedSize(String fileMediaAbsolutePath, VideoClipInfoBean clipInfoBean) {
        long videoEstimateFileSize = 0;
        try {
            if (TextUtils.isEmpty(fileMediaAbsolutePath) || !new File(fileMediaAbsolutePath).exists() || new File(fileMediaAbsolutePath).isDirectory()) {
                return videoEstimateFileSize;
            }
            long fileSize = new File(fileMediaAbsolutePath).length();

            if (clipInfoBean == null) {
                return fileSize;
            }

            // 未设置目标分辨率时使用源分辨率
            Resolution sourceResolution = VideoUtil.getVideoResolution(fileMediaAbsolutePath);
            Resolution predictResolution = sourceResolution;
            if (clipInfoBean.getmResolution() != null) {
                predictResolution = clipInfoBean.getmResolution();
            }

            // When both clip times are set, the clip length replaces the full duration.
            long duration = VideoUtil.getVideoDuration(fileMediaAbsolutePath);
            if (clipInfoBean.getmClipEndTime() != null && clipInfoBean.getmClipStartTime() != null) {
                duration = clipInfoBean.getmClipEndTime() - clipInfoBean.getmClipStartTime();
            }

            float predictFileSize = VideoUtil.estimateFileSize(fileMediaAbsolutePath, duration, sourceResolution, predictResolution);
            // Math.round returns an int here, so values below 1 go through integer division.
            // Example: 0.7 becomes Math.round(70)/100 = 0, while 1234.6 becomes 1235.
            if (predictFileSize < 1) {
                predictFileSize = Math.round(predictFileSize * 100) / 100;
            } else {
                predictFileSize = Math.round(predictFileSize);
            }

            videoEstimateFileSize = (long) predictFileSize;
        } catch (Exception e) {
            LogUtils.logException(e);

        }
        return videoEstimateFileSize;
    }

    /**
     * Formats seconds as MM:SS with zero padding. Minutes are not carried into hours, so 3725
     * gives 62:05.
     */
    public static String formatDuration(long second) {
        StringBuilder stringBuilder = new StringBuilder();
        long min = second / 60;
        if (min == 0) { // 00:
            stringBuilder.append("00");
        } else if (min < 10) { // 05:
            stringBuilder.append("0");
            stringBuilder.append(min);

        } else { // 25:
            stringBuilder.append(min);
        }
        stringBuilder.append(":");
        long sec = second % 60;

        if (sec < 10) { // 05
            stringBuilder.append("0");
            stringBuilder.append(sec);

        } else { // 25
            stringBuilder.append(sec);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns null for a null bean, a missing file or an unreadable resolution. Otherwise it fills
     * the existing bean in place, or builds a new one with range 0 to duration and the default
     * resolution.
     */
    public static VideoClipInfoBean buildClipInfo(VideoImageBean videoImageBean) {
        if (videoImageBean == null) {
            return null;
        }
        VideoClipInfoBean videoClipInfoBean = videoImageBean.getmClipInfoBean();
        if (!new File(videoImageBean.getFilePath()).exists()) {
            return null;
        }
        Resolution resolution = VideoUtil.getVideoResolution(videoImageBean.getFilePath());
        if (resolution == null) {
            return null;
        }
        int width = resolution.width;
        int height = resolution.height;

        int duration = VideoUtil.getVideoDuration(videoImageBean.getFilePath());

        if (videoClipInfoBean == null) {
            videoClipInfoBean = new VideoClipInfoBean();
            videoClipInfoBean.setmClipStartTime(0L);
            videoClipInfoBean.setmClipEndTime((long) duration);
            videoClipInfoBean.setmResolution(getDefaultResolution(width, height));
        } else {
            // The range is reset to the whole video when either end is missing, so a half-set
            // range also loses the end that was set.
            if (videoClipInfoBean.getmClipStartTime() == null || videoClipInfoBean.getmClipEndTime() == null) {
                videoClipInfoBean.setmClipStartTime(0L);
                videoClipInfoBean.setmClipEndTime((long) duration);
            }
            // 分辨率已设置时无需修改
            if (videoClipInfoBean.getmResolution() == null) {
                // 读取本地配置内容的 分辨率
                int resolutionLevel = new SettingPreferenceManager().getInt2(PREFER_RESOLUTION_KEY, LEVEL_720P);

                Resolution sourceResolution = new Resolution(width, height);
                // Reads the preference through the no-argument SettingPreferenceManager, unlike
                // getDefaultResolution, and caps the level at the source level. Example: a 4K
                // preference on a 1280x720 source gives LEVEL_720P, so 1280x720.
                videoClipInfoBean.setmResolution(scaleResolution(sourceResolution, Math.min(resolutionLevel, sourceResolution.getLevel())));
            }
        }
        return videoClipInfoBean;
    }

    public static VideoClipInfoBean getClipInfo(String filePath, VideoClipInfoBean videoClipInfoBean) {
        // -1 means no explicit index, so resolveClipInfo falls back to the stored preference.
        return getClipInfoForLevel(filePath, videoClipInfoBean, -1);
    }

    public static VideoClipInfoBean getClipInfoForLevel(String filePath, VideoClipInfoBean videoClipInfoBean, int level) {
        // level here is an index that resolveClipInfo passes through indexToLevel, not a level
        // constant.
        return resolveClipInfo(filePath, videoClipInfoBean, level, true);
    }

    /**
     * @param fillDefaults true：未设置的结束时间和分辨率按偏好补全默认, false：只补全开始时间
     */
    public static VideoClipInfoBean resolveClipInfo(String filePath, VideoClipInfoBean videoClipInfoBean, int level, boolean fillDefaults) {
        // Returns null for a missing or non-regular file, or on an exception. Otherwise it fills
        // missing fields of the given bean in place (or of a new bean) and returns it. With
        // fillDefaults false, only the start time is filled.
        if (!new File(filePath).exists() || !new File(filePath).isFile()) {// 文件不存在或者不是普通文件
            return null;
        }
        try {
            if (videoClipInfoBean == null) {
                videoClipInfoBean = new VideoClipInfoBean();
            }
            if (videoClipInfoBean.getmClipStartTime() == null) {
                videoClipInfoBean.setmClipStartTime(0L);
            }
            if (fillDefaults) {
                if (videoClipInfoBean.getmClipEndTime() == null) {
                    videoClipInfoBean.setmClipEndTime((long) getVideoDuration(filePath));
                }
                if (videoClipInfoBean.getmResolution() == null) {
                    Resolution resolution = getVideoResolution(filePath);
                    if (resolution != null) {
                        // 传入的level需先映射到分辨率级别
                        int sourceResolutionLevel = level >= 0 ? indexToLevel(level) :
                                new SettingPreferenceManager().getInt2(PREFER_RESOLUTION_KEY, LEVEL_720P);
                        // Example: index 2 maps to LEVEL_720P, and on a 1920x1080 source min(3, 4)
                        // = 3 gives 1280x720. An unmapped index makes indexToLevel return -1,
                        // which scaleResolution clamps up to 240P.
                        videoClipInfoBean.setmResolution(scaleResolution(resolution, Math.min(sourceResolutionLevel, resolution.getLevel())));
                    } else {
                        // An unreadable resolution leaves mResolution null and marks the bean as
                        // not decodable.
                        videoClipInfoBean.setmCanDecode(false);
                    }
                }
            }

            return videoClipInfoBean;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * dstResolution is dereferenced, so it must be non-null. startTime and endTime are given in
     * milliseconds and are passed on multiplied by 1000.
     */
    public static CropTask createCropTask(String srcFile, String desFile, long startTime, long endTime,
                                          Resolution dstResolution, boolean keepAudio, CropTask.CropTaskListener listener) {
        // startTime、endTime 由毫秒转换为微秒
        CropTask cropTask = new CropTask(srcFile, desFile).setTargetSize(dstResolution.getWidth(),
                dstResolution.getHeight()).setClipRange(startTime * 1000, endTime * 1000).setKeepAudio(keepAudio)
                .setListener(listener);

        return cropTask;
    }

    /**
     * Sets filePath on the caller's retriever, which the caller still releases, and returns the
     * duration in ms. A null retriever, a non-regular path or an empty key gives 0. Unlike
     * getVideoDuration, exceptions from setDataSource or parsing reach the caller.
     */
    public static int readDuration(MediaMetadataRetriever retriever, String filePath) {
        int duration = 0;
        if (retriever != null && AppFileUtils.isRegularFile(filePath)) { // 该接口能判断文件不存在或者是文件夹
            retriever.setDataSource(filePath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(durationStr)) {
                return Integer.valueOf(durationStr);
            }
        }
        return duration;
    }

    // 0 表示解析异常
    public static int getVideoDuration(String filePath) {
        // Opens and releases its own retriever; a non-regular path or any failure gives 0, and
        // failures are logged.
        int duration = 0;

        if (!AppFileUtils.isRegularFile(filePath)) { // 该接口能判断文件不存在或者是文件夹
            return duration;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(durationStr)) {
                duration = Integer.valueOf(durationStr);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return duration;
    }

    // 系统未提供时默认9个实例
    public static int getMaxSupportedInstances(MediaCodecInfo codecInfo, String mimeType) {
        // Capabilities are queried only on API level M and above; otherwise, or for a null codec,
        // an empty MIME type or a thrown exception, the result stays 9.
        int maxInstances = 9;
        if (codecInfo != null && !TextUtils.isEmpty(mimeType)) {
            try {
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
                if (capabilities != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    maxInstances = capabilities.getMaxSupportedInstances();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return maxInstances;
    }

    public static Resolution getVideoResolution(String videoPath) {
        // Returns the width and height as stored in metadata, without applying rotation. It
        // returns null when the source cannot be opened or either value is missing or not numeric.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return new Resolution(width, height);
        } catch (Exception e) {
            Log.e("videoUtil", "Resolution fetch failed");
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return null;
    }

    public static String levelToLabel(int level) {
        // Levels outside 240P to 4K give an empty string.
        String labelAndUnit = "";
        switch (level) {
            case LEVEL_240P:
                labelAndUnit = "240P";
                break;
            case LEVEL_360P:
                labelAndUnit = "360P";

                break;
            case LEVEL_480P:
                labelAndUnit = "480P";
                break;
            case LEVEL_720P:
                labelAndUnit = "720P";

                break;
            case LEVEL_1080P:
                labelAndUnit = "1080P";

                break;
            case LEVEL_2K:
                labelAndUnit = "2K";

                break;
            case LEVEL_4K:
                labelAndUnit = "4K";

                break;

            default:

                break;
        }
        return labelAndUnit;
    }

    public static int getRotation(String videoPath) {
        // Returns INVALID_VALUE when the file cannot be opened or the rotation value is missing or
        // not numeric.
        int rotation = INVALID_VALUE;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            Log.e("videoUtil", "Rotation fetch failed");
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
        return rotation;
    }

    /**
     * Reads the current user's preferred level (default LEVEL_720P) and scales the source to it,
     * never above the source's own level.
     */
    private static Resolution getDefaultResolution(int width, int height) {
        // 读取本地配置内容的 分辨率
        int resolutionLevel = new SettingPreferenceManager(CurrentUser.getUserId()).getInt2(PREFER_RESOLUTION_KEY, LEVEL_720P);

        Resolution sourceResolution = new Resolution(width, height);
        return scaleResolution(sourceResolution, Math.min(resolutionLevel, sourceResolution.getLevel()));
    }

    /**
     * Silently ignores a non-regular file, a non-positive count or size, or a null callback.
     * Otherwise it queues a FrameExtractTask on the TAG pool and returns at once; frames arrive
     * later on the main thread.
     */
    public static void extractFrames(String videoFile, int thumbCount, int width, int height, FrameCallback callback) {
        if (!AppFileUtils.isRegularFile(videoFile) || thumbCount <= 0 || width <= 0 || height <= 0 || callback == null) {
            return;
        }
        TaskRunner.execute(TAG, new FrameExtractTask(videoFile, thumbCount, width, height, callback));
    }

    /**
     * Maps index values 0–3 to 360P, 480P, 720P and 4K, so 240P, 1080P and 2K cannot be chosen;
     * any other index gives -1.
     */
    public static int indexToLevel(int index) {
        int level = -1;
        switch (index) {
            case 0:
                level = LEVEL_360P;
                break;
            case 1:
                level = LEVEL_480P;
                break;
            case 2:
                level = LEVEL_720P;
                break;
            case 3:
                level = LEVEL_4K;
                break;
        }

        return level;
    }

    /**
     * position counts delivered frames from 0; bitmap may be null when a frame could not be read.
     */
    public interface FrameCallback {
        void onFrame(int position, Bitmap bitmap);
    }

    /**
     * 分辨率
     */
    public static class Resolution {
        /**
         * VideoUtil reads these fields directly. LEVEL_SIZES entries keep the short side here and
         * the long side in height, while file resolutions keep real width and height.
         */
        private int width;
        private int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Takes the shorter side and walks LEVEL_SIZES from 4K down, returning the first level
         * whose short side it reaches. Below 240, the first pass returns 240P, so the final return
         * is not reached. Example: 1080x1920 gives LEVEL_1080P, and a short side of 1000 gives
         * LEVEL_720P.
         */
        public int getLevel() {
            int currentLength = width > height ? height : width;
            for (Map.Entry<Integer, Resolution> entry : LEVEL_SIZES.entrySet()) {
                if (currentLength >= entry.getValue().width) {
                    return entry.getKey();
                } else if (currentLength < LEVEL_SIZES.get(LEVEL_240P).width) {
                    return LEVEL_240P;
                }
            }
            return INVALID_VALUE;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * prepareTranscode reports each failed step through onFail with a short text hint.
     */
    public interface ProcessCallback {

        void onFail(String hint);

        void onSuccess();

        void onProgress(int progress);

    }
}
