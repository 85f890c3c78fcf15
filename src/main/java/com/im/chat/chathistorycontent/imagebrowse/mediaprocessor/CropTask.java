package com.im.chat.chathistorycontent.imagebrowse.mediaprocessor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Cuts the clip range out of a video into the output file. start() runs on the caller's thread and
 * reports to the listener. The samples are copied as they are (the target size is kept for callers
 * that ask for it); the audio track is copied only when keepAudio is set.
 */
public class CropTask {

    public interface CropTaskListener {
        void onCompleted();

        void onFailed(Exception e);

        void onProgress(double progress);
    }

    private final String srcFile;
    private final String desFile;
    private int targetWidth;
    private int targetHeight;
    private long startTimeUs;
    private long endTimeUs;
    private boolean keepAudio;
    private CropTaskListener listener;
    private volatile boolean cancelled;
    public int retryCount;

    public CropTask(String srcFile, String desFile) {
        this.srcFile = srcFile;
        this.desFile = desFile;
    }

    public CropTask setTargetSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        return this;
    }

    public CropTask setClipRange(long startTimeUs, long endTimeUs) {
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        return this;
    }

    public CropTask setKeepAudio(boolean keepAudio) {
        this.keepAudio = keepAudio;
        return this;
    }

    public CropTask setListener(CropTaskListener listener) {
        this.listener = listener;
        return this;
    }

    public void cancel() {
        cancelled = true;
    }

    public void start() {
        cancelled = false;
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            extractor.setDataSource(srcFile);
            muxer = new MediaMuxer(desFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            int[] trackMap = new int[trackCount];
            int maxSize = 1024 * 1024;
            for (int i = 0; i < trackCount; i++) {
                trackMap[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null)
                    continue;
                boolean video = mime.startsWith("video/");
                if (video || (keepAudio && mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    trackMap[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                        maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    if (video && format.containsKey("rotation-degrees"))
                        muxer.setOrientationHint(format.getInteger("rotation-degrees"));
                }
            }
            muxer.start();
            muxerStarted = true;
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long range = Math.max(1, endTimeUs - startTimeUs);
            while (!cancelled) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0)
                    break;
                long time = extractor.getSampleTime();
                if (endTimeUs > 0 && time > endTimeUs)
                    break;
                int track = trackMap[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    info.offset = 0;
                    info.size = size;
                    info.presentationTimeUs = Math.max(0, time - startTimeUs);
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(track, buffer, info);
                    if (listener != null)
                        listener.onProgress(Math.min(1d, (double) Math.max(0, time - startTimeUs) / range));
                }
                extractor.advance();
            }
            muxer.stop();
            muxerStarted = false;
            if (cancelled) {
                if (listener != null)
                    listener.onFailed(new InterruptedException("crop cancelled"));
            } else if (listener != null) {
                listener.onCompleted();
            }
        } catch (Exception e) {
            if (listener != null)
                listener.onFailed(e);
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    if (muxerStarted)
                        muxer.stop();
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
