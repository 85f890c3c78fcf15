/*
 * Encodes 16-bit PCM chunks on its own thread into an AAC file where each packet carries an ADTS
 * header. The constructor recreates the output file, may set up a soundTouch stage for voice
 * tuning, and creates and configures a MediaCodec encoder. After start() launches the thread,
 * feed() queues chunks. The thread drains the queue, sends each chunk either through soundTouch or
 * straight to encodeChunk, and reports progress in milliseconds to the listener; encodeChunk feeds
 * the codec and writes its output packets. stop(false) lets the thread encode what is queued and
 * then end the stream, stop(true) ends it at once without that, and release() frees the codec,
 * stream and soundTouch.
 */
package com.im.chat.chatwindow.helper.input.audiorecord;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.zenlenix.utils.LogUtils;

import im.feature.Feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

import net.pellenix.soundtouch.SoundTouch;

import com.im.main.CurrentUser;
import com.im.setting.laboratory.UserFeatures;

public class AacEncoder {
    /**
     * Timeout in microseconds that encodeChunk passes to dequeueInputBuffer for data chunks.
     */
    private static final long DEQUEUE_TIMEOUT_US = 10000;
    /**
     * Bounds how many chunks can wait between feed() and the encode thread.
     */
    private static final int QUEUE_CAPACITY = 50;
    /**
     * Sent to MediaFormat as KEY_AAC_PROFILE, where 2 is AAC LC, and written into each ADTS header
     * as profile minus one.
     */
    private static final int AAC_PROFILE = 2;
    /**
     * Maps a sample rate in Hz to its ADTS sampling-frequency index.
     */
    private static final HashMap<Integer, Integer> sampleRateIndices = new HashMap<>();

    /**
     * Codes passed to onEncodeError. The create and configure codes come from the constructor's
     * thread; ERROR_NO_OUTPUT comes from the encode thread when no codec exists, the run throws,
     * or the file ends up empty.
     */
    public static final int ERROR_CREATE_ENCODER    = 1;
    public static final int ERROR_CONFIGURE_ENCODER = 2;
    public static final int ERROR_NO_OUTPUT         = 3;

    /**
     * Progress and finish are called on the encode thread, and errors on either the constructor's
     * thread or the encode thread. All times are in milliseconds.
     */
    public interface EncodeListener {
        void onEncodeError(int code);

        void onEncodeProgress(long ms);

        void onEncodeFinished(long ms);
    }

    private static final String MIME_TYPE = "audio/mp4a-latm";

    /**
     * Built in the constructor and started at most once, by start().
     */
    private final Thread                    encodeThread;
    /**
     * Hands PCM chunks from feed() callers to the encode thread.
     */
    private final ArrayBlockingQueue<byte[]>pcmQueue       = new ArrayBlockingQueue<>(QUEUE_CAPACITY);

    // XXX: has to be volatile or otherwise other thread might not see the updated value
    private volatile boolean   stopped = false;
    /**
     * Set by start(); until it is true, feed() drops all data.
     */
    private volatile boolean   started = false;
    /**
     * Set by stop(true); the encode loop then exits at once and skips end of stream, leaving
     * queued chunks unencoded.
     */
    private volatile boolean   aborted = false;
    private volatile boolean   encoding = false;
    /**
     * Null when creation or configuration failed; the encode thread then reports ERROR_NO_OUTPUT
     * and returns.
     */
    private          MediaCodec codec;

    /**
     * Codec settings from the constructor. sampleRate must be a key of sampleRateIndices, and
     * channelCount is also packed into every ADTS header.
     */
    private final int sampleRate;
    private final int channelCount;
    private final int maxInputSize;
    private final int bitrate;
    private final File outputFile;
    private FileOutputStream outputStream; // created/used in encodeThread

    private final EncodeListener listener;
    /**
     * Set when the encode thread begins; each queued input buffer gets System.nanoTime() minus
     * this as its presentation time.
     */
    private long startTime;

