/*
 * Transcodes one video track. Samples read from the MediaExtractor go to a decoder, each decoded
 * frame is drawn through an OutputSurface onto the encoder's input surface, and encoded buffers go
 * to the MuxRender as VIDEO samples. Callers may call setTimeRange first, then call start, then
 * call pump until isEncoderEnded returns true, and finally call release. The three stages share
 * one BufferInfo and run one after another on the calling thread inside pump. A valid time range
 * limits which frames are rendered and where the stream ends, and every timestamp handed to the
 * decoder is divided by timeScale.
 */
package com.im.chat.chathistorycontent.imagebrowse.mediaprocessor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

class VideoTranscoder {

    private static final String TAG = "VideoHandler";

    /**
     * Stage results: IDLE means no progress is possible now, PENDING means the stage should be
     * retried at once, and DONE means one buffer was handled.
     */
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PENDING = 1;
    private static final int STATUS_DONE = 2;

    private final MediaExtractor extractor;
    private final int trackIndex;
    private final MediaFormat inputFormat;
    private final MuxRender muxer;
    /**
     * Shared by the decoder and encoder dequeues; each stage finishes reading it before the next
     * dequeue overwrites it.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    // Divisor applied to the sample timestamps fed to the decoder
    private final int timeScale;

    private long startTimeUs;
    private long endTimeUs;

    /**
     * Set by feedDecoder when the first sample past endTimeUs is queued; drainDecoder waits for it
     * before cutting the stream at the range end.
     */
    private volatile boolean endOfRangeSeen = false;
    private volatile boolean frameWritten = false;
    private volatile boolean released = false;
    private volatile boolean decoderEnded;
    private volatile boolean encoderEnded;

    private long lastPresentationTimeUs;

    private OutputSurface decoderSurface;
    private EncoderInputSurface encoderInputSurface;

    private MediaCodec decoder;
    private MediaCodec encoder;

    private boolean decoderStarted;
    private boolean encoderStarted;

    private ByteBuffer[] decoderInputBuffers;
    private ByteBuffer[] encoderOutputBuffers;

    private boolean inputDone;

    private MediaFormat encoderOutputFormat;

    VideoTranscoder(MediaExtractor extractor, int trackIndex,
                           MediaFormat inputFormat, MuxRender muxer, int timeScale) {
        this.extractor = extractor;
        this.trackIndex = trackIndex;
        this.inputFormat = inputFormat;
        this.muxer = muxer;
        this.timeScale = timeScale;
    }

    /**
     * Renders one decoded frame onto the encoder input surface.
     * @return STATUS_IDLE when nothing can be done now, STATUS_PENDING when it should be
     * called again right away, STATUS_DONE when a buffer was handled.
     */
    private int drainDecoder() {
        if (decoderEnded) {
            return STATUS_IDLE;
        }

        // A zero timeout polls without blocking, so pump never waits on the codec.
        int result = decoder.dequeueOutputBuffer(bufferInfo, 0);
        switch (result) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return STATUS_IDLE;
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                // Ignore these
                return STATUS_PENDING;
            default:
                break;
        }

