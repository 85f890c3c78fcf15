package com.im.chat.chathistorycontent.imagebrowse.mediaprocessor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

/**
 * Feeds encoded samples into a MediaMuxer. Track formats are handed in first (setOutputFormat);
 * onSetOutputFormat adds the tracks and starts the muxer once the video format is known.
 */
public class MuxRender {

    public enum SampleType {VIDEO, AUDIO}

    private final MediaMuxer muxer;
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private boolean started;

    public MuxRender(MediaMuxer muxer) {
        this.muxer = muxer;
    }

    public void setOutputFormat(SampleType sampleType, MediaFormat format) {
        if (sampleType == SampleType.VIDEO) {
            videoFormat = format;
        } else {
            audioFormat = format;
        }
    }

    /** Adds the known tracks and starts the muxer; nothing happens before the video format is set. */
    public void onSetOutputFormat() {
        if (started || videoFormat == null) {
            return;
        }
        videoTrackIndex = muxer.addTrack(videoFormat);
        if (audioFormat != null) {
            audioTrackIndex = muxer.addTrack(audioFormat);
        }
        muxer.start();
        started = true;
    }

    public void writeSampleData(SampleType sampleType, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (!started) {
            throw new IllegalStateException("Muxer not started: no track format yet");
        }
        int track = sampleType == SampleType.VIDEO ? videoTrackIndex : audioTrackIndex;
        if (track < 0) {
            return;
        }
        byteBuf.position(bufferInfo.offset);
        byteBuf.limit(bufferInfo.offset + bufferInfo.size);
        muxer.writeSampleData(track, byteBuf, bufferInfo);
    }
}