    static {
        // Only rates from 96000 down to 16000 Hz are listed, with indices 0 to 8.
        sampleRateIndices.put(96000, 0);
        sampleRateIndices.put(88200, 1);
        sampleRateIndices.put(64000, 2);
        sampleRateIndices.put(48000, 3);
        sampleRateIndices.put(44100, 4);
        sampleRateIndices.put(32000, 5);
        sampleRateIndices.put(24000, 6);
        sampleRateIndices.put(22050, 7);
        sampleRateIndices.put(16000, 8);
    }

    /**
     * Non-null only when voice tuning is enabled for the current user and its setup succeeded;
     * while set, every chunk is routed through it.
     */
    private SoundTouch soundTouch;
    /**
     * Sized on first use to the length of the first chunk, then reused.
     */
    private byte[] receiveBuffer = null; // created/used in encodeThread

    /**
     * Recreates the output file, builds the encode thread without starting it, then sets up voice
     * tuning and the codec. A null file throws RuntimeException, but an IOException from file
     * creation is only logged. listener is assigned first so createEncoder can report failures
     * before the constructor returns.
     */
    public AacEncoder(File file, EncodeListener encodeListener, int encodeSampleRate, int encodeChannelCount,
                      int encodeMaxInputSize, int encodeBitrate) {
        listener = encodeListener;
        sampleRate = encodeSampleRate;
        channelCount = encodeChannelCount;
        maxInputSize = encodeMaxInputSize;
        bitrate = encodeBitrate;
        if (file == null) {
            throw new RuntimeException("params could not be null.");
        }
        outputFile = file;
        try {
            // A missing file gets its parent directories created; an existing file is deleted so
            // createNewFile starts it empty.
            if (!outputFile.exists()) {
                file.getParentFile().mkdirs();
            } else {
                outputFile.delete();
            }
            outputFile.createNewFile();
        } catch (IOException e) {
            LogUtils.logException(e);
        }
        encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reference point for the presentation time of every input buffer queued in
                // encodeChunk.
                startTime = System.nanoTime();
                try {
                    // In case the encoder creation failed
                    if (codec == null) {
                        listener.onEncodeError(ERROR_NO_OUTPUT);
                        return;
                    }
                    // The codec must be started before its buffer arrays are fetched; these arrays
                    // are then passed to every encodeChunk call.
                    codec.start();
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    ByteBuffer[] inputBuffers  = codec.getInputBuffers();
                    ByteBuffer[] outputBuffers = codec.getOutputBuffers();

                    encoding = true;
                    // Opening the stream truncates the file; encodeChunk skips writing while the
                    // stream is null.
                    outputStream = new FileOutputStream(outputFile);
                    // Samples sent so far, as a double; progress is samples / 44100 * 1000 ms, so
                    // 88200 samples report 2000 ms.
                    double current_sample_num = 0;
                    long   time_elapsed       = 0;
                    // After stop(false) the loop runs until the queue is empty; after stop(true)
                    // it ends at once. takePcmData does not block on an empty queue, so while
                    // waiting for data this loop polls continuously.
                    while (!(pcmQueue.isEmpty() && stopped || aborted)) {
                        if (stopped) {
                            LogUtils.debug("audioengine", "encode thread still handle rest datas even mStopped is true ");
                        }
                        byte[] voicePcmData = takePcmData();
                        if (voicePcmData != null && voicePcmData.length > 0) {
                            // soundTouch.i is called once with the chunk and its sample count.
                            // soundTouch.k is then called repeatedly: each return value is taken
                            // as a sample count, that many samples are copied from receiveBuffer
                            // and encoded, and the loop ends after a call returns zero or less.
                            if (soundTouch != null) {
                                // Two bytes per 16-bit sample, so a 4096-byte chunk gives 2048.
                                int length = voicePcmData.length / 2;
                                LogUtils.debug("voiceChange123", "1. voicePcmData.len=" + voicePcmData.length + ", " +
                                    "length=" + voicePcmData.length + ", sampleNum=" + length);
                                soundTouch.i(voicePcmData, 0, length);
                                if (receiveBuffer == null) {
                                    receiveBuffer = new byte[voicePcmData.length];
                                }

                                int receivedByteNum = 0, totalReceivedSampleNum = 0;
                                try {
                                    while (true) {
                                        int receivedSampleSize = soundTouch.k(receiveBuffer, 0, length);
                                        // (4 * n) / 2 is 2 * n, the byte size of n 16-bit samples;
                                        // n = 1024 gives 2048 bytes.
                                        receivedByteNum += (4 * receivedSampleSize) / 2;
                                        totalReceivedSampleNum += receivedSampleSize;

                                        LogUtils.debug("voiceChange123", "2. receivedSampleSize=" + receivedSampleSize + ", totalReceivedSampleNum=" + totalReceivedSampleNum);

                                        byte[] resVoice = new byte[(4 * receivedSampleSize) / 2];
                                        System.arraycopy(receiveBuffer, 0, resVoice, 0, resVoice.length);

                                        current_sample_num += receivedSampleSize;
                                        time_elapsed = (long) (current_sample_num / 44100.0 * 1000) ;
                                        listener.onEncodeProgress(time_elapsed);
                                        // This runs before the break test, so the last pass, with
                                        // a count of zero, encodes an empty array.
                                        encodeChunk(resVoice, info, inputBuffers, outputBuffers);

                                        if (receivedSampleSize <= 0) {
                                            LogUtils.debug("voiceChange123", "3. receive success byte length=" + receivedByteNum + "\n" + "\n" + ".");
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                    LogUtils.debug("voiceChange123", "3. exception occurred....111");
                                }
                            } else {
                                // Without voice tuning, each chunk is encoded unchanged and counts
                                // as length / 2 samples.
                                current_sample_num += (voicePcmData.length * 1.0 / 2);
                                time_elapsed = (long) (current_sample_num / 44100.0 * 1000) ;
                                listener.onEncodeProgress(time_elapsed);
                                encodeChunk(voicePcmData, info, inputBuffers, outputBuffers);
                            }
                        }
                    }
                    // After stop(false), a null chunk queues end of stream and encodeChunk drains
                    // until the codec returns its last packet.
                    if (!aborted) {
                        encodeChunk(null, info, inputBuffers, outputBuffers);
                    }
                    if (outputStream != null) {
                        outputStream.flush();
                        outputStream.close();
                        outputStream = null;
                    }
                    // Success is judged only by the file existing and being non-empty.
                    if (outputFile.exists() && outputFile.length() > 0) {
                        listener.onEncodeFinished(time_elapsed);
                    } else {
                        listener.onEncodeError(ERROR_NO_OUTPUT);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    listener.onEncodeError(ERROR_NO_OUTPUT);
                } finally {
                    // Runs on every exit from the try, including the early return when there is no
                    // codec.
                    release();
                }

                LogUtils.debug("audioengine", "Encode thread finished");
            }
        });
        // setupVoiceChange runs before createEncoder, and both run before start(), so a codec
        // failure reaches the listener on the constructor's thread.
        encodeThread.setName("voiceEncodeThread");
        setupVoiceChange();
        createEncoder();
    }