        // Decoder end of stream is passed on to the encoder through its input surface; the size is
        // set to 0 so this buffer is not rendered.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            encoder.signalEndOfInputStream();
            decoderEnded = true;
            bufferInfo.size = 0;
        }

        // The cutoff is divided by timeScale because feedDecoder queued scaled timestamps; with
        // endTimeUs 6,000,000 and timeScale 2 the cutoff is 3,000,000.
        if (hasValidRange() && (bufferInfo.presentationTimeUs >= endTimeUs / timeScale) && endOfRangeSeen){
            try {
                encoder.signalEndOfInputStream();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            decoderEnded = true;
            bufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        }

        // Only frames with data at or after the start are drawn. Frames decoded from the earlier
        // sync sample that seekTo landed on are released unrendered; with start 5,000,000, a sync
        // sample at 4,000,000 and timeScale 1, frames from 4.0 s up to 5.0 s are dropped.
        boolean doRender = (bufferInfo.size > 0 && bufferInfo.presentationTimeUs >= startTimeUs / timeScale);

        // Releasing with render true sends the frame to the decoder surface, and awaitNewImage
        // waits for it to arrive before it is drawn.
        decoder.releaseOutputBuffer(result, doRender);
        if (doRender) {
            decoderSurface.awaitNewImage();
            decoderSurface.drawImage(false);
            // The surface takes nanoseconds, so microseconds are multiplied by 1000.
            encoderInputSurface.setPresentationTime(bufferInfo.presentationTimeUs * 1000);
            encoderInputSurface.swapBuffers();
            frameWritten = true;
        }
        return STATUS_DONE;
    }

    /**
     * A range counts only when end is after start and start is not negative; with both left at 0
     * the whole track is transcoded.
     */
    private boolean hasValidRange(){
        return  endTimeUs > startTimeUs && startTimeUs >= 0 ;
    }

    private int drainEncoder() {
        if (encoderEnded) {
            return STATUS_IDLE;
        }
        int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 0);
        switch (outputBufferIndex) {
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                return STATUS_IDLE;

            // Refreshes the array that drainEncoder indexes by buffer number.
            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                encoderOutputBuffers = encoder.getOutputBuffers();
                return STATUS_PENDING;
            }

            // The encoder reports its real format once, before any data buffer; it is then
            // registered with the muxer. A second report throws.
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED: {
                if (encoderOutputFormat != null) {
                    throw new RuntimeException("Video output format changed twice.");
                }
                encoderOutputFormat = encoder.getOutputFormat();
                muxer.setOutputFormat(MuxRender.SampleType.VIDEO, encoderOutputFormat);
                muxer.onSetOutputFormat();
                return STATUS_PENDING;
            }
        }

        // A data buffer that arrives before the format is known cannot be muxed, so it is treated
        // as an error.
        if (encoderOutputFormat == null) {
            throw new RuntimeException("Could not determine actual output format.");
        }

        // At end of stream, offset, size and time are zeroed while the flags are kept, so the
        // final write carries only the flag; lastPresentationTimeUs then becomes 0.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            encoderEnded = true;
            bufferInfo.set(0, 0, 0, bufferInfo.flags);
        }

        // Codec config buffers are released without being written to the muxer.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            // Simply ignore codec config buffers.
            encoder.releaseOutputBuffer(outputBufferIndex, false);
            return STATUS_PENDING;
        }

        muxer.writeSampleData(MuxRender.SampleType.VIDEO, encoderOutputBuffers[outputBufferIndex], bufferInfo);

        lastPresentationTimeUs = bufferInfo.presentationTimeUs;

        encoder.releaseOutputBuffer(outputBufferIndex, false);
        return STATUS_DONE;
    }

    long getLastPresentationTimeUs() {
        return lastPresentationTimeUs;
    }

    boolean isEncoderEnded() {
        return encoderEnded;
    }

    /**
     * Releases surfaces first and codecs after. stop is called only on codecs that were started,
     * and nulling each field makes a repeated call do nothing.
     */
    void release() {
        if (decoderSurface != null) {
            decoderSurface.release();
            decoderSurface = null;
        }
        if (encoderInputSurface != null) {
            encoderInputSurface.release();
            encoderInputSurface = null;
        }
        if (decoder != null) {
            if (decoderStarted)
                decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (encoder != null) {
            if (encoderStarted)
                encoder.stop();
            encoder.release();
            encoder = null;
        }
    }

    public void setTimeRange(final long startTimeUs, long endTimeUs) {
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;

        // Moves to the sync sample at or before the start, so decoding begins on a key frame.
        this.extractor.seekTo(this.startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

    }

    /**
     * Resets every end-of-stream flag, then builds the encoder and its input surface before the
     * decoder, whose output surface is created after the encoder surface is made current.
     */
    void start(int index, VideoUtil.Resolution srcResolution,
               VideoUtil.Resolution destResolution,
               FillMode fillMode, FillModeCustomItem fillModeCustomItem,
               boolean flipHorizontal, boolean isPadding) {
        endOfRangeSeen = false;
        frameWritten = false;
        released = false;
        decoderEnded = false;
        encoderEnded = false;
        inputDone = false;
        try {
            // The encoder uses the MIME and the configuration of the format passed in as
            // inputFormat, so that format describes the encoded output.
            encoder = MediaCodec.createEncoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        encoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires createInputSurface to be called between configure and start.
        encoderInputSurface = new EncoderInputSurface(encoder.createInputSurface());
        encoderInputSurface.makeCurrent();
        encoder.start();
        encoderStarted = true;
        encoderOutputBuffers = encoder.getOutputBuffers();

        decoderSurface = new OutputSurface();

        MediaFormat decoderInputFormat;
        extractor.selectTrack(trackIndex);
        decoderInputFormat = extractor.getTrackFormat(trackIndex);

        // The rotation hint is set to 0 so the decoder is configured without a rotation.
        if (decoderInputFormat.containsKey("rotation-degrees")) {
            // Clear the rotation hint before configuring the decoder.
            decoderInputFormat.setInteger("rotation-degrees", 0);
        }
        try {
            decoder = MediaCodec.createDecoderByType(decoderInputFormat.getString(MediaFormat.KEY_MIME));
            // The decoder renders into the Surface of decoderSurface, not into output buffers.
            decoder.configure(decoderInputFormat, decoderSurface.getSurface(), null, 0);
            decoder.start();
        } catch (IOException e) {
            LogUtils.logException(e);
            try {
                throw e;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            throw new IllegalStateException(e);
        }

        decoderStarted = true;
        decoderInputBuffers = decoder.getInputBuffers();
    }

    /**
     * Drains the encoder fully, then drains the decoder until it handles one buffer or idles, so
     * at most one frame is rendered per call, and then feeds input until none can be queued.
     * Returns true if any stage made progress, so a false result means nothing can move right now.
     */
    boolean pump() {

        int status;
        boolean busy = false;

        while (drainEncoder() != STATUS_IDLE) {
            busy = true;
        }

        do {
            status = drainDecoder();
            if (status != STATUS_IDLE) busy = true;
        } while (status == STATUS_PENDING);
        while (feedDecoder() != STATUS_IDLE) {
            busy = true;
        }

        return busy;
    }

    private int feedDecoder() {

        if (inputDone) {
            return STATUS_IDLE;
        }

        // The value is -1 once the extractor has no more data; a sample from another track makes
        // this stage wait.
        int trackIndex = extractor.getSampleTrackIndex();
        if (trackIndex >= 0 && trackIndex != this.trackIndex) {
            return STATUS_IDLE;
        }

        int result = decoder.dequeueInputBuffer(0);
        // No free decoder input buffer yet.
        if (result < 0) return STATUS_IDLE;

        // An empty buffer flagged END_OF_STREAM tells the decoder that input has ended.
        if (trackIndex == -1) {
            inputDone = true;
            decoder.queueInputBuffer(result, 0, 0, 0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return STATUS_IDLE;
        }

        long presentationTimeUs = extractor.getSampleTime();

        // The first sample past endTimeUs is still queued and sets endOfRangeSeen; the next one
        // ends input. With an end of 5,000,000 and samples at 5.03 s and 5.07 s, the 5.03 s sample
        // is queued and the 5.07 s sample triggers end of stream.
        if (  presentationTimeUs > endTimeUs && hasValidRange()) {
            if (endOfRangeSeen) {
                inputDone = true;
                extractor.unselectTrack(this.trackIndex);
                decoder.queueInputBuffer(result, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return STATUS_IDLE;
            }
            endOfRangeSeen = true;
        }

        ByteBuffer inputBuffer = decoderInputBuffers[result];
        int sampleSize = extractor.readSampleData(inputBuffer, 0);
        // Only the extractor's sync flag is carried over, as the codec's sync-frame flag.
        int sampleFlags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ?
                MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;

        // Timestamps are divided by timeScale; a sample at 3,000,000 with timeScale 3 is queued at
        // 1,000,000.
        decoder.queueInputBuffer(result, 0, sampleSize, presentationTimeUs / timeScale, sampleFlags);
        extractor.advance();
        return STATUS_DONE;
    }

    /**
     * Holds a private copy of one sample together with its flags, time and end-of-stream mark.
     */
    private class SampleBuffer {
        ByteBuffer buffer;
        int sampleFlags;
        long presentationTimeUs;
        public boolean endOfStream;

        public ByteBuffer copyBuffer(ByteBuffer buffer) {
            // The copy spans the source's full capacity. The source is rewound before the copy so
            // everything from index 0 is read, and again after so its position is left at 0; flip
            // makes the copy readable from its start.
            ByteBuffer byteBuffer = ByteBuffer.allocate(buffer.capacity());
            buffer.rewind();
            byteBuffer.put(buffer);

            buffer.rewind();
            byteBuffer.flip();
            return byteBuffer;
        }

        public void set(ByteBuffer buffer, int sampleFlags, long presentationTimeUs, boolean endOfStream) {
            this.buffer = copyBuffer(buffer);
            this.sampleFlags = sampleFlags;
            this.presentationTimeUs = presentationTimeUs;
            this.endOfStream = endOfStream;
        }
    }
}