    /**
     * Add ADTS header at the beginning of each AAC packet.
     * <p>
     * The frame length written into the header includes the 7 header bytes.
     */
    private byte[] buildAdtsHeader(int length) {
        // A 200-byte packet gives a frame length of 207.
        int    frameLength        = length + 7;
        byte[] adtsHeader         = new byte[7];
        // The lookup is unboxed, so a sampleRate with no entry in the table throws
        // NullPointerException.
        int    sampleRateIndex    = sampleRateIndices.get(sampleRate);

        adtsHeader[0] = (byte) 0xFF;
        adtsHeader[1] = (byte) 0xF1;
        // Packs profile minus one into the top two bits, the rate index into the next four, and
        // the high bit of channelCount at the bottom; for 44100 Hz mono this is (1 << 6) + (4 <<
        // 2) + 0 = 80.
        adtsHeader[2] = (byte) (((AAC_PROFILE - 1) << 6) + (sampleRateIndex << 2) + (channelCount >> 2));
        // The 13-bit frame length is split over bytes 3 to 5: bits 11-12 here, bits 3-10 in byte
        // 4, bits 0-2 at the top of byte 5. For 207 that gives 0, 25, and (7 << 5) + 0x1f = 255.
        adtsHeader[3] = (byte) (((channelCount & 3) << 6) + ((frameLength >> 11) & 0x03));
        adtsHeader[4] = (byte) ((frameLength >> 3) & 0xFF);
        adtsHeader[5] = (byte) (((frameLength & 0x07) << 5) + 0x1f);
        adtsHeader[6] = (byte) 0xFC;

        return adtsHeader;
    }

    /**
     * Returns null at once on an empty queue instead of blocking. take() then never waits, because
     * this method is the only place that removes from the queue.
     */
    private byte[] takePcmData() {
        try {
            if (pcmQueue.isEmpty()) {
                return null;
            }
            return pcmQueue.take();
        } catch (InterruptedException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * A chunk must fit the codec's input buffer, or put() throws BufferOverflowException.
     */
    private void encodeChunk(byte[] chunk, MediaCodec.BufferInfo info, ByteBuffer[] inputBuffers,
                             ByteBuffer[] outputBuffers) {
        // Waits up to 10 ms for an input slot. If none is free, this chunk is not queued and not
        // retried. A null chunk marks the end of stream and waits until a slot is free.
        int inBufIndex = codec.dequeueInputBuffer(chunk == null ? -1 : DEQUEUE_TIMEOUT_US);
        if (inBufIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inBufIndex];
            // clear() resets position and limit so the chunk is written from index 0; the size
            // passed to queueInputBuffer marks how many bytes are valid.
            buffer.clear();
            if (chunk != null) {
                buffer.put(chunk);
            }
            // The presentation time is taken in nanoseconds since the encode thread began, at the
            // moment the buffer is queued.
            codec.queueInputBuffer(inBufIndex, 0, chunk == null ? 0 : chunk.length, System.nanoTime() - startTime,
                chunk == null ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }

        // Drains every ready output packet, polling 1 ms each time, until the codec has none, or
        // at end of stream until the codec has returned its last packet.
        boolean outputDone = false;
        int outBufIndex = codec.dequeueOutputBuffer(info, 1000);
        // Results such as a format change keep the loop going; only INFO_TRY_AGAIN_LATER ends it,
        // and at end of stream even that does not, until a packet flagged END_OF_STREAM is seen.
        while (outBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER || (chunk == null && !outputDone)) {
            if (outBufIndex >= 0) {
                ByteBuffer outBuf = outputBuffers[outBufIndex];
                // Bounding position and limit makes remaining() equal info.size, so only the valid
                // bytes are copied.
                outBuf.position(info.offset);
                outBuf.limit(info.offset + info.size);
                // Codec-config and empty buffers are not written; each ADTS header carries the
                // config information per frame.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                    && info.size > 0) {
                    byte[] header = buildAdtsHeader(info.size);
                    if (outputStream != null) {
                        try {
                            outputStream.write(header);
                            byte[] data = new byte[outBuf.remaining()];
                            outBuf.get(data);
                            outputStream.write(data);
                            LogUtils.debug("audioengine", "Encoded write to file: " + data.length);
                        } catch (IOException e) {
                            LogUtils.logException(e);
                        }
                    }
                }
                // OR-assigned so the flag stays set once the last packet has been seen.
                outputDone |= (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                outBuf.clear();
                // Every dequeued output buffer is returned, whether it was written or not, so the
                // codec does not run out of output slots.
                codec.releaseOutputBuffer(outBufIndex, false);
            } else if (outBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // After this result the codec hands out a new output array, which is used for the
                // rest of this call.
                outputBuffers = codec.getOutputBuffers();
            }
            outBufIndex = codec.dequeueOutputBuffer(info, 1000);
        }
    }

    /**
     * After either failure codec is left null and the listener gets ERROR_CREATE_ENCODER or
     * ERROR_CONFIGURE_ENCODER. A configured codec is started later, on the encode thread.
     */
    private void createEncoder() {
        // Create a MediaCodec for the desired codec, then configure it as an encoder with
        // our desired properties.
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            listener.onEncodeError(ERROR_CREATE_ENCODER);
            LogUtils.logException(e);
            return;
        }
        MediaFormat format;
        format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MIME_TYPE);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, AAC_PROFILE);

        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            listener.onEncodeError(ERROR_CONFIGURE_ENCODER);
            LogUtils.logException(e);
            // Releasing and clearing the codec lets the encode thread's null check catch the
            // failure.
            codec.release();
            codec = null;
        }
    }

    /*
    变声
     */
    private void setupVoiceChange() {
        // Runs only when the VOICE_TUNING feature is on for the current user. If VoiceTuner
        // reports failure, soundTouch.l() is called and the field is cleared, so chunks are then
        // encoded unchanged.
        if (UserFeatures.forUser(CurrentUser.getUserId()).isEnabled(Feature.VOICE_TUNING)) {
            soundTouch = new SoundTouch();
            soundTouch.m(1);
            soundTouch.t(44100);
            boolean success = new VoiceTuner(CurrentUser.getUserId(), soundTouch).applyVoiceTuning();
            if (!success) {
                soundTouch.l();
                soundTouch = null;
            }
        }

    }

    /**
     * 变声，失败时返回 null
     *
     * @param voicePcmData 原始pcm数据
     * @return 变声后的pcm数据
     */
    private byte[] applyVoiceChange(byte[] voicePcmData) {
        if (voicePcmData != null && voicePcmData.length > 0) {
            byte[] receivedVoice = null;
            int length = voicePcmData.length / 2;
            LogUtils.debug("voiceChange123", "1. voicePcmData.len=" + voicePcmData.length + ", length=" + voicePcmData.length + ", sampleNum=" + length);
            soundTouch.i(voicePcmData, 0, length);
            if (receiveBuffer == null) {
                receiveBuffer = new byte[voicePcmData.length];
            }

            int receivedByteNum = 0, totalReceivedSampleNum = 0;
            try {
                while (true) {
                    int receivedSampleSize = soundTouch.k(receiveBuffer, 0, length);
                    receivedByteNum += (4 * receivedSampleSize) / 2;
                    totalReceivedSampleNum += receivedSampleSize;

                    LogUtils.debug("voiceChange123", "2. receivedSampleSize=" + receivedSampleSize + ", totalReceivedSampleNum=" + totalReceivedSampleNum);

                    //length can be variant. 1. Calculate length of all received  2.Calculate length of all received by each time
                    byte[] total = new byte[receivedByteNum];
                    if (receivedVoice != null) {
                        System.arraycopy(receivedVoice, 0, total, 0, receivedVoice.length);
                        System.arraycopy(receiveBuffer, 0, total, receivedVoice.length, (4 * receivedSampleSize) / 2);
                    } else {
                        System.arraycopy(receiveBuffer, 0, total, 0, (4 * receivedSampleSize) / 2);
                    }
                    receivedVoice = total;

                    if (receivedSampleSize <= 0) {
                        LogUtils.debug("voiceChange123", "3. receive success byte length=" + receivedByteNum + "\n" + "\n" + ".");
                        return receivedVoice;
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                LogUtils.debug("voiceChange123", "3. exception occurred....111");
            }
        }
        LogUtils.debug("voiceChange123", "3. exception occurred...222 \n" + "\n" + ".");
        return null;
    }

    /**
     * Runs on the caller's thread. Null or empty chunks, and chunks fed before start(), are
     * dropped.
     */
    public void feed(byte[] data) {
        try {
            if (started && data != null && data.length > 0) {
                // Once 50 chunks are waiting, add() throws IllegalStateException, which is caught
                // below; that chunk is lost.
                pcmQueue.add(data);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Called from the encode thread's finally and also from AudioRecorder.releaseRecorder. Each
     * resource is nulled after it is freed, so a second call skips it.
     */
    public void release() {
        try {
            if (codec != null) {
                codec.release();
                codec = null;
                encoding = false;
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
            }
            if (soundTouch != null) {
                soundTouch.l();
                soundTouch = null;
            }
        } catch (IOException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The started check under the lock means the thread is started only once, however often this
     * is called.
     */
    public synchronized void start() {
        if (!started) {
            started = true;
            encodeThread.start();
        }
    }

    /**
     * aborted is assigned on every call, so a later stop(false) clears an earlier stop(true).
     */
    public synchronized void stop(boolean cancelRecording) {
        if (!stopped) {
            stopped = true;
        }
        aborted = cancelRecording;
    }
}
